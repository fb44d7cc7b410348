/*
 * Loads the comment list for one column for CommentActivity on a worker thread. run picks
 * loadLocal or loadServer from the fromLocal flag. loadServer asks CommentService.getCommend for
 * the column's comments, checks the "Response" result-code and builds a Comments model with
 * Comments.json2Comments. Success sends 11 with the model. A null reply, a non-zero code or bad
 * JSON sends 12.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.CommentActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Comments;
import com.ralrebex.szxb.service.CommentService;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentRunnable implements BaseRunnable {

    private CommentActivity activity;

    private boolean fromLocal;

    private String columnID;

    public CommentRunnable(CommentActivity activity, boolean fromLocal, String columnID) {
        this.activity = activity;
        this.fromLocal = fromLocal;
        this.columnID = columnID;
    }

    @Override
    public void run() {
        // fromLocal is fixed when the runnable is built, so one instance always uses the same
        // source.
        if (fromLocal) {
            this.loadLocal();
        } else {
            this.loadServer();
        }

    }

    @Override
    public void loadLocal() {

    }

    @Override
    public void loadServer() {
        CommentService commentService = CommentService.getService();
        String ret = null;
        try {
            ret = commentService.getCommend(activity, columnID);
        } catch (Exception e) {
            // A thrown call sends 12 here and returns, so the null check below is not reached.
            activity.handler.sendEmptyMessage(12);
            return;
        }

        if (ret != null) {
            // The raw reply is logged only when it is non-null, before any parsing.
            Console.print(ret);
            try {
                JSONObject jr = new JSONObject(ret).getJSONObject("Response");
                if (jr != null) {
                    String returnCode = jr.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        // The comments are read from the "comment_list" entry inside the
                        // "Response" object.
                        Comments comms = Comments.json2Comments(activity, jr,
                                "comment_list");

                        if (comms.commentList.size() >= 0) {
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = comms;
                            // The whole Comments model, not just its list, goes to the handler as
                            // obj.
                            activity.handler.sendMessage(msg);
                        }
                    } else {
                        activity.handler.sendEmptyMessage(12);
                    }
                } else {
                    activity.handler.sendEmptyMessage(12);
                }
            } catch (JSONException e) {
                // Also covers replies missing "Response" or "result-code", since those lookups
                // throw JSONException.
                activity.handler.sendEmptyMessage(12);
            }
        } else {
            activity.handler.sendEmptyMessage(12);
        }

    }

    @Override
    public void save() {

    }

}
