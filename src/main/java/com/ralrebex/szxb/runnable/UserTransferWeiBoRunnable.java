/*
 * Reposts the entry mWeiboId with mContent through UserService.transferWeibo and reports to
 * mHandler. It sends 300 when result-code is "0", 60 with "sina" or "qq" when is_out is "1", and
 * 301 for every other case, including a thrown request. Each run sends exactly one message, and
 * run only calls loadServer.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONObject;

public class UserTransferWeiBoRunnable implements BaseRunnable {

    private Context mContext = null;
    private Handler mHandler = null;
    private String mContent = null;
    private String mWeiboId = null;
    /**
     * A 60 message gets obj "sina" for 1 and "qq" for 2; other values leave msg.obj null.
     */
    private int mWeiboType = -1;

	public UserTransferWeiBoRunnable(Context context, Handler handler, String content,
			String weiboId, int weiBoType) {
        mContext = context;
        mHandler = handler;
		mContent = content;
		mWeiboId = weiboId;
		mWeiboType = weiBoType;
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
            ret = UserService.getService().transferWeibo(mContext, mWeiboId, mWeiboType, mContent);
            Console.d("dev:", mWeiboId + "**" + mWeiboType + "**" + mContent + "-->s transferWeibo " + ret);
        } catch (Exception e) {
            Console.d("dev:", mWeiboId + "**" + mWeiboType + "**" + mContent + "-->f transferWeibo " + ret);
            // ret stays null after this; return so the null branch below sends nothing more.
            mHandler.sendEmptyMessage(301);
            return;
        }
        if (ret != null) { // parse the result
            try {
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    String isOut = null;
                    // is_out may sit inside "Response" or at the top level.
                    if (response.has("is_out")) {
                        isOut = response.getString("is_out");
                    } else if (jo.has("is_out")) {
                        isOut = jo.getString("is_out");
                    }
                    // A code other than "0" without is_out "1" sends a message whose what is 301.
                    Message msg = mHandler.obtainMessage();
                    // The success check comes first, so a result-code of "0" sends 300 even when
                    // is_out is "1".
                    if (returnCode != null && "0".equals(returnCode)) {
                        msg.what = 300;
                    } else if (isOut != null && isOut.equals(String.valueOf(1))) {
                        msg.what = 60;
                        if (mWeiboType == 1) {
                            msg.obj = "sina";
                        }
                        if (mWeiboType == 2) {
                            msg.obj = "qq";
                        }
                    } else {
                        msg.what = 301;
                    }
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(301);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(301);
            }
        } else {
            mHandler.sendEmptyMessage(301);
        }
    }

	@Override
	public void save() {}
}
