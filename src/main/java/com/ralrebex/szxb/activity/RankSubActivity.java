/*
 * Shows the ranking list for one Rank passed in the starting intent, titled with its column name
 * and loaded page by page for that rank's item_id. Each RankTask starts a 20-second checker
 * thread. A good result is applied in onPostExecute, while a timeout or failure arrives as message
 * 12 in runInUI, which shows the tappable error view. Without a Rank in the intent nothing is
 * loaded and the error view appears at once. Rows other than the trailing more item do nothing
 * when tapped.
 */
package com.ralrebex.szxb.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.RankSubAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Rank;
import com.ralrebex.szxb.model.Ranks;
import com.ralrebex.szxb.service.ActionService;
import com.ralrebex.szxb.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RankSubActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "RankSubActivity";

    private ListView rankList;

    private ImageButton imageButtonBack;

    private TextView textViewTitle;

    private RankSubAdapter mAdapter;

    private View viewWaiting;

    private View viewErrorInfo;

    /**
     * At most one checker thread runs, because startLoadingChecker starts a new one only when none
     * is alive.
     */
    private Thread loadingCheckerThread;

    /**
     * Set first in onDestroy so that late messages from the checker or task are dropped in
     * runInUI.
     */
    private boolean destroyed;

    /**
     * 20 * 1000 ms = 20 seconds per load before the timeout message is sent.
     */
    private static final long WAITING_TIME = 20 * 1000;

    private static final int MAX_NUM_ADDING_LIST = 30;

    /**
     * Rank read from the intent. Its item_id selects the ranking and its columnName gives the
     * title.
     */
    private Rank rootRank;

    private RankTask task;

    /**
     * Page index for the next request. It advances after each non-null result, whether empty or
     * not.
     */
    private int page;

    /**
     * Message 12 means a timeout or failed load: the task is cancelled, the checker stopped and
     * the error view shown. It then falls through to case 2, which also runs on its own when an
     * interrupted checker posts message 2.
     */
    @Override
    public void runInUI(final Message msg) {
        if (destroyed) {
            return;
        }
        super.runInUI(msg);
        switch (msg.what) {
            case 12:
                if (task != null) {
                    task.cancel(true);
                }

                stopLoadingChecker();
                // E.g. 30 listed rows keep the more item and clear bAdding, while 8 rows remove
                // it.
                if (mAdapter.getCount() >= MAX_NUM_ADDING_LIST) {
                    mAdapter.bAdding = false;
                    mAdapter.addMore();
                } else {
                    mAdapter.removeMore();
                }
                mAdapter.notifyDataSetChanged();

                viewWaiting.setVisibility(View.GONE);
                viewErrorInfo.setVisibility(View.VISIBLE);
            case 2:
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rank_main);

        findView();
        init();
        setListener();
    }

    @Override
    public void findView() {
        imageButtonBack = (ImageButton) findViewById(R.id.imagebutton_rank_main_back);
        textViewTitle = (TextView) findViewById(R.id.textview_rank_main_title);
        
        rankList = (ListView) findViewById(R.id.listView_rank_main);
        rankList.setCacheColorHint(0);
        rankList.setSelector(android.R.color.transparent);
        mAdapter = new RankSubAdapter(this);
        rankList.setAdapter(mAdapter);

        viewWaiting = findViewById(R.id.view_rank_main_waiting);
        viewErrorInfo = findViewById(R.id.view_rank_main_error_info);
    }

    @Override
    public void setListener() {
        imageButtonBack.setOnClickListener(this);
        rankList.setOnItemClickListener(this);
        viewErrorInfo.setOnClickListener(this);
    }

    @Override
    public void init() {
        viewWaiting.setVisibility(View.GONE);
        viewErrorInfo.setVisibility(View.GONE);

        // The key matches the one RankActivity uses when it opens this screen.
        rootRank = (Rank)getIntent().getSerializableExtra("intent_name_rank_item");
        
        if(rootRank != null){
            task = new RankTask();
            task.execute(page);
            
            // getLimitedString is given a limit of 10 for the title text.
            textViewTitle.setText(StringUtil.getLimitedString(rootRank.columnName, 10));
        }else{
            // With no Rank, tapping the error view runs a task whose access to rootRank throws in
            // doInBackground; that exception is caught and ends as message 12.
            viewErrorInfo.setVisibility(View.VISIBLE);
        }
    }

    protected void showErrorInfo() {
        handler.sendEmptyMessage(40);
    }

    protected void hideErrorInfo() {
        handler.sendEmptyMessage(41);
    }

    protected void startLoading(int type) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = type;
        handler.sendMessage(msg);
    }

    protected void stopLoading() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Sleeps for time ms on a new thread and then posts message 12. If interrupted, it calls
     * stopLoading, which posts message 2. While a checker is alive, no second one starts.
     */
    private void startLoadingChecker(final long time) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                    Message msg = handler.obtainMessage();
                    msg.what = 12;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    stopLoading();
                }
            }
        };

        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }

    }

    /**
     * Only a live checker is interrupted, since a finished one has already posted its message.
     */
    private void stopLoadingChecker() {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        stopLoadingChecker();
        // Cancelling the task stops onPostExecute from touching views after destroy.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the more row reacts. It loads the next page unless bAdding shows that a load is
        // already pending.
        if(mAdapter.isMoreItem(position))
        {
            Console.d(TAG,"onItemClick "+ position);
            if(!mAdapter.bAdding){
                mAdapter.bAdding = true;
                task = new RankTask();
                task.execute(page);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebutton_rank_main_back:
                finish();
                break;
            case R.id.view_rank_main_error_info:
                // A retry requests the current page, which is unchanged after a failure.
                task = new RankTask();
                task.execute(page);
                break;
            default:
                break;
        }
    }
    
    /**
     * Loads one page of the root rank's ranking. onPreExecute shows the waiting view and starts
     * the checker, doInBackground fetches and parses on a worker thread, and onPostExecute applies
     * the rows on the UI thread.
     */
    private class RankTask extends AsyncTask<Integer, Void, Ranks> {

        @Override
        protected void onPreExecute() {
            viewErrorInfo.setVisibility(View.GONE);
            viewWaiting.setVisibility(View.VISIBLE);
            startLoadingChecker(WAITING_TIME);
        }

        @Override
        protected Ranks doInBackground(Integer... params) {
            Ranks ranks = null;
            ActionService service = ActionService.getService();

            try {
                // The page sent is read from the page field at this point, together with the root
                // rank's item_id.
                String ret = service.getUserActivityRank(getActivity(), rootRank.item_id, page);
                // A null reply, a JSON error and any other exception each post message 12 and
                // leave ranks null.
                if (ret != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(ret);
                        JSONObject o = jsonObject.getJSONObject("Response");
                        if (o != null) {
                            String returnCode = o.getString("result-code");
                            // A non-"0" result-code returns null and sends the failure message.
                            if (returnCode != null && "0".equals(returnCode)) {
                                ranks = Ranks.json2Ranks(getActivity(), o);
                            } else {
                                Message msg = handler.obtainMessage();
                                msg.what = 12;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        Console.e(TAG, "解析排行数据出错 " + e.getMessage());
                        Message msg = handler.obtainMessage();
                        msg.what = 12;
                        handler.sendMessage(msg);
                    }

                } else {
                    Console.e(TAG, "获取排行数据出错 ");
                    Message msg = handler.obtainMessage();
                    msg.what = 12;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                Console.e(TAG, "获取排行数据出错 " + e.getMessage());
                Message msg = handler.obtainMessage();
                msg.what = 12;
                handler.sendMessage(msg);
            }
            // After a failure, message 12 runs first on the UI thread and cancels this task, so
            // AsyncTask calls onCancelled in place of onPostExecute.
            return ranks;
        }

        protected void onPostExecute(Ranks result) {
            if (result != null) {
                // Both counts are taken before adding. E.g. 10 new rows onto 0 listed removes the
                // more item, while 30 new rows keeps it.
                if (result.rankList.size() < MAX_NUM_ADDING_LIST && mAdapter.getCount() < MAX_NUM_ADDING_LIST) {
                    mAdapter.removeMore();
                } else {
                    mAdapter.bAdding = false;
                    mAdapter.addMore();
                }
                
                // page advances for every non-null result, including an empty one.
                page++;                    
                mAdapter.addAllItem(result.rankList);
                mAdapter.notifyDataSetChanged();

                viewWaiting.setVisibility(View.GONE);
                viewErrorInfo.setVisibility(View.GONE);
            }

            stopLoadingChecker();
        }

    }

}
