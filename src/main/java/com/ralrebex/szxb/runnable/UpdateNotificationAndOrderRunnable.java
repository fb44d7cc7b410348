/*
 * Sends mContent to UserService.updateNotificationAndOrder and reports to the given Handler. It
 * sends 16 when the reply's result-code is "0" and 15 for a null reply or any parse or response
 * failure. run only calls loadServer, and loadLocal and save are empty.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONObject;

public class UpdateNotificationAndOrderRunnable implements BaseRunnable {

    private Context mContext = null;
    private Handler mHandler = null;
    private String mContent = null;

	public UpdateNotificationAndOrderRunnable(Context context, Handler hanlder, String content) {
	    mContext = context;
	    mHandler = hanlder;
		mContent = content;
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
            ret = UserService.getService().updateNotificationAndOrder(mContext, mContent);
            Console.d("dev:", "s updateNotificationAndOrder " + ret + "----" + mContent);
        } catch (Exception e) {
            Console.d("dev:", "f updateNotificationAndOrder " + e.getMessage());
            // No return follows, so after a thrown request ret is still null and the null branch
            // below also sends 15; the handler receives 12 and then 15.
            mHandler.sendEmptyMessage(12);
        }
        if (ret != null) {
            try {
                // A JSONException from a missing Response or result-code is caught by the outer
                // catch and sends 15.
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    // A result-code other than "0" sends 15, like a missing response.
                    if (returnCode != null && "0".equals(returnCode)) {
                        Message msg = new Message();
                        msg.what = 16;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(15);
                    }
                } else {
                    mHandler.sendEmptyMessage(15);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(15);
            }
        } else {
            mHandler.sendEmptyMessage(15);
        }
	}

	@Override
	public void save() {

	}

}
