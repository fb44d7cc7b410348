/*
 * Submits a comment for a column through SubmitCommentService and reports the outcome to
 * CommentActivity's handler as message codes. run picks loadLocal or loadServer from fromLocal,
 * and because loadLocal and save are empty, only the server path sends anything. Each server run
 * sends exactly one message: 56 with "sina" or "qq" when the reply flags that account, 21 when
 * result-code is "0", and 45 for every other outcome, exceptions included.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.CommentActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.SubmitCommentService;

import org.json.JSONObject;

public class SubmitCommentRunnable implements BaseRunnable {

    private CommentActivity activity;
    /**
     * When true, run takes the empty loadLocal branch and no message reaches the activity.
     */
    private boolean fromLocal;
    private String columnID;
    private String content;
    /**
     * bSinaBinding and bQQBinding are passed straight to the service; this class does not read
     * them itself.
     */
    private boolean bSinaBinding;
    private boolean bQQBinding;

    public SubmitCommentRunnable(CommentActivity activity, boolean fromLocal, String columnID,
            String content, boolean bSinaBinding, boolean bQQBinding) {
        this.activity = activity;
        this.fromLocal = fromLocal;
        this.columnID = columnID;
        this.content = content;
        this.bSinaBinding = bSinaBinding;
        this.bQQBinding = bQQBinding;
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
        SubmitCommentService service = SubmitCommentService.getService();

        String ret = null;
        try {
            ret = service.getResult(activity, columnID, content, bSinaBinding, bQQBinding);
            if (ret != null) {
                Console.print(ret);
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    String outSina = null;
                    // sina_out and qq_out are read from the top-level object, not from Response,
                    // and only when present, since getString would throw on a missing key.
                    if (jo.has("sina_out")) {
                        outSina = jo.getString("sina_out");
                    }
                    String outQQ = null;
                    if (jo.has("qq_out")){
                        outQQ = jo.getString("qq_out");
                    }
                    //判断新浪微博是否需要绑定
                    if (outSina != null && outSina.equals("1")) {
                        Message msg = new Message();
                        msg.what = 56;
                        msg.obj = "sina";
                        activity.handler.sendMessage(msg);
                    } else if (outQQ != null && outQQ.equals("1")) {
                        Message msg = new Message();
                        msg.what = 56;
                        msg.obj = "qq";
                        activity.handler.sendMessage(msg);
                    } else if (returnCode != null && "0".equals(returnCode)) {
                        Message msg = new Message();
                        msg.what = 21;
                        activity.handler.sendMessage(msg);
                    } else {
                        activity.handler.sendEmptyMessage(45);
                    }
                } else {
                    activity.handler.sendEmptyMessage(45);
                }
            } else {
                activity.handler.sendEmptyMessage(45);
            }
        } catch (Exception e) {
            // Any exception, including JSONException from a missing Response or result-code, ends
            // in the same 45 as a null reply.
            activity.handler.sendEmptyMessage(45);
        }
    }

    @Override
    public void save() {
    }
}
