/*
 * Posts mContent as a comment on the entry mWeiboId through UserService.commentWeibo and reports
 * the outcome to mHandler, one message per run. A result-code of "0" takes priority over the
 * is_out flag, and is_out "1" only leads to message 60 when the code is not "0". run goes straight
 * to loadServer, and loadLocal and save are empty.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONObject;

/**
 * Comments on a weibo entry; 21 means success, 60 asks to rebind the account, 45 means failure,
 * also when the request throws.
 */
public class UserCommentWeiboRunnable implements BaseRunnable {

    private Context mContext = null;
    private Handler mHandler = null;
    private String mContent = null;
    private String mWeiboId = null;
    /**
     * Sets the msg.obj of a 60 message: 1 gives "sina", 2 gives "qq", and any other value leaves
     * obj null.
     */
    private int mWeiboType = -1;

	public UserCommentWeiboRunnable(Context context, Handler handler, String content, String weiboId, int weiboType) {
	    mContext = context;
	    mHandler = handler;
		mContent = content;
		mWeiboId = weiboId;
		mWeiboType = weiboType;
	}

	@Override
	public void run() {
	    loadServer();
	}

	@Override
	public void loadLocal() {}

	@Override
	public void loadServer() {
        String ret = null;
        try {
            ret = UserService.getService().commentWeibo(mContext, mWeiboId, mWeiboType, mContent);
            Console.d("dev:", mWeiboId + "**" + mWeiboType + "**" + mContent + "-->s commentWeibo " + ret);
        } catch (Exception e) {
            // The exception itself is not logged here; ret is still null at this point, so the log
            // shows null before the null branch sends 45.
            Console.d("dev:", mWeiboId + "**" + mWeiboType + "**" + mContent + "-->f commentWeibo " + ret);
        }
        if (ret != null) { // parse the result
            try {
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");

                if (response != null) {
                    String returnCode = response.getString("result-code");
                    String isOut = null;
                    // The value is read from "Response" when present there, otherwise from the
                    // top-level object.
                    if (response.has("is_out")) {
                        isOut = response.getString("is_out");
                    } else if (jo.has("is_out")) {
                        isOut = jo.getString("is_out");
                    }
                    // When the code is not "0" and is_out is not "1", this message goes out as
                    // failure 45.
                    Message msg = mHandler.obtainMessage();
                    if (returnCode != null && "0".equals(returnCode)) {
                        msg.what = 21;
                    } else if (isOut != null && isOut.equals(String.valueOf(1))) {
                        msg.what = 60;
                        if (mWeiboType == 1) {
                            msg.obj = "sina";
                        }
                        if (mWeiboType == 2) {
                            msg.obj = "qq";
                        }
                    } else {
                        msg.what = 45;
                    }
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(45);
                }
            } catch (Exception e) {
                // This also catches the JSONException that getJSONObject or getString throws when
                // Response or result-code is missing.
                mHandler.sendEmptyMessage(45);
            }
        } else {
            mHandler.sendEmptyMessage(45);
        }
	}

	@Override
	public void save() {}
}
