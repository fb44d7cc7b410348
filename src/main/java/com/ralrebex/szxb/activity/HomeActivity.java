/*
 * Drives the home tab: an expandable list of sport events grouped by day, a category popup that
 * filters it, and TV recognition started by a button, a pull-down gesture or a shake. A background
 * thread loads the data, and the results come back as messages to eventHandler on the UI thread.
 * updateData then rebuilds the list, its empty view and the popup from mDataModel. Recognition
 * results show in a marquee that grows open, holds for a set time and then shrinks closed. The
 * isRecognize flag links all these paths and blocks repeat starts. The shake listener and a screen
 * on/off receiver are only active between onStart and onStop, and only while the home tab is the
 * current one.
 */
package com.ralrebex.szxb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.PopupMenuAdapter;
import com.ralrebex.szxb.adapter.SportEventsAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.AdvMessage;
import com.ralrebex.szxb.model.EPGIdentify;
import com.ralrebex.szxb.model.HomeDataModel;
import com.ralrebex.szxb.model.HomeDataModel.SportEventDataModel;
import com.ralrebex.szxb.model.HomeDataModel.SportEventsDataModel;
import com.ralrebex.szxb.model.HomeDataModel.SubjectDataModel;
import com.ralrebex.szxb.model.RecommendPageFormat;
import com.ralrebex.szxb.record.TVIdentify;
import com.ralrebex.szxb.runnable.HomeRecommendRunnable;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.widget.ChannelPopupMenu;
import com.ralrebex.szxb.widget.MarqueeText;
import com.ralrebex.szxb.widget.ShakeWidgetManager;
import com.ralrebex.szxb.widget.pulldown.PullDownHandle;
import com.ralrebex.szxb.widget.pulldown.PullDownRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The anonymous eventHandler holds an implicit reference to this activity; the annotation only
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends BaseActivity {
    private static final String TAG = "HomeActivity";
    /**
     * This message code closes the marquee. It is kept apart from the literal codes 300 to 303
     * that carry load results.
     */
    private static final int MSG_MARQUEE_CLOSE = 1;
    /**
     * This is how long, in milliseconds, a success marquee stays open after its grow animation
     * ends and before the close message fires.
     */
    private static final int SUCCESS_DURATION = 20 * 1000; 
    /**
     * This is the same hold time for failure marquees: 20000 ms after the open animation ends.
     */
    private static final int FAILRUE_DURATION = 20 * 1000;
    /**
     * This names an asset file, opened through AssetManager.openFd in playSound on every accepted
     * shake.
     */
    private static final String ACTION_SHAKE_SOUND = "shake.mp3";
    /**
     * This timer runs the ten-minute reload and is cancelled in onDestroy.
     */
    private Timer timer;
    private ImageButton mImageViewIndentify;
    private ImageButton mImageViewEPG;
    private TextView mTextViewClassification;
    private ProgressBar mProgressbarLoad;
    private ViewGroup mLayoutLoadFailed;
    /**
     * This holds the most recent loader thread. loadEventsData interrupts it if it is still alive
     * before starting a new one.
     */
    private Thread mThread;
    private TextView mTextViewHeader;
    private ExpandableListView mEventListview;
    private ExpandableListView.OnChildClickListener mOnChildClickListener;
    private ChannelPopupMenu mClassificationPopupMenu;
    /**
     * This is set only by message 302. filterGroup and updateData dereference it, so they must not
     * run before the first successful load.
     */
    private HomeDataModel mDataModel;
    /**
     * This stays null until message 300 or 301 arrives. It is passed as is to the adapter's
     * setLayout and constructor.
     */
    private RecommendPageFormat mPageFormat;
    /**
     * The value "0" means all categories, and filterGroup then returns the model's event list
     * unfiltered. A popup selection changes it, and later reloads keep it.
     */
    private String typeId = "0";
    private RelativeLayout relativeLayoutPullDown;
    private PullDownHandle mPullDownHandle;
    /**
     * This is a zero-height list header that onChanging resizes so the list follows the pull-down
     * drag.
     */
    private TextView mViewHeader;
    private PullDownRelativeLayout mPullDownRelativeLayout;
    private TVIdentify mTVIdentify;
    private IdentifyEventListenerImpl mIdentifyEventListenerImpl;
    private ProgressBar mProgressbar;
    private MarqueeText mMarqueeText;
    /**
     * This is set only when recognition finds a single plain column. The marquee click needs it to
     * be non-null, and the close animation clears it.
     */
    private Intent intentToMain;
    private ShakeWidgetManager mShakeWidgetManager;
    private MediaPlayer mMediaPlayer;
    private MyScreenReceiver mMyScreenReceiver;
    /**
     * This is true while recognition runs or a failure toast is pending. It blocks repeated shakes
     * and keeps showIdentify from resetting the spinner. cancelIdentify, onRefreshCancle, the
     * close animation and multi-result success all reset it.
     */
    private boolean isRecognize;

    /**
     * Handler() binds to the Looper of the thread that builds it. The activity is built on the
     * main thread, so every case here may touch views.
     */
    public Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The codes 300 to 303 are plain literals that are not defined in this class, so
            // whatever sends them must use the same numbers.
            switch (msg.what) {
                // 首页数据加载完成
                case 302:
                    // Storing the model first matters because updateData reads mDataModel for
                    // filtering and for the category list.
                    mDataModel = (HomeDataModel) msg.obj;
                    updateData();
                    break;

                // 加载失败
                case 303:
                    // On failure, only the failed-load layout stays visible. Tapping it calls
                    // loadEventsData again, and the category button stays disabled until a load
                    // succeeds.
                    mTextViewHeader.setVisibility(View.INVISIBLE);
                    mEventListview.setVisibility(View.INVISIBLE);
                    mProgressbarLoad.setVisibility(View.INVISIBLE);
                    mLayoutLoadFailed.setVisibility(View.VISIBLE);
                    mTextViewClassification.setClickable(false);
                    if (null != mClassificationPopupMenu) {
                        mClassificationPopupMenu.clear();
                    }
                    break;
                // 没有页面格式时使用默认格式
                case 301:
                    // A default format with id "1" is only filled in when none has arrived, so a
                    // format already received through message 300 is kept.
                    if(mPageFormat == null) {
                        mPageFormat = new RecommendPageFormat();
                        mPageFormat.id = "1";
                    }
                    break;
                // 页面格式加载完成
                case 300:
                    mPageFormat = (RecommendPageFormat) msg.obj;
                    break;
                case MSG_MARQUEE_CLOSE:
                    // The marquee may already have been hidden by cancelIdentify while the delayed
                    // message was pending, so the close animation only runs if it is still
                    // visible.
                    if (mMarqueeText.getVisibility() == View.VISIBLE)
                        mMarqueeText.startAnimation(closeAnimation());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: findView fills the fields that setListener attaches to, setListener
        // creates mPullDownHandle that init's shake callback uses, and loading starts last.
        setContentView(R.layout.activity_home);
        findView();
        setListener();
        init();
        loadEventsData();
        Console.e("zpq onCreate:", "zpq onCreate:");
    }

    public void registerShake() {
        Console.e("zpq shake mShakeWidgetManager.registerListener", "  zpq shake mShakeWidgetManager.registerListener");
        if (null != mShakeWidgetManager) {
            mShakeWidgetManager.registerListener();
        }
    }

    public void unRegisterShake() {
        Console.e("zpq shake mShakeWidgetManager.unregisterListener", " unregisterListener");
        if (null != mShakeWidgetManager) {
            mShakeWidgetManager.unregisterListener();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Console.e("zpq onStart:", "zpq onStart:");
        Console.e(TAG, "HomeActivity" + "onStart");
        // This assumes the activity is hosted inside TabActivity. Shake and screen listening start
        // only when the home tab is current, so other tabs do not react to shakes.
        String tabId = ((TabActivity) this.getParent()).getCurrentTabId();
        if (tabId != null && tabId.equals(getString(R.string.home))) {
            registerShake();
            registerMyScreenReceiver();
        }
    }

    @Override
    protected void onResume() {
        Console.e("zpq onResume:", "zpq onResume:");
        Console.e(TAG, "HomeActivity" + "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Console.e("zpq onPause:", "zpq onPause:");
        Console.e(TAG, "HomeActivity" + "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Console.e("zpq onStop:", "zpq onStop:");
        Console.e(TAG, "HomeActivity" + "onStop");
        // This pairs with the registration in onStart, so the sensor and the receiver are released
        // whenever the tab is no longer visible.
        unRegisterShake();
        unRegisterMyScreenReceiver();
    }

    @Override
    protected void onDestroy() {
        // The receiver was normally already removed in onStop. unRegisterMyScreenReceiver checks
        // for null, so this second call does nothing in that case.
        unRegisterMyScreenReceiver();
        Console.e(TAG, "HomeActivity" + "onDestroy");

        if (null != timer) {
            // Cancelling the timer stops the ten-minute reload, which would otherwise keep posting
            // loadEventsData to a destroyed activity.
            timer.cancel();
        }
        if (null != mMediaPlayer) {
            // The single player shared by all shake sounds is freed here.
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void findView() {
        mImageViewIndentify = (ImageButton) this.findViewById(R.id.home_recognizer_icon);
        mTextViewClassification = (TextView) this.findViewById(R.id.tv_classification);
        mImageViewEPG = (ImageButton) this.findViewById(R.id.iv_epg);
        mProgressbarLoad = (ProgressBar) findViewById(R.id.progressbar_load);
        mLayoutLoadFailed = (ViewGroup) findViewById(R.id.layout_load_failed);
        mTextViewHeader = (TextView) findViewById(R.id.textview_header);
        mEventListview = (ExpandableListView) findViewById(R.id.expandableListview_sport_events);
        // Drawing cache is enabled on the event list.
        mEventListview.setDrawingCacheEnabled(true);
        relativeLayoutPullDown = (RelativeLayout) findViewById(R.id.relativelayout_pulldown);

        mPullDownRelativeLayout = (PullDownRelativeLayout) findViewById(R.id.pulldown_relativelayout);
        // The listener is made up front but only attached when onRefresh creates mTVIdentify
        // lazily.
        mIdentifyEventListenerImpl = new IdentifyEventListenerImpl();
        mProgressbar = (ProgressBar) this.findViewById(R.id.home_recognizer_pb);
        mMarqueeText = (MarqueeText) this.findViewById(R.id.home_recognizer_marquee_text);
    }

    @Override
    public void setListener() {

        mImageViewIndentify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the panel can move, showIdentify pulls it open. Otherwise recognition is
                // started straight away through the delegate's onRefresh. mPullDownHandle already
                // exists here because it is assigned later in this same method, before any click
                // can happen.
                if (null != mPullDownHandle && mPullDownHandle.isMoveable()) {
					LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "68", "" , ""  , "" , "", "", "", "" , "");
					
                    showIdentify();
                } else {
                    PullDownHandle.IPullDownDelegrate pullDownDelegrate = mPullDownHandle.getPullDownDelegrate();
                    if (null != pullDownDelegrate) {
                        pullDownDelegrate.onRefresh();
                    }
                }
            }
        });

        // The category button stays disabled until updateData runs after a successful load.
        mTextViewClassification.setClickable(false);
        mTextViewClassification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "69", "" , ""  , "" , "", "", "", "" , "");
            	
                if (null != mClassificationPopupMenu) {
                    // Opening the menu first stops any recognition in progress and hides its
                    // marquee.
                    cancelIdentify(false);
                    if (mClassificationPopupMenu.isShowing()) {
                        mClassificationPopupMenu.dismiss();
                    } else {
                        // 修改分类按钮图标朝向
                        mTextViewClassification.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.bt_epg_category_up, 0);
                        mClassificationPopupMenu.showAsDropDown(v, 0, 0, mTextViewClassification.getText().toString());
                    }
                }
            }
        });

        mLayoutLoadFailed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying restarts the whole load, with the spinner shown again.
                loadEventsData();
            }
        });

        mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "71", "" , ""  , "" , "", "", "", "" , "");
				
                cancelIdentify(false);
                // The cast holds because updateData and the popup handler only ever install
                // SportEventsAdapter.
                SportEventsAdapter adapter = (SportEventsAdapter) parent.getExpandableListAdapter();
                HomeDataModel.SportEventDataModel data = adapter.getChild(groupPosition, childPosition);
                openMainActivity(data);
                // Returning true marks the child click as handled after MainActivity has been
                // started for that event.
                return true;
            }

        };
        mEventListview.setOnChildClickListener(mOnChildClickListener);

        mEventListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                cancelIdentify(false);
                // Returning true consumes the group click, so groups never collapse. They were all
                // expanded by setExpandGroup.
                mEventListview.setSelectedGroup(groupPosition);
                return true;
            }
        });

        mEventListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // This keeps mTextViewHeader pinned as a sticky day label. It maps the first
                // visible flat row to its group to choose the text.
                long flatposition = mEventListview.getExpandableListPosition(firstVisibleItem);
                int gid = ExpandableListView.getPackedPositionGroup(flatposition);
                ExpandableListAdapter expandableListAdapter = mEventListview.getExpandableListAdapter();
                // gid is negative when the first visible row is neither a group nor a child, such
                // as the added header view. In that case the label is left as is.
                if (null == expandableListAdapter || gid < 0) {
                    return;
                }
                SportEventsAdapter adapter = (SportEventsAdapter) expandableListAdapter;
                String day = adapter.getGroupDate(gid);
                if (!mTextViewHeader.isShown()) {
                    mTextViewHeader.setVisibility(View.VISIBLE);
                }
                mTextViewHeader.setText(day);
                // Only the today label gets white text; every other day uses the group text
                // colour.
                if (day.equals(getString(R.string.today_events))) {
                    mTextViewHeader.setTextColor(getResources().getColor(R.color.text_white));
                } else
                    mTextViewHeader.setTextColor(getResources().getColor(R.color.home_group_text));
                int height = mTextViewHeader.getHeight();
                // This looks for a view tagged with the next group's index, boxed as an Integer,
                // to find where the next day starts on screen.
                View view1 = mEventListview.findViewWithTag(gid + 1);
                if (null == view1) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextViewHeader
                            .getLayoutParams();
                    // The layout params are reset only when the margin is not already 0, so
                    // scrolling does not request a layout on every frame.
                    if (layoutParams.topMargin != 0) {
                        layoutParams.topMargin = 0;
                        mTextViewHeader.setLayoutParams(layoutParams);
                    }
                } else {
                    int top = view1.getTop();
                    // When the next group's top is inside the label, the label is pushed up by the
                    // overlap. For example, with height 40 and top 15, topMargin becomes -25, so
                    // the next day pushes the old label out.
                    if (top > 0 && top < height) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextViewHeader
                                .getLayoutParams();
                        layoutParams.topMargin = top - height;
                        mTextViewHeader.setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextViewHeader
                                .getLayoutParams();
                        if (layoutParams.topMargin != 0) {
                            layoutParams.topMargin = 0;
                            mTextViewHeader.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        });

        mImageViewEPG.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "70", "" , ""  , "" , "", "", "", "" , "");
				
                cancelIdentify(false);
                openEPGActivity();
            }
        });
        // The handle gets the delegate below, which decides whether the panel may move, starts
        // recognition and sizes the header.
        mPullDownHandle = new PullDownHandle(new IPullDownDelegrateImpl(), relativeLayoutPullDown, this);
        mPullDownRelativeLayout.setPullDownHandle(mPullDownHandle);

        mMarqueeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only acts after a single-column success, while the marquee is still on
                // screen. It stops recognition before opening MainActivity.
                if (null != intentToMain && mMarqueeText.isShown()) {
                    cancelIdentify(false);
                    startActivity(intentToMain);
                }
            }
        });

    }

    @Override
    public void init() {
        // The header starts with zero height. onChanging grows it to the drag height so the list
        // content moves down with the panel.
        mViewHeader = new TextView(this);
        mViewHeader.setHeight(0);
        mEventListview.addHeaderView(mViewHeader);
        mMediaPlayer = new MediaPlayer();
        // If building the shake manager throws, the error is only logged and mShakeWidgetManager
        // stays null. registerShake and unRegisterShake check for that.
        try {
            mShakeWidgetManager = new ShakeWidgetManager(this, new ShakeWidgetManager.OnShakeEventListener() {
                @Override
                public void onShake() {
                    // Shakes are ignored while recognition is running. Otherwise each accepted
                    // shake plays the sound and takes the same path as the recognizer button.
                    if (!isRecognize) {
                        playSound(ACTION_SHAKE_SOUND);
                        if (null != mPullDownHandle
                                && mPullDownHandle.isMoveable()) {
                            showIdentify();
                        } else {
                            // mPullDownHandle is not null here because init runs after
                            // setListener.
                            PullDownHandle.IPullDownDelegrate pullDownDelegrate = mPullDownHandle
                                    .getPullDownDelegrate();
                            if (null != pullDownDelegrate) {
                                pullDownDelegrate.onRefresh();
                            }
                        }
                        Console.e("HomeActivity zpq onShake :", mShakeWidgetManager.toString());
                    }
                }
            });
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        // 每十分钟刷新一次数据
        int period = 10 * 60 * 1000;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer thread, but loadEventsData changes view visibility,
                // so it is moved to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadEventsData();
                    }
                });
            }
        }, period, period);

    }

    private void playSound(String fileName) {
        // Sound plays unless the user has turned off the stored preference, which defaults to
        // true.
        boolean sound = PreferenceUtil.getInstance(HomeActivity.this).getBoolean("key_sound_check",true);
        if (sound) {
            // 声音相关
            final AssetManager assets = HomeActivity.this.getResources().getAssets();
            try {
                // The asset is opened on the calling thread, so a missing or unreadable file
                // throws IOException here and no sound plays.
                final AssetFileDescriptor fd = assets.openFd(fileName);
                // Preparing and starting the player runs off the UI thread. Holding the lock on
                // mMediaPlayer makes overlapping shakes take turns on the single player.
                Thread soundThread = new Thread() {
                    public void run() {
                        synchronized (mMediaPlayer) {
                            try {
                                // reset() lets the same player be reused for every shake, one sound
                                // at a time; the descriptor is closed in any case, and playback
                                // errors are dropped silently.
                                mMediaPlayer.reset();
                                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                                mMediaPlayer.prepare();
                                mMediaPlayer.start();
                            } catch (IllegalArgumentException e) {
                            } catch (IllegalStateException e) {
                            } catch (IOException e) {
                            } finally {
                                try {
                                    fd.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                };
                soundThread.start();
            } catch (IOException e) {

            }
        }
    }

    private void loadEventsData() {
        // Only the progress bar stays visible while a load is in flight.
        mProgressbarLoad.setVisibility(View.VISIBLE);
        mLayoutLoadFailed.setVisibility(View.INVISIBLE);
        mTextViewHeader.setVisibility(View.INVISIBLE);
        mEventListview.setVisibility(View.INVISIBLE);
        // The previous loader is interrupted if it is still alive, then a fresh one is started,
        // with this activity passed in.
        if (null != mThread && mThread.isAlive()) {
            mThread.interrupt();
        }
        mThread = new Thread(new HomeRecommendRunnable(HomeActivity.this));
        mThread.start();
    }

    private void updateData() {
        // A successful load re-enables the category button and shows the list.
        mTextViewClassification.setClickable(true);
        mProgressbarLoad.setVisibility(View.INVISIBLE);
        mLayoutLoadFailed.setVisibility(View.INVISIBLE);
        mEventListview.setVisibility(View.VISIBLE);

        // A new empty-state label is built on every update. AdapterView.setEmptyView then shows it
        // or the list depending on whether the adapter is empty.
        final TextView textView = new TextView(HomeActivity.this);
        textView.setText(R.string.info_no_tvcolumn);
        textView.setTextColor(getResources().getColor(R.color.bg_column_content_textcolor_near_white));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        textView.setVisibility(View.GONE);

        // The previous empty view is removed from the parent first, so repeated reloads do not
        // stack labels there.
        View oldEmptyView = mEventListview.getEmptyView();
        if (null != oldEmptyView) {
            ((ViewGroup) mEventListview.getParent()).removeView(oldEmptyView);
        }
        ((ViewGroup) mEventListview.getParent()).addView(textView);

        mEventListview.setEmptyView(textView);
        // Filtering by the current typeId keeps the user's chosen category across reloads.
        ArrayList<SportEventsDataModel> list = filterGroup(typeId);
        ExpandableListAdapter adapter  = mEventListview.getExpandableListAdapter();
        // The existing adapter is reused when there is one: its layout and data are swapped in and
        // it is notified. A new adapter is only built on the first load.
        if (null != adapter && adapter instanceof SportEventsAdapter) {
            SportEventsAdapter sa = (SportEventsAdapter) adapter;
            sa.setLayout(mPageFormat);
            sa.setData(list);
            sa.notifyDataSetChanged();
        } else {
            mEventListview.setAdapter(new SportEventsAdapter(getActivity(), list, mPageFormat, HomeDataModel.timeStamp, mOnChildClickListener));
        }
        // The "whole" entry with id "0" is added at index 0, so popup position 0 always selects
        // every category and is the one logged as "72".
        SubjectDataModel subjectType = new SubjectDataModel();
        subjectType.id = "0";
        subjectType.name = getString(R.string.whole);
        // This changes the list held by the model that was just received.
        mDataModel.subjectList.add(0, subjectType);
        // The popup is built once with this listener. Later updates only clear it and refill it
        // with the new subject list.
        if (null == mClassificationPopupMenu) {
            Activity activity = getActivity();
            ArrayList<SubjectDataModel> subjectList = mDataModel.subjectList;

            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    
                	if(position == 0) {
                		
						LogRecord.getInstance(HomeActivity.this).setLogData(HomeActivity.this, "72", "" , ""  , "" , "", "", "", "" , "");
                	}
                	
                    PopupMenuAdapter adapter = (PopupMenuAdapter) parent.getAdapter();
                    SubjectDataModel data = adapter.getItem(position);
                    // The sticky label is hidden until the next onScroll shows it with the new
                    // first group's day.
                    mTextViewHeader.setVisibility(View.GONE);
                    if (null != data) {
                        typeId = data.id;
                        mClassificationPopupMenu.dismiss();
                        mTextViewClassification.setText(data.name);
                        ArrayList<SportEventsDataModel> list = filterGroup(typeId);
                        View emptyView = mEventListview.getEmptyView();
                        if (null != emptyView) {
                            // The empty view's visibility is set by hand from the filtered size,
                            // since a new adapter replaces the old one right after.
                            if (list.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Each selection installs a new adapter built from the filtered list,
                        // instead of updating the existing one.
                        mEventListview.setAdapter(new SportEventsAdapter(getActivity(), list, mPageFormat, HomeDataModel.timeStamp, mOnChildClickListener));
                        setExpandGroup(mEventListview);
                    }
                }
            };
            mClassificationPopupMenu = new ChannelPopupMenu(activity, subjectList, itemClickListener);
        } else {
            mClassificationPopupMenu.clear();
            mClassificationPopupMenu.addData(mDataModel.subjectList);
            
            
        }
        // The dismiss listener is set again on every update. It turns the category arrow back down
        // however the popup closes.
        mClassificationPopupMenu.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mTextViewClassification.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.bt_epg_category_down, 0);

            }
        });
        // Every group is expanded, because group clicks are consumed and never expand or collapse.
        setExpandGroup(mEventListview);
    }

    private void openMainActivity(HomeDataModel.SportEventDataModel data) {
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, MainActivity.class);
        // MainActivity receives the tapped event's tvId and columnId.
        intent.putExtra("tvId", data.tvId);
        intent.putExtra("columnId", data.columnId);
        HomeActivity.this.startActivity(intent);
    }

    private void showIdentify() {
        // The spinner only replaces the recognizer icon when recognition is not already running.
        if (!isRecognize) {
            mProgressbar.setVisibility(View.VISIBLE);
            mImageViewIndentify.setVisibility(View.INVISIBLE);
        }
        // The panel is only auto-pulled open when it is not already shown.
        if (!mPullDownHandle.isShowing()) {
            mPullDownHandle.pullAuto(true);
        }
    }

    public void cancelIdentify(boolean isIdentifySuccess) {
        // A full reset: the panel is closed, recognition stopped, the marquee hidden at once
        // without its close animation, the icon restored and the flag cleared.
        mPullDownHandle.pullAuto(false);
        if (null != mTVIdentify) {
            mTVIdentify.forceStop();
        }
        mMarqueeText.clearAnimation();
        mMarqueeText.setVisibility(View.INVISIBLE);
        mProgressbar.setVisibility(View.INVISIBLE);
        mImageViewIndentify.setVisibility(View.VISIBLE);
        isRecognize = false;
    }

    /**
     * Unlike cancelIdentify, this leaves the marquee and isRecognize alone, so a result marquee
     * can play. The close animation then performs the rest of the reset.
     */
    private void cancelIdentifyAferResult(boolean isIdentifySuccess) {
        mPullDownHandle.pullAuto(false);
        if (null != mTVIdentify) {
            mTVIdentify.forceStop();
        }
        mProgressbar.setVisibility(View.INVISIBLE);
        mImageViewIndentify.setVisibility(View.VISIBLE);
    }

    private void openEPGActivity() {
        Intent intent = new Intent(getActivity(), EPGActivity.class);
        // 添加服务器时间
        intent.putExtra("intent_name_system_time", ((RalreBexApplication) getApplication()).systemTime);
        HomeActivity.this.startActivity(intent);
    }

    private ArrayList<SportEventsDataModel> filterGroup(String typeId) {
        ArrayList<SportEventsDataModel> newList;
        // For "0", the model's own list is returned, not a copy, so the adapter shares it with
        // mDataModel.
        if (typeId.equals("0")) {
            newList = mDataModel.epgs;
        } else {
            newList = new ArrayList<SportEventsDataModel>();
            ArrayList<SportEventsDataModel> sourceList = mDataModel.epgs;
            for (SportEventsDataModel sourceGroup : sourceList) {
                // Each day gets a new group that keeps only matching events. A day with no matches
                // is dropped entirely, and the day label is copied only for kept groups.
                SportEventsDataModel newGroup = new SportEventsDataModel();

                ArrayList<SportEventDataModel> subList = sourceGroup.epgList;
                for (SportEventDataModel model : subList) {
                    // Events with no columnType never match a specific category.
                    if (null != model.columnType) {
                        if (isTypeInclude(model.columnType, typeId)) {
                            newGroup.epgList.add(model);
                        }
                    }
                }
                if (newGroup.epgList.size() > 0) {
                    newGroup.day = sourceGroup.day;
                    newList.add(newGroup);
                }
            }
        }
        return newList;
    }

    private boolean isTypeInclude(String columnTypes, String typeId) {
        boolean result = false;
        if (null == columnTypes || "".equals(columnTypes.trim())) {
            return result;
        }
        // columnTypes is a comma-separated list matched exactly. For example, "3,12" with typeId
        // "12" gives true, but "3, 12" does not, because the piece " 12" keeps its space.
        String[] types = columnTypes.split(",");
        if (types.length >= 1) {
            for (String string : types) {
                if (string.equals(typeId)) {
                    return true;
                }
            }
        }
        return result;
    }

    private void setExpandGroup(ExpandableListView listview) {
        // This needs an adapter to be set already, since it reads the group count from it.
        int groupCount = listview.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listview.expandGroup(i);
        }
    }

    class IPullDownDelegrateImpl implements PullDownHandle.IPullDownDelegrate {
        @Override
        public boolean isMoveable() {
            // The panel may move when it is already shown, when the list has no children, or when
            // the first visible position is 0. Any scroll past the top blocks the pull.
            boolean moveable = true;
            if (!mPullDownHandle.isShowing()) {
                if (mEventListview.getChildCount() != 0) {
                    int top = mEventListview.getFirstVisiblePosition();
                    if (top != 0) {
                        moveable = false;
                    }
                }
            }
            return moveable;
        }

        @Override
        public void onRefresh() {
            // TVIdentify is created on first use, and the shared event listener is attached once.
            if (null == mTVIdentify) {
                mTVIdentify = new TVIdentify(HomeActivity.this);
                mTVIdentify.setIdentifyEventListener(mIdentifyEventListenerImpl);
            }
            // When it is ready, recognition is started only once per run, and isRecognize blocks
            // repeats.
            if (mTVIdentify.isInitialized()) {
                showIdentify();
                if (!isRecognize) {
                    mTVIdentify.startIndentify();
                    isRecognize = true;
                }
            } else {
                // When it is not ready, the flag is set at once so shakes are blocked. A second
                // later a toast appears, and cancelIdentify clears the flag and closes the panel.
                isRecognize = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast t = Toast.makeText(HomeActivity.this, getResources().getString(R.string.pull_to_recogonize_column_not_surpport), Toast.LENGTH_SHORT);
                        t.show();
                        cancelIdentify(false);
                    }

                }, 1000);

            }
        }

        @Override
        public void onRefreshCancle() {
            // Cancelling only has an effect once recognition has been created at least once, and
            // it then resets the same state as cancelIdentify, apart from closing the panel.
            if (null != mTVIdentify) {
                Toast t = Toast.makeText(HomeActivity.this, getResources().getString(R.string.pull_to_recogonize_column_cancle), Toast.LENGTH_SHORT);
                t.show();
                mTVIdentify.forceStop();
                mMarqueeText.clearAnimation();
                mMarqueeText.setVisibility(View.INVISIBLE);
                mProgressbar.setVisibility(View.INVISIBLE);
                mImageViewIndentify.setVisibility(View.VISIBLE);
                isRecognize = false;
            }
        }

        @Override
        public void onChanging(int height) {
            if (null != mViewHeader) {
                // While the panel is being dragged, the header follows its height and the sticky
                // day label is hidden so it does not overlap the panel.
                if (height > 0) {
                    mViewHeader.setHeight(height);
                    mTextViewHeader.setVisibility(View.GONE);
                } else {
                    mViewHeader.setHeight(0);
                }
            }
        }
    }

    class IdentifyEventListenerImpl implements TVIdentify.IdentifyEventListener {
        @Override
        public void identifySuccess(EPGIdentify epgIdentify) {
            Console.e(TAG, "识别成功");
            if (null != mTVIdentify) {
                mMarqueeText.setClickable(true);
                // A single result whose first column has an empty active_id counts as one plain
                // column. A marquee with its name is shown, and MainActivity is prepared with an
                // AdvMessage of type 0 for that column.
                if(epgIdentify.list.size() ==1
                        && epgIdentify.list.get(0).columns.columns.get(0).active_id.length()<1) {
                    Console.e(TAG, "识别结果为单栏目");
                    intentToMain = new Intent(HomeActivity.this, MainActivity.class);
                    AdvMessage am = new AdvMessage();
                    am.type=0;
                    am.columnId=epgIdentify.list.get(0).columns.columns.get(0).id;
                    intentToMain.putExtra("intent_name_adv", am);
                    mMarqueeText.startAnimation(openAnimation(epgIdentify.list.get(0).name, SUCCESS_DURATION));
                } else {
                    // Any other result goes to mTVIdentify.open, and the flag is cleared at once
                    // because no marquee will clear it later.
                    isRecognize = false;
                    mTVIdentify.open(epgIdentify);
                }
                // This is called on both branches. The spinner stops and the icon comes back,
                // while the marquee animation started above keeps running.
                cancelIdentifyAferResult(true);
            }
        }

        @Override
        public void identifyFailureNetwork() {
            if (null != mTVIdentify) {
                cancelIdentifyAferResult(false);
                // Each failure shows its message in the marquee for FAILRUE_DURATION after the
                // grow animation ends.
                mMarqueeText.setClickable(false);
                mMarqueeText.startAnimation(openAnimation(getResources().getString(
                        R.string.identify_failure_network), FAILRUE_DURATION));
            }
        }

        @Override
        public void identifyFailureContent() {
            if (null != mTVIdentify) {
                cancelIdentifyAferResult(false);
                mMarqueeText.setClickable(false);
                mMarqueeText.startAnimation(openAnimation(getResources().getString(
                        R.string.identify_failure_content), FAILRUE_DURATION));
            }
        }
    }

    private ScaleAnimation openAnimation(final String name, final int duration) {
        // The marquee grows horizontally from its left edge, from 0 to full width, while its
        // height stays the same. It takes 500 ms and keeps its end state.
        ScaleAnimation openAnimation = new ScaleAnimation(0f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        openAnimation.setDuration(500);
        openAnimation.setFillAfter(true);
        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The marquee is shown empty as it starts growing, in place of the recognizer
                // icon.
                mImageViewIndentify.setVisibility(View.INVISIBLE);
                mMarqueeText.setClickable(true);
                mMarqueeText.setVisibility(View.VISIBLE);
                mMarqueeText.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The text appears only once the marquee is at full width. The close message is
                // then queued, so a success stays 500 ms plus 20000 ms in total.
                mMarqueeText.setText(name);
                Message msg = Message.obtain();
                msg.what = MSG_MARQUEE_CLOSE;
                eventHandler.sendMessageDelayed(msg, duration);
            }
        });
        return openAnimation;
    }

    private ScaleAnimation closeAnimation() {
        // This is the reverse of openAnimation: the marquee shrinks from full width to 0 toward
        // its left edge over 500 ms.
        ScaleAnimation closeAnimation = new ScaleAnimation(1f, 0f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        closeAnimation.setDuration(500);
        closeAnimation.setFillAfter(true);
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mMarqueeText.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once closed, the panel is pulled back if still shown, and the flag, the click
                // state and the pending intent are all cleared, so a later marquee tap does
                // nothing.
                if (mPullDownHandle.isShowing()) {
                    mPullDownHandle.pullAuto(false);
                }
                isRecognize = false;

                mMarqueeText.setClickable(false);
                mMarqueeText.setVisibility(View.INVISIBLE);
                mImageViewIndentify.setVisibility(View.VISIBLE);
                intentToMain = null;
            }
        });
        return closeAnimation;
    }

    
    /**
     * A new receiver is made after each unregistration (onStop, onDestroy).
     */
    private void registerMyScreenReceiver() {
        // The receiver is only created when none exists. registerReceiver then listens only for
        // the screen-on and screen-off broadcasts.
        if (null == mMyScreenReceiver) {
            mMyScreenReceiver = new MyScreenReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mMyScreenReceiver, filter);
    }

    private void unRegisterMyScreenReceiver() {
        if (null != mMyScreenReceiver) {
            // Clearing the field after unregistering makes later calls, such as the one in
            // onDestroy, do nothing.
            unregisterReceiver(mMyScreenReceiver);
            mMyScreenReceiver = null;
        }
    }
    
    /**
     * Shake listening follows the screen: it starts when the screen turns on and stops when it
     * turns off. This receiver only exists while the home tab is started.
     */
    class MyScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                registerShake();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                unRegisterShake();
            }

        }
    }
}
