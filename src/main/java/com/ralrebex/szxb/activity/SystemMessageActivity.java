/*
 * Shows a paged list of system messages fetched through SysMsgService, together with a waiting
 * indicator, an error view and a no-data view. init starts the first load. Each SysMsgTask
 * requests page+1, parses the JSON "Response", and on result-code "0" stores the messages and
 * advances page; onPostExecute then appends them to a lazily created adapter. All view visibility
 * changes go through the Handler as codes 1, 2, 40 and 41. A separate checker thread shows the
 * error view if loading is not stopped within WAITING_TIME. Tapping the adapter's "more" row or
 * the error view starts another task.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.adapter.SysMsgAapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.SysMessages;
import com.ralrebex.szxb.service.SysMsgService;
import com.ralrebex.szxb.util.Constants;

import org.json.JSONObject;

/**
 * @Description:系统消息Activity
 */
public class SystemMessageActivity extends BaseActivity implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "SystemMessageActivity";
    /**
     * Batch size that decides whether the list offers a "more" row: a batch of 30 or more messages
     * calls addMore, while a batch of 12 calls removeMore.
     */
    private static final int MAX_NUM_ADDING_LIST = 30;
    private ListView listViewSysMsg;
    private View viewWaiting;
    private View viewErrorInfo;
    private View viewNoData;
    private ImageView imageViewBack;
    /**
     * Count of pages loaded successfully. Requests send page+1, so the first one asks for "1". The
     * count only grows on result-code "0", so a value of 0 means nothing has been shown yet and
     * failures should show the error view.
     */
    private int page;
    private SysMsgAapter adapter;
    /**
     * Written on the background thread and read in onPostExecute. It is reset to null at the start
     * of each task so that any failure reaches onPostExecute as null.
     */
    private SysMessages sysMsgs;
    private Thread loadingCheckerThread;
    /**
     * Set in onDestroy so the handler drops messages that arrive after the views are gone.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_msg);

        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        imageViewBack = (ImageView) findViewById(R.id.imageview_sys_msg_back);
        listViewSysMsg = (ListView) findViewById(R.id.listview_sys_message);
        listViewSysMsg.setCacheColorHint(0);
        listViewSysMsg.setDivider(getResources().getDrawable(R.drawable.bg_seperator_line));
        viewWaiting = findViewById(R.id.view_sys_msg_waiting);
        viewErrorInfo = findViewById(R.id.view_sys_msg_error_info);
        viewNoData = findViewById(R.id.view_sys_msg_no_data);
    }

    @Override
    public void setListener() {
        imageViewBack.setOnClickListener(this);
        viewErrorInfo.setOnClickListener(new ErrorInfoListener());
    }

    @Override
    public void init() {
        viewWaiting.setVisibility(View.GONE);
        viewErrorInfo.setVisibility(View.GONE);
        page = 0;
        // Posts code 1, which shows the waiting view and starts the timeout checker while the task
        // below runs.
        startLoading();
        SysMsgTask task = new SysMsgTask();
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imageview_sys_msg_back:
            finish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY) {
            setScreen(RalreBexApplication.SCREEN_LIGHT);
            wakeUp();
            application.touch();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the "more" row loads another page, and bAdding blocks a second request until
        // onPostExecute clears it.
        if (adapter.isMoreItem(position)) {
            if (!adapter.bAdding) {
                adapter.bAdding = true;
                adapter.notifyDataSetChanged();
                SysMsgTask task = new SysMsgTask();
                task.execute();
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive from the checker thread or the task after destruction, so
            // they are ignored here.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
            // Shows the waiting view and arms the timeout. If a checker is already alive, the
            // timer is not restarted.
            case 1:
                SystemMessageActivity.this.viewWaiting.setVisibility(View.VISIBLE);
                SystemMessageActivity.this.startLoadingChecker(WAITING_TIME);
                break;
            // Interrupts the checker, so its catch branch only posts another stop and never the
            // error.
            case 2:
                SystemMessageActivity.this.stopLoadingChecker();
                SystemMessageActivity.this.viewWaiting.setVisibility(View.GONE);
                break;
            case 40:
                SystemMessageActivity.this.viewErrorInfo.setVisibility(View.VISIBLE);
                break;
            case 41:
                SystemMessageActivity.this.viewErrorInfo.setVisibility(View.GONE);
                break;
            }
        }
    };

    protected void showErrorInfo() {
        handler.sendEmptyMessage(40);
    }

    protected void hideErrorInfo() {
        handler.sendEmptyMessage(41);
    }

    protected void startLoading() {
        handler.sendEmptyMessage(1);
    }

    protected void stopLoading() {
        handler.sendEmptyMessage(2);
    }

    /**
     * The checker sleeps for time milliseconds. If nothing interrupts it first, it treats the load
     * as timed out: it hides the waiting view and shows the error view.
     */
    private void startLoadingChecker(final long time) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(time);
                    stopLoading();
                    showErrorInfo();
                } catch (InterruptedException ex) {
                    stopLoading();
                }
            }
        };
        // Keeps at most one checker alive, so repeated startLoading calls do not stack timers.
        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }
    }

    private void stopLoadingChecker() {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so that any queued message is dropped. Then the checker is
        // interrupted and pending handler messages are cleared.
        destroyed = true;
        stopLoadingChecker();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    class ErrorInfoListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Retries the load from the error view, again with page+1, because page only advances
            // on success.
            startLoading();
            SysMsgTask task = new SysMsgTask();
            task.execute();
            v.setVisibility(View.GONE);
        }
    }

    /**
     * @Description:异步任务加载消息
     */
    private class SysMsgTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            sysMsgs = null;
            String ret;
            try {
                // The page number is sent as a string, for example "3" after two successful pages.
                ret = SysMsgService.getService().getNotices(SystemMessageActivity.this, "" + (page + 1));
                if (ret != null) {
                    Console.d(TAG, ret);
                    JSONObject obj = new JSONObject(ret);
                    JSONObject response = obj.getJSONObject("Response");
                    if (response != null) {
                        String returnCode = response.getString("result-code");
                        if (returnCode != null) {
                            // Any other code leaves sysMsgs null, and onPostExecute handles that
                            // as a failure.
                            if ("0".equals(returnCode)) {
                                sysMsgs = SysMessages.json2Messages(getActivity(), response);
                                page += 1;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // On a network or JSON error, the error view appears only if no page has been
                // shown. onPostExecute still runs afterwards with sysMsgs null.
                stopLoading();
                if (page == 0) {
                    showErrorInfo();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            stopLoading();
            // This is the success branch. sysMsgs is only set after a response with result-code
            // "0" was parsed.
            if (sysMsgs != null && sysMsgs.messageList.size() >= 0) {
                // Clearing bAdding lets the "more" row request the next page again.
                if (adapter != null)
                    adapter.bAdding = false;
                // The adapter and the item click listener are only attached on the first
                // successful page.
                if (adapter == null) {
                    adapter = new SysMsgAapter(getActivity());
                    listViewSysMsg.setAdapter(adapter);
                    listViewSysMsg.setOnItemClickListener(SystemMessageActivity.this);
                }
                if (sysMsgs.messageList.size() >= MAX_NUM_ADDING_LIST) {
                    adapter.addMore();
                } else {
                    adapter.removeMore();
                }
                // New messages are appended after rows from earlier pages.
                adapter.addAllItem(sysMsgs.messageList);
                // With no rows, the no-data view shows only its first text line and hides the
                // other lines and the image.
                if (adapter.getCount() == 0) {
                    viewNoData.setVisibility(View.VISIBLE);
                    TextView tv1 = (TextView) viewNoData.findViewById(R.id.textview_info_no_data_tviv_1);
                    TextView tv2 = (TextView) viewNoData.findViewById(R.id.textview_info_no_data_tviv_2);
                    TextView tv3 = (TextView) viewNoData.findViewById(R.id.textview_info_no_data_tviv_3);
                    ImageView imv = (ImageView) viewNoData.findViewById(R.id.imageview_info_no_data_tviv);
                    tv1.setText(getResources().getString(R.string.info_no_data_sys_msg));
                    tv2.setVisibility(View.GONE);
                    tv3.setVisibility(View.GONE);
                    imv.setVisibility(View.GONE);
                } else {
                    viewNoData.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // On failure, bAdding is reset so the "more" row can be tapped again. A failed
                // later page keeps the existing list without showing the error view.
                if (adapter != null) {
                    adapter.bAdding = false;
                    adapter.notifyDataSetChanged();
                }
                if (page == 0) {
                    showErrorInfo();
                }
            }
        }
    }
}
