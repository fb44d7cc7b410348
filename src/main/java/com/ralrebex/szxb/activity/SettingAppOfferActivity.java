/*
 * Shows a list of recommended apps fetched by AppOfferRunnable, with a waiting view, an error view
 * and a watchdog thread. getDate posts message 1, which shows the waiting view and starts the
 * watchdog, and then starts the fetch thread. Message 11 delivers the OfferApps, binds them
 * through init and posts 2 to hide the waiting view and stop the watchdog. If the watchdog sleeps
 * through WAITING_TIME it posts 2 and then 12, and 12 shows the error view. Tapping the error view
 * starts the fetch again, and tapping a row opens that app's store URL, with client query
 * parameters added, in WebViewActivity.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.AppOfferAdapter;
import com.ralrebex.szxb.model.OfferApp;
import com.ralrebex.szxb.model.OfferApps;
import com.ralrebex.szxb.runnable.AppOfferRunnable;
import com.ralrebex.szxb.util.URLHelper;

import java.util.Random;

public class SettingAppOfferActivity extends BaseActivity implements View.OnClickListener {
    /** ListView 列表 */
    private ListView offerList;

    /** 返回按钮 */
    private ImageButton back;

    /**
     * 推荐应用适配器
     */
    private AppOfferAdapter mAdapter;
    /**
     * 应用列表
     */
    private OfferApps mOffers;

    /**
     * 等待提示框
     */
    private View viewWaiting;

    /**
     * 错误提示框
     */
    private View viewErrorInfo;

    /**
     * 数据线程
     */
    private Thread mThread;

    /**
     * Set in onDestroy; once true the handler drops every message, so views are not touched after
     * destruction.
     */
    private boolean destroyed;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 1:
                    viewErrorInfo.setVisibility(View.GONE);
                    viewWaiting.setVisibility(View.VISIBLE);
                    // If a watchdog thread is still alive, no second one is started.
                    startLoadingChecker(WAITING_TIME);
                    break;
                case 2:
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                    break;

                case 11:
                    // msg.obj has to be an OfferApps; it replaces the list that row clicks read.
                    mOffers = (OfferApps) msg.obj;
                    init();
                    stopLoading();
                    break;
                case 12:
                    // Message 12 arrives from the watchdog after its own message 2, so the waiting
                    // view is already hidden before the error view appears.
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                    viewErrorInfo.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_offer);
        findView();
        setListener();
        getDate();
    }

    /**
     * 获取数据
     */
    public void getDate() {
        startLoading();
        mThread = new Thread(new AppOfferRunnable(SettingAppOfferActivity.this));
        mThread.start();
    }

    @Override
    public void findView() {
        this.offerList = (ListView) findViewById(R.id.setting_offer_list);
        this.back = (ImageButton) findViewById(R.id.setting_offer_back);
        viewWaiting = findViewById(R.id.view_setting_offer_waiting);
        viewErrorInfo = findViewById(R.id.view_setting_offer_error_info);
    }

    @Override
    public void setListener() {
        offerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // A new random value is drawn on every click and sent as Rtime.
                String rtime = String.valueOf(new Random().nextInt(87364252));

                // Stays "0" when the network is unavailable; otherwise "1" when
                // checkNetworkConnection returns true and "2" when it does not.
                String netState = "0";
                // 首先判断网络是否有效
                if (URLHelper.networkIsEnable(SettingAppOfferActivity.this)) {
                    // 判断wifn网络
                    if (URLHelper.checkNetworkConnection(SettingAppOfferActivity.this)) {
                        netState = "1";
                    } else {
                        netState = "2";
                    }
                }
                String urlAppend = "&APIVersion=" + URLHelper.API_VERSION + "&Client-Agent=" + URLHelper.ClIENT_AGENT
                        + "&Client-Type=" + URLHelper.CLIENT_TYPE + "&Client-Version-Type=aphone&NetState=" + netState
                        + "&Rtime=" + rtime + "&user_id=" + URLHelper.USER_ID + "&copyRightId="
                        + URLHelper.COPYRIGHT_ID;
                // Reads the row straight from mOffers, so a click needs message 11 to have
                // arrived; the suffix starts with & and is joined to whatever query the store URL
                // already has.
                String url = mOffers.offerList.get(postion).appstoreURL + urlAppend;
                Intent intent = new Intent(SettingAppOfferActivity.this, WebViewActivity.class);
                intent.putExtra("intent_url", url);
                startActivity(intent);
            }
        });
        // 返回
        back.setOnClickListener(this);

        // The error view doubles as a retry button.
        viewErrorInfo.setOnClickListener(new ErrorInfoListener());
    }

    @Override
    public void init() {
        mAdapter = new AppOfferAdapter(this, mOffers);
        offerList.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before anything else, so any message already queued is ignored; then the
        // watchdog and the fetch thread are interrupted and every pending message and callback is
        // removed.
        destroyed = true;
        stopLoadingChecker();
        if (mThread != null) {
            mThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_offer_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 假数据
     */
    public void createFakeDate() {
        mOffers = new OfferApps();
        OfferApp mApp = new OfferApp();
        for (int i = 0; i < 10; i++) {
            mApp.name = "App";
            mApp.description = "This is a App.";
            mOffers.offerList.add(mApp);
        }
        init();
    }

    protected void showErrorInfo() {
        handler.sendEmptyMessage(40);
    }

    protected void hideErrorInfo() {
        handler.sendEmptyMessage(41);
    }

    /**
     * 开始加载数据
     */
    protected void startLoading() {
        handler.sendEmptyMessage(1);
    }

    /**
     * 数据加载完成
     */
    protected void stopLoading() {
        handler.sendEmptyMessage(2);
    }

    private Thread loadingCheckerThread;

    /**
     * 启动加载检测
     *
     * @param time
     *            加载最大时间
     */
    private void startLoadingChecker(final long time) {
        // Sleeps for time milliseconds; if it finishes it posts 2 and then 12, but if it is
        // interrupted by stopLoadingChecker it posts only 2, so a successful load never shows the
        // error view.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                    stopLoading();
                    Message msg = new Message();
                    msg.what = 12;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    stopLoading();
                }

            }
        };
        // Only one watchdog runs at a time; a later call made while it is alive does not restart
        // its timer.
        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }
    }

    /**
     * 停止加载检测
     */
    private void stopLoadingChecker() {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    class ErrorInfoListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Starts the fetch again and hides the tapped error view.
            getDate();
            v.setVisibility(View.GONE);
        }
    }
}
