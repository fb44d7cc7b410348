/*
 * Shows a paged program schedule under a horizontal day-and-half-hour timeline. The user picks a
 * category or scrolls the timeline to choose a moment. Each choice ends in loadEPG, which starts
 * an EPGRunnable thread and posts message 1 to show the waiting view. runInUI then handles the
 * handler messages: 30 carries an EPGTVs result into the EPGAdapter, and 31 shows the error view
 * after a checker thread times out. The timeline position, currentTime, systemTime and currentType
 * are shared by the scroll listener, the category popup, the half-hour broadcast receiver and
 * finish(Intent), which hands the state back to the caller.
 */
package com.ralrebex.szxb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.EPGAdapter;
import com.ralrebex.szxb.adapter.EPGTypeAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.EPGTVs;
import com.ralrebex.szxb.model.EPGType;
import com.ralrebex.szxb.model.IntentEPG;
import com.ralrebex.szxb.runnable.EPGRunnable;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.Dates;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.widget.EPGTimelineView;
import com.ralrebex.szxb.widget.PagedView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EPGActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "EPGActivity";
    /**
     * 是否显示多列
     */
    private final static boolean MULTI_COLUMNS = false;
    private PagedView pagedView;
    private TextView textViewTitle, textViewTipsSmall, textViewTipsBig;
    private EPGTimelineView horizontalScrollView;
    private RelativeLayout relativeLayoutTop, relativeLayoutNow;
    private LinearLayout linearLayoutMain;
    private ImageButton imageButtonBack, btnMedia;
    private Button buttonNow;
    private View viewWaiting, viewErrorInfo, viewNoData;
    private PopupWindow popupWindow;
    private List<EPGType> epgTypeList;
    private EPGAdapter adapter;
    private String systemTime;
    private BroadcastReceiver refreshBroadCastReceiver;
    private Thread loadingCheckerThread;
    /**
     * Shift that places a chosen scroll position under the centre marker; init sets it to half the
     * screen width minus 4 minus dayWidth, and every target scroll X subtracts it.
     */
    private int offset;
    private static final long TIME_DELAY_ANIM = 300;
    /**
     * Current loader thread; loadEPG starts a new one only when this is null or no longer alive.
     */
    private Thread threadLoadEPG;
    private String currentTime;
    private int currentType;
    /**
     * timeParam, typeParam and isForceParam keep the last loadEPG arguments so the error view can
     * retry with the same request.
     */
    private String timeParam;
    private int typeParam;
    private boolean isForceParam;

    /**
     * Handles handler messages by their what code; the loader calls, the checker thread and the
     * timeline all post here instead of touching views directly.
     */
    @Override
    public void runInUI(Message msg) {
        super.runInUI(msg);
        switch (msg.what) {
            // Loading starts: only the waiting view stays visible, page 0 is restored 5 ms later
            // (message 33), and the timeout checker starts.
            case 1:// 节目单数据加载中
                pagedView.setVisibility(View.GONE);
                viewNoData.setVisibility(View.GONE);
                viewErrorInfo.setVisibility(View.GONE);
                viewWaiting.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(33, 5);
                adapter.clear(false);
                startLoadingChecker(WAITING_TIME);
                break;
            // Loading ends; the paged view is made visible again by case 30, not here.
            case 2:// 数据加载成功
                stopLoadingChecker();
                viewWaiting.setVisibility(View.GONE);
                break;
            // Posted by the checker thread after WAITING_TIME with no result; the error view it
            // shows retries on click.
            case 31:// 数据加载失败
                stopLoadingChecker();
                viewNoData.setVisibility(View.GONE);
                viewWaiting.setVisibility(View.GONE);
                viewErrorInfo.setVisibility(View.VISIBLE);
                break;
            // A result arrived; stopLoading posts message 2 so the checker and waiting view are
            // cleared through case 2.
            case 30:
                pagedView.setVisibility(View.VISIBLE);
                stopLoading();
                EPGTVs epgTVs = (EPGTVs) msg.obj;

                if (epgTVs != null) {
                    // The server timestamp replaces systemTime, so later day calculations in the
                    // scroll listener count from it.
                    systemTime = epgTVs.timeStamp;
                    // A synthetic "all channels" entry with id 0 is put at index 0 of the result's
                    // type list (or of a new list when it has none), so the category popup always
                    // offers it.
                    EPGType epgType = new EPGType();
                    epgType.name = "全部频道";
                    epgType.id = 0;
                    if (epgTVs.typeList != null) {

                        epgTypeList = epgTVs.typeList;
                    } else {
                        epgTypeList = new ArrayList<EPGType>();
                    }
                    epgTypeList.add(0, epgType);
                    // An empty channel list clears the adapter now and again 50 ms later (message
                    // 50), then shows the no-data text.
                    if (epgTVs.tvList.size() < 1) {
                        adapter.clear(true);
                        handler.sendEmptyMessageDelayed(50, 50);
                        Console.print("eqg size:" + epgTVs.tvList.size());
                        viewNoData.setVisibility(View.VISIBLE);
                        ((TextView) viewNoData).setText(R.string.info_no_data_epg);
                    } else {
                        viewNoData.setVisibility(View.GONE);
                        adapter.update(epgTVs, systemTime);
                    }
                }

                break;

            case 55:// 显示"现在"按钮
                relativeLayoutNow.setVisibility(View.VISIBLE);
                relativeLayoutNow.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_2_right));
                break;
            case 54:// 隐藏"现在"按钮
                relativeLayoutNow.setVisibility(View.GONE);
                relativeLayoutNow.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_2_left));
                break;
            // Jumps to the current moment: currentTime and both tip labels come from systemTime,
            // and the timeline scrolls to getNowX.
            case 29:

                Date today = DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss");
                currentTime = DateUtil.format(today, "yyyy-MM-dd HH:mm:ss");
                textViewTipsSmall.setText(DateUtil.format(today, "HH:mm"));
                textViewTipsBig.setText(textViewTipsSmall.getText());
                horizontalScrollView.smoothScrollTo(getNowX(), 0);

                String time = DateUtil.format(today, "yyyy-MM-dd HH:mm:ss");
                // Logs event "7" only when formatting gave a non-empty time, then forces a reload
                // for that time and the current category.
                if (time != null && !"".equals(time)) {
                    LogRecord.getInstance(this).setLogData(this, "7", "", time, "", "", "", "",
                            "", "");
                }

                loadEPG(time, currentType, true);
                break;
            // obj is an "HH:mm" string. During init, or after an edge snap (stateScroll 2) that
            // reports "00:00", the small tip is shown and the scroll state goes back to 0. During
            // init the labels keep the text set by case 29 or init.
            case 28:
                String timeString = (String) msg.obj;
                if ((horizontalScrollView.stateScroll == 2 && "00:00".equals(timeString)) || horizontalScrollView.isInit) {
                    if (!horizontalScrollView.isInit) {
                        textViewTipsSmall.setText(timeString);
                        textViewTipsBig.setText(timeString);
                    }
                    textViewTipsSmall.setVisibility(View.VISIBLE);
                    textViewTipsBig.setVisibility(View.GONE);
                    horizontalScrollView.stateScroll = 0;
                } else {
                    textViewTipsBig.setText(timeString);
                    textViewTipsSmall.setText(timeString);
                    if (horizontalScrollView.stateScroll == 1 && "00:00".equals(timeString)) {
                    } else {
                        textViewTipsBig.setVisibility(View.VISIBLE);
                        textViewTipsSmall.setVisibility(View.GONE);
                    }
                }
                break;
            case 50:
                adapter.clear(true);
                break;
            case 33:
                pagedView.scrollToPage(0);
                adapter.refreshAll();
                break;
            // Restores a saved timeline position. The Now button is shown after TIME_DELAY_ANIM
            // because that position is not the current time.
            case 32:
                int x = (Integer) msg.obj;
                handler.sendEmptyMessageDelayed(55, TIME_DELAY_ANIM);
                horizontalScrollView.smoothScrollTo(x, 0);
                break;

        }
    }

    /**
     * findView must run before setListener and init, since both use the view fields; init also
     * creates the adapter that the page listener uses later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg);
        findView();
        setListener();
        init();
    }

    @Override
    public void findView() {
        relativeLayoutTop = (RelativeLayout) findViewById(R.id.relativelayout_epg_top);
        imageButtonBack = (ImageButton) findViewById(R.id.imagebutton_epg_back);
        buttonNow = (Button) findViewById(R.id.button_epg_now);
        linearLayoutMain = (LinearLayout) findViewById(R.id.linearlayout_main);
        relativeLayoutNow = (RelativeLayout) findViewById(R.id.relativelayout_epg_now);
        horizontalScrollView = (EPGTimelineView) findViewById(R.id.horizontalscrollview_main);
        pagedView = (PagedView) findViewById(R.id.pageView_epg);
        textViewTipsSmall = (TextView) findViewById(R.id.textview_epg_tips_small);
        textViewTipsBig = (TextView) findViewById(R.id.textview_epg_tips_big);
        textViewTitle = (TextView) findViewById(R.id.textview_epg_title);
        viewWaiting = (View) findViewById(R.id.view_epg_waiting);
        viewErrorInfo = (View) findViewById(R.id.view_epg_error_info);
        viewNoData = (View) findViewById(R.id.view_epg_info_no_data);
        // The media button gets a click listener in setListener but starts hidden.
        btnMedia = (ImageButton) findViewById(R.id.imagebutton_epg_media);
        btnMedia.setVisibility(View.GONE);

    }

    @Override
    public void setListener() {
        imageButtonBack.setOnClickListener(this);
        btnMedia.setOnClickListener(this);
        buttonNow.setOnClickListener(this);
        textViewTitle.setOnClickListener(this);

        // Any touch clears isInit, so case 28 then treats time updates as user scrolling.
        // ACTION_UP starts the timeline's scroller task, and returning false leaves scrolling to
        // the view itself.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                horizontalScrollView.isInit = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    horizontalScrollView.startScrollerTask();
                }
                return false;
            }
        });
        horizontalScrollView.setOnScrollStoppedListener(new EPGTimelineView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                int x = horizontalScrollView.getScrollX();

                // Day cell under the marker: for example dayWidth 480, offset 236 and x 3894 give
                // (3894+236)/480 = 8, so gap 0, which getNowX treats as today. With x 4400 the
                // index is 9 and the gap is -1.
                int indexSelected = (x + offset) / horizontalScrollView.dayWidth;
                int gap = 8 - indexSelected;
                // All three branches pass gap as the day shift to DateUtil.getDate (zero in the
                // last branch) and give a "yyyy-MM-dd" date.
                if (gap < 0) {
                    currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), gap, "yyyy-MM-dd");
                } else if (gap > 0) {
                    currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), gap, "yyyy-MM-dd");
                } else {
                    currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), 0, "yyyy-MM-dd");
                }

                // Before the first valid position the timeline snaps to dayWidth - offset. The
                // date uses shift 7 at midnight, and stateScroll 2 lets case 28 accept the "00:00"
                // report.
                if (x < horizontalScrollView.dayWidth - offset) {
                    horizontalScrollView.stateScroll = 2;
                    horizontalScrollView.smoothScrollTo(horizontalScrollView.dayWidth - offset, 0);

                    currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), 7, "yyyy-MM-dd");
                    currentTime += " 00:00:00";

                } else if (x > horizontalScrollView.dayWidth * 15 + horizontalScrollView.dayWidth - offset) {
                    currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), -8, "yyyy-MM-dd");
                    horizontalScrollView.stateScroll = 2;
                    horizontalScrollView.smoothScrollTo(horizontalScrollView.dayWidth * 15 + horizontalScrollView.dayWidth
                            - offset, 0);
                    currentTime += " 00:00:00";
                } else {
                    textViewTipsBig.setVisibility(View.GONE);
                    String tmp = textViewTipsBig.getText().toString();
                    textViewTipsSmall.setText(tmp);


                    if (currentTime != null && tmp != null) {
                        currentTime += " " + tmp + ":00";
                    } else {
                        currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), 0,
                                "yyyy-MM-dd HH:mm:ss");
                    }
                    textViewTipsSmall.setVisibility(View.VISIBLE);
                    horizontalScrollView.stateScroll = 0;
                }

                // Logs event "6" only for a complete "yyyy-MM-dd HH:mm:ss" value of 19 characters.
                if (currentTime != null && 19 == currentTime.length()) {
                    LogRecord.getInstance(EPGActivity.this).setLogData(EPGActivity.this, "6",
                            "", currentTime, "", "", "", "", "", "");
                }
                loadEPG(currentTime, currentType, true);

                // The Now button is shown after the animation delay, because the user has scrolled
                // away.
                if (!buttonNow.isShown()) {
                    handler.sendEmptyMessageDelayed(55, TIME_DELAY_ANIM);
                }

            }
        });
        pagedView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {

            @Override
            public void onStopTracking(PagedView pagedView) {

            }

            @Override
            public void onStartTracking(PagedView pagedView) {

            }

            // Each page change logs event "19" and asks the adapter to refresh the new page.
            @Override
            public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
                LogRecord.getInstance(EPGActivity.this).setLogData(EPGActivity.this, "19", "",
                        "", "", "", "", "", "", "");
                adapter.refresh(newPage);
            }
        });
        viewErrorInfo.setOnClickListener(new ErrorInfoListener());
    }

    /**
     * initWidth must run first because offset reads dayWidth. With a width of 1080 and dayWidth
     * 300, offset = 540 - 4 - 300 = 236.
     */
    @Override
    public void init() {
        horizontalScrollView.initWidth();
        offset = getWindowManager().getDefaultDisplay().getWidth() / 2 - 4 - horizontalScrollView.dayWidth;
        horizontalScrollView.init(offset);

        viewWaiting.setVisibility(View.GONE);
        viewErrorInfo.setVisibility(View.GONE);
        viewNoData.setVisibility(View.GONE);

        // The receiver registered here is unregistered in onDestroy.
        refreshBroadCastReceiver = new RefreshBroadCastReceiver();
        IntentFilter filter = new IntentFilter("action_time_hour_half");
        this.registerReceiver(refreshBroadCastReceiver, filter);

        adapter = new EPGAdapter(this);
        pagedView.setAdapter(adapter);
        final IntentEPG intentEPG = (IntentEPG) getIntent().getSerializableExtra("intent_name_epg");
        // The reference time comes from the caller, or from Dates.getStringCurrentDate when the
        // extra is absent.
        systemTime = getIntent().getStringExtra("intent_name_system_time");
        if (systemTime == null) {
            systemTime = Dates.getStringCurrentDate();
        }

        if (systemTime == null) {
            systemTime = Dates.getStringCurrentDate();
        }

        // getNowX reads the application-level systemTime, so it is filled here when still null.
        if (((RalreBexApplication) getApplication()).systemTime == null) {
            ((RalreBexApplication) getApplication()).systemTime = Dates.getStringCurrentDate();
        }
        currentTime = systemTime;
        textViewTitle.setCompoundDrawables(null, null, null, null);
        // No saved state: after 5 ms, isInit is set and message 29 jumps to now. Setting isInit
        // first keeps case 28 from overwriting the tip labels.
        if (intentEPG == null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    horizontalScrollView.isInit = true;
                    handler.sendEmptyMessage(29);
                }
            }, 5);

            textViewTitle.setText(getString(R.string.epg_title));

        } else if (intentEPG.time == null || "".equals(intentEPG.time)) {
            textViewTitle.setText(intentEPG.typeName);
            currentType = intentEPG.type;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    horizontalScrollView.isInit = true;
                    handler.sendEmptyMessage(29);
                }
            }, 5);
        } else if (intentEPG.epgTVs == null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    horizontalScrollView.isInit = true;
                    handler.sendEmptyMessage(29);
                }
            }, 5);
            textViewTitle.setText(getString(R.string.epg_title));
            currentType = 1;
        } else {
            epgTypeList = intentEPG.epgTVs.typeList;
            currentTime = intentEPG.time;
            adapter.update(intentEPG.epgTVs, systemTime);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    horizontalScrollView.isInit = true;
                    Message msg = new Message();
                    msg.what = 32;
                    msg.obj = intentEPG.timelineX;
                    handler.sendMessage(msg);
                }
            }, 5);
            textViewTipsSmall.setText(intentEPG.timeText);
            textViewTipsBig.setText(textViewTipsSmall.getText());
            textViewTitle.setText(intentEPG.typeName);
            currentType = intentEPG.type;
        }

    }

    /**
     * Rebuilds the 19 day labels, each dayWidth - 1 wide with a 1 px right margin, so each cell
     * spans exactly dayWidth.
     */
    private void initScrollBar() {
        // Day names follow the device calendar, not systemTime.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int start = getStartDay(day);
        // Earlier labels are removed so repeated calls from onResume or the receiver do not append
        // more cells.
        if (linearLayoutMain.getChildCount() > 0) {
            linearLayoutMain.removeAllViews();
        }

        for (int i = 0; i < 19; i++) {
            TextView textView = new TextView(this);
            // Index 9 reads "today" and the others get DateUtil.getWeek(start), with start
            // counting up from getStartDay. Cells before index 9 use the previous-week background
            // and the rest use the this-week background.
            if (i == 9) {
                textView.setText("今天");
            }
            String s = textView.getText().toString();
            if (s == null || "".equals(s)) {
                textView.setText(DateUtil.getWeek(start)); // 星期一 - 星期天
            }
            start++;
            if (i < 9) {
                textView.setBackgroundResource(R.drawable.bt_timeline_previous_week);
            } else {
                textView.setBackgroundResource(R.drawable.bt_timeline_this_week);
            }

            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.text_black));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(horizontalScrollView.dayWidth - 1,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 1;
            linearLayoutMain.addView(textView, layoutParams);

        }
    }

    /**
     * 得到时间条起始日期
     *
     * @param value
     * @return
     */
    private int getStartDay(int value) {
        // Maps Calendar.DAY_OF_WEEK to the first label value: Sunday (1) gives 6, Monday (2) gives
        // 7, and any other day gives value - 2, so Tuesday (3) gives 1.
        return value == 1 ? 6 : value == 2 ? 7 : value - 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebutton_epg_back:
                onBackPressed();
                break;
            case R.id.textview_epg_title:
                LogRecord.getInstance(EPGActivity.this).setLogData(this, "36", "", "", "",
                        "", "", "", "", "");
                // The category popup opens only once a type list exists; the up arrow shows while
                // it is open and the dismiss listener restores the down arrow.
                if (epgTypeList == null || epgTypeList.isEmpty()) {
                    return;
                }
                textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bt_epg_category_up, 0);
                showTypeListView();
                break;
            case R.id.imagebutton_epg_media:
                LogRecord.getInstance(EPGActivity.this).setLogData(this, "38", "", "", "", "",
                        "", "", "", "");

                // Opens EPGIdentifyActivity with a flag marking that it came from this screen.
                Intent i = new Intent(this, EPGIdentifyActivity.class);
                i.putExtra("intent_from_epg", true);
                startActivity(i);
                break;
            case R.id.button_epg_now:
                LogRecord.getInstance(EPGActivity.this).setLogData(this, "77", "", "", "", "",
                        "", "", "", "");
                // isInit makes case 29 keep its own tip text; message 54 hides the Now button
                // after the delay.
                horizontalScrollView.isInit = true;
                handler.sendEmptyMessage(29);
                handler.sendEmptyMessageDelayed(54, TIME_DELAY_ANIM);
                break;
        }
    }

    /**
     * Forced loads interrupt and drop the running thread so a new one starts. Unforced loads start
     * only when no loader is alive. Types below -1 send a null column id.
     */
    private void loadEPG(String time, int type, boolean isForce) {
        timeParam = time;
        isForceParam = isForce;
        typeParam = type;
        if (isForce) {
            if (threadLoadEPG != null) {
                threadLoadEPG.interrupt();
            }
            threadLoadEPG = null;
        }
        String columnTypeId = null;
        if (type >= -1) {
            columnTypeId = String.valueOf(type);
        }

        if (threadLoadEPG == null || !threadLoadEPG.isAlive()) {
            // startLoading posts message 1 before the thread starts, so the waiting view and
            // timeout checker cover the whole load.
            startLoading();
            threadLoadEPG = new Thread(new EPGRunnable(EPGActivity.this, false, time, columnTypeId));
            threadLoadEPG.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initScrollBar();

    }

    /**
     * Returns the screen state to the caller. Away from now, it packs data, tip text, currentTime,
     * scroll X, title and category; init's last branch restores them. At now, only title and
     * category go back, which sends init to the jump-to-now branch.
     */
    public void finish(Intent intent) {
        int x = horizontalScrollView.getScrollX();

        if (intent == null) {
            intent = new Intent();
        }
        // 重要！瀑布流数据传到首页
        if (x != getNowX()) {
            IntentEPG ie = new IntentEPG();
            ie.epgTVs = adapter.getEPGTVs();
            ie.timeText = textViewTipsSmall.getText().toString();
            ie.time = currentTime;
            ie.timelineX = x;
            ie.typeName = textViewTitle.getText().toString();
            ie.type = currentType;
            intent.putExtra("intent_name_epg", ie);
        } else {
            IntentEPG ie = new IntentEPG();
            ie.typeName = textViewTitle.getText().toString();
            ie.type = currentType;
            intent.putExtra("intent_name_epg", ie);
        }

        setResult(Constants.RESULT_CODE_EPG, intent);

        finish();
    }

    /**
     * finish(null) sets the result before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finish(null);
        super.onBackPressed();
    }

    /**
     * Builds a new category popup on each call. The EPGTypeAdapter, which shadows the adapter
     * field, both fills the list and handles item clicks.
     */
    private void showTypeListView() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.epg_category, null);
        ListView listView = (ListView) view.findViewById(R.id.listview_epg_category);

        EPGTypeAdapter adapter = new EPGTypeAdapter(this, epgTypeList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        popupWindow = new PopupWindow(view, getResources().getDimensionPixelSize(R.dimen.epg_category_width),
                getResources().getDimensionPixelSize(R.dimen.epg_category_height));
        // Being focusable and outside-touchable with a background drawable lets a tap outside
        // close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Shown below the top bar and centred horizontally: x = (screen width - popup width) / 2.
        popupWindow.showAsDropDown(relativeLayoutTop, (getWindowManager().getDefaultDisplay().getWidth() - getResources()
                .getDimensionPixelSize(R.dimen.epg_category_width))
                / 2, getResources().getDimensionPixelSize(R.dimen.epg_category_margin_top));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                textViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bt_epg_category_down, 0);
            }
        });
    }

    /**
     * Applies a chosen category: closes the popup if it is showing, updates the title and
     * currentType, and forces a reload at the current timeline time.
     */
    public void closePopUp(EPGType epgType) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        textViewTitle.setText(epgType.name);
        currentType = epgType.id;
        Console.e("EpgDebug", "currentType is "+ currentType);

        loadEPG(currentTime, currentType, true);
    }

    /**
     * Scroll X of the current moment. Day 8 is today, each hour spans two half-hour units, and
     * minutes from 30 add one unit. For example dayWidth 480, unitWidth 10, offset 236 and 14:45
     * give 3840 + 280 - 236 + 10 = 3894.
     */
    private int getNowX() {
        Date today = DateUtil.parse(((RalreBexApplication) getApplication()).systemTime, "yyyy-MM-dd HH:mm:ss");
        int hour = DateUtil.getHour(today);
        int min = 0;
        if (DateUtil.getMinInHour(today) >= 30) {
            min = horizontalScrollView.unitWidth;
        }
        return horizontalScrollView.dayWidth * 8 + hour * 2 * horizontalScrollView.unitWidth - offset + min;
    }

    /**
     * Same formula as getNowX but for the given time; the receiver uses it to check whether the
     * timeline still sits at currentTime.
     */
    private int getX(String time) {
        Date targetDate = DateUtil.parse(time, "yyyy-MM-dd HH:mm:ss");
        int hour = DateUtil.getHour(targetDate);
        int min = 0;
        if (DateUtil.getMinInHour(targetDate) >= 30) {
            min = horizontalScrollView.unitWidth;
        }
        return horizontalScrollView.dayWidth * 8 + hour * 2 * horizontalScrollView.unitWidth - offset + min;
    }

    @Override
    protected void onDestroy() {
        if (refreshBroadCastReceiver != null) {
            unregisterReceiver(refreshBroadCastReceiver);
        }
        super.onDestroy();
    }

    protected void showErrorInfo() {
        handler.sendEmptyMessage(40);
    }

    protected void hideErrorInfo() {
        handler.sendEmptyMessage(41);
    }

    /**
     * These helpers post messages instead of changing views, so the checker thread can call them
     * too.
     */
    protected void startLoading() {
        handler.sendEmptyMessage(1);
    }

    protected void stopLoading() {
        handler.sendEmptyMessage(2);
    }

    /**
     * 启动等待动画检查器
     *
     * @param time 超时时间
     */
    private void startLoadingChecker(final long time) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                    stopLoading();
                    Message msg = new Message();
                    msg.what = 31;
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

    /*
     * 停止活跃的等待动画检查器
     */
    private void stopLoadingChecker() {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    /**
     * Retries the last request with the same time, category and force flag, then hides the error
     * view.
     */
    class ErrorInfoListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Console.print("it is on click");
            loadEPG(timeParam, typeParam , isForceParam);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * 接受系统发来整点广播
     */
    private class RefreshBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String time = intent.getStringExtra("intent_name_current_time");
            Console.d(TAG, "system time " + time + " 收到整点广播 ");
            if (time == null || "".equals(time)) {
                return;
            }
            int x = horizontalScrollView.getScrollX();
            if (DateUtil.format("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", time).equals(
                    DateUtil.format("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", currentTime))) {
                return;
            }
            // Refreshes only while the timeline still sits at currentTime, so a user who has
            // scrolled away is not moved. It updates both times, rebuilds the labels, scrolls to
            // now and forces a reload.
            if (x == getX(currentTime)) {

                Console.d(TAG, "system time 整点刷新开始  " + time);
                systemTime = time;
                currentTime = time;
                initScrollBar();

                textViewTipsSmall.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", currentTime));
                horizontalScrollView.smoothScrollTo(getNowX(), 0);

                loadEPG(currentTime, currentType, true);
            }
        }
    }

    /**
     * 初始化并显示初次使用提示框
     */
    private void initTips() {
        boolean tips = PreferenceUtil.getInstance(this).getBoolean("user_start_epg_tips", false);
        if (!tips) {
            final ImageView imageViewTips = (ImageView) findViewById(R.id.imageview_tip);
            imageViewTips.setVisibility(View.VISIBLE);

            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.epg_tip);
            imageViewTips.setImageBitmap(bitmap);
            imageViewTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewTips.setVisibility(View.GONE);
                    bitmap.recycle();
                }
            });

            PreferenceUtil.getInstance(this).putBoolean("user_start_epg_tips", true);
        }
    }
}
