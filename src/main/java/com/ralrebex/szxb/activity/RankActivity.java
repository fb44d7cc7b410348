/*
 * Shows the user's ranking list, loading it one page at a time on an AsyncTask and opening a
 * RankSubActivity when a row is tapped. Each load starts a 20-second checker thread. A load then
 * ends in one of two places: a good result is applied in onPostExecute, while a timeout or any
 * fetch or parse failure arrives as message 12 in runInUI, which hides the waiting view and shows
 * the error view. Tapping the trailing more item or the error view runs a new task with the
 * current page. A user change resets the page and adapter and reloads.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.RankAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Rank;
import com.ralrebex.szxb.model.Ranks;
import com.ralrebex.szxb.service.ActionService;

import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        AccountSettingActivity.UserStateListener {
    private static final String TAG = "RankActivity";

    private ListView rankList;

    private ImageButton imageButtonBack;

    private RankAdapter mAdapter;

    private View viewWaiting;

    private View viewErrorInfo;

    private View viewNoData;

    /**
     * Timer thread started by startLoadingChecker. At most one is alive at a time, because a new
     * one starts only when this is null or has finished.
     */
    private Thread loadingCheckerThread;

    /**
     * Set first in onDestroy so that messages still arriving from the checker thread or a task are
     * ignored by runInUI.
     */
    private boolean destroyed;

    /**
     * Timeout for one load in milliseconds: 20 * 1000 = 20 seconds.
     */
    private static final long WAITING_TIME = 20 * 1000;

    /**
     * Row threshold for the more item, which stays while a fetched page or the adapter reaches 30
     * rows.
     */
    private static final int MAX_NUM_ADDING_LIST = 30;

    /**
     * Latest started load. It is replaced on each new load and cancelled on failure, user change
     * and destroy.
     */
    private RankTask task;

    /**
     * Page index passed to the service. It starts at 0, goes back to 0 when the user changes, and
     * increments only after a non-empty result is added.
     */
    private int page;

    /**
     * super.runInUI sees every message first. Here message 12 marks a timeout or failed load, and
     * message 2 marks that the checker was stopped.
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

                // Interrupting a live checker makes its catch block post message 2 instead of
                // another timeout.
                stopLoadingChecker();
                // The more item is kept only if 30 or more rows are already listed, so earlier
                // pages stay extendable. E.g. a count of 45 keeps it and clears bAdding so it can
                // be tapped again, while a count of 10 removes it.
                if (mAdapter.getCount() >= MAX_NUM_ADDING_LIST) {
                    mAdapter.bAdding = false;
                    mAdapter.addMore();
                } else {
                    mAdapter.removeMore();
                }
                mAdapter.notifyDataSetChanged();

                viewWaiting.setVisibility(View.GONE);
                viewErrorInfo.setVisibility(View.VISIBLE);
            // Case 12 falls through here, so it also stops the checker and hides the waiting view.
            case 2:
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /** Called when the activity is first created. */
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
        // The back button is hidden, but setListener still registers its click listener.
        imageButtonBack.setVisibility(View.GONE);
        
        rankList = (ListView) findViewById(R.id.listView_rank_main);
        rankList.setCacheColorHint(0);
        rankList.setSelector(android.R.color.transparent);
        mAdapter = new RankAdapter(this);
        rankList.setAdapter(mAdapter);

        viewWaiting = findViewById(R.id.view_rank_main_waiting);
        viewErrorInfo = findViewById(R.id.view_rank_main_error_info);

        viewNoData = findViewById(R.id.view_rank_main_no_data_info);
        TextView tv1 = (TextView) viewNoData.findViewById(R.id.textview_info_no_data_tviv_1);
        TextView tv2 = (TextView) viewNoData.findViewById(R.id.textview_info_no_data_tviv_2);
        TextView tv3 = (TextView) viewNoData.findViewById(R.id.textview_info_no_data_tviv_3);
        tv1.setText(this.getResources().getString(R.string.info_no_data_rank1));
        tv2.setText(this.getResources().getString(R.string.info_no_data_rank2));
        tv3.setText(this.getResources().getString(R.string.info_no_data_rank3));
        ImageView imv = (ImageView) viewNoData.findViewById(R.id.imageview_info_no_data_tviv);
        imv.setImageResource(R.drawable.start);
        imv.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        rankList.setOnItemClickListener(this);
        imageButtonBack.setOnClickListener(this);
        viewErrorInfo.setOnClickListener(this);
    }

    @Override
    public void init() {
        // The first load uses page 0, and onPreExecute then shows the waiting view.
        viewWaiting.setVisibility(View.GONE);
        viewErrorInfo.setVisibility(View.GONE);

        task = new RankTask();
        task.execute(page);
    }

    /**
     * These helpers only post message codes to handler. This class's runInUI acts on code 2
     * itself; the other codes reach it only through super.runInUI.
     */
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
     * Starts a thread that sleeps for time ms and then posts message 12 as a timeout. An interrupt
     * during the sleep posts message 2 via stopLoading instead. If a checker is still alive,
     * nothing new starts, so the running timer keeps its original deadline.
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

    private void stopLoadingChecker() {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        stopLoadingChecker();
        // Cancelling keeps AsyncTask from calling onPostExecute, which would touch views after
        // destroy.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The more row starts the next page load. bAdding blocks repeated taps while it is set,
        // and it is cleared again before addMore.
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
        else
        {
            Rank rank = (Rank) mAdapter.getItem(position);
            Intent intent = new Intent(RankActivity.this, RankSubActivity.class);
            // The key must match the one RankSubActivity reads with getSerializableExtra.
            intent.putExtra("intent_name_rank_item", rank);
            startActivity(intent);
        }    
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebutton_rank_main_back:
                finish();
                break;
            case R.id.view_rank_main_error_info:
                // A retry loads the same page, since page advances only after a non-empty result.
                task = new RankTask();
                task.execute(page);
                break;
            default:
                break;
        }
    }

    @Override
    public void userStateChanged(int type) {
        Console.e("dev:", "刷新互动排行");
        // The running load is cancelled and the new user's ranking is loaded from the first page
        // into a fresh adapter.
        if (task != null) {
            task.cancel(true);
        }
        page = 0;
        mAdapter = new RankAdapter(this);
        rankList.setAdapter(mAdapter);
        task = new RankTask();
        task.execute(page);
    }
    
    /**
     * Loads one ranking page. onPreExecute shows the waiting view and starts the checker,
     * doInBackground fetches and parses on a worker thread, and onPostExecute updates the adapter
     * on the UI thread.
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
                // params[0] is the page value given to execute.
                String ret = service.getUserRank(getActivity(), params[0]);
                Console.e("dev getUserRank", ret);
                // A null reply, a JSON error and any other exception each post message 12 and
                // leave ranks null.
                if (ret != null) {
                    try {
                        // The reply must hold a Response object with a result-code; that object is
                        // what Ranks.json2Ranks parses.
                        JSONObject jsonObject = new JSONObject(ret);
                        JSONObject o = jsonObject.getJSONObject("Response");
                        if (o != null) {
                            String returnCode = o.getString("result-code");
                            // Only a result-code of "0" yields a Ranks object. Any other code
                            // returns null and posts message 12.
                            if (returnCode != null && "0".equals(returnCode)) {
                                ranks = Ranks.json2Ranks(getActivity(), o);
                            } else {
                                Message msg = handler.obtainMessage();
                                msg.what = 12;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        Console.e(TAG, "解析用户参与积分项排行数据出错 " + e.getMessage());
                        Message msg = handler.obtainMessage();
                        msg.what = 12;
                        handler.sendMessage(msg);
                    }

                } else {
                    Console.e(TAG, "获取用户参与积分项排行数据出错 ");
                    Message msg = handler.obtainMessage();
                    msg.what = 12;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                Console.e(TAG, "获取用户参与积分项排行数据出错 " + e.getMessage());
                Message msg = handler.obtainMessage();
                msg.what = 12;
                handler.sendMessage(msg);
            }
            // On failure, message 12 is queued before this null returns. runInUI therefore cancels
            // the task first, and AsyncTask then calls onCancelled in place of onPostExecute.
            return ranks;
        }

        protected void onPostExecute(Ranks result) {
            // A null result changes no views here; only the checker is stopped.
            if (result != null) {
                // Both counts are taken before the new rows are added. E.g. 12 new rows onto an
                // empty list removes the more item, while 30 new rows, or 12 onto a list already
                // counting 30, keeps it and clears bAdding.
                if (result.rankList.size() < MAX_NUM_ADDING_LIST && mAdapter.getCount() < MAX_NUM_ADDING_LIST) {
                    mAdapter.removeMore();
                } else {
                    mAdapter.bAdding = false;
                    mAdapter.addMore();
                }
                
                // An empty page shows the no-data view and leaves page unchanged, so the next
                // request asks for the same page.
                if(result.rankList.size() == 0){
                    viewNoData.setVisibility(View.VISIBLE);
                }else{
                    viewNoData.setVisibility(View.GONE);
                    
                    page++;                    
                    mAdapter.addAllItem(result.rankList);
                    mAdapter.notifyDataSetChanged();
                }
                

                viewWaiting.setVisibility(View.GONE);
                viewErrorInfo.setVisibility(View.GONE);
            }

            // The interrupted checker posts message 2 rather than the timeout message.
            stopLoadingChecker();
        }

    }

}
