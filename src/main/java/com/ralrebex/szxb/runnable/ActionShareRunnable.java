/*
 * Reports a share of an activity entry to the server on a worker thread and tells the caller's
 * Handler how it went. run passes the stored context and ids to ActionService.ActionShare, logs
 * the reply and parses it as JSON. A "sina_out" or "qq_out" flag of "1" at the top level of the
 * reply sends 105 with the channel name in obj. Otherwise a zero result-code under "Response"
 * sends 102. A null reply, unparsable JSON or any other code ends in 103.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.ActionService;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionShareRunnable implements Runnable {
    
    private static final String TAG = "ActionShareRunnable";
    
    private String mActiveId;
    
    private String mLinkId;
    
    private String mPage;
    
    private Handler handler;
    
    private Context mContext;
    
    public ActionShareRunnable(Context context,String acticeId, String link_id,String page, Handler handler) {
        this.mActiveId = acticeId;
        this.mLinkId = link_id;
        this.mPage = page;
        this.handler = handler;
        this.mContext = context;
    }
    
    @Override
    public void run() {
        ActionService mActionService = ActionService.getService();
        String  ret = mActionService.ActionShare(mContext, mActiveId, mLinkId, mPage);
        Console.e(TAG, ret);
        // Records whether a success message went out. It stays false when parsing throws, so the
        // check at the end still sends 103.
        boolean result = false;
        if (ret != null) {
            try {
                JSONObject jo = new JSONObject(ret);
                JSONObject jr = jo.getJSONObject("Response");
                if (jr != null) {
                    String returnCode = jr.getString("result-code");
                    String weiboOut = null;
                    if (jo.has("sina_out")) {
                        weiboOut = jo.getString("sina_out");
                    }
                    String qqOut = null;
                    if (jo.has("qq_out")) {
                        qqOut = jo.getString("qq_out");
                    }
 
                    // sina_out is tested before qq_out, so a reply with both set to "1" sends only
                    // "sina". Both flags come from the top-level object, not from "Response".
                    if (weiboOut != null && weiboOut.equals("1")) {
                        result = true;
                        Message msg = new Message();
                        msg.what = 105;
                        msg.obj = "sina";
                        handler.sendMessage(msg);
 
                    } else if (qqOut != null && qqOut.equals("1")) {
                        result = true;
                        Message msg = new Message();
                        msg.what = 105;
                        msg.obj = "qq";
                        handler.sendMessage(msg);
                    } else {
                        // Reached only when neither flag is "1". For example, result-code "0" with
                        // no flags sends 102.
                        if (returnCode != null && "0".equals(returnCode)) {
                            result = true;
                            Message msg = new Message();
                            msg.what = 102;
                            handler.sendMessage(msg);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        // Sends 103 when none of the branches above sent a message, so the handler always gets a
        // reply from the parsing paths.
        if (!result) {
            handler.sendEmptyMessage(103);
        }
    }

}
