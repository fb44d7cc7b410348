/*
 * Fetches EPG data for a time and column type on a worker thread and posts it to a BaseActivity's
 * handler. run chooses loadLocal or loadServer from fromLocal. loadServer calls EPGService.getEPG,
 * checks for result-code "0" under "Response" and builds EPGTVs with EPGTVs.json2EPGTVs. Success
 * sends 30 with the model. A thrown call, a null reply, a non-zero code or any parsing exception
 * sends 31.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.BaseActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.EPGTVs;
import com.ralrebex.szxb.service.EPGService;

import org.json.JSONObject;

public class EPGRunnable implements BaseRunnable {

    /**
     * Typed as BaseActivity so any screen whose handler reacts to 30 and 31 can run this.
     */
    private BaseActivity activity;

    private boolean fromLocal;

    private String time;
    
    private String columnTypeId;
    
    private static final String TAG = "EPGRunnable";

    public EPGRunnable(BaseActivity activity, boolean fromLocal, String time, String columnTypeId) {
        // Logs the request inputs when the runnable is built, on the calling thread rather than
        // the worker.
        Console.d(TAG, "columnTypeId " + columnTypeId + ", time " + time);
        this.activity = activity;
        this.fromLocal = fromLocal;
        this.time = time;
        this.columnTypeId = columnTypeId;
    }

    @Override
    public void run() {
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
        EPGService epgService = EPGService.getService();
        String ret = null;

        try {
            // The third argument is always null here; only time and columnTypeId vary between
            // instances.
            ret = epgService.getEPG(activity, time, null, columnTypeId);
        } catch (Exception e) {
            this.activity.handler.sendEmptyMessage(31);
            return;
        }

        if (ret != null) {
            // The full reply is logged before parsing, so a failed parse can still be inspected in
            // the log.
            Console.dAll("", ret);
            try {
                JSONObject jr = new JSONObject(ret).getJSONObject("Response");
                if (jr != null) {
                    String returnCode = jr.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        EPGTVs epgTVs = EPGTVs.json2EPGTVs(activity, jr);

                        // When json2EPGTVs returns null, no message is sent, so the activity gets
                        // neither 30 nor 31.
                        if (epgTVs != null) {
                            Message msg = new Message();
                            msg.what = 30;
                            msg.obj = epgTVs;
                            
                            this.activity.handler.sendMessage(msg);
                        } 
                    } else {
                        this.activity.handler.sendEmptyMessage(31);
                    }
                } else {
                    this.activity.handler.sendEmptyMessage(31);
                }
            } catch (Exception e) {
                this.activity.handler.sendEmptyMessage(31);
            }
        } else {
            this.activity.handler.sendEmptyMessage(31);
        }
    }

    @Override
    public void save() {

    }
}
