/*
 * Runs one request on whatever thread calls run and reports to the given handler. A null reply or
 * any exception while parsing sends 15. A reply with a non-zero result-code ends without any
 * message, so the handler must not wait on an answer in that case.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.UserSettings;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONObject;

/**
 * Fetches the notification and order settings; 16 carries the UserSettings, 15 means failure.
 * As in UpdateNotificationAndOrderRunnable, a result-code other than "0" sends nothing.
 */
public class GetNotificationAndOrderRunnable implements BaseRunnable {

    private Context mContext = null;
    private Handler mHandler = null;

	public GetNotificationAndOrderRunnable(Context context, Handler hanlder) {
	    mContext = context;
	    mHandler = hanlder;
	}

	@Override
	public void run() {
	    loadServer();
	}

	@Override
	public void loadLocal() {

	}

	@Override
	public void loadServer() {
	    String ret = null;
        try {
            ret = UserService.getService().getNotificationAndOrder(mContext);
            // The whole reply is logged, on success only.
            Console.d("dev:", "s getNotificationAndOrder " + ret);
        } catch (Exception e) {
            Console.d("dev:", "f getNotificationAndOrder " + e.getMessage());
        }
        if (ret != null) {
            try {
                JSONObject response = new JSONObject(ret).getJSONObject("Response");
                // A non-zero code skips both branches and sends nothing.
                if ("0".equals(response.getString("result-code"))) {
                    Message msg = new Message();
                    msg.what = 16;
                    msg.obj = UserSettings.json2UserSettingList(mContext, response);
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(15);
            }
        } else {
            // Also reached when the request itself threw, since the catch above leaves ret null.
            mHandler.sendEmptyMessage(15);
        }
	}

	@Override
	public void save() {

	}

}
