/*
 * Runs an endless polling loop on a background thread for MainActivity, asking the server for the
 * live-stream state of the TV column on the selected page. Each pass sleeps for the application's
 * liveStreamIntervalTime and looks up the selected column in the TVColumns list given at
 * construction. It then calls reqColumnLiveStream with the first tag's playTime. That request
 * posts 10 with a freshly parsed TVColumn, or 14 on failure, and can rewrite the shared interval
 * that the next sleep reads. The loop's only return is an interrupt arriving after the activity is
 * destroyed.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.TVColumn;
import com.ralrebex.szxb.model.TVColumns;
import com.ralrebex.szxb.service.TVColumnService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播流监听线程
 *
 */
public class DaemonLiveStreamRunnable implements BaseRunnable {

    /**
     * Polls the server for the live stream of the column shown on the selected page; an interrupt
     * polls again at once, and ends the loop once the activity is destroyed.
     */
    private MainActivity activity;
    /**
     * Holds the poll interval and screen mode shared by the loop and the request. A change made in
     * reqColumnLiveStream therefore applies to the next sleep.
     */
    private RalreBexApplication application;
    /**
     * Indexed with the adapter's selected page, so its order must match the pager's pages.
     */
    private TVColumns columns;
    
    private static final String TAG = "DaemonLiveStreamRunnable";

    public DaemonLiveStreamRunnable(MainActivity activity, TVColumns columns) {
        this.activity = activity;
        this.application = (RalreBexApplication) activity.getApplication();
        this.columns = columns;
    }

    public void run() {
        this.loadServer();
    }

    public void loadLocal() {

    }

    public void loadServer() {

        while (true) {
            try {
                // The interval is read again on every pass, so a value set by the last reply
                // governs this sleep.
                Thread.sleep(application.liveStreamIntervalTime);
                int selected = activity.mAdapter.getPageSelected();
                // With no list, an empty list or a negative page index, this pass sends no request
                // and the loop sleeps again.
                if (this.columns != null && this.columns.columns.size() > 0 && selected >= 0) {
                    TVColumn column = this.columns.columns.get(selected);
                    // A column without info items or tags is skipped for this pass; no request and
                    // no message are sent.
                    if (column == null || column.infoItems == null || column.infoItems.tags == null) {
                        continue;
                    } 
                    
                    String playTime = "-1";
                    //只有标签数大于0，我们才取其第一个的playTime
                    if (column.infoItems.tags.infoList.size() > 0) {
                        playTime = column.infoItems.tags.infoList.get(0).playTime;
                    }
                    
                    // The request uses page type "1" and the application's current screenMode as
                    // the client status. Results reach MainActivity only through its handler.
                    reqColumnLiveStream(column, "1", playTime, application.screenMode);
                    continue;
                }
            } catch (InterruptedException e) {
                // 被中断后继续轮询
                Console.d(TAG, "重新唤起直播流监听线程");
                // Otherwise the interrupt is swallowed and the loop goes back to a full sleep, so
                // an interrupt alone does not stop polling.
                if (activity.isDestroyed()) {
                    return;
                }
            }
        }
    }

    public void save() {

    }

    /**
     * Sends 10 with the refreshed column on success and 14 once on any failure.
     */
    private void reqColumnLiveStream(TVColumn column, String pageType, String playTime, String clientStatus) {
        Console.d(TAG, "reqColumnLiveTag columnId " + column.id + ", playTime " + playTime + ", screen mode " + clientStatus);
        
        TVColumnService tvColumnService = TVColumnService.getService();
        String ret = null;

        try { 
            // Uses the column's tvId and id. A thrown call sends 14 and leaves the interval
            // unchanged.
            ret = tvColumnService.getTVColumnMain(activity, column.tvId, column.id, pageType, playTime, clientStatus);
        } catch (Exception e) {
            this.activity.handler.sendEmptyMessage(14);
            return;
        }

        if (ret != null) {
            try {
                Console.print("updata:" + ret);
                JSONObject jr = new JSONObject(ret).getJSONObject("Response");
                if (jr != null) {
                    String returnCode = jr.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        
                        // noticeTime is in seconds; a value of 30 gives an interval of 30000 ms. A
                        // missing value keeps the previous interval; a non-numeric one throws in
                        // json2TVColumn and is reported as 14 below.
                        TVColumn newColumn = TVColumn.json2TVColumn(activity, jr);
                        //更新线程间隔时间
                        if (newColumn.noticeTime != null) {
                            application.liveStreamIntervalTime = Long.valueOf(newColumn.noticeTime) * 1000;
                        }
                        
                        // The newly parsed column is sent. The entry in the TVColumns list is not
                        // modified here.
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = newColumn;
                        
                        this.activity.handler.sendMessage(msg);
                    } else {
                        this.activity.handler.sendEmptyMessage(14);
                    }
                } else {
                    this.activity.handler.sendEmptyMessage(14);
                }
                
            } catch (JSONException | NumberFormatException e) {
                this.activity.handler.sendEmptyMessage(14);
            }
            
        } else {
            this.activity.handler.sendEmptyMessage(14);
        }
    }

}
