/*
 * Loads information for weiboID and weiboType through WeiboInfoService and posts it to the
 * supplied handler as message 11 carrying a WeiboCharactorInfo, or 12 on failure. run follows
 * fromLocal: true goes to the empty loadLocal and sends nothing, and false goes to loadServer. On
 * the server path, each failure the code checks is reported as 12: a thrown request, a null reply,
 * a JSON error, a non-zero code or a null parse result.
 */
package com.ralrebex.szxb.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.WeiboCharactorInfo;
import com.ralrebex.szxb.service.WeiboInfoService;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboInfoRunnable implements BaseRunnable {
    private Activity activity;
    /**
     * Messages go to this handler, not to the activity; activity is only passed to the service and
     * the parser.
     */
    private Handler handler;
    private boolean fromLocal;

    /**
     * weiboType is held as a String and passed unchanged to the service.
     */
    String weiboID, weiboType;

    public WeiboInfoRunnable(Activity activity, Handler handler,
            boolean fromLocal, String weiboID, String weiboType) {
        this.activity = activity;
        this.handler = handler;
        this.fromLocal = fromLocal;
        this.weiboID = weiboID;
        this.weiboType = weiboType;
    }

    @Override
    public void run() {
        if (fromLocal) {
            loadLocal();
        } else {
            loadServer();
        }
    }

    @Override
    public void loadLocal() {
    }

    @Override
    public void loadServer() {
        WeiboInfoService service = WeiboInfoService.getService();

        String ret = null;
        try {
            ret = service.getWeiboInfo(activity, weiboID, weiboType);
            Console.d("dev:", "s getWeibo " + ret);
        } catch (Exception e) {
            Console.d("dev:", "f getWeibo " + e.getMessage());
            // ret stays null after this, so return here rather than reach the null branch.
            handler.sendEmptyMessage(12);
            return;
        }
        if (ret != null) { // parse the result
            try {
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");

                if (response != null) {
                    String returnCode = response.getString("result-code");

                    if (returnCode != null && "0".equals(returnCode)) {
                        // The parser is given the Response object, not the top-level reply.
                        WeiboCharactorInfo infos = WeiboCharactorInfo.json2WeiboInfo(activity, response);
                        // A null parse result on code "0" is reported as a failure.
                        if (infos != null) {
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = infos;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(12);
                        }
                    } else {
                        handler.sendEmptyMessage(12);
                    }
                } else {
                    handler.sendEmptyMessage(12);
                }
            } catch (JSONException e) {
                handler.sendEmptyMessage(12);
            }
        } else {
            handler.sendEmptyMessage(12);
        }
    }

    @Override
    public void save() {
    }

}
