/*
 * Drives the main TV-column screen: a PagedView of column pages backed by MainAdapter, a row of
 * page-indicator dots, loading and error overlays, a notice banner, a slide-in menu, and a channel
 * identifier started by pulling down or shaking the phone. onCreate runs findView, setListener and
 * init in that order, because init relies on the views and error listeners the first two create.
 * init then shows the root loading view, applies any column, notification or advertisement extras
 * and starts the message and live-stream daemon threads. Those threads and the column loaders
 * report back by posting numbered messages to handler, which runs on the UI thread and merges
 * their results into the shared columns list, the adapter and the dots. The same TVColumns
 * instance is held by the adapter and both daemon runnables, so goToColumn and onActivityResult
 * edit its list in place rather than replacing it.
 */
package com.ralrebex.szxb.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.MainAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.model.ActionNeededData;
import com.ralrebex.szxb.model.AdvMessage;
import com.ralrebex.szxb.model.EPGIdentify;
import com.ralrebex.szxb.model.GroupColumnInfoTag;
import com.ralrebex.szxb.model.GroupColumnInfoTagIntent;
import com.ralrebex.szxb.model.IntentEPG;
import com.ralrebex.szxb.model.InteractiveEntry;
import com.ralrebex.szxb.model.SysMessage;
import com.ralrebex.szxb.model.SysMessages;
import com.ralrebex.szxb.model.TVColumn;
import com.ralrebex.szxb.model.TVColumnInfoItems;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.model.TVColumns;
import com.ralrebex.szxb.record.TVIdentify;
import com.ralrebex.szxb.runnable.DaemonLiveStreamRunnable;
import com.ralrebex.szxb.runnable.DaemonMsgRunnable;
import com.ralrebex.szxb.runnable.RecommendColumnRunnable;
import com.ralrebex.szxb.runnable.SpecifyColumnRunnable;
import com.ralrebex.szxb.service.SinaWeiboService;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.ContextUtil;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.StringUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.ColumnOrderWidget;
import com.ralrebex.szxb.widget.ControlledMarqueeText;
import com.ralrebex.szxb.widget.InterActiveDownAnimation;
import com.ralrebex.szxb.widget.InterActiveLayoutUpAnimation;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.MarqueeText;
import com.ralrebex.szxb.widget.NoBackListView;
import com.ralrebex.szxb.widget.PagedView;
import com.ralrebex.szxb.widget.ShakeWidgetManager;
import com.ralrebex.szxb.widget.pulldown.PullDownHandle;
import com.ralrebex.szxb.widget.pulldown.PullDownRelativeLayout;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 主屏幕界面.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Handler code that openAnimation posts with a delay when its text is shown, so the
     * identification marquee closes itself after SUCCESS_DURATION or FAILRUE_DURATION. It is far
     * above the small numeric codes the other branches of handleMessage use.
     */
    private static final int MSG_MARQUEE_CLOSE = 20000;
    /**
     * Intent extra keys read by handleIntent; COLUMN_ID_KEY selects the column to jump to, and the
     * ACTIVE_* keys plus IS_AUTO_ACTIVE decide whether an interactive activity is opened right
     * after the jump.
     */
    public static final String TV_ID_KEY = "tvId";
    public static final String COLUMN_ID_KEY = "columnId";
    public static final String ACTIVE_ID = "active_id";
    public static final String ACTIVE_DOMAIN = "active_domain";
    public static final String ACTIVE_TYPE = "activity_type";
    public static final String IS_AUTO_ACTIVE = "is_auto_active";
    /**
     * Offset added to a page index to form each indicator dot's view id. Dot i is placed RIGHT_OF
     * id i + 12, so dot 1 (id 14) sits right of dot 0 (id 13). Dot 0 refers to id 12, which no dot
     * carries, so it starts the row.
     */
    private static final int PREFIX_POINT_ID = 13;
    /**
     * Asset file names handed to playSound; they are opened with AssetManager.openFd, so they must
     * be in the assets folder.
     */
    private static final String ACTION_START_SOUND = "start.mp3";
    private static final String ACTION_MESSAGE_SOUND = "message.mp3";
    private static final String ACTION_SHAKE_SOUND = "shake.mp3";
    /**
     * Interactive-activity type from the launching intent; "1" opens ActionActivity, anything else
     * InterActionActivity, the same rule used wherever an activity is opened from this screen.
     */
    private String activeType;
    /** 互动入口提示文字缓动的起始宽度 */
    public int mBallBackgroundInitialWidth;
    /** 互动入口提示文字缓动的最终宽度 */
    public int mBallBackgroundFinalWidth;
    /** 布局中互动条的偏移量 */
    private int mYOffset = 0;
    /** 布局中互动条的高度 */
    private int mHeightOfInterActive = 0;
    private String activeId;
    private String activeDomain;
    private boolean isAutoActive;
    /**
     * EPG state returned by EPGActivity through onActivityResult and sent back to it the next time
     * the programme guide is opened; null when the last EPG result carried none.
     */
    private IntentEPG intentEPG;
    public ColumnOrderWidget orderWidget;
    /**
     * Values of msg.arg1 for handler codes 1, 2 and 40: SHOW_INFO_IN_PAGE drives the loading or
     * error view inside the current adapter page, SHOW_INFO_IN_ROOT the full-screen viewWaiting
     * and viewErrorInfo.
     */
    public static final int SHOW_INFO_IN_PAGE = 1;
    public static final int SHOW_INFO_IN_ROOT = 2;
    /** 返回按钮. */
    private ImageButton imageButtonBack;
    /**
     * Delays, in milliseconds (20 000), between the identification marquee finishing its open
     * animation and the MSG_MARQUEE_CLOSE message that starts closing it.
     */
    private static final int FAILRUE_DURATION = 2000*10;
    private static final int SUCCESS_DURATION = 2000*10;
    private ProgressBar mProgressBar;

    public static final int TYPE_NONE_INTERACTION_ENTRY = 0;
    /** 指定栏目 */
    public static final int TYPE_SPECIFY_COLUMN = 1;
    /** 推荐栏目 */
    public static final int TYPE_RECOMMEND_COLUMN = 2;
    private ImageButton mImageViewIndentify;
    /** 来自推送,广告或启动默认的栏目号 */
    private String columnId;
    private String tvId;

    /** 通知栏消息处理过后,将此变量置为 true,避免重复处理. */
    private boolean isHandled;
    private View linearLayoutSelectView;
    private String specialColumnIdCache;
    private String specialTVIdCache;
    private MarqueeText mMarqueeText;

    private RalreBexApplication application;
    private ImageButton imageViewMenu;
    private ImageButton imageViewMore;
    private boolean isAccountChanged;
    private boolean isExit;
    /**
     * 菜单显示的状态. true 屏幕右移"菜单"出现, false,隐藏.
     */
    private boolean isMenuShown;
    /**
     * Holds the thread of the running SpecifyColumnRunnable; loadSpecifyColumn starts a new one
     * only when this is null or no longer alive, so at most one specified-column load runs at a
     * time.
     */
    private Thread loadSpecifyColumnThread;
    /**
     * Timer thread started by startLoadingChecker; it turns the root loading view into the root
     * error view if nothing stops it first.
     */
    private Thread loadingCheckerThread;
    public MainAdapter mAdapter;
    /**
     * Advertisement whose tag could not be inserted yet because its column had not loaded; handler
     * code 13 inserts it into the matching column and clears it.
     */
    private AdvMessage mAdvMessage;
    private MediaPlayer mMediaPlayer;
    /**
     * Weibo SSO handler kept between authorize() and onActivityResult, which must forward the
     * result to it and then drops it.
     */
    private SsoHandler mSsoHandler;
    private View menu;
    private PagedView pagedView;
    private RelativeLayout relativeLayoutMain;
    private RelativeLayout relativeLayoutMenuMask;
    private RelativeLayout relativeLayoutPageIndicator;
    /**
     * Server timestamp in "yyyy-MM-dd HH:mm:ss" form, taken from the latest column or
     * system-message result and copied to the application so other screens share it.
     */
    public String systemTime;
    private TextView textViewColumnName;
    private TextView textViewColumnTips;
    private TextView textViewMenuMyFavorite;
    private TextView textViewMenuPersonalCenter;
    private TextView textViewMenuRank;
    private TextView textViewMenuScore;
    private TextView textViewMenuScoreNew;
    private TextView textViewMenuSettingAccount;
    private TextView textViewMenuSettingApp;
    private TextView textViewMenuSysMsg;
    private TextView textViewMenuSysMsgCount;
    private TextView textViewMenuUsername;
    private TextView textViewNotice;
    private TextView textViewNoticeCount;
    public View viewColumnOrder;
    private View viewErrorInfo;
    private ViewStub viewStubMenu;
    private View viewWaiting;
    /**
     * One indicator ImageView per column page, kept at the same index as columns.columns and as
     * the child order of relativeLayoutPageIndicator.
     */
    private List<ImageView> points = new ArrayList<>();
    /**
     * Column list shared by the adapter, the daemon runnables and this activity; index 0 is the
     * main (specified) column and recommended columns follow it.
     */
    private TVColumns columns = new TVColumns();
    private boolean isRedirect2ZeroIndex = true;

    /**
     * UI-thread handler that every loader, daemon and timer posts to; msg.what picks the branch
     * and msg.arg1 or msg.obj carry the details. Work that touches views must go through here
     * rather than run on the posting thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // The close animation is started only if the marquee is still visible, so a cancelled
            // identification that already hid it is not animated again.
            case MSG_MARQUEE_CLOSE:
                if (mMarqueeText.getVisibility() == View.VISIBLE) {
                    mMarqueeText.startAnimation(closeAnimation());
                }
                break;
            // Starts loading: page level hides any root overlays and starts the page spinner, root
            // level shows viewWaiting and arms the timeout checker.
            case 1:
                switch (msg.arg1) {
                case SHOW_INFO_IN_PAGE:
                    if (viewErrorInfo.getVisibility() == View.VISIBLE) {
                        viewErrorInfo.setVisibility(View.GONE);
                    }
                    if (viewWaiting.getVisibility() == View.VISIBLE) {
                        // The checker is interrupted before the waiting view is hidden; if it were
                        // left running it would later post code 40 and show the root error view
                        // over loaded content.
                        stopLoadingChecker();
                        viewWaiting.setVisibility(View.GONE);
                    }
                    // 启动Page Loading.
                    mAdapter.startPageLoadingInUI();
                    break;
                case SHOW_INFO_IN_ROOT:
                    if (viewErrorInfo != null) {
                        viewErrorInfo.setVisibility(View.GONE);
                    }
                    viewWaiting.setVisibility(View.VISIBLE);
                    // If the root loading is not stopped within WAITING_TIME, the checker thread
                    // stops it and posts code 40 with SHOW_INFO_IN_ROOT to show the error view.
                    startLoadingChecker(WAITING_TIME);
                    break;
                default:
                    break;
                }
                break;
            // Stops loading at page or root level; the root case only interrupts the checker and
            // hides viewWaiting, leaving any error view as it is.
            case 2:
                switch (msg.arg1) {
                case SHOW_INFO_IN_PAGE:
                    if (viewErrorInfo.getVisibility() == View.VISIBLE) {
                        viewErrorInfo.setVisibility(View.GONE);
                    }
                    if (viewWaiting.getVisibility() == View.VISIBLE) {
                        stopLoadingChecker();
                        viewWaiting.setVisibility(View.GONE);
                    }
                    mAdapter.stopPageLoadingInUI();
                    break;
                case SHOW_INFO_IN_ROOT:
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                default:
                    break;
                }
                break;
            // Recommended columns arrived; the adapter receives them as a TVColumns batch, and the
            // dots are rebuilt afterwards because the column count changed.
            case 0:
                // 推荐栏目, 排在主栏目之后.
                stopLoadInUI(2);
                mAdapter.update((TVColumns) msg.obj);
                updatePageIndicator();
                break;
            // Recommended columns failed to load; the root error view appears only when the
            // adapter has no page at all, so an already shown main column is left untouched.
            case 3:
                // 停止Loading
                stopLoadInUI(2);
                // 显示出错信息.
                if (mAdapter.getCount() <= 0) {
                    viewErrorInfo.setVisibility(View.VISIBLE);
                }
                break;
            // Specified-column load failed: with no pages the root error view is shown, otherwise
            // the current page shows its own error view.
            case 42:
                stopLoadInUI(1);
                if (mAdapter.getCount() <= 0) {
                    viewErrorInfo.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.showPageErrorInfoInUI();
                }
                break;
            case 46:
                stopLoadInUI(2);
                break;
            // The specified column has loaded. The stop state is computed before mAdapter.update
            // because the update changes the adapter's page count: an empty adapter gives state 1,
            // so afterwards only the root waiting view is hidden, while a non-empty one gives
            // state 2 and stops the page spinner.
            case 13: {
                // 用主界面栏目更新Adapter中的栏目.
                int state = getStopLoadInUI(1);
                TVColumn column = (TVColumn) msg.obj;
                if (column != null) {
                    systemTime = column.timeStamp;
                    application.systemTime = systemTime;
                    // A pending advertisement for this very column is inserted at the top of its
                    // tag list, taking the play time of the tag that was first. For example, if
                    // the first tag's playTime is t, the inserted goods tag also gets t, and
                    // mAdvMessage is cleared so it is inserted only once.
                    if (mAdvMessage != null && mAdvMessage.tagGoods != null && mAdvMessage.columnId.equals(column.id)) {
                        if (column.infoItems.tags.infoList.size() > 0) {
                            mAdvMessage.tagGoods.playTime = column.infoItems.tags.infoList.get(0).playTime;
                        }
                        column.infoItems.tags.infoList.add(0, mAdvMessage.tagGoods);
                        mAdvMessage = null;
                    }
                    // 更新此栏目.
                    mAdapter.update(column);
                    updatePageIndicator();
                    // Recommended columns are loaded only after the main column has been applied,
                    // so their code 0 message always adds pages behind it.
                    new Thread(new RecommendColumnRunnable(MainActivity.this, false)).start();
                }
                doStopLoadInUI(state);
                break;
            }
            // System-message poll result: updates the shared time, the unread badge, the half-hour
            // broadcast, the notice banner and the interactive entry of the column the message
            // belongs to.
            case 16: {
                SysMessages sysMsgs = (SysMessages) msg.obj;
                systemTime = sysMsgs.timeStamp;
                application.systemTime = systemTime;
                // 通知消息.
                if (sysMsgs.count != null && !"".equals(sysMsgs.count)) {
                    // 通知消息条数.
                    int count = Integer.valueOf(sysMsgs.count);
                    // The badge is capped at two digits: a count of 150 shows "99". A count of 0
                    // or an empty count leaves the badge as it was.
                    if (count > 0) {
                        if (count > 99) {
                            count = 99;
                        }
                        textViewNoticeCount.setText(String.valueOf(count));
                        textViewNoticeCount.setVisibility(View.VISIBLE);
                    }
                }

                // 根据系统时间(服务器发回的系统时间)的分钟数来判断是否该发布广播
                String time = DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", systemTime);
                Console.d(TAG, "system time -> " + time);
                // The "HH:mm" text is cut after the colon to keep only the minutes. For example
                // "21:30" gives "30", so the action_time_hour_half broadcast carries the server
                // time only at minute 00 or 30 of each poll that lands on those minutes.
                if (time != null) {
                    time = time.substring(time.indexOf(":") + 1, time.length());
                    if ("00".equals(time) || "30".equals(time)) {
                        Console.d(TAG, "system time 整点 " + time + " 发布广播");
                        Intent intent = new Intent("action_time_hour_half");
                        intent.putExtra("intent_name_current_time", systemTime);
                        sendBroadcast(intent);
                    }
                }

                // Nothing below runs before any column is loaded, because getPage and the adapter
                // pages need columns.columns to be filled.
                int size = columns.columns.size();
                if (size > 0) {
                    int page = getPage(size, sysMsgs.columnId);
                    int sysMsgSize = sysMsgs.messageList.size();

                    // 通知公告.
                    if (sysMsgSize > 0) {
                        SysMessage sm = sysMsgs.messageList.get(0);
                        // Only the first message is considered, and it is shown as a banner only
                        // when its actionId differs from the column's current activity id.
                        if (sm.actionId != null && !sm.actionId.equals(sysMsgs.columnActivityId)) {

                            textViewNotice.setText(sm.content);
                            if (sm.actionType == 1) {
                                textViewNotice.setBackgroundResource(R.drawable.bg_notice_column);
                            } else {
                                textViewNotice.setBackgroundResource(R.drawable.bg_notice_interaction);
                            }

                            // The whole SysMessages is stored as the banner's tag, so a click on
                            // the banner reads its first message in onClick.
                            textViewNotice.setTag(sysMsgs);
                            SysMsgNoticeTask sysMsgTask = new SysMsgNoticeTask();
                            sysMsgTask.execute();
                        }
                    }

                    // 互动的活动显示与隐藏.
                    if (page >= 0) {
                        // page is the index from getPage; -1 means the message's column is not
                        // shown, and then the interactive entry is not touched.
                        View view = (View) mAdapter.getItem(page);
                        ImageView interactiveEntry = (ImageView) view.findViewById(R.id.imageview_column_interactive);
                        final RelativeLayout llInteractive = (RelativeLayout) view.findViewById(R.id.ll_interactive);
                        // The entry's tag keeps the state last applied to this button. Comparing
                        // its resourceId with the target image lets repeated polls with the same
                        // status skip the update, the animation and the sound.
                        InteractiveEntry entry = (InteractiveEntry) interactiveEntry.getTag();
                        if (entry == null) {
                            entry = new InteractiveEntry();
                        }
                        interactiveEntry.setOnClickListener(MainActivity.this);

                        /**
                         * 发送互动ID的通知，用于每个栏目各自不同的互动id对应的赞数
                         */
                        Intent broadcastIntent = new Intent("intent_active_id");
                        broadcastIntent.putExtra("intent_active_id", sysMsgs.columnActivityId);
                        broadcastIntent.putExtra("intent_name_column", sysMsgs.columnId);
                        sendBroadcast(broadcastIntent);

                        final InteractiveEntry temp = entry;
                        // Status 0 is reapplied on every poll and removes the drag listener, so
                        // the bar cannot be pulled up. Statuses 1, 3 and 4 show the not-started
                        // image, and 2 shows the started image with its animation.
                        switch (sysMsgs.columnActivityStatus) {
                        case 0:
                            interactiveEntry.setImageResource(R.drawable.nointeractive);
                            entry.resourceId = R.drawable.nointeractive;
                            entry.activityType = sysMsgs.column_activity_type;
                            entry.activityId = sysMsgs.columnActivityId;
                            entry.apiDomain = sysMsgs.apiDomain;
                            interactiveEntry.setTag(entry);
                            interactiveEntry.setOnClickListener(MainActivity.this);
                            llInteractive.setOnTouchListener(null);
                            break;
                        case 1:
                        case 4:
                            if (entry.resourceId != R.drawable.unstart) {
                                interactiveEntry.setImageResource(R.drawable.unstart);
                                textViewNotice.setVisibility(View.GONE);
                                entry.activityType = sysMsgs.column_activity_type;
                                entry.resourceId = R.drawable.unstart;
                                entry.activityId = sysMsgs.columnActivityId;
                                entry.apiDomain = sysMsgs.apiDomain;
                                interactiveEntry.setTag(entry);
                                interactiveEntry.setOnClickListener(MainActivity.this);
                                llInteractive.setOnTouchListener(mTouchLisenter);
                            }
                            break;
                        // Runs only on the change to the started state. The sound plays only while
                        // this activity is in the foreground. The activity opens by itself only
                        // when activity_enter is "1", no action activity is already open, this
                        // screen is shown and the message's column is the selected page.
                        case 2:
                            if (entry.resourceId != R.drawable.start) {
                                interactiveEntry.setImageResource(R.drawable.start);
                                showInteractiveAnim(llInteractive, mHeightOfInterActive, mYOffset);
                                textViewNotice.setVisibility(View.GONE);
                                entry.activityType = sysMsgs.column_activity_type;
                                entry.resourceId = R.drawable.start;
                                entry.activityId = sysMsgs.columnActivityId;
                                entry.apiDomain = sysMsgs.apiDomain;
                                interactiveEntry.setTag(entry);
                                interactiveEntry.setOnClickListener(MainActivity.this);
                                llInteractive.setOnTouchListener(mTouchLisenter);

                                if (isActivityShown) {
                                    playSound(ACTION_START_SOUND);
                                }

                                if ("1".equals(sysMsgs.activity_enter)) {
                                    // 自动跳转活动.
                                    if (!isActionActivityOpened && isActivityShown && isColumnDisplay(sysMsgs.columnId)) {
                                        Intent i;
                                        if ("1".equals(temp.activityType)) {
                                            i = new Intent(MainActivity.this, ActionActivity.class);
                                        } else {
                                            i = new Intent(MainActivity.this, InterActionActivity.class);
                                        }
                                        ActionNeededData data = new ActionNeededData();
                                        data.mActionId = temp.activityId;
                                        data.mActionHostUrl = temp.apiDomain;
                                        i.putExtra("data_sent_by_intent", data);
                                        startActivityForResult(i, Constants.REQUEST_CODE_START_ACTION_ACTIVITY);
                                    }
                                }
                            }
                            break;
                        // Same as statuses 1 and 4, but also forces the entry button visible.
                        case 3:
                            if (entry.resourceId == 0 || entry.resourceId != R.drawable.unstart) {
                                interactiveEntry.setImageResource(R.drawable.unstart);
                                interactiveEntry.setVisibility(View.VISIBLE);
                                textViewNotice.setVisibility(View.GONE);
                                entry.activityType = sysMsgs.column_activity_type;
                                entry.resourceId = R.drawable.unstart;
                                entry.activityId = sysMsgs.columnActivityId;
                                entry.apiDomain = sysMsgs.apiDomain;
                                interactiveEntry.setTag(entry);
                                interactiveEntry.setOnClickListener(MainActivity.this);
                                llInteractive.setOnTouchListener(mTouchLisenter);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
                break;
            }
            case 60:
                toast.showToast(getResources().getString(R.string.auth_out_of_time));
                if (msg.obj.equals("sina")) {
                    Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
                    mSsoHandler = new SsoHandler(MainActivity.this, mWeibo);
                    mSsoHandler.authorize(new SinaWeiboService(new WeakReference<MainActivity>(MainActivity.this), 1));

                } else if (msg.obj.equals("qq")) {
                    Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
                    intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?"
                            + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    startActivityForResult(intent, 3001);
                }
                break;
            // msg.obj is the id handed to the adapter's changeAddingState; a null obj is ignored.
            case 35:
                if (msg.obj != null) {
                    mAdapter.changeAddingState((String) msg.obj);
                }
                break;
            // Shows an error view without stopping loading first; the loading checker posts this
            // with SHOW_INFO_IN_ROOT after its timeout.
            case 40:
                switch (msg.arg1) {
                case SHOW_INFO_IN_PAGE:
                    mAdapter.showPageErrorInfoInUI();
                    break;
                case SHOW_INFO_IN_ROOT:
                    viewErrorInfo.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
                break;
            // Live-stream update for one column, found by the column's id rather than the selected
            // page.
            case 34: {
                TVColumn c = (TVColumn) msg.obj;
                // 更新某一栏目直播流.
                mAdapter.updateMoreStreamTag(c.infoItems, c.id);
                break;
            }
            // Codes 11 and 12 call the same adapter operation and differ only in the boolean
            // passed, true for 11 and false for 12. Follow and order send the column id in
            // msg.obj; favourite sends the id and tag in the Bundle and the ImageView to update in
            // msg.obj.
            case 11:
                switch (msg.arg1) {
                case MainAdapter.TYPE_FOLLOW:
                    mAdapter.processOperation(MainAdapter.TYPE_FOLLOW, (String) msg.obj, true, null, null);
                    break;
                case MainAdapter.TYPE_ORDER:
                    mAdapter.processOperation(MainAdapter.TYPE_ORDER, (String) msg.obj, true, null, null);
                    break;
                case MainAdapter.TYPE_FAV: {
                    Bundle data = msg.getData();
                    mAdapter.processOperation(MainAdapter.TYPE_FAV,
                            data.getString("bundle_name_tvcolumnid"), true,
                            (TVColumnInfoTag) data.getSerializable("bundle_name_tvcolumninfotag"),
                            (ImageView) msg.obj);
                    break;
                }
                default:
                    break;
                }
                break;
            case 12:
                switch (msg.arg1) {
                case MainAdapter.TYPE_FOLLOW:
                    mAdapter.processOperation(MainAdapter.TYPE_FOLLOW, (String) msg.obj, false, null, null);
                    break;
                case MainAdapter.TYPE_ORDER:
                    mAdapter.processOperation(MainAdapter.TYPE_ORDER, (String) msg.obj, false, null, null);
                    break;
                case MainAdapter.TYPE_FAV: {
                    Bundle data = msg.getData();
                    mAdapter.processOperation(MainAdapter.TYPE_FAV,
                            data.getString("bundle_name_tvcolumnid"), false,
                            (TVColumnInfoTag) data.getSerializable("bundle_name_tvcolumninfotag"),
                            (ImageView) msg.obj);
                    break;
                }
                default:
                    break;
                }
                break;
            // Refresh of a column from the live-stream daemon. It is applied only when its id
            // equals that of the selected page, so refreshes for other columns are dropped. Times,
            // flags and chat count are copied into the existing TVColumn, groups are merged and
            // the toolbar and live stream are redrawn.
            case 10: {
                TVColumn newColumn = (TVColumn) msg.obj;
                // 未加载数据.
                if (columns == null || columns.columns.size() < 1) {
                    break;
                }
                // The selected page index is also an index into columns.columns, so the two must
                // stay the same length and order.
                TVColumn selectedColumn = columns.columns.get(mAdapter.getPageSelected());
                if (selectedColumn != null && selectedColumn.id != null && selectedColumn.id.equals(newColumn.id)) {
                    systemTime = newColumn.timeStamp;
                    application.systemTime = systemTime;
                    int pageSelected = mAdapter.getPageSelected();
                    TVColumn column = (TVColumn) columns.columns.get(pageSelected);
                    column.begin = newColumn.begin;
                    column.end = newColumn.end;
                    column.isAttention = newColumn.isAttention;
                    column.isOrder = newColumn.isOrder;
                    column.chatNum = newColumn.chatNum;
                    updateNewGroup(newColumn, column);
                    mAdapter.updateToolbar(pageSelected);
                    TVColumnInfoItems infoItems = newColumn.infoItems;
                    if (infoItems != null) {
                        mAdapter.updateLiveStream(infoItems, newColumn.votes);
                    }

                }
                break;
            }
            // Result toasts for comment (21 and 45) and repost (300 and 301) attempts.
            case 21:
                toast.showToast(getResources().getString(R.string.info_comment_sucess));
                break;
            case 45:
                toast.showToast(getResources().getString(R.string.info_comment_failed));
                break;
            case 300:
                toast.showToast(getResources().getString(R.string.info_repost_sucess));
                break;
            case 301:
                toast.showToast(getResources().getString(R.string.info_repost_failed));
                break;
            case 27:
                isExit = false;
                break;
            // Share from the selected page: code 305 shares the string in msg.obj as text/plain,
            // 306 shares an empty text.
            case 305: {
                String shareData = (String) msg.obj;
                if (mAdapter != null) {
                    mAdapter.sendShare(MainActivity.this, shareData, "text/plain", "");
                }
                break;
            }
            case 306:
                if (mAdapter != null) {
                    mAdapter.sendShare(MainActivity.this, "", "text/plain", "");
                }
                break;
            // Login needed. msg.obj is compared with boxed Integers, so a sender must post the
            // Integer 1 (Weibo SSO) or 2 (QQ web login); any other object, even the string "1",
            // does nothing after the toast.
            case 1001:
                toast.showToast(getResources().getString(R.string.account_login));
                if (msg.obj.equals(1))// 新浪登录
                {
                    Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
                    mSsoHandler = new SsoHandler(MainActivity.this, mWeibo);
                    mSsoHandler.authorize(new SinaWeiboService(new WeakReference<MainActivity>(MainActivity.this), 1));
                } else if (msg.obj.equals(2))// QQ登录
                {
                    Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
                    intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?"
                            + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    startActivityForResult(intent, 3001);
                }
                break;
            // Account not bound. Same choice as 1001, but the Weibo service gets mode 2 instead of
            // 1, and QQ opens BindWeiboActivity under REQUEST_CODE_BIND_WEIBO.
            case 1004:
                toast.showToast(getResources().getString(R.string.account_notbind));
                if (msg.obj.equals(1))// 新浪绑定
                {
                    Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
                    mSsoHandler = new SsoHandler(MainActivity.this, mWeibo);
                    mSsoHandler.authorize(new SinaWeiboService(new WeakReference<MainActivity>(MainActivity.this), 2));
                } else if (msg.obj.equals(2))// QQ绑定
                {
                    Intent intent = new Intent(getActivity(), BindWeiboActivity.class);
                    intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?"
                            + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    startActivityForResult(intent, Constants.REQUEST_CODE_BIND_WEIBO);

                }
                break;
            default:
                break;
            }
        }

        // Drag-to-open listener on the interactive bar: dragging up grows the bar's height, and
        // lifting the finger opens the activity. It is set by handler code 16 for statuses 1 to 4
        // and removed for status 0.
        private View.OnTouchListener mTouchLisenter = new View.OnTouchListener() {

            float yStart = 0;
            float yEnd = 0;
            float yOffset = 0;

            @Override
            synchronized public boolean onTouch(View v, MotionEvent event) {
                // Height grows by the upward distance since the previous event: raw y 500 then 480
                // gives yOffset 20, so a 100 px bar becomes 120 px, never more than
                // mHeightOfInterActive + mYOffset. yOffset keeps its last value between events.
                int action = event.getAction();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                int height = v.getMeasuredHeight();
                switch (action) {
                case MotionEvent.ACTION_UP:
                    // Every ACTION_UP opens the activity, whether or not the finger moved, and
                    // logs event "84" with the entry's activity id before leaving.
                    InteractiveEntry entry = (InteractiveEntry) v.findViewById(R.id.imageview_column_interactive).getTag();
                    LogRecord.getInstance(MainActivity.this).setLogData(MainActivity.this, "84", "", "",
                            entry.activityId, "", "", "", "", "");
                    /**** 跳转到互动方式 ****/
                    Intent i;
                    if (("1").equals(entry.activityType)) {
                        i = new Intent(MainActivity.this, ActionActivity.class);
                    } else {
                        i = new Intent(MainActivity.this, InterActionActivity.class);
                    }
                    ActionNeededData data = new ActionNeededData();
                    data.mActionId = entry.activityId;
                    data.mActionHostUrl = entry.apiDomain;
                    i.putExtra("data_sent_by_intent", data);
                    startActivityForResult(i, Constants.REQUEST_CODE_START_ACTION_ACTIVITY);
                    overridePendingTransition(R.anim.activity_push_up_in, R.anim.activity_push_up_out);

                    // Identification is cancelled so a running recognition does not keep the
                    // pull-down open behind the new screen.
                    cancelIdentify();

                    break;
                case MotionEvent.ACTION_DOWN:
                    yStart = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    yEnd = event.getRawY();
                    yOffset = yStart - yEnd;
                    yStart = yEnd;
                    break;
                }
                if (yOffset > 0) {

                    // Once the bar already has its full height, false is returned, so the touch is
                    // not consumed and the bar stops growing.
                    if (height >= mHeightOfInterActive + mYOffset) {
                        return false;
                    }

                    layoutParams.height = height + (int) yOffset;
                    if (layoutParams.height > mHeightOfInterActive + mYOffset) {
                        layoutParams.height = mHeightOfInterActive + mYOffset;
                    }
                    v.setLayoutParams(layoutParams);
                }
                return true;
            }
        };

    };

    private PullDownRelativeLayout mPullDownRelativeLayout;
    public PullDownHandle mPullDownHandle;
    private RelativeLayout relativeLayoutPullDown;
    private boolean isActivityShown;

    /**
     * Each return to the foreground resets the interactive bar to its dimension height, undoing
     * any growth from a drag, and restarts shake detection. findViewById returns the first
     * ll_interactive in the hierarchy.
     */
    @Override
    protected void onResume() {

        Console.e("dbg onResume:", "dbg onResume:");
        super.onResume();
        // Read by code 16 and SysMsgNoticeTask to decide whether sounds play and whether an
        // activity may open by itself.
        isActivityShown = true;

        RelativeLayout llInteractive = (RelativeLayout) findViewById(R.id.ll_interactive);
        if (llInteractive != null) {
            ViewGroup.LayoutParams layoutParams = llInteractive.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.ll_interactive_height);
            llInteractive.setLayoutParams(layoutParams);
        }
        if (mShakeWidgetManager != null) {
            mShakeWidgetManager.registerListener();
        }
    }

    @Override
    protected void onPause() {
        Console.e("dbg onPause:", "dbg onPause:");

        super.onPause();
        // Shake detection stops while the screen is not in the foreground, matching the restart in
        // onResume.
        isActivityShown = false;
        if (mShakeWidgetManager != null) {
            Console.e("MainActivity dbg mShakeWidgetManager register :", mShakeWidgetManager.toString());
            mShakeWidgetManager.unregisterListener();
        }
    }

    /** 服务端发过来的消息. */
    class IncomingHandler extends Handler {
        /**
         * Messages from the service arrive here; msg.what is read, but the message goes only to
         * Handler's default handling.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    }

    /**
     * Messenger to the bound service, set in onServiceConnected and cleared when the connection
     * drops.
     */
    Messenger mService = null;
    boolean mIsBound;
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * On connection the service is sent message code 101 once and then unbound at once, so the
     * binding lives only for that single message.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // 客户端侧的Handler. 服务器端用来向客户端发消息
            mService = new Messenger(service);
            try {
                Console.d(TAG, "已获得站外服务->发送退出消息");
                Message msg = Message.obtain(null, 101);
                mService.send(msg);

                doUnbindService();
            } catch (RemoteException e) {
                // Service端已经终止了该Service,不处理
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * The three setup steps must stay in this order: setListener uses the views findView looks up,
     * and init uses the listeners and adapter they create.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Console.d(TAG, "通知->onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findView();
        setListener();
        init();

    }

    /**
     * Shows the column name and "HH:mm-HH:mm channel" built from begin and end, e.g. begin "...
     * 20:00:00" and end "... 21:00:00" give "20:00-21:00" followed by tvName. A null column or
     * empty name clears both texts.
     */
    private void updateTVColumnTitle(TVColumn column) {
        if (column == null) {
            textViewColumnName.setText("");
            textViewColumnTips.setText("");
            return;
        }
        String name = column.name;
        if (name == null || "".equals(name)) {
            textViewColumnName.setText("");
            textViewColumnTips.setText("");
        } else {
            textViewColumnName.setText(column.name);
            textViewColumnTips.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + "-"
                    + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end) + " " + column.tvName);
        }
    }

    /**
     * The adapter is created here on the shared columns list, so it exists before any handler
     * message or listener uses it.
     */
    @Override
    public void findView() {
        relativeLayoutPageIndicator = (RelativeLayout) findViewById(R.id.relativelayout_main_page_indicator);
        relativeLayoutMain = (RelativeLayout) findViewById(R.id.relativelayout_main);
        viewStubMenu = (ViewStub) findViewById(R.id.viewstub_menu);
        relativeLayoutMenuMask = (RelativeLayout) findViewById(R.id.relativelayout_main_menu_mask);
        imageViewMenu = (ImageButton) findViewById(R.id.imageview_main_menu);
        imageViewMore = (ImageButton) findViewById(R.id.imageview_main_more);
        pagedView = (PagedView) findViewById(R.id.pageView_main);
        mAdapter = new MainAdapter(this, columns);
        pagedView.setAdapter(mAdapter);
        textViewNoticeCount = (TextView) findViewById(R.id.textview_main_notice_count);
        textViewColumnName = (TextView) findViewById(R.id.textview_main_column_name);
        textViewColumnTips = (TextView) findViewById(R.id.textview_main_column_tips);
        textViewNotice = (TextView) findViewById(R.id.textview_main_notice);
        viewWaiting = findViewById(R.id.view_main_waiting);
        viewErrorInfo = findViewById(R.id.view_main_error_info);
        viewColumnOrder = findViewById(R.id.layout_column_order);

        // 弹出菜单布局
        linearLayoutSelectView = LayoutInflater.from(this).inflate(R.layout.popwindow_select, null);
        textViewSelectToMedia = (TextView) linearLayoutSelectView.findViewById(R.id.textview_selectview1);
        textViewSelectToEPG = (TextView) linearLayoutSelectView.findViewById(R.id.textview_selectview2);
        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        relativeLayoutPullDown = (RelativeLayout) findViewById(R.id.relativelayout_pulldown);
        mPullDownRelativeLayout = (PullDownRelativeLayout) findViewById(R.id.pulldown_relativelayout);

        imageButtonBack = (ImageButton) findViewById(R.id.imageview_main_back);
        mImageViewIndentify = (ImageButton) findViewById(R.id.home_recognizer_icon);
        mMarqueeText = (MarqueeText) findViewById(R.id.home_recognizer_marquee_text);
        mProgressBar = (ProgressBar) findViewById(R.id.home_recognizer_pb);
        // The bar's offset and height in pixels; their sum is the largest height the drag listener
        // allows.
        mYOffset = getResources().getDimensionPixelSize(R.dimen.ll_interactive_yoffset);
        mHeightOfInterActive = getResources().getDimensionPixelSize(R.dimen.ll_interactive_height);

    }

    /**
     * 加载出错时点击重新加载的listener类.
     */
    public class ErrorInfoListener implements View.OnClickListener {
        /**
         * Parameters of the last specified-column load, saved by loadSpecifyColumn so a click on
         * the error view repeats it exactly.
         */
        private boolean fromLocal;
        private String tvId;
        private String columnId;
        private String lastId;
        private String pageType;
        private int type;

        ErrorInfoListener() {
        }

        public void setErrorInfo(int type, boolean fromLocal, String tvId, String columnId, String pageType,
                String lastId) {
            this.type = type;
            this.fromLocal = fromLocal;
            this.tvId = tvId;
            this.columnId = columnId;
            this.pageType = pageType;
            this.lastId = lastId;
        }

        /**
         * Retry: identification is cancelled, loading restarts with the saved type, the same load
         * is started again and the error view hides itself.
         */
        @Override
        public void onClick(View v) {
            cancelIdentify();
            startLoad(type);
            loadSpecifyColumn(fromLocal, tvId, columnId, pageType, lastId);
            v.setVisibility(View.GONE);

        }
    }

    private ErrorInfoListener errorInfoListener;
    public ErrorInfoListener specifyErrorInfoListener;

    /**
     * Reads the first interactive entry in the view hierarchy, which is not always that of the
     * selected page.
     */
    public String getActivityId() {
        InteractiveEntry entry = (InteractiveEntry) findViewById(R.id.imageview_column_interactive).getTag();
        Console.e("MainActivity", "activityId = " + entry.activityId);
        return entry.activityId;
    }

    @Override
    public void setListener() {
        textViewNotice.setOnClickListener(this);
        textViewNoticeCount.setOnClickListener(this);
        imageViewMenu.setOnClickListener(this);
        relativeLayoutMenuMask.setOnClickListener(this);
        imageViewMore.setOnClickListener(this);
        textViewSelectToEPG.setOnClickListener(this);
        textViewSelectToMedia.setOnClickListener(this);
        imageButtonBack.setOnClickListener(this);

        // Keeps the selected page, the dots and the column title in step with swipes.
        pagedView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
            @Override
            public void onStopTracking(PagedView pagedView) {
            }

            @Override
            public void onStartTracking(PagedView pagedView) {
            }

            @Override
            public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
                int pageNum = points.size();
                Console.d(TAG, "previousPage " + previousPage + ", newPage " + newPage);
                // Negative page numbers are clamped to 0 before they are used as indexes into
                // columns.columns and points.
                if (previousPage < 0) {
                    previousPage = 0;
                }
                if (newPage < 0) {
                    newPage = 0;
                }
                mAdapter.setPageSelected(newPage);
                // Logs event "25" with the ids of the column left and the column entered.
                LogRecord.getInstance(MainActivity.this).setLogData(MainActivity.this, "25",
                        columns.columns.get(previousPage).id, "", "", "", "", "", "", columns.columns.get(newPage).id);
                // Only the new page's dot is marked: recommended columns use
                // bt_page_indicator_selected, others the yellow variant, and every other dot is
                // unselected.
                for (int i = 0; i < pageNum; i++) {
                    if (i == newPage) {
                        TVColumn column = columns.columns.get(i);
                        ImageView indexImageView = points.get(i);
                        if (column.isRecommend) {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_selected);
                        } else {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                        }
                        updateTVColumnTitle(column);
                    } else {
                        points.get(i).setImageResource(R.drawable.bt_page_indicator_unselected);
                    }
                }
            }
        });
        // Two listeners hold the same retry data; only errorInfoListener is attached to the root
        // error view here, while specifyErrorInfoListener is a public field.
        errorInfoListener = new ErrorInfoListener();
        specifyErrorInfoListener = new ErrorInfoListener();
        viewErrorInfo.setOnClickListener(errorInfoListener);

        // The pull-down header asks IPullDownDelegrateImpl whether pulling is allowed and calls
        // its onRefresh to start identification.
        mPullDownHandle = new PullDownHandle(new IPullDownDelegrateImpl(), relativeLayoutPullDown, this);
        mPullDownRelativeLayout.setPullDownHandle(mPullDownHandle);

        mIdentifyEventListenerImpl = new IdentifyEventListenerImpl();

        // 识别按钮-单击事件，显示动画
        mImageViewIndentify.setOnClickListener(this);

        // 识别结果Tips点击，加载频道亮点页面(主界面)
        mMarqueeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marquee leads somewhere only after a single result without an interactive
                // activity, which is when identifySuccess sets intentToMain; closeAnimation clears
                // it again.
                if (intentToMain != null && mMarqueeText.isShown()) {
                    startActivity(intentToMain);
                    mMarqueeText.startAnimation(closeAnimation());
                }
            }
        });

    }

    /**
     * Order matters: the receivers are registered first, the root loading message is posted, and
     * only then are the intent extras applied.
     */
    @Override
    public void init() {
        Console.d(TAG, "init");
        toast = new RalrebexToast(this);
        application = (RalreBexApplication) getApplication();
        viewWaiting.setVisibility(View.GONE);
        viewErrorInfo.setVisibility(View.GONE);
        // One receiver instance handles both the batch favourite delete and the "activity opened"
        // broadcast; onDestroy unregisters it once, which removes both filters.
        deleteBatchBroadCastReceiver = new DeleteBatchFavBroadCastReceiver();
        IntentFilter filter = new IntentFilter("action_delete_batch_fav");
        registerReceiver(deleteBatchBroadCastReceiver, filter);

        IntentFilter action = new IntentFilter("intent.open.action.activity");
        registerReceiver(deleteBatchBroadCastReceiver, action);

        // Posts code 1 with SHOW_INFO_IN_ROOT; the handler shows viewWaiting and starts the
        // timeout after init returns.
        startRootLoading();
        handleIntent(getIntent());
        // Menu width is the screen width minus the menu button's width and 10 px, the same offset
        // showMenu and hideMenu slide the main layout by.
        viewStubMenu.getLayoutParams().width = ContextUtil.getDisplayWidth(this)
                - ContextUtil.getDrawableWidth(this, R.drawable.bt_menu) - 10;
        // Notification and advertisement extras are handled after handleIntent, so a column they
        // choose replaces the one from COLUMN_ID_KEY.
        handleNotification(getIntent());
        handleAdvertisement(getIntent());
        // With no column to show, the recommended columns are shown from page 0.
        if (columns.columns.size() == 0) {
            new Thread(new RecommendColumnRunnable(this, false)).start();
        }
        // The player must exist before any sound can play, since playSound locks on it.
        mMediaPlayer = new MediaPlayer();

        // Both daemon runnables get the shared columns list and this activity; their results come
        // back as handler messages, and wakeUp and onDestroy interrupt them.
        daemonMsgThread = new Thread(new DaemonMsgRunnable(this, columns));
        daemonMsgThread.start();

        daemonLiveStreamThread = new Thread(new DaemonLiveStreamRunnable(this, columns));
        daemonLiveStreamThread.start();

        // Full-screen (-1 is MATCH_PARENT) non-focusable popup over the selection layout; its
        // inner relativelayout_main dismisses it on click.
        mPopupWindow = new PopupWindow(linearLayoutSelectView, -1, -1, false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.update();
        linearLayoutSelectView.findViewById(R.id.relativelayout_main).setOnClickListener(this);
        // Tapping the order hint orders the column through the adapter and hides the hint with the
        // column_order_out animation.
        viewColumnOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelIdentify();
                mAdapter.orderColumn();
                if (v.getVisibility() == View.VISIBLE) {
                    v.setVisibility(View.GONE);
                    Animation a = AnimationUtils.loadAnimation(v.getContext(), R.anim.column_order_out);
                    v.startAnimation(a);
                }
            }
        });

        // 摇一摇识别
        try {
            mShakeWidgetManager = new ShakeWidgetManager(MainActivity.this, new ShakeWidgetManager.OnShakeEventListener() {

                @Override
                public void onShake() {
                    // 先判断当前的识别容器是否处于识别状态
                    // 没有正在识别,将识别容器放出来
                    if (!isRecognize) {
                        // A shake is ignored while recognising. Otherwise it plays the shake sound
                        // and then either pulls the header down through showIdentify when pulling
                        // is allowed, or starts identification directly through the delegate's
                        // onRefresh.
                        playSound(ACTION_SHAKE_SOUND);
                        if (mPullDownHandle != null && mPullDownHandle.isMoveable()) {
                            showIdentify();
                        } else {
                            PullDownHandle.IPullDownDelegrate pullDownDelegrate = mPullDownHandle.getPullDownDelegrate();
                            if (pullDownDelegrate != null) {
                                pullDownDelegrate.onRefresh();
                            }
                        }
                        Console.e("dbg onShake :", mShakeWidgetManager.toString());
                    }
                }
            });
        } catch (Exception e) {
            Console.printStackTrace(e);
        }

        // 锁屏与唤醒广播接收
        registerMyScreenReceiver();
    }

    /**
     * 处理intent
     * 
     * @param intent
     */
    private void handleIntent(Intent intent) {
        // Reads the column and activity extras and, when a column id is present, jumps to it; the
        // activity opens by itself only when the intent also has a non-empty activity id and
        // IS_AUTO_ACTIVE is true.
        columnId = intent.getStringExtra(MainActivity.COLUMN_ID_KEY);
        tvId = intent.getStringExtra(MainActivity.TV_ID_KEY);

        // init active
        activeId = "";
        activeId = intent.getStringExtra(MainActivity.ACTIVE_ID);
        activeDomain = intent.getStringExtra(MainActivity.ACTIVE_DOMAIN);
        activeType = intent.getStringExtra(MainActivity.ACTIVE_TYPE);
        isAutoActive = false;
        isAutoActive = intent.getBooleanExtra(MainActivity.IS_AUTO_ACTIVE, false);

        if (columnId != null && columnId.length() > 0) {
            goToColumn(columnId);

            Console.e("dbg active:", columnId + "--" + activeId + "--" + activeDomain + "--" + activeType);

            if (activeId != null && activeId.length() > 0 && isAutoActive) {
                Intent i;
                if ("1".equals(activeType)) {
                    i = new Intent(this, ActionActivity.class);
                } else {
                    i = new Intent(this, InterActionActivity.class);
                }
                ActionNeededData data = new ActionNeededData();
                data.mActionId = activeId;
                data.mActionHostUrl = activeDomain;
                i.putExtra("data_sent_by_intent", data);
                startActivityForResult(i, Constants.REQUEST_CODE_START_ACTION_ACTIVITY);
            }
        }
    }

    /**
     * 处理通知命令. 通知命令:切换栏目,切换互动.
     * 
     * @param intent
     */
    private void handleNotification(Intent intent) {
        // isHandled makes notification handling happen once per activity instance: a later
        // notification delivered through onNewIntent is ignored, even if it carries another
        // message.
        SysMessage msg = (SysMessage) intent.getSerializableExtra("key");
        if (msg != null && !isHandled) {
            isRedirect2ZeroIndex = false;
            isHandled = true;
            Console.d(TAG, "通知栏-> " + msg.content);

            // 日志数据: 公告消息.
            if (2 == msg.actionType) {
                // Interactive notices (actionType 2) log event "10" with the action id.
                LogRecord.getInstance(this).setLogData(this, "10", "", "", msg.actionId, "", "", "", "", "");
            }

            // 处理通知.
            getAccount().noticeId = msg.noticeId;
            // The notice id is stored both in the account and in preferences, so it is also there
            // after a restart.
            PreferenceUtil.getInstance(this).putString("key_msg_latest", msg.noticeId);
            handleNoticeAction(msg.actionType, msg.actionId, msg.apiDomain, msg.activity_type);
        }
    }

    /**
     * Advertisement types: 0 switches column, 1 inserts a goods tag into the loaded columns or
     * keeps it for later, 2 switches column and keeps the tag until that column loads.
     */
    private void handleAdvertisement(Intent intent) {
        AdvMessage advMessage = (AdvMessage) intent.getSerializableExtra("intent_name_adv");
        if (advMessage != null) {
            isRedirect2ZeroIndex = false;
            switch (advMessage.type) {
            // 一级广告,切换栏目.
            case 0:
                goToColumn(advMessage.columnId);
                break;
            // 二级广告: 插入节目.
            case 1:
                int size = columns.columns.size();
                if (size > 0) {
                    mAdapter.insertTag(advMessage.tagGoods);
                } else {
                    // With no column loaded yet, the tag waits in mAdvMessage; code 13 adds it to
                    // the first loaded column whose id matches advMessage.columnId.
                    mAdvMessage = advMessage;
                }
                break;
            // 切换栏目,插入节目.
            case 2:
                goToColumn(advMessage.columnId);
                // Stored after goToColumn has started the load, so code 13 finds it when the new
                // column arrives.
                mAdvMessage = advMessage;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Resets the pager to a single empty placeholder column at page 0 and then loads the requested
     * column into it.
     */
    private void goToColumn(String columnId) {
        Console.d(TAG, "跳转到栏目");
        // 设置主栏目页.
        int size = columns.columns.size();
        // With existing pages, page 0 is cleared for reuse; with none, the adapter creates its
        // first empty page.
        if (size > 0) {
            Console.d(TAG, "跳转到栏目-> 已经有多个栏目");
            TVColumn column = columns.columns.get(0);
            columns.columns.remove(0);
            mAdapter.clearPage((View) mAdapter.getItem(0));
        } else {
            // 首次Loading, 需要创建mAdapter中的数据.
            mAdapter.createEmptyPage();
        }
        columns.columns.clear();
        columns.columns.add(0, new TVColumn());
        // An empty recommend list drops the recommended pages; they come back when they load.
        mAdapter.update(new TVColumns());
        // Recommended pages are dropped by the empty update, then selection and scroll go back to
        // page 0 so the pager, the dots and columns.columns all start at the placeholder.
        mAdapter.setPageSelected(0);
        pagedView.scrollToPage(0);
        updatePageIndicator();
        // Page type "1" and last id "-1" are passed for a fresh load of the column, not from local
        // data and with no TV id.
        loadSpecifyColumn(false, null, columnId, "1", "-1");
    }

    private void removePageIndicator() {
        relativeLayoutPageIndicator.removeAllViews();
        points.clear();
    }

    /**
     * 更新页面指示.
     */
    private void updatePageIndicator() {
        // Brings the dots in line with columns.columns: builds them all when there are none, adds
        // dots when columns were added, removes trailing dots when columns were removed, then
        // marks the right one selected.
        int dataNum = columns.columns.size();
        if (dataNum >= 1) {
            // 页面总数目
            int pageIndicatorViewNum = points.size();
            Console.d(TAG, "pageNum " + dataNum);
            // First build, e.g. 3 columns: dots with ids 13, 14 and 15 are added, and dot 0 is
            // selected with column 0's title, since points is empty here.
            if (pageIndicatorViewNum <= 0) {
                for (int i = 0; i < dataNum; i++) {
                    ImageView indexImageView = new ImageView(this);
                    indexImageView.setId(i + PREFIX_POINT_ID);
                    indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
                    lp.addRule(RelativeLayout.RIGHT_OF, i + PREFIX_POINT_ID - 1);
                    lp.setMargins(10, 0, 0, 0);
                    relativeLayoutPageIndicator.addView(indexImageView, lp);
                    points.add(indexImageView);
                }
                if (pageIndicatorViewNum == 0) {
                    TVColumn column = columns.columns.get(0);
                    updateTVColumnTitle(column);
                    if (column.isRecommend) {
                        points.get(0).setImageResource(R.drawable.bt_page_indicator_selected);
                    } else {
                        points.get(0).setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                    }
                }
            } else {
                // s is the number of dots to add (positive) or remove (negative). For example, 1
                // dot and 3 columns give s = 2, so ids 14 and 15 are added and dot 0 gets the
                // yellow selected image with column 0's title. The other dots keep their images.
                int s = dataNum - pageIndicatorViewNum;
                if (s > 0) {
                    int j = pageIndicatorViewNum;
                    for (int i = 0; i < s; i++) {
                        ImageView indexImageView = new ImageView(this);
                        indexImageView.setId(j + PREFIX_POINT_ID);
                        indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
                        lp.addRule(RelativeLayout.RIGHT_OF, j + PREFIX_POINT_ID - 1);
                        lp.setMargins(10, 0, 0, 0);
                        relativeLayoutPageIndicator.addView(indexImageView, lp);
                        points.add(indexImageView);
                        j++;
                    }
                    TVColumn column = columns.columns.get(0);
                    if (pageIndicatorViewNum == 0) {
                        if (column.isRecommend) {
                            points.get(0).setImageResource(R.drawable.bt_page_indicator_selected);
                        } else {
                            points.get(0).setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                        }
                    } else {
                        points.get(0).setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                    }
                    updateTVColumnTitle(column);
                } else if (s < 0) {
                    // Removing from the last child backwards keeps points and the layout children
                    // aligned. For example, 5 dots and 2 columns remove children 4, 3 and 2, then
                    // recolour the rest by the selected page.
                    int j = relativeLayoutPageIndicator.getChildCount() - 1;
                    s = -s;
                    int i = 0;
                    for (i = 0; i < s; i++) {
                        relativeLayoutPageIndicator.removeViewAt(j);
                        points.remove(j);
                        j--;
                    }
                    for (i = 0; i < dataNum; i++) {
                        TVColumn column = columns.columns.get(i);
                        ImageView indexImageView = (ImageView) relativeLayoutPageIndicator.getChildAt(i);
                        if (i == mAdapter.getPageSelected()) {
                            updateTVColumnTitle(column);
                            if (column.isRecommend) {
                                indexImageView.setImageResource(R.drawable.bt_page_indicator_selected);
                            } else {
                                indexImageView.setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                            }
                        } else {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                        }
                    }
                } else {
                    // Same count: only the selection images and the title are refreshed.
                    for (int i = 0; i < dataNum; i++) {
                        TVColumn column = columns.columns.get(i);
                        ImageView indexImageView = (ImageView) relativeLayoutPageIndicator.getChildAt(i);
                        if (i == mAdapter.getPageSelected()) {
                            updateTVColumnTitle(column);
                            if (column.isRecommend) {
                                indexImageView.setImageResource(R.drawable.bt_page_indicator_selected);
                            } else {
                                indexImageView.setImageResource(R.drawable.bt_page_indicator_selected_yellow);
                            }
                        } else {
                            indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载指定栏目.
     * 
     * @param fromLocal
     * @param tvId
     * @param columnId
     * @param pageType
     * @param lastId
     */
    private void loadSpecifyColumn(boolean fromLocal, String tvId, String columnId, String pageType, String lastId) {
        // Starts a load of one column through SpecifyColumnRunnable; the result comes back as
        // handler code 13, or 42 on failure.
        Console.d(TAG, "加载指定栏目 " + columnId);
        // While a load is running, a new request is ignored, and its parameters are not saved for
        // retry either.
        if (loadSpecifyColumnThread == null || !loadSpecifyColumnThread.isAlive()) {
            // 启动Loading.
            startLoad(1);
            // 数据加载失败, 失败点击重载使用.
            errorInfoListener.setErrorInfo(1, fromLocal, tvId, columnId, pageType,
                    lastId);
            // The retry data is saved before the thread starts, so an error reported by the thread
            // always has something to retry.
            specialColumnIdCache = columnId;
            specialTVIdCache = tvId;

            specifyErrorInfoListener.setErrorInfo(1, fromLocal, tvId, columnId,
                    pageType, lastId);
            // 启动加载指定栏目的线程.
            loadSpecifyColumnThread = new Thread(new SpecifyColumnRunnable(this, fromLocal, tvId, columnId, pageType,
                    lastId));
            loadSpecifyColumnThread.start();
        }
    }

    /**
     * Central click handler for the screen, menu and popup views that register this activity.
     */
    @Override
    public void onClick(View v) {
        // Any click other than the identify icon cancels identification first, so a pull-down left
        // open does not cover the next screen.
        if (v.getId() != R.id.home_recognizer_icon) {
            cancelIdentify();
        }
        switch (v.getId()) {

        // The identify icon behaves like a shake, without the sound and without checking
        // isRecognize.
        case R.id.home_recognizer_icon:
            if (mPullDownHandle != null && mPullDownHandle.isMoveable()) {
                showIdentify();
            } else {
                PullDownHandle.IPullDownDelegrate pullDownDelegrate = mPullDownHandle.getPullDownDelegrate();
                if (pullDownDelegrate != null) {
                    pullDownDelegrate.onRefresh();
                }
            }
            break;

        // Score page: logs event "28" and opens the stored score URL with URLHelper's signed
        // parameters appended; an empty path opens nothing, but the "new" mark is hidden either
        // way.
        case R.id.textview_menu_item_score: {
            LogRecord.getInstance(this).setLogData(this, "28", "", "", "", "", "", "", "", "");
            String scorePath = PreferenceUtil.getInstance(this).getString("user_score_path", "");
            if (scorePath != null && scorePath.length() > 0) {
                String sign = URLHelper.getUrlParameter();
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("intent_url", scorePath + sign);
                startActivity(i);
            }
            textViewMenuScoreNew.setVisibility(View.INVISIBLE);

        }
            break;
        case R.id.imageview_column_interactive:
            InteractiveEntry entry = (InteractiveEntry) v.getTag();

            // An entry without an activity id only shows a toast; otherwise event "84" is logged
            // and the activity type decides between ActionActivity and InterActionActivity.
            if (TextUtils.isEmpty(entry.activityId)) {
                new RalrebexToast(this).showToast(getString(R.string.no_interactive));
                return;
            }

            LogRecord.getInstance(this).setLogData(this, "84", "", "", entry.activityId, "", "", "", "", "");

            Intent i;
            if (("1").equals(entry.activityType)) {
                i = new Intent(this, ActionActivity.class);
            } else {
                i = new Intent(this, InterActionActivity.class);
            }
            ActionNeededData data = new ActionNeededData();
            data.mActionId = entry.activityId;
            data.mActionHostUrl = entry.apiDomain;
            Console.e("dbg Action:", entry.activityId + "--" + entry.apiDomain);
            i.putExtra("data_sent_by_intent", data);
            startActivityForResult(i, Constants.REQUEST_CODE_START_ACTION_ACTIVITY);
            overridePendingTransition(R.anim.activity_push_up_in, R.anim.activity_push_up_out);

            break;
        case R.id.relativelayout_main:// 取消与popwindow的交互
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            break;

        // Both the menu button and the back button finish the activity.
        case R.id.imageview_main_menu:
        case R.id.imageview_main_back:
            finish();
            break;
        // Opens the programme guide with the last EPG state and system time, then toggles the
        // popup content's visibility.
        case R.id.imageview_main_more:
            Intent intent = new Intent(getActivity(), EPGActivity.class);
            if (intentEPG != null) {
                intent.putExtra("intent_name_epg", intentEPG);
            }
            intent.putExtra("intent_name_system_time", systemTime);
            startActivityForResult(intent, Constants.REQUEST_CODE_EPG);

            if (linearLayoutSelectView.getVisibility() == View.GONE) {
                linearLayoutSelectView.setVisibility(View.VISIBLE);
            } else {
                linearLayoutSelectView.setVisibility(View.GONE);
            }

            break;
        case R.id.relativelayout_main_menu_mask:
            if (isMenuShown) {
                hideMenu();
            }
            break;
        // A banner click performs the first message's action, logs event "12" for interactive
        // notices, and slides the banner out.
        case R.id.textview_main_notice:
            SysMessages sysMsgs = (SysMessages) v.getTag();
            if (sysMsgs != null) {
                SysMessage msg = sysMsgs.messageList.get(0);
                // 日志数据: 公告消息.
                if (2 == msg.actionType && sysMsgs != null) {
                    LogRecord.getInstance(this)
                            .setLogData(this, "12", "", "", sysMsgs.columnActivityId, "", "", "", "", "");
                }
                handleNoticeAction(msg.actionType, msg.actionId, msg.apiDomain, msg.activity_type);
                textViewNotice.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_2_right));
                textViewNotice.setVisibility(View.INVISIBLE);

            }
            break;
        case R.id.textview_menu_item_personal_center:
            startActivityForResult(new Intent(this, PersonalCenterActivity.class), Constants.REQUEST_CODE_PERSONAL_CENTER);
            break;
        case R.id.textview_menu_item_rank:
            startActivity(new Intent(this, RankActivity.class));
            break;
        case R.id.textview_menu_item_my_favorite:
            startActivity(new Intent(this, MyFavoriteActivity.class));
            break;
        // Opening the message list clears both unread badges, but only while the screen badge is
        // visible.
        case R.id.textview_menu_item_message:
            startActivityForResult(new Intent(this, SystemMessageActivity.class), Constants.REQUEST_CODE_SYS_MSG);
            // 画面消息条数
            if (textViewNoticeCount.isShown()) {
                textViewMenuSysMsgCount.setText("");
                textViewNoticeCount.setText("");
                textViewMenuSysMsgCount.setVisibility(View.INVISIBLE);
                textViewNoticeCount.setVisibility(View.INVISIBLE);
            }
            break;
        case R.id.textview_menu_item_setting_app:
            LogRecord.getInstance(this).setLogData(this, "29", "", "", "", "", "", "", "", "");
            startActivity(new Intent(this, SettingActivity.class));
            break;
        // An empty nickname means nobody is logged in: event "30" is logged and login opens;
        // otherwise account settings open.
        case R.id.textview_menu_item_setting_account:
            String nickName = application.account.nickName;
            if (nickName == null || "".equals(nickName)) {// 登录
                LogRecord.getInstance(this).setLogData(this, "30", "", "", "", "", "", "", "", "");
                Intent it = new Intent(this, LoginActivity.class);
                it.putExtra("wei_login", 1);
                startActivityForResult(it, Constants.REQUEST_CODE_LOGIN_WEIBO);

            } else {// 帐号设置
                startActivityForResult(new Intent(this, AccountSettingActivity.class),
                        Constants.REQUEST_CODE_ACCOUNT_SETTING);
            }
            break;
        // Popup choices: event "31" opens identification, event "32" opens the programme guide
        // with the last EPG state and time.
        case R.id.textview_selectview1:
            LogRecord.getInstance(this).setLogData(this, "31", "", "", "", "", "", "", "", "");
            mPopupWindow.dismiss();
            Intent i1 = new Intent(this, EPGIdentifyActivity.class);
            startActivity(i1);
            break;
        case R.id.textview_selectview2:
            LogRecord.getInstance(this).setLogData(this, "32", "", "", "", "", "", "", "", "");
            mPopupWindow.dismiss();
            Intent i2 = new Intent(getActivity(), EPGActivity.class);
            if (intentEPG != null) {
                i2.putExtra("intent_name_epg", intentEPG);
            }
            i2.putExtra("intent_name_system_time", systemTime);
            startActivityForResult(i2, Constants.REQUEST_CODE_EPG);
            break;
        default:
            break;
        }
    }

    /**
     * 隐藏主屏左侧面板
     */
    private void hideMenu() {
        // Slides the main layout back from the menu offset to 0 over 400 ms and re-enables paging
        // and error-view clicks, undoing showMenu.
        relativeLayoutMenuMask.setVisibility(View.GONE);
        relativeLayoutMenuMask.setEnabled(false);
        int offset = ContextUtil.getDisplayWidth(this) - ContextUtil.getDrawableWidth(this, R.drawable.bt_menu) - 10;
        pagedView.setEnable(true);
        Animation animation = new TranslateAnimation(offset, 0, 0, 0);
        isMenuShown = false;
        animation.setFillAfter(true);
        animation.setDuration(400);
        relativeLayoutMain.clearAnimation();
        relativeLayoutMain.startAnimation(animation);
        viewErrorInfo.setClickable(true);

    }

    /**
     * Shows the side menu. The menu is inflated from its ViewStub only once; textViewMenuUsername
     * is null until the first call sets it, so it marks whether inflation has happened.
     */
    private void showMenu() {
        // 日志数据: 菜单界面.
        LogRecord.getInstance(this).setLogData(this, "23", "", "", "", "", "", "", "", "");

        if (textViewMenuUsername == null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.linearlayout_menu);
            relativeLayoutMenuMask.setLayoutParams(lp);
            menu = viewStubMenu.inflate();
            textViewMenuSettingAccount = (TextView) menu.findViewById(R.id.textview_menu_item_setting_account);
            textViewMenuSettingApp = (TextView) menu.findViewById(R.id.textview_menu_item_setting_app);

            textViewMenuPersonalCenter = (TextView) menu.findViewById(R.id.textview_menu_item_personal_center);
            textViewMenuMyFavorite = (TextView) menu.findViewById(R.id.textview_menu_item_my_favorite);
            textViewMenuSysMsg = (TextView) menu.findViewById(R.id.textview_menu_item_message);
            textViewMenuSysMsgCount = (TextView) menu.findViewById(R.id.textview_menu_sys_msg_count);
            textViewMenuRank = (TextView) menu.findViewById(R.id.textview_menu_item_rank);
            textViewMenuScore = (TextView) menu.findViewById(R.id.textview_menu_item_score);
            textViewMenuScoreNew = (TextView) menu.findViewById(R.id.textview_menu_sys_score_new);
            textViewMenuSysMsg.setOnClickListener(this);
            textViewMenuPersonalCenter.setOnClickListener(this);
            textViewMenuRank.setOnClickListener(this);
            textViewMenuMyFavorite.setOnClickListener(this);
            textViewMenuSettingAccount.setOnClickListener(this);
            textViewMenuSettingApp.setOnClickListener(this);
            textViewMenuScore.setOnClickListener(this);

            // The "new score" mark is set from preferences only on first inflation; later calls
            // keep whatever the score click left.
            String scoreNew = PreferenceUtil.getInstance(this).getString("user_score_new", "");
            if (scoreNew != null && scoreNew.equals("1")) {
                textViewMenuScoreNew.setVisibility(View.VISIBLE);
            }
        }
        // 同步画面消息条数-》 系统菜单 消息条数.
        String count = textViewNoticeCount.getText().toString();
        // The menu badge copies the screen badge's text and visibility each time the menu opens.
        if (textViewNoticeCount.isShown()) {
            textViewMenuSysMsgCount.setText(count);
            textViewMenuSysMsgCount.setVisibility(View.VISIBLE);
        } else {
            textViewMenuSysMsgCount.setText("");
            textViewMenuSysMsgCount.setVisibility(View.GONE);
        }
        textViewMenuUsername = (TextView) menu.findViewById(R.id.textview_menu_item_title);
        String nickName = application.account.nickName;
        if (nickName == null || "".equals(nickName)) {
            textViewMenuUsername.setText(getString(R.string.ralrebex_nickname_default));
            textViewMenuSettingAccount.setText(getString(R.string.ralrebex_register_login));
        } else {
            // Nicknames are cut by StringUtil.getLimitedString to 8 before the app name is added.
            String limited = StringUtil.getLimitedString(nickName, 8);
            textViewMenuUsername.setText(limited + "的" + getString(R.string.app_name));
            textViewMenuSettingAccount.setText(getString(R.string.account_setting));
        }
        // The slide runs only if the menu is not already shown, so a second call does not replay
        // it; paging is disabled while the menu is open.
        if (!isMenuShown) {
            relativeLayoutMenuMask.setVisibility(View.VISIBLE);
            relativeLayoutMenuMask.setEnabled(true);
            int offset = ContextUtil.getDisplayWidth(this) - ContextUtil.getDrawableWidth(this, R.drawable.bt_menu) - 10;
            pagedView.setEnable(false);
            Animation animation = new TranslateAnimation(0, offset, 0, 0);
            isMenuShown = true;
            animation.setFillAfter(true);
            animation.setDuration(400);
            relativeLayoutMain.clearAnimation();
            relativeLayoutMain.startAnimation(animation);
        }
        viewErrorInfo.setClickable(false);

    }

    /**
     * 处理通知以及广告的点击事件. 在自动跳转时会使用.
     * 
     * @param actionType
     * @param actionId
     * @param apiDomain
     * @param columnActivityType
     */
    private void handleNoticeAction(int actionType, String actionId, String apiDomain, String columnActivityType) {
        // actionType 1 switches to the column named by actionId. actionType 2 switches to that
        // column and also opens its activity with the same id, so for interactive notices actionId
        // is both a column id and an activity id. Other types do nothing.
        Console.e("dbg handleNoticeAction ", actionId + "--" + apiDomain + "--" + columnActivityType);

        if (actionType == 1) {
            goToColumn(actionId);
        } else if (actionType == 2) {
            Console.d(TAG, "跳转到互动");
            goToColumn(actionId);
            // 跳转互动.
            Intent i;
            if (("1").equals(columnActivityType)) {
                i = new Intent(this, ActionActivity.class);
            } else {
                i = new Intent(this, InterActionActivity.class);
            }
            ActionNeededData data = new ActionNeededData();
            data.mActionId = actionId;
            data.mActionHostUrl = apiDomain;

            i.putExtra("data_sent_by_intent", data);
            startActivityForResult(i, Constants.REQUEST_CODE_START_ACTION_ACTIVITY);
        }
    }

    /**
     * Results are told apart by resultCode, not requestCode, so any child screen returning one of
     * these codes triggers its branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pending SSO handler gets the result first and is then cleared; the codes below are
        // handled for every result.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            mSsoHandler = null;
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Programme-guide result: a column in the data becomes the new main column through
        // goToColumn, and the EPG state is kept or cleared for the next open. With no data the
        // state is cleared and the method returns before the adapter sees the result.
        if (resultCode == Constants.RESULT_CODE_EPG || resultCode == 3007) {
            if (data == null) {
                intentEPG = null;
                return;
            }

            Serializable co = data.getSerializableExtra("intent_name_column_info_column");
            if (co != null) {
                TVColumn column = (TVColumn) co;
                goToColumn(column.id);
            }

            Serializable eo = data.getSerializableExtra("intent_name_epg");
            if (eo != null) {
                intentEPG = (IntentEPG) eo;
            } else {
                intentEPG = null;
            }
        } else if (resultCode == 3003 || resultCode == 3002) {
            // Message-list or personal-center result carrying a column id: the menu closes, page 0
            // becomes a fresh placeholder and the column loads into it.
            String columnId = data.getStringExtra("intent_name_column_id");
            if (isMenuShown) {
                textViewNoticeCount.setText("");
                textViewMenuSysMsgCount.setText("");
                textViewNoticeCount.setVisibility(View.GONE);
                textViewMenuSysMsgCount.setVisibility(View.GONE);
                hideMenu();
            }
            // 设置主栏目页.
            int size = columns.columns.size();
            if (size > 0) {
                TVColumn column = columns.columns.get(0);
                // A non-recommended column at index 0 is replaced. When index 0 is a recommended
                // column it is kept and a new empty page is created, so the placeholder is
                // inserted in front of it.
                if (!column.isRecommend) {
                    columns.columns.remove(0);
                    mAdapter.clearPage((View) mAdapter.getItem(0));
                } else {
                    mAdapter.createEmptyPage();
                }
            } else {
                // 首次Loading, 需要创建mAdapter中的数据.
                mAdapter.createEmptyPage();
            }
            columns.columns.add(0, new TVColumn());
            updatePageIndicator();
            mAdapter.setPageSelected(0);
            pagedView.scrollToPage(0);
            loadSpecifyColumn(false, null, columnId, "1", "-1");
        } else if (resultCode == Constants.RESULT_CODE_ACCOUNT_INFO) {
            // The menu title is refreshed only if the menu has been inflated.
            if (textViewMenuUsername != null) {
                String limited = StringUtil.getLimitedString(application.account.nickName, 8);
                textViewMenuUsername.setText(limited + "的" + getString(R.string.app_name));
            }
        } else if (resultCode == Constants.RESULT_CODE_IMAGE_SHOW) {
            // The image viewer reports a changed favourite state for a tag on the selected page.
            mAdapter.updateLiveStreamFavouriteState(mAdapter.getPageSelected(),
                    (TVColumnInfoTag) data.getSerializableExtra("intent_name_tag_info_item"));
        } else if (resultCode == 3011) {
            if (isMenuShown) {
                hideMenu();
            }
        } else if (resultCode == Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY) {
            // 互动界面销毁.
            isActionActivityOpened = false;
            // The action screen has closed: auto-entry is allowed again, the screen is lit, both
            // daemons are interrupted through wakeUp and the application's idle timer is touched.
            setScreen(RalreBexApplication.SCREEN_LIGHT);
            wakeUp();
            application.touch();
        } else if (resultCode == Constants.RESULT_CODE_GROUP_GOODS_COVER_FAV_CHANGED) {
            // 更新分组栏目信息.
            GroupColumnInfoTagIntent groupGoods = (GroupColumnInfoTagIntent) data
                    .getSerializableExtra("intent_name_group_goods");
            // Group updates without a column id are ignored.
            if (groupGoods.columnId != null) {
                Console.d(TAG, "groupGoods columnId " + groupGoods.columnId);
                mAdapter.updateGroupGoods(groupGoods);
            }
        } else if (resultCode == Constants.RESULT_CODE_ADV) {
            // Advertisement results go through the same handling as an advertisement in the
            // launching intent.
            handleAdvertisement(data);
        }
        // Every result is also passed to the adapter, after the handling above.
        mAdapter.authResult(requestCode, resultCode, data);
    }

    /**
     * 清除账号信息.
     */
    private void clearAccount() {
        // 清空通知消息数目
        textViewNoticeCount.setText("");
        textViewMenuSysMsgCount.setText("");
        textViewNoticeCount.setVisibility(View.GONE);
        textViewMenuSysMsgCount.setVisibility(View.GONE);

        // Resets the in-memory account, the user id URLHelper sends, and the matching preference
        // keys, so a restart does not bring the old login back.
        Account account = application.account;
        account.userId = "";
        account.nickName = "";
        account.isSweiboCheck = false;
        account.isQweibocheck = false;
        account.isQZonecheck = false;
        URLHelper.USER_ID = account.userId;

        PreferenceUtil.getInstance(getActivity()).putString("key_uid", account.userId);
        PreferenceUtil.getInstance(getActivity()).putString("key_nickname", account.nickName);
        PreferenceUtil.getInstance(getActivity())
                .putBoolean("key_is_sweibo_check", account.isSweiboCheck);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check",
                account.isQweibocheck);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check",
                account.isQZonecheck);

    }

    /**
     * The account lives in the application object, so other screens see the same instance.
     */
    public Account getAccount() {
        return application.account;
    }

    private void playSound(String fileName) {
        // Sound is on unless the user has turned it off; the preference defaults to true.
        boolean sound = PreferenceUtil.getInstance(this).getBoolean("key_sound_check", true);
        if (sound) {
            AssetManager am = getResources().getAssets();
            try {
                // The asset is opened on the calling thread, and playback runs on a new thread so
                // prepare() does not block the UI.
                final AssetFileDescriptor fd = am.openFd(fileName);
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        // Locking on the shared player makes overlapping sounds run one after
                        // another, each resetting it, and stops onDestroy from releasing it while
                        // a sound is being prepared.
                        synchronized (mMediaPlayer) {
                            try {
                                mMediaPlayer.reset();
                                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                                mMediaPlayer.prepare();
                                mMediaPlayer.start();
                            } catch (IllegalArgumentException e) {
                            } catch (IllegalStateException e) {
                            } catch (IOException e) {
                            } finally {
                                // The descriptor can be closed once setDataSource has run or failed.
                                try {
                                    fd.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                };
                t.start();
            } catch (IOException e) {
            }
        }
    }

    private void doUnbindService() {
        // Unbinds only when mIsBound says a binding exists, and clears the flag so a second call
        // does nothing.
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Back first closes the side menu, then the popup, and only then finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isMenuShown) {
            hideMenu();
        } else if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A dummy item is added so the menu key reaches onMenuOpened.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returning false keeps the options menu from being displayed, so the menu key only closes
        // the side menu.
        if (isMenuShown) {
            hideMenu();
        }
        return false;
    }

    /**
     * 开始ROOT级.
     */
    protected void startRootLoading() {
        // Posted rather than run directly, so callers on background threads can use it and the
        // views change on the UI thread.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * 停止ROOT级.
     */
    protected void stopRootLoading() {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * 开始载入.
     * 
     * @param type
     */
    protected void startLoad(int type) {
        // Type 1 (specified column) shows the root loader when there are no pages and the page
        // loader otherwise; type 2 (recommended) shows only the root loader, and only when there
        // are no pages.
        switch (type) {
        case 1:
            if (mAdapter.getCount() <= 0) {
                startRootLoading();
            } else {
                mAdapter.startPageLoading();
            }
            break;
        case 2:
            if (mAdapter.getCount() <= 0) {
                startRootLoading();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 停止Loading.
     * 
     * @param type
     */
    protected void stopLoadInUI(int type) {
        // Mirror of startLoad, run on the UI thread: type 1 hides the root loader or stops the
        // page loader, and type 2 hides the root loader only when there are no pages.
        switch (type) {
        case 1:
            if (mAdapter.getCount() <= 0) {
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
            } else {
                if (viewErrorInfo.getVisibility() == View.VISIBLE) {
                    viewErrorInfo.setVisibility(View.GONE);
                }
                if (viewWaiting.getVisibility() == View.VISIBLE) {
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                }
                mAdapter.stopPageLoadingInUI();
            }
            break;
        case 2:
            if (mAdapter.getCount() <= 0) {
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 获取停止Loading的状态.
     * 
     * @param type
     * @return
     */
    protected int getStopLoadInUI(int type) {
        // Maps the load type and the current page count to a stop state for doStopLoadInUI: type 1
        // gives 1 with no pages and 2 otherwise; type 2 gives 3 with no pages and -1 otherwise. -1
        // makes doStopLoadInUI do nothing.
        int state = -1;
        switch (type) {
        case 1:
            if (mAdapter.getCount() <= 0) {
                state = 1;
            } else {
                state = 2;
            }
            break;
        case 2:
            if (mAdapter.getCount() <= 0) {
                state = 3;
            }
            break;
        default:
            break;
        }
        return state;
    }

    /**
     * 执行停止Loading.
     * 
     * @param state
     */
    private void doStopLoadInUI(int state) {
        // Does the stopping chosen by getStopLoadInUI, so the decision can be made before the
        // adapter changes and applied after.
        switch (state) {
        case 1:
            stopLoadingChecker();
            viewWaiting.setVisibility(View.GONE);
            break;
        case 2:
            if (viewErrorInfo.getVisibility() == View.VISIBLE) {
                viewErrorInfo.setVisibility(View.GONE);
            }
            if (viewWaiting.getVisibility() == View.VISIBLE) {
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
            }
            mAdapter.stopPageLoadingInUI();
            break;
        case 3:
            // 停止Loading
            stopLoadingChecker();
            viewWaiting.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * 启动加载检查器.
     * 
     * @param time
     */
    private void startLoadingChecker(final long time) {
        // On timeout the runnable stops root loading and then posts code 40 with SHOW_INFO_IN_ROOT
        // to show the root error. When interrupted, it only stops root loading.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                    stopRootLoading();
                    Message msg = new Message();
                    msg.what = 40;
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    stopRootLoading();
                }
            }

        };
        // A call while a checker is alive does not restart its timer; the earlier deadline still
        // applies.
        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }
    }

    /**
     * 停止Loading检查器.
     */
    private void stopLoadingChecker() {
        // Interrupting makes the checker post a root stop instead of the error; a checker that has
        // already finished is left alone.
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    /**
     * Daemons are interrupted and dropped, both receivers are unregistered, and the player is
     * released under its lock before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (daemonMsgThread != null) {
            daemonMsgThread.interrupt();
            daemonMsgThread = null;
        }
        if (daemonLiveStreamThread != null) {
            daemonLiveStreamThread.interrupt();
            daemonLiveStreamThread = null;
        }
        if (deleteBatchBroadCastReceiver != null) {
            unregisterReceiver(deleteBatchBroadCastReceiver);
        }

        unRegisterMyScreenReceiver();

        if (mMediaPlayer != null) {
            synchronized (mMediaPlayer) {
                mMediaPlayer.release();
            }
        }

        super.onDestroy();
    }

    /**
     * Interrupts both daemon threads but, unlike onDestroy, keeps the references, so it is
     * expected to be called only while they exist.
     */
    @Override
    public void wakeUp() {
        daemonMsgThread.interrupt();
        daemonLiveStreamThread.interrupt();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Console.d(TAG, "通知->onNewIntent");
        // A new intent goes through the same three handlers as init; a second notification is
        // still blocked by isHandled.
        if (intent != null) {
            handleIntent(intent);
            handleNotification(intent);
            handleAdvertisement(intent);
        }
    }

    /**
     * Finds the page showing columnId. With one match it returns that index; with several it
     * prefers the selected page, otherwise the first match; with none it returns -1. For example,
     * ids [A, B, A] with page 2 selected give 2, and with page 1 selected give 0.
     */
    private int getPage(int size, String columnId) {
        int page = -1;
        List<Integer> bufferPages = new ArrayList<Integer>();

        for (int i = 0; i < size; i++) {
            TVColumn tv = columns.columns.get(i);
            if (tv != null && tv.id != null && tv.id.equals(columnId)) {
                bufferPages.add(i);
            }
        }
        if (bufferPages.size() == 1) {
            page = bufferPages.get(0);
        } else if (bufferPages.size() > 1) {
            for (int i = 0; i < bufferPages.size(); i++) {
                if (bufferPages.get(i) == mAdapter.getPageSelected()) {
                    page = bufferPages.get(i);
                    break;
                }
            }
            if (page < 0) {
                page = bufferPages.get(0);
            }

            return page;
        }
        return page;
    }

    /**
     * True only when the selected page's column has this id; a column without an id never matches.
     */
    private boolean isColumnDisplay(String columnId) {
        String selectedColumn = columns.columns.get(mAdapter.getPageSelected()).id;
        return selectedColumn != null ? selectedColumn.equals(columnId) : false;
    }

    /**
     * 更新分组 .
     * 
     * @param newColumn
     * @param oldColumn
     */
    private void updateNewGroup(TVColumn newColumn, TVColumn oldColumn) {
        // Merges groups by groupId: a known group takes the new cover and gets the new items in
        // front of its old ones, while an unknown group is appended to the old column.
        for (GroupColumnInfoTag newGroupItem : newColumn.groups) {
            boolean isCreate = true;
            for (GroupColumnInfoTag oldGroupItem : oldColumn.groups) {
                if (newGroupItem.groupId == oldGroupItem.groupId) {
                    isCreate = false;
                    oldGroupItem.coverId = newGroupItem.coverId;
                    oldGroupItem.items.addAll(0, newGroupItem.items);
                    break;
                }
            }
            if (isCreate) {
                oldColumn.groups.add(newGroupItem);

            }
        }
    }

    /**
     * 显示互动动画.
     * 
     * @param llInteractive
     * @param height
     * @param yOffset
     */
    private synchronized void showInteractiveAnim(final RelativeLayout llInteractive, final int height, final int yOffset) {
        // 上划动画.
        final InterActiveLayoutUpAnimation upAnimation = new InterActiveLayoutUpAnimation(llInteractive, height, yOffset);
        // The bar rises for 600 ms with deceleration, then falls back with a 1000 ms bounce that
        // starts from height + yOffset, drawing attention to a newly started activity.
        upAnimation.setDuration(600);
        upAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
        upAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 下划动画
                InterActiveDownAnimation downAnimation = new InterActiveDownAnimation(llInteractive,
                        height + yOffset, yOffset);
                downAnimation.setDuration(1000);
                downAnimation.setInterpolator(AnimationUtils.loadInterpolator(MainActivity.this, android.R.anim.bounce_interpolator));
                llInteractive.startAnimation(downAnimation);
            }
        });
        llInteractive.startAnimation(upAnimation);
    }

    /**
     * 缓出提示文字.
     * 
     * @param textMessage
     * @param messageLayout
     * @param messageView
     * @param marginView
     */
    private synchronized void showInteractiveMessageAnimation(
            String textMessage,
            final LinearLayout messageLayout,
            final ControlledMarqueeText messageView,
            final TextView marginView) {
        // An empty message falls back to a default text, and two spaces are appended so the
        // marquee has a gap before it repeats.
        if (textMessage == null || ("").equals(textMessage)) {
            textMessage = "互动活动正在进行中...";
        }
        textMessage = textMessage + "  ";
        // 获取初始宽度.
        if (mBallBackgroundInitialWidth == 0) {
            // The collapsed width is measured only when it is 0, i.e. on the first run or after
            // the previous hide animation has reset it.
            mBallBackgroundInitialWidth = messageLayout.getWidth();
        }
        // 360 px is the default expanded width and the upper bound of the computed one.
        mBallBackgroundFinalWidth = 360;
        final String strDesc = textMessage;
        // 根据文字的长度来计算缓动的最终宽度
        TextView tempView = new TextView(this);
        tempView.setText(textMessage);
        int tempWidth = (int) tempView.getPaint().measureText(textMessage);
        // Expanded width is collapsed width plus text width plus 50 dp when that sum plus 20 dp
        // fits under 360. For example, at density 1 a 100 px ball and 150 px text give 270 < 360,
        // so the final width is 300; longer text keeps 360.
        if ((mBallBackgroundInitialWidth + tempWidth + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics())) < mBallBackgroundFinalWidth) {
            mBallBackgroundFinalWidth = (int) (mBallBackgroundInitialWidth + tempWidth + TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        }
        // 缓出效果
        Animation showAnimation = new ExpandAnimation(messageLayout, messageView, strDesc, marginView);
        ((ExpandAnimation) showAnimation).setBallWidth(mBallBackgroundInitialWidth, mBallBackgroundFinalWidth);
        ((ExpandAnimation) showAnimation).setMarginTextWidth(0, mBallBackgroundInitialWidth);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // After the expand, the text scrolls once; when the marquee ends, the code waits 2000
            // ms and then shrinks the ball back over 500 ms.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 开始缓动
                messageView.startFromBeginning(new ControlledMarqueeText.IMarqueeListener() {
                    @Override
                    public void onMarqueeEnd() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                        // 缓入效果
                        Animation hideAnimation = new ExpandAnimation(messageLayout, messageView, strDesc, marginView);
                        ((ExpandAnimation) hideAnimation).setBallWidth(mBallBackgroundFinalWidth, mBallBackgroundInitialWidth);
                        ((ExpandAnimation) hideAnimation).setMarginTextWidth(mBallBackgroundInitialWidth, 0);
                        hideAnimation.setDuration(500);
                        messageLayout.startAnimation(hideAnimation);
                        // Reset so the next call measures the collapsed width again.
                        mBallBackgroundInitialWidth = 0;
                    }

                });
            }
        });
        showAnimation.setDuration(400);
        messageLayout.startAnimation(showAnimation);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** 是否正在识别 */
    private boolean isRecognize;
    /** 摇动传感器管理类 */
    private ShakeWidgetManager mShakeWidgetManager;

    /** 频道识别管理类 */
    private TVIdentify mTVIdentify;

    /**
     * Prepares the identification header: the marquee and icon give way to the progress bar,
     * unless a recognition is already running, and the header is pulled down if it is not shown
     * yet.
     */
    private void showIdentify() {
        if (!isRecognize) {
            mMarqueeText.clearAnimation();
            mMarqueeText.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mImageViewIndentify.setVisibility(View.INVISIBLE);
        }
        // Pulling only when not yet shown avoids restarting the header animation.
        if (!mPullDownHandle.isShowing()) {
            mPullDownHandle.pullAuto(true);
        }
    }

    /**
     * Closes the header and stops recognition but, unlike cancelIdentify, leaves the marquee and
     * isRecognize alone, so the result animation that follows can still play.
     */
    private void cancelIdentifyAferResult(boolean isIdentifySuccess) {
        mPullDownHandle.pullAuto(false);
        if (mTVIdentify != null) {
            mTVIdentify.forceStop();
        }
        mProgressBar.setVisibility(View.INVISIBLE);
        mImageViewIndentify.setVisibility(View.VISIBLE);
    }

    /**
     * Full reset of identification: header up, recognition stopped, marquee hidden, icon back and
     * isRecognize cleared so shakes work again.
     */
    public void cancelIdentify() {
        mPullDownHandle.pullAuto(false);
        if (mTVIdentify != null) {
            mTVIdentify.forceStop();
        }
        mMarqueeText.clearAnimation();
        mMarqueeText.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mImageViewIndentify.setVisibility(View.VISIBLE);
        isRecognize = false;
    }

    /**
     * Opens the marquee by scaling its width from 0 to 1 around its right edge (pivot x 1.0 of
     * itself) over 1000 ms. At the end it shows the text and schedules its own close after the
     * given duration.
     */
    private ScaleAnimation openAnimation(String name, final int duration) {
        final String tvName = name;
        final int textDuration = duration;
        ScaleAnimation openAnimation = new ScaleAnimation(0.0F, 1.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        openAnimation.setDuration(1000);
        openAnimation.setFillAfter(true);
        openAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                mImageViewIndentify.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                mMarqueeText.setClickable(true);
                mMarqueeText.setVisibility(View.VISIBLE);
                mMarqueeText.setText("");
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mMarqueeText.setText(tvName);
                Message msg = Message.obtain();
                msg.what = MSG_MARQUEE_CLOSE;
                // The close is posted as MSG_MARQUEE_CLOSE so it runs on the UI thread; the
                // handler ignores it if the marquee has already been hidden.
                handler.sendMessageDelayed(msg, textDuration);
                mImageViewIndentify.setVisibility(View.INVISIBLE);
            }
        });
        return openAnimation;
    }

    /**
     * Mirror of openAnimation over 2000 ms. When it ends, the header is pulled up, the marquee
     * becomes unclickable and hidden, and isRecognize and intentToMain are cleared for the next
     * shake.
     */
    private ScaleAnimation closeAnimation() {
        ScaleAnimation closeAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        closeAnimation.setDuration(2000);
        closeAnimation.setFillAfter(true);
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                mMarqueeText.setText("");
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (mPullDownHandle.isShowing()) {
                    mPullDownHandle.pullAuto(false);
                }
                mMarqueeText.setClickable(false);
                mMarqueeText.setVisibility(View.INVISIBLE);
                mImageViewIndentify.setVisibility(View.VISIBLE);
                isRecognize = false;
                intentToMain = null;
            }
        });
        return closeAnimation;
    }

    class IPullDownDelegrateImpl implements PullDownHandle.IPullDownDelegrate {

        /**
         * Pulling is allowed while the header is shown, or when the selected page's list header is
         * at the top (top 0), i.e. the list is scrolled to the top. A page without a view or
         * header also allows it.
         */
        @Override
        public boolean isMoveable() {
            if (mPullDownHandle.isShowing()) {
                return true;
            }
            View view = (View) mAdapter.getItem(mAdapter.getPageSelected());
            if (view != null) {
                View listView = view.findViewById(R.id.listview_column);
                View header = ((NoBackListView) listView).findViewById(R.id.relativelayout_column_header);
                if (header != null) {
                    int top = header.getTop();
                    if (top != 0) {
                        return false;
                    }
                }

            }
            return true;
        }

        @Override
        public void onRefresh() {
            // The recogniser is created on first use and keeps the same result listener
            // afterwards.
            if (mTVIdentify == null) {
                mTVIdentify = new TVIdentify(MainActivity.this);
                mTVIdentify.setIdentifyEventListener(mIdentifyEventListenerImpl);
            }

            // 按频道识别是否可用分支
            if (mTVIdentify.isInitialized()) {

                // A running recognition is not restarted; only the header is shown again.
                showIdentify();
                if (!isRecognize) {
                    // 开始识别
                    mTVIdentify.startIndentify();
                    isRecognize = true;
                }
            } else {
                // When identification is not supported, isRecognize is set at once to block
                // further shakes, and after 1 s a toast appears and cancelIdentify clears the flag
                // again.
                isRecognize = true;
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Toast t = Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.pull_to_recogonize_column_not_surpport), Toast.LENGTH_SHORT);
                        t.show();
                        cancelIdentify();
                    }
                }, 1000);
            }
        }

        @Override
        public void onChanging(int height) {
        }

        @Override
        public void onRefreshCancle() {
            // Cancelling does nothing before the first recognition, since there is no recogniser
            // to stop yet.
            if (mTVIdentify != null) {
                Toast t = Toast.makeText(MainActivity.this,
                        getResources().getString(R.string.pull_to_recogonize_column_cancle), Toast.LENGTH_SHORT);
                t.show();
                mTVIdentify.forceStop();// 中断

                mMarqueeText.clearAnimation();
                mMarqueeText.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                mImageViewIndentify.setVisibility(View.VISIBLE);
                isRecognize = false;
            }
        }
    }

    /** 互动界面是否已打开 */
    private boolean isActionActivityOpened;
    /**
     * Set by the "intent.open.action.activity" broadcast and cleared by
     * RESULT_CODE_FINISH_ACTION_ACTIVITY; while true, code 16 does not open an activity by itself.
     */
    private RalrebexToast toast;

    private BroadcastReceiver deleteBatchBroadCastReceiver;

    private class DeleteBatchFavBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Batch favourite deletes pass the deleted ids to the adapter; the other action
                // only records that an action screen is open.
                if ("action_delete_batch_fav".equals(intent.getAction())) {
                    // 批量删除收藏
                    String ids = intent.getStringExtra("action_delete_batch_fav");
                    mAdapter.updateLiveStreamFavouriteState(ids);
                } else if ("intent.open.action.activity".equals(intent.getAction())) {
                    isActionActivityOpened = true;
                }
            }
        }
    }

    /** 后台消息线程与直播流线程 */
    private Thread daemonMsgThread;
    /**
     * Started in init on the shared columns list; wakeUp interrupts them and onDestroy interrupts
     * and drops them.
     */
    private Thread daemonLiveStreamThread;

    /** 弹出选择窗口 */
    private PopupWindow mPopupWindow;

    /**
     * Created lazily by registerMyScreenReceiver and unregistered in onDestroy.
     */
    private MyScreenReceiver mMyScreenReceiver;

    /** 识别结果透传跳转 */
    private Intent intentToMain;

    /** 识别结果回调 */
    class IdentifyEventListenerImpl implements TVIdentify.IdentifyEventListener {

        /**
         * A single result whose first column has an empty active_id gets a marquee that, when
         * clicked, launches this activity with a type 0 advertisement, which handleAdvertisement
         * treats as a column switch. Any other result is handed to the recogniser's open, with
         * isRecognize cleared first.
         */
        @Override
        public void identifySuccess(EPGIdentify epgIdentify) {
            if (mTVIdentify != null) {
                // The check reads list.get(0) and its first column, so a successful result is
                // expected to contain at least one entry with one column.
                if (((epgIdentify.list.size()) == 1) && (epgIdentify.list.get(0).columns.columns.get(0).active_id.length()) < 1) {
                    // 无互动,直接跳转到直播屏
                    intentToMain = new Intent(MainActivity.this, MainActivity.class);
                    AdvMessage am = new AdvMessage();
                    am.type = 0;// 切换栏目
                    am.columnId = epgIdentify.list.get(0).columns.columns.get(0).id;
                    intentToMain.putExtra("intent_name_adv", am);
                    // 渐进效果
                    mMarqueeText.startAnimation(openAnimation(epgIdentify.list.get(0).name, SUCCESS_DURATION));
                } else {
                    // 有互动:显示多个互动的结果
                    isRecognize = false;
                    mTVIdentify.open(epgIdentify);
                }

                // 退出识别状态
                cancelIdentifyAferResult(true);
                // The header is closed first; the marquee's open animation has already been
                // started above and keeps running, and it is made clickable for the jump.
                mMarqueeText.setClickable(true);

            }
        }

        /**
         * Network failure: the marquee shows the failure text without being clickable and closes
         * after FAILRUE_DURATION.
         */
        @Override
        public void identifyFailureNetwork() {
            if (mTVIdentify != null) {
                cancelIdentifyAferResult(false);
                mMarqueeText.setClickable(false);
                // 渐进效果
                mMarqueeText.startAnimation(openAnimation(getResources().getString(R.string.identify_failure_network),
                        FAILRUE_DURATION));
            }
        }

        /**
         * Content failure (nothing recognised) is shown the same way as a network failure, with
         * its own text.
         */
        @Override
        public void identifyFailureContent() {
            if (mTVIdentify != null) {
                cancelIdentifyAferResult(false);
                mMarqueeText.setClickable(false);
                // 渐进效果
                mMarqueeText.startAnimation(openAnimation(getResources().getString(R.string.identify_failure_content),
                        FAILRUE_DURATION));
            }
        }
    }

    /**
     * Created in setListener and handed to each new TVIdentify in onRefresh.
     */
    private IdentifyEventListenerImpl mIdentifyEventListenerImpl;

    /**
     * 自定义伸展动画：控制文字缓入，缓出；背景伸展长度和消逝
     * 
     */
    private class ExpandAnimation extends Animation {

        /**
         * Start values and signed changes; the animation moves width and margin linearly from
         * start to start + delta as interpolatedTime goes from 0 to 1.
         */
        private int mStartWidth;
        private int mDeltaWidth;
        private int mDeltaMargin;
        private int mStartMargin;

        private View mBallBackgroundView;// 背景
        private String mTextDesc;// 文字描述
        private TextView mMessageView;// 文本
        private TextView mMarginView;

        /**
         * 初始化伸展动画.
         * 
         * @param v
         *            背景视图
         * @param view
         *            文字视图
         * @param str
         *            文字描述
         * @param marginView
         *            占位视图
         */
        public ExpandAnimation(View v, TextView view, String str, TextView marginView) {
            // Set once here; setBallWidth and setMarginTextWidth must be called before the
            // animation starts, or both deltas stay 0.
            mBallBackgroundView = v;
            mMessageView = view;
            mTextDesc = str;
            mMarginView = marginView;
        }

        /**
         * Stores the start and the signed change, e.g. 0 to 100 gives mDeltaMargin 100 and 100 to
         * 0 gives -100.
         */
        public void setMarginTextWidth(int startMargin, int endMargin) {
            mStartMargin = startMargin;
            mDeltaMargin = endMargin - startMargin;
        }

        public void setBallWidth(int startWidth, int endWidth) {
            mStartWidth = startWidth;
            mDeltaWidth = endWidth - startWidth;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            ViewGroup.LayoutParams lp = mBallBackgroundView.getLayoutParams();
            // Ball width at time t is start + delta × t, e.g. 100 to 300 at t = 0.5 gives 200.
            lp.width = (int) (mStartWidth + mDeltaWidth * (interpolatedTime));
            mBallBackgroundView.setLayoutParams(lp);

            lp = mMarginView.getLayoutParams();
            if (mDeltaMargin > 0) {
                lp.width = (int) (mStartMargin + mDeltaMargin * (interpolatedTime));
            } else {
                // A shrinking margin moves 1.5 times faster, so it reaches small widths before the
                // ball has finished shrinking. For example, 100 to 0 at t = 0.4 gives 100 − 60 =
                // 40.
                lp.width = (int) (mStartMargin + 1.5 * mDeltaMargin * (interpolatedTime));
            }
            mMarginView.setLayoutParams(lp);

            // Text is shown only while the margin is wide enough: above 50 when growing (after t =
            // 0.5 for 0 to 100) and above 40 when shrinking, so the text vanishes early in the
            // hide animation.
            if ((mDeltaMargin > 0 && lp.width > 50) || (mDeltaMargin < 0 && lp.width > 40)) {
                mMessageView.setText(mTextDesc);
            } else {
                mMessageView.setText("");
            }

        }

        /**
         * The animation changes layout sizes, not just the drawing, so the framework is told the
         * bounds change.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }

    }

    /** 弹出窗口: 识别 */
    private TextView textViewSelectToMedia;
    /** 弹出窗口: 节目单 */
    private TextView textViewSelectToEPG;
    public FrameLayout mainLayout;

    /**
     * 锁屏与解锁广播接收器
     */
    class MyScreenReceiver extends BroadcastReceiver {
        /**
         * Shake detection follows the screen: it is restarted when the screen turns on and stopped
         * when it turns off, as onResume and onPause do for the foreground.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 唤醒，启动重力感应
                if (mShakeWidgetManager != null) {
                    mShakeWidgetManager.registerListener();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 灭屏，关闭重力感应
                if (mShakeWidgetManager != null) {
                    mShakeWidgetManager.unregisterListener();
                }
            }
        }
    }

    /**
     * Screen on and off broadcasts can only be received by a receiver registered at run time, so
     * this is done in init rather than in the manifest.
     */
    private void registerMyScreenReceiver() {
        if (mMyScreenReceiver == null) {
            mMyScreenReceiver = new MyScreenReceiver();
        }
        // 添加广播的标志  
        IntentFilter filter=new IntentFilter();  
        filter.addAction(Intent.ACTION_SCREEN_OFF);  
        filter.addAction(Intent.ACTION_SCREEN_ON);  

        // Each call registers again; init calls it once and onDestroy unregisters it once.
        registerReceiver(mMyScreenReceiver, filter);
    }

    private void unRegisterMyScreenReceiver() {
        if (mMyScreenReceiver != null) {
            unregisterReceiver(mMyScreenReceiver);
        }
    }

    /**
     * Shows the notice banner: it slides in with a sound, waits 5 s off the UI thread, then slides
     * out and is hidden at the end of that animation.
     */
    class SysMsgNoticeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The sound plays only while this screen is in the foreground; the banner is shown
            // either way.
            if (isActivityShown) {
                playSound(ACTION_MESSAGE_SOUND);
            }
            textViewNotice.setVisibility(View.VISIBLE);
            textViewNotice.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_2_left));
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interruption just ends the wait early; onPostExecute still runs.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the banner was already hidden, e.g. after a click slid it out, no second exit
            // animation is played.
            if (textViewNotice.isShown()) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_2_right);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        textViewNotice.setVisibility(View.INVISIBLE);
                    }
                });
                textViewNotice.startAnimation(animation);
            }
        }

    }

}
