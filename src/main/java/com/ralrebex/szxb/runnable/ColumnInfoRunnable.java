/*
 * Loads details for one TV column for ColumnInfoActivity on a worker thread. run chooses loadLocal
 * or loadServer from the fromLocal flag set at construction. loadServer calls
 * TVColumnService.getColumnInfo with the column id, checks the "Response" result-code, and turns
 * that object into a ColumnInfo with ColumnInfo.json2ColumnInfo. Success sends 11 with the model.
 * A null reply, a non-zero code or bad JSON sends 12.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.ColumnInfoActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.ColumnInfo;
import com.ralrebex.szxb.service.TVColumnService;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnInfoRunnable implements BaseRunnable {

    private ColumnInfoActivity activity;
    private boolean fromLocal;
    String columnId;

    public ColumnInfoRunnable(ColumnInfoActivity activity, boolean fromLocal , String columnId) {
        this.activity = activity;
        this.fromLocal = fromLocal;
        this.columnId  = columnId;
    }

    @Override
    public void run() {
        // The source is fixed for the whole run by the constructor flag; it cannot be switched
        // once the thread has started.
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

        TVColumnService tvColumnService = TVColumnService.getService();
        String ret = null;

        try {
            // If the call throws, 12 is sent here once and the method returns.
            ret = tvColumnService.getColumnInfo(activity, columnId);

            Console.print("ret:" + ret);
        } catch (Exception e) {

            activity.handler.sendEmptyMessage(12);
            return;
        }
        if (ret != null) {
            try {
                JSONObject jr = new JSONObject(ret).getJSONObject("Response");
                if (jr != null) {
                    String returnCode = jr.getString("result-code");
                    // Only "0" leads to model building. For example, a code of "2" sends 12
                    // straight away.
                    if (returnCode != null && "0".equals(returnCode)) {
                        ColumnInfo infos = ColumnInfo.json2ColumnInfo(activity, jr);
                        
                        // When json2ColumnInfo returns null, no message is sent, so the activity
                        // receives neither 11 nor 12.
                        if(infos != null){
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = infos;
                            activity.handler.sendMessage(msg);
                        }
                    } else {
                        activity.handler.sendEmptyMessage(12);
                    }
                } else {
                    activity.handler.sendEmptyMessage(12);
                }
            } catch (JSONException e) {
                
                // Also covers a reply that is valid JSON but lacks "Response" or "result-code",
                // because getJSONObject and getString throw in that case.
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
