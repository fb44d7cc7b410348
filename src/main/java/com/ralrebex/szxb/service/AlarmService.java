/*
 * Runs as a short-lived background service that polls the server for notices, shows at most one as
 * a system notification, then schedules its own restart and stops. onCreate builds a Handler and
 * starts a worker thread; the worker fetches and parses notices through reqMsg, stores the
 * server's interval in noticeTime and posts messages back to the handler. On MSG_EXIT the handler
 * sets an alarm for noticeTime seconds later and calls stopSelf, and onDestroy then ends the
 * process, so the cycle repeats each time the alarm fires.
 */
package com.ralrebex.szxb.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.TabActivity;
import com.ralrebex.szxb.activity.WebViewActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.model.SysMessage;
import com.ralrebex.szxb.model.SysOutMessage;
import com.ralrebex.szxb.model.SysOutMessages;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmService extends Service {

    private final static String TAG = "AlarmService";

    private NotificationManager mNM;

    private Thread th;

    /*
     * 拉取第一次服务器发回的消息时间间隔 初始600秒(10分钟)
     */
    private long noticeTime = 600;

    /*
     * 消息定义
     */
    public static final int MSG_SHOW_NOTIFICATION = 100;

    public static final int MSG_EXIT = 101;

    /**
     * Carries the parsed notices and the raw response text from the worker thread to the handler
     * inside one Message.
     */
    class DataHolder {
        SysOutMessages msgs;

        String rawData;

        public DataHolder(SysOutMessages objs, String rawData) {
            this.msgs = objs;
            this.rawData = rawData;
        }

    }

    @Override
    public void onCreate() {
        Console.d(TAG, "站外服务->onCreate()");// 每次调用alarmManager都会触发
        // The handler must exist before the worker starts, because the worker posts to it; it runs
        // handleMessage on the thread that calls onCreate.
        handler = new IncomingHandler();
        mMessenger = new Messenger(handler);
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Console.e(TAG, "AlarmService on create.");
        th = new Thread(new SysMsgRunnable());
        th.start();
    }

    /**
     * One poll per service start. The finally block posts MSG_EXIT even after an exception, so
     * every attempt ends in a reschedule and stop. noticeTime changes only when reqMsg returns
     * data; otherwise the previous value, initially 600, sets the next alarm.
     */
    class SysMsgRunnable implements Runnable {

        @Override
        public void run() {
            Console.d(TAG, "站外服务->启动线程");
            try {
                DataHolder dh = reqMsg();
                if (dh != null) {
                    noticeTime = dh.msgs.noticeTime;
                    Console.d(TAG, "服务器返回的时间间隔 " + noticeTime + "秒");
                    if (dh.msgs.messageList.size() > 0) {
                        Message msg = new Message();
                        msg.what = MSG_SHOW_NOTIFICATION;
                        msg.obj = dh;
                        handler.sendMessage(msg);
                    } else {
                        Console.d(TAG, "无数据");
                    }
                } else {
                    Console.d(TAG, "无数据");
                }
                Console.d(TAG, "站外服务->退出线程->发送关闭服务指令");
            } catch (Exception ex) {
                Console.d(TAG, "关闭线程");
            } finally {
                Message msg = new Message();
                msg.what = MSG_EXIT;
                handler.sendMessage(msg);
            }
        }
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only the first notice in the list is shown; its fields are copied into a SysMessage
            // that travels in the notification's intent.
            case MSG_SHOW_NOTIFICATION: {
                DataHolder dh = (DataHolder) msg.obj;
                if (dh.msgs.messageList.size() > 0) {
                    SysOutMessage sysMsg = dh.msgs.messageList.get(0);
                    SysMessage sMsg = new SysMessage();
                    sMsg.actionId = sysMsg.actionId;
                    sMsg.content = sysMsg.content;
                    sMsg.actionType = sysMsg.act;
                    sMsg.userId = sysMsg.userId;
                    sMsg.activity_type = sysMsg.activity_type;
                    showNotification(getString(R.string.app_name), sysMsg.content, sMsg);
                }
            }
                break;
            case MSG_EXIT:
                if (th != null && th.isAlive())
                    th.interrupt();
                quit();
                break;
            default:
            }
        }

        /**
         * Schedules the next start: noticeTime 600 gives an RTC_WAKEUP alarm 600 * 1000 = 600000
         * ms, ten minutes, from now. The PendingIntent is built the same way each time, so setting
         * it replaces any earlier alarm for this service.
         */
        private void quit() {
            // 定时启动
            Intent i = new Intent(getApplicationContext(), AlarmService.class);
            PendingIntent mAlarmSender = PendingIntent.getService(getApplicationContext(), 0, i, 0);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Console.d(TAG, "下次启动站外消息的间隔 " + noticeTime + "秒");
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + noticeTime * 1000L, mAlarmSender);
            Console.d(TAG, "退出站外消息服务");
            AlarmService.this.stopSelf();
        }
    }

    private IncomingHandler handler;

    Messenger mMessenger;

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private void showNotification(String notify_title, String notify_content, SysMessage sysMsg) {

        Notification notification = new Notification(R.drawable.bg_icon_notification, notify_title,
                System.currentTimeMillis());
        Intent intent = null;

        // actionType 4 opens the score page in a WebView when a score path is stored; any other
        // type, or no stored path, falls back to TabActivity with the message under "key".
        if (sysMsg.actionType == 4) {
            intent = getMallIntent(sysMsg);
        }
        if (intent == null) {
            intent = new Intent(this, TabActivity.class);
            intent.putExtra("key", sysMsg);
        }

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The request code comes from the message's hash code, and FLAG_CANCEL_CURRENT replaces
        // any matching pending intent, so a tap delivers this message's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, sysMsg.hashCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // The id passed to notify is fixed, so each new notice replaces the notification shown
        // before.
        notification.setLatestEventInfo(this, notify_title, notify_content, contentIntent);
        // Send the notification.
        mNM.notify(R.string.remote_service_started, notification);

    }

    /**
     * Accepts the response only when its Response object has result-code "0"; a null response,
     * another code or a JSONException yields null. Other exceptions reach the worker's catch.
     */
    private DataHolder reqMsg() {
        SysOutMessages objs = null;
        String ret = SysMsgService.getService().getOutNotices(this);
        if (ret != null) {
            Console.d(TAG, "ret " + ret);
            JSONObject jObj;
            try {
                jObj = new JSONObject(ret);
                JSONObject rObj = jObj.getJSONObject("Response");
                if (rObj != null) {
                    String resultCode = rObj.getString("result-code");
                    if (resultCode != null && "0".equals(resultCode)) {
                        objs = SysOutMessages.json2SysOutMessages(null, rObj);
                        return new DataHolder(objs, ret);
                    }
                }
            } catch (JSONException ex) {
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Console.d(TAG, "关闭站外服务进程");
        // Ends the whole process once the service stops, so the next alarm starts the service in a
        // new process.
        System.exit(0);
    }

    /**
     * Joins the stored user_score_path preference and the query string built from an empty
     * parameter list with "?". Returns null when no path is stored, which makes the caller use its
     * default intent.
     */
    private Intent getMallIntent(SysMessage sm) {
        Intent intent = null;
        String scorePath = PreferenceUtil.getInstance(this).getString("user_score_path", "");
        if (scorePath != null && scorePath.length() > 0) {
            String ret = URLHelper.getUrlParameter(this, new ArrayList<Parameter>());
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("intent_url", scorePath + "?" + ret);
            Console.e("jxj scorePath", scorePath + "?" + ret);
            intent.putExtra("url_from_type", 4);
            intent.putExtra("key", sm);
        }
        return intent;
    }
}
