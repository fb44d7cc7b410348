/*
 * Polls the server for system notices for MainActivity in an endless background loop. Each pass
 * sleeps for sysMsgIntervalTime, then calls reqMsg with the selected column's id, or with an empty
 * id when there is no usable selection. The account's last-seen noticeId and the screen mode go
 * with it. reqMsg parses the reply into SysMessages, may change the interval, stores the newest
 * noticeId on the account and in preferences, and posts 16 with the messages or 15 on failure. The
 * loop returns only after an interrupt when the activity is destroyed.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.SysMessage;
import com.ralrebex.szxb.model.SysMessages;
import com.ralrebex.szxb.model.TVColumn;
import com.ralrebex.szxb.model.TVColumns;
import com.ralrebex.szxb.service.SysMsgService;
import com.ralrebex.szxb.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 *
 */
public class DaemonMsgRunnable implements BaseRunnable {

    /**
     * Polls the server for system messages, tied to the column on the selected page when there is
     * one, until the activity is destroyed.
     */
    private MainActivity activity;
    /**
     * Shared holder of the notice interval and screen mode. reqMsg writes the interval and the
     * loop reads it before each sleep.
     */
    private RalreBexApplication application;
    private TVColumns columns;
    
    private static final String TAG = "DaemonMsgRunnable";

    public DaemonMsgRunnable(MainActivity activity, TVColumns columns) {
        this.activity = activity;
        this.application = (RalreBexApplication) activity.getApplication();
        this.columns = columns;
    }

    @Override
    public void run() {
        this.loadServer();
    }
    

    @Override
    public void loadLocal() {

    }

    @Override
    public void loadServer() {

        while (true) {
            try {
                // Read again every pass, so an interval changed by the previous reply takes effect
                // on this sleep.
                Thread.sleep(application.sysMsgIntervalTime);
                int selected = activity.mAdapter.getPageSelected();
                if (columns != null && columns.columns.size() > 0 && selected >= 0) {
                    TVColumn column = columns.columns.get(selected);
                    
                    // The continue keeps the empty-id request below from also running in the same
                    // pass.
                    reqMsg(column.id, activity.getAccount().noticeId, application.screenMode);
                    continue;
                }
                // Reached when the list is null or empty or the page index is negative. The
                // request is then sent with an empty column id.
                reqMsg("", activity.getAccount().noticeId, application.screenMode);
            } catch (InterruptedException e) {
                Console.d(TAG, "重新唤起消息监听线程");
                // Otherwise the interrupt is swallowed and the loop sleeps again, so only a
                // destroyed activity ends polling.
                if (activity.isDestroyed()) {
                    return;
                }
            }
        }
    }

    @Override
    public void save() {

    }
    
    /**
     * Sends one notice request and posts 16 on success or 15 on each failure path. It also updates
     * the shared interval and the account's noticeId on success. The noticeId sent each time is
     * the one stored by the previous successful reply.
     */
    private void reqMsg(String columnId, String noticeId, String clientStatus) {
        Console.d(TAG, "reqMsg columnId " + columnId + ", noticeId " + noticeId + ", screen mode " + clientStatus);
        SysMsgService sysMsgService = SysMsgService.getService();
        String ret = null;
        try {
            // On an exception 15 is sent here and the method returns.
            ret = sysMsgService.getLatestNotices(this.activity, columnId, noticeId, clientStatus);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(15);
            return;
        }

        if (ret != null) {
            Console.d(TAG, ret);
            try {
                JSONObject jr = new JSONObject(ret).getJSONObject("Response");
                if (jr != null) {
                    String returnCode = jr.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        // noticeTime is in seconds, for example 60 becomes 60000 ms for the next
                        // sleep; a missing value keeps the previous interval, and a non-numeric one
                        // throws in json2Messages and is reported as 15 below.
                        SysMessages msgs = SysMessages.json2Messages(activity, jr);
                        //更新线程间隔时间
                        if (msgs.noticeTime != null) {
                            application.sysMsgIntervalTime = Long.valueOf(msgs.noticeTime) * 1000;
                        }
                        
                        //记录本次请求所用的columnId
                        msgs.columnId = columnId;
                        
                        int sysMsgSize = msgs.messageList.size();
                        
                        //取出最新的noticeId作为下一次请求的条件
                        if (sysMsgSize > 0) {
                            // Writing the newest id to the account makes the next pass send it as
                            // noticeId. It is also stored under "key_msg_latest" in preferences.
                            SysMessage sm = msgs.messageList.get(0);
                            
                            activity.getAccount().noticeId = sm.noticeId;
                            PreferenceUtil.getInstance(activity).putString("key_msg_latest", sm.noticeId);
                        }   
                        
                        // 16 goes out even when messageList is empty, so the handler must cope
                        // with zero messages.
                        Message msg = new Message();
                        msg.what = 16;
                        msg.obj = msgs;
                        activity.handler.sendMessage(msg);
                    } else {
                        activity.handler.sendEmptyMessage(15);
                    }
                } else {
                    activity.handler.sendEmptyMessage(15);
                }
            } catch (JSONException | NumberFormatException e) {
                activity.handler.sendEmptyMessage(15);
            }
        } else {
            activity.handler.sendEmptyMessage(15);
        }
    }

}
