/*
 * Shows a one-day programme guide whose horizontal timeline maps scroll position to a date and a
 * half-hour slot. Touch, scroll-stop, the now button and a broadcast each turn a time into
 * currentTime and call loadEPG. loadEPG starts a background EPGRunnable and a timeout thread.
 * Handler messages handled in runInUI move the result, the timeout and the view changes back onto
 * the UI thread. The systemTime, currentTime and offset fields are shared by all these paths, and
 * finish(Intent) hands the timeline state back to the caller so init can restore it later.
 */
package com.ralrebex.szxb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.EPGSingleAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.EPGTVs;
import com.ralrebex.szxb.model.IntentEPG;
import com.ralrebex.szxb.runnable.EPGRunnable;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.Dates;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.widget.EPGTimelineView;

import java.util.Calendar;
import java.util.Date;

/**
 * 单天 EPG 的 Activity
 */
public class EPGSingleActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "EPGSingleActivity";

	private ImageButton imageButtonBack;
	private Button buttonNow;
	private LinearLayout linearLayoutMain;
	private RelativeLayout relativeLayoutNow;
	private EPGTimelineView horizontalScrollView;
	private ListView listView;
	private TextView textViewTipsSmall;
	private TextView textViewTipsBig;
	private View viewWaiting;
	private View viewErrorInfo;
	private View viewNoData;
	private ImageButton btnMedia;

	/** 当前的时间 */
	private String systemTime;
	/** 当前显示的时间 */
	private String currentTime;

	/** 加载的 Thread */
	private Thread threadLoadEPG;
	private Thread loadingCheckerThread;
	/** 列表的适配器 */
	private EPGSingleAdapter adapter;
	/** 模板显示区域的偏移量 */
	private int offset;

	/** 当前的频道类型 */
	private int currentType;

	/** 广播 Receiver */
	private BroadcastReceiver refreshBroadCastReceiver;

	/**
	 * Arguments of the most recent loadEPG call, kept so that tapping the error view can repeat
	 * the same request.
	 */
	private String timeParam;
	private boolean isForceParam;
	private int typeParam;

	/**
	 * Delay in milliseconds before the now button is animated in or out, so the animation starts
	 * after a scroll has begun.
	 */
	private static final long TIME_DELAY_ANIM = 300;

	/**
	 * Message codes: 1 shows the waiting view and starts the timeout, 2 ends waiting, 30 delivers
	 * an EPGTVs result, 31 is the timeout error, 32 scrolls to a saved x, 54 and 55 hide and show
	 * the now button, 50 clears the list, 28 updates the time tip, and 29 jumps to the current
	 * time.
	 */
	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		switch (msg.what) {
		case 1:
			viewNoData.setVisibility(View.GONE);
			viewErrorInfo.setVisibility(View.GONE);
			viewWaiting.setVisibility(View.VISIBLE);
			// 给初始化所有view 的时间
			handler.sendEmptyMessageDelayed(33, 5);
			adapter.clear();
			// The checker thread posts message 31 after WAITING_TIME unless message 2 interrupts
			// it first, so a load that never answers ends on the error view.
			startLoadingChecker(WAITING_TIME);
			break;

		case 2:
			stopLoadingChecker();
			viewWaiting.setVisibility(View.GONE);
			break;

		case 30:
			// Posting message 2 interrupts the timeout checker, so a result that arrives in time
			// is not followed by the error view.
			stopLoading();
			EPGTVs epg = (EPGTVs) msg.obj;
			if (epg != null) {
				// The server timestamp in each result replaces systemTime, and later
				// scroll-to-date arithmetic is based on that timestamp.
				systemTime = epg.timeStamp;
				if (epg.tvList.size() < 1) {
					adapter.clear();
					// 防止刷新出 NoDataView 的时候刷新，导致最上面显示 NoDataView
					handler.sendEmptyMessageDelayed(50, 50);
					Console.print("eqg size:" + epg.tvList.size());
					viewNoData.setVisibility(View.VISIBLE);
					((TextView) viewNoData).setText(R.string.info_no_data_epg);
				} else {
					viewNoData.setVisibility(View.GONE);
					// 此处需要数据加载以后再赋值
					adapter.update(epg, systemTime);
				}
			}
			break;

		case 31:
			stopLoadingChecker();
			viewNoData.setVisibility(View.GONE);
			viewWaiting.setVisibility(View.GONE);
			viewErrorInfo.setVisibility(View.VISIBLE);
			break;

		case 32:
			// The x value is the timeline scroll offset saved by finish(Intent) and restored
			// through init.
			Integer x = (Integer) msg.obj;
			// 显示当前时间按钮
			handler.sendEmptyMessageDelayed(55, TIME_DELAY_ANIM);
			horizontalScrollView.smoothScrollTo(x, 0);
			break;

		case 54:
			relativeLayoutNow.setVisibility(View.GONE);
			relativeLayoutNow.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_2_left));
			break;

		case 55:
			relativeLayoutNow.setVisibility(View.VISIBLE);
			relativeLayoutNow.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_2_right));
			break;

		case 50:
			adapter.clear();
			break;

		case 28:
			String tips = (String) msg.obj;
			// 滚动到第一天时不再显示00:00
			if ((horizontalScrollView.stateScroll == 2 && "00:00".equals(tips))
					|| horizontalScrollView.isInit) {
				// 表示是从 00:00 滚到第一天，则此时不需要再显示 00:00
				if (!horizontalScrollView.isInit) {
					textViewTipsSmall.setText(tips);
					textViewTipsBig.setText(tips);
				}
				textViewTipsSmall.setVisibility(View.VISIBLE);
				textViewTipsBig.setVisibility(View.GONE);
				horizontalScrollView.stateScroll = 0;
			} else {
				textViewTipsBig.setText(tips);
				textViewTipsSmall.setText(tips);
				if (horizontalScrollView.stateScroll == 1 && "00:00".equals(tips)) {
					// 表示是从第一天滚动到当天,则什么都不需要做
				} else {
					// 显示文字
					textViewTipsBig.setVisibility(View.VISIBLE);
					textViewTipsSmall.setVisibility(View.GONE);
				}
			}
			break;

		case 29:
			// Jumping to now re-reads this activity's systemTime, but the scroll target comes from
			// getNowX, which uses the application-wide systemTime instead.
			Date nowDate = DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss");
			currentTime = DateUtil.format(nowDate, "yyyy-MM-dd HH:mm:ss");
			textViewTipsSmall.setText(DateUtil.format(nowDate, "HH:mm"));
			textViewTipsBig.setText(textViewTipsSmall.getText());
			horizontalScrollView.smoothScrollTo(getNowX(), 0);
			// 回到当前时间，记录上报数据
			String time = DateUtil.format(nowDate, "yyyy-MM-dd HH:mm:ss");
			if (time != null && !"".equals(time)) {
				LogRecord.getInstance(this).setLogData(this, "7", "",
						time, "", "", "", "", "", "");
			}
			// isForce true interrupts any load still running, so the now position always triggers
			// a fresh request.
			loadEPG(time, currentType, true);
			break;

		}
	}

	/**
	 * init needs the views from findView and the listeners from setListener, so the three calls
	 * must stay in this order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epg_single);

		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		imageButtonBack = (ImageButton) findViewById(R.id.imagebutton_epg_single_back);
		buttonNow = (Button) findViewById(R.id.button_epg_single_now);
		linearLayoutMain = (LinearLayout) findViewById(R.id.linearlayout_main);
		relativeLayoutNow = (RelativeLayout) findViewById(R.id.relativelayout_epg_single_now);
		horizontalScrollView = (EPGTimelineView) findViewById(R.id.horizontalscrollview_main);
		listView = (ListView) findViewById(R.id.listview_epg_single);
		textViewTipsSmall = (TextView) findViewById(R.id.textview_epg_single_tips_small);
		textViewTipsBig = (TextView) findViewById(R.id.textview_epg_single_tips_big);
		viewWaiting = findViewById(R.id.view_epg_single_waiting);
		viewErrorInfo = findViewById(R.id.view_epg_single_error_info);
		viewNoData = findViewById(R.id.view_epg_single_info_no_data);
		btnMedia = (ImageButton) findViewById(R.id.imagebutton_epg_media);
		btnMedia.setVisibility(View.GONE);
	}

	@Override
	public void setListener() {
		imageButtonBack.setOnClickListener(this);
		btnMedia.setOnClickListener(this);
		buttonNow.setOnClickListener(this);

		// Any touch clears isInit so that case 28 treats later tip updates as a user scroll.
		// Returning false lets the timeline still scroll on the touch.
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
						// The day index comes from the timeline coordinate x + offset, and index 8
						// gives a shift of 0 days; for example, with dayWidth 200 and offset 100,
						// x 1500 gives (1600)/200 = 8, so temp is 0, while x 1300 gives index 7
						// and temp 1.
						int x = horizontalScrollView.getScrollX();
						// 如果不刚好为当天，则应该加相应天数（前面的为负数）
						int indexSelected = (x + offset) / horizontalScrollView.dayWidth;
						int temp = 8 - indexSelected;
						if (temp < 0) {
							currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), temp, "yyyy-MM-dd");
						} else if (temp > 0) {
							currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), temp, "yyyy-MM-dd");
						} else {
							currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), 0, "yyyy-MM-dd");
						}
						// Scrolls past either end snap back to the first or last day at 00:00:00,
						// and stateScroll 2 marks the snap for case 28. With dayWidth 200 and
						// offset 100, the left bound is x < 100 and the right bound is x > 3100.
						if (x < horizontalScrollView.dayWidth - offset) {
							horizontalScrollView.stateScroll = 2;
							horizontalScrollView.smoothScrollTo(horizontalScrollView.dayWidth - offset, 0);
							currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), 7, "yyyy-MM-dd");
							currentTime += " 00:00:00";
						} else if (x > 15 * horizontalScrollView.dayWidth + horizontalScrollView.dayWidth - offset) {
							currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), -8, "yyyy-MM-dd");
							horizontalScrollView.stateScroll = 2;
							horizontalScrollView.smoothScrollTo(horizontalScrollView.dayWidth * 15 + horizontalScrollView.dayWidth - offset, 0);
							currentTime += " 00:00:00";
						} else {
							// 不是当天,滚动时显示时分，滚动停止时显示年-月-日
							textViewTipsBig.setVisibility(View.GONE);
							String tips = textViewTipsBig.getText().toString();
							textViewTipsSmall.setText(tips);
							if (currentTime != null && tips != null) {
								currentTime += " " + tips + ":00";
							} else {
								currentTime = DateUtil.getDate(DateUtil.parse(systemTime, "yyyy-MM-dd HH:mm:ss"), 0, "yyyy-MM-dd HH:mm:ss");
							}
							textViewTipsSmall.setVisibility(View.VISIBLE);
							horizontalScrollView.stateScroll = 0;
						}
						// 只有带时分秒的完整时间才上报
						if (currentTime != null && 19 == currentTime.length()) {
							LogRecord.getInstance(EPGSingleActivity.this).setLogData(EPGSingleActivity.this, "6", "", currentTime, "", "", "", "", "", "");
						}
						loadEPG(currentTime, currentType, true);
						// 按钮未显示时，显示回到当前时间的按钮
						if (!buttonNow.isShown()) {
							handler.sendEmptyMessageDelayed(55, TIME_DELAY_ANIM);
						}
					}
				});

		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
	}

	@Override
	public void init() {
		horizontalScrollView.initWidth();
		// The offset is subtracted from every timeline position and added back when reading scroll
		// x. For example, a screen 720 wide and a dayWidth of 200 give 360 - 4 - 200 = 156.
		offset = getWindowManager().getDefaultDisplay().getWidth() / 2 - 4 - horizontalScrollView.dayWidth;
		horizontalScrollView.init(offset);
		viewWaiting.setVisibility(View.GONE);
		viewErrorInfo.setVisibility(View.GONE);
		viewNoData.setVisibility(View.GONE);
		refreshBroadCastReceiver = new RefreshBroadCastReceiver();
		// The receiver is registered once per onCreate and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("action_time_hour_half");
		registerReceiver(refreshBroadCastReceiver, filter);
		// 获取数据
		final IntentEPG intentEPG = (IntentEPG) getIntent().getSerializableExtra("intent_name_epg");
		systemTime = getIntent().getStringExtra("intent_name_system_time");
		if (systemTime == null) {
			systemTime = Dates.getStringCurrentDate();
		}
		// 这里为了防止程序启动时间直接进入EPG，没有获取到服务器时间
		if (systemTime == null) {
			systemTime = Dates.getStringCurrentDate();
		}

		// 程序里也要保存个时间
		if (((RalreBexApplication) getApplication()).systemTime == null) {
			((RalreBexApplication) getApplication()).systemTime = Dates.getStringCurrentDate();
		}
		
		currentTime = systemTime;
		adapter = new EPGSingleAdapter(this);
		listView.setAdapter(adapter);
		// 没有数据从服务器获取
		if (null == intentEPG) {
		    handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    horizontalScrollView.isInit = true;
                    handler.sendEmptyMessage(29);
                }
            }, 5);
			currentType = 0;
		} else if (intentEPG.time != null && !"".equals(intentEPG.time)) {
			// 数据为空就从服务器重新获取
			if (intentEPG.epgTVs == null) {
			    handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        horizontalScrollView.isInit = true;
                        handler.sendEmptyMessage(29);
                    }
                }, 5);
				currentType = 0;
			} else {
				currentTime = intentEPG.time;
				adapter.update(intentEPG.epgTVs, systemTime);
				handler.postDelayed(new Runnable() {
					public void run() {
						horizontalScrollView.isInit = true;
						Message msg = new Message();
						msg.what = 32;
						msg.obj = intentEPG.timelineX;
						handler.sendMessage(msg);
					};
				}, 5);
				textViewTipsSmall.setText(intentEPG.timeText);
				textViewTipsBig.setText(textViewTipsSmall.getText());
				currentType = intentEPG.type;
			}
		} else {
			currentType = intentEPG.type;
			// 没有时间跳到 现在时间
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			        horizontalScrollView.isInit = true;
			        handler.sendEmptyMessage(29);
			    }
			}, 5);
		}
	}

	/**
	 * Builds 19 day labels each time it runs; existing children are removed first so labels are
	 * not duplicated on resume or on a broadcast refresh. Each label is dayWidth - 1 wide with a
	 * 1-pixel right margin, so every day occupies exactly dayWidth.
	 */
	private void initScrollBar() {
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int startDay = getStartDay(week);
		// 动态加载时间轴
		if (linearLayoutMain.getChildCount() > 0) {
		    linearLayoutMain.removeAllViews();
		}
		for (int i = 0; i < 19; i++) {
			TextView textView = new TextView(this);
			// Label 9 reads "today"; every other label takes DateUtil.getWeek of a counter that
			// goes up by one per label, and labels 0 to 8 use the previous-week background.
			if (i == 9) {
				textView.setText("今天");
			}
			String w = textView.getText().toString();
			if (w == null || "".equals(w)) {
				textView.setText(DateUtil.getWeek(startDay));
			}
			startDay++;
			if (i < 9) {
				textView.setBackgroundResource(R.drawable.bt_timeline_previous_week);
			} else {
				textView.setBackgroundResource(R.drawable.bt_timeline_this_week);
			}
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColor(R.color.text_black));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(horizontalScrollView.dayWidth - 1, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 1;
			linearLayoutMain.addView(textView, params);
		}
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to the counter for the first label:
	 * Sunday gives 6, Monday gives 7, and any other day gives dayOfWeek - 2, so Wednesday (4)
	 * gives 2.
	 */
	private int getStartDay(int dayOfWeek) {
		if (dayOfWeek == 1) {
			return 6;
		} else if (dayOfWeek == 2) {
			return 7;
		} else {
			return dayOfWeek - 2;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imagebutton_epg_media :
			LogRecord.getInstance(this).setLogData(EPGSingleActivity.this, "32", "", "",
	                "", "", "", "", "", "");
			// 进入媒体识别
			Intent intent = new Intent(EPGSingleActivity.this,
					EPGIdentifyActivity.class);
			intent.putExtra("intent_from_epg", true);
			startActivity(intent);
			break;
		case R.id.imagebutton_epg_single_back :
			onBackPressed();
			break;
		// This button jumps to now through message 29 and hides itself through message 54 after
		// TIME_DELAY_ANIM.
		case R.id.button_epg_single_now :
			horizontalScrollView.isInit = true;
			handler.sendEmptyMessage(29);
			handler.sendEmptyMessageDelayed(54, TIME_DELAY_ANIM);
			break;
		}
	}
	
	// 加载 EPG 数据
	private void loadEPG(String paramLoadEPG, int type, boolean isForce) {

		// The arguments are stored before the thread starts so ErrorInfoListener can retry with
		// them.
		timeParam = paramLoadEPG;
		isForceParam = isForce;
		typeParam = type;
		// Forcing interrupts the running load and drops its reference, so the check below always
		// starts a new thread. Without force, a new load starts only when none is alive.
		if (isForce) {
			if (threadLoadEPG != null) {
				threadLoadEPG.interrupt();
			}
			threadLoadEPG = null;
		}
		String columnTypeId = null;
		// A type below -1 sends a null column type id.
		if (type >= -1) {
			columnTypeId = String.valueOf(type);
		}
		if (threadLoadEPG == null || !threadLoadEPG.isAlive()) {
			startLoading();
			threadLoadEPG = new Thread(new EPGRunnable(this, false, paramLoadEPG, columnTypeId));
			threadLoadEPG.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The labels are rebuilt on every resume, so the weekday names follow the current date.
		initScrollBar();
	}

	// 不在当前时间位置时，把当前的时间轴状态传回
	public void finish(Intent intent) {
		int x = horizontalScrollView.getScrollX();
		if (intent == null) {
			intent = new Intent();
		}
		if (x != getNowX()) {
			IntentEPG ie = new IntentEPG();
			ie.epgTVs = adapter.getEPGTVs();
			ie.timeText = textViewTipsSmall.getText().toString();
			ie.time = currentTime;
			ie.timelineX = x;
			ie.type = currentType;
			intent.putExtra("intent_name_epg", ie);
		} else {
			IntentEPG ie = new IntentEPG();
			ie.type = currentType;
			intent.putExtra("intent_name_epg", ie);
		}
		setResult(Constants.RESULT_CODE_EPG, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// finish(null) sets the result before the default back handling runs.
		finish(null);
		super.onBackPressed();
	}

	/** 返回当前的位置点 */
	private int getNowX() {
		Date nowDate = DateUtil.parse(((RalreBexApplication) getApplication()).systemTime, "yyyy-MM-dd HH:mm:ss");
		int hour = DateUtil.getHour(nowDate);
		int temp = DateUtil.getMinInHour(nowDate) >= 30 ? horizontalScrollView.unitWidth
				: 0;
		return horizontalScrollView.dayWidth * 8
				+ (hour * 2 * horizontalScrollView.unitWidth
						- offset) + temp;
	}
	
	/** 返回指定时间的位置点 */
	private int getX(String time) {
		Date nowDate = DateUtil.parse(time, "yyyy-MM-dd HH:mm:ss");
		int hour = DateUtil.getHour(nowDate);
		int temp = DateUtil.getMinInHour(nowDate) >= 30 ? horizontalScrollView.unitWidth
				: 0;
		return horizontalScrollView.dayWidth * 8
				+ (hour * 2 * horizontalScrollView.unitWidth
						- offset) + temp;
	}

	@Override
	protected void onDestroy() {
		if (refreshBroadCastReceiver != null) {
			unregisterReceiver(refreshBroadCastReceiver);
		}
		super.onDestroy();
	}

	/** 是否加载失败的提示 */
	protected void showErrorInfo() {
		handler.sendEmptyMessage(40);
	}

	protected void hideErrorInfo() {
		handler.sendEmptyMessage(41);
	}

	/**
	 * Posts message 1, which clears the list, shows the waiting view and starts the timeout
	 * checker.
	 */
	protected void startLoading() {
		handler.sendEmptyMessage(1);
	}

	protected void stopLoading() {
		handler.sendEmptyMessage(2);
	}

	class ErrorInfoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The retry uses the stored arguments of the last loadEPG call, then hides the error
			// view.
			Console.print("it is on click");
			// 重新加载数据
            loadEPG(timeParam, typeParam, isForceParam);
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载超时检查，超时后显示加载失败
	 * 
	 * @param time
	 */
	private void startLoadingChecker(final long time) {
		// The thread sleeps for the given time, then ends waiting and posts the error (31). An
		// interrupt during the sleep, from message 2 or 31, only ends waiting.
		final Runnable runnable = new Runnable() {
			public void run() {
				try {
					Thread.sleep(time);
					stopLoading();
					Message msg = new Message();
					msg.what = 31;
					handler.sendMessage(msg);
				} catch (InterruptedException ie) {
					stopLoading();
				}
			}
		};
		// Only one checker runs at a time, so a call made while one is alive does not restart the
		// timeout.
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

	// 首次进入时显示提示图
	private void initTips() {
		// The flag is saved as soon as the tip is shown, so the tip appears at most once per
		// stored preference. The bitmap is recycled when the tip is tapped away.
		boolean isTips = PreferenceUtil.getInstance(this).getBoolean("user_start_epg_tips", false);
		if (!isTips) {
			final ImageView imageViewTips = (ImageView) findViewById(R.id.imageview_tip);
			imageViewTips.setVisibility(View.VISIBLE);
			final Bitmap tips = BitmapFactory.decodeResource(getResources(),
					R.drawable.epg_tip);
			imageViewTips.setImageBitmap(tips);
			imageViewTips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageViewTips.setVisibility(View.GONE);
					tips.recycle();
				}
			});
			PreferenceUtil.getInstance(this).putBoolean("user_start_epg_tips", true);
		}
	}

	/** 广播接收 */
	private class RefreshBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The refresh happens only when the received time differs from currentTime at minute
			// precision and the timeline still sits at currentTime's position. A user who has
			// scrolled elsewhere is left undisturbed.
			String time = intent.getStringExtra("intent_name_current_time");
			Console.d(TAG, "system time " + time + " 收到整点广播 ");
			if (time != null && !"".equals(time)) {
				int x = horizontalScrollView.getScrollX();
				// 时间变化刷新当前时间
				if (!(DateUtil.format("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", time))
						.equals(DateUtil.format("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", currentTime))) {
					// 如果当前不显示当前时间，就什么都不做
					if (!(x == getX(currentTime))) return;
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
	}
	
}
