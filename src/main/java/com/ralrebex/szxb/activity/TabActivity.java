/*
 * Builds the tab host and fetches the unread count on a worker thread. The count comes back to the
 * UI thread through mHandler and is then written into the personal tab's intents. onTabChanged
 * wires the personal tab to the rank and setting tabs once their activities exist.
 * onActivityResult reaches a tab only through OnTabActivityResultListener, so a tab that wants
 * results must implement it.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.UnReadCount;
import com.ralrebex.szxb.service.SysMsgService;

import org.json.JSONObject;

/**
 * The main screen: four tabs (home, rank, personal, setting) whose tags are their label strings.
 * It shows the unread system-message count on the personal tab, hands it to that tab as the extra
 * "intent_name_sys_msg_count", and passes activity results on to the current tab.
 */
public class TabActivity extends android.app.TabActivity {

    private static final String TAG = "TabActivity";

    public interface OnTabActivityResultListener {
        void onTabActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface UnReadMessageCountListener {
        void unReadMsgCountUpdate();
    }

    private TabHost mTabHost;

    private Intent mPersonalIntent;

    private View mSysMsgCountView;

    /**
     * Created on the thread running the field initialisers (the UI thread), so showSysMsgCount
     * touches views safely; 16 is the only message the fetch thread posts here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 16) {
                showSysMsgCount((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        mTabHost = getTabHost();
        // Kept as a field because showSysMsgCount later rewrites its extra; a tab started after
        // that reads the updated value.
        mPersonalIntent = new Intent(this, AccountSettingActivity.class);
        // "-1" stands until a positive count arrives; showSysMsgCount never writes zero or below.
        mPersonalIntent.putExtra("intent_name_sys_msg_count", "-1");
        addTab(R.string.home, R.drawable.tab_home_selector, new Intent(this, HomeActivity.class));
        addTab(R.string.rank, R.drawable.tab_rank_selector, new Intent(this, RankActivity.class));
        // The badge lives inside the personal tab's indicator, so it is looked up in the view
        // addTab returns.
        mSysMsgCountView = addTab(R.string.personal, R.drawable.tab_person_selector, mPersonalIntent)
                .findViewById(R.id.iv_system_msg_count);
        addTab(R.string.ralrebex_setting, R.drawable.tab_setting_selector,
                new Intent(this, SettingActivity.class));
        // Runs on every tab change because getActivity returns null for a tab not yet started, and
        // the instanceof checks then skip it; later changes pick it up.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                registerUserStateListeners();
            }
        });

        // The request is made off the UI thread; only the parsed count crosses back, through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = new JSONObject(SysMsgService.getService().getUnreadCount(TabActivity.this))
                            .getJSONObject("Response");
                    // optString yields "" for a missing code, so a missing or non-zero code just
                    // leaves the badge hidden.
                    if ("0".equals(response.optString("result-code"))) {
                        UnReadCount count = UnReadCount.json2UnReadCount(TabActivity.this, response);
                        mHandler.obtainMessage(16, count.count).sendToTarget();
                    }
                } catch (Exception e) {
                    Console.printStackTrace(e);
                }
            }
        }).start();

        // A notice opened from the status bar is handled by the programme page.
        if (getIntent().getSerializableExtra("key") != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("key", getIntent().getSerializableExtra("key"));
            startActivity(intent);
        }
    }

    /** The personal tab tells the rank and setting tabs when the user logs in or out. */
    private void registerUserStateListeners() {
        // Tabs are looked up by tag, which addTab sets to the label string.
        Activity personal = getLocalActivityManager().getActivity(getString(R.string.personal));
        if (personal instanceof AccountSettingActivity) {
            for (int tag : new int[] {R.string.rank, R.string.ralrebex_setting}) {
                Activity child = getLocalActivityManager().getActivity(getString(tag));
                // The contains check keeps repeated tab changes from registering the same child
                // twice.
                if (child instanceof AccountSettingActivity.UserStateListener
                        && !((AccountSettingActivity) personal).getUserStateListener().contains(child)) {
                    ((AccountSettingActivity) personal).addUserStateLister((AccountSettingActivity.UserStateListener) child);
                }
            }
        }
    }

    private View addTab(int label, int icon, Intent intent) {
        View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        ((ImageView) indicator.findViewById(R.id.iv_bg)).setImageResource(icon);
        ((TextView) indicator.findViewById(R.id.content_title)).setText(label);
        // The tag is the resolved label text, which is what getCurrentTabId returns and what the
        // getActivity lookups use.
        mTabHost.addTab(mTabHost.newTabSpec(getString(label)).setIndicator(indicator).setContent(intent));
        return indicator;
    }

    private void showSysMsgCount(String count) {
        Console.d(TAG, "unread count " + count);
        // For example "0" or "-3" returns here and leaves the badge and both extras as they were.
        if (count == null || Integer.parseInt(count) <= 0) {
            return;
        }
        mSysMsgCountView.setVisibility(View.VISIBLE);
        // The stored intent covers a personal tab not yet started; the running activity's own
        // intent is updated below, then it is told to reread.
        mPersonalIntent.putExtra("intent_name_sys_msg_count", count);
        Activity personal = getLocalActivityManager().getActivity(getString(R.string.personal));
        if (personal instanceof UnReadMessageCountListener) {
            personal.getIntent().putExtra("intent_name_sys_msg_count", count);
            ((UnReadMessageCountListener) personal).unReadMsgCountUpdate();
        }
    }

    public String getCurrentTabId() {
        return mTabHost.getCurrentTabTag();
    }

    /**
     * Only hides the badge; the extras keep the last count.
     */
    public void hideSysMsgCount() {
        mSysMsgCountView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getCurrentActivity is the activity of the tab now shown, so a result meant for another
        // tab is not delivered to it.
        Activity current = getCurrentActivity();
        if (current instanceof OnTabActivityResultListener) {
            ((OnTabActivityResultListener) current).onTabActivityResult(requestCode, resultCode, data);
        }
    }
}
