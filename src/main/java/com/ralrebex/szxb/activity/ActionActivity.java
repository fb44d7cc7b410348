/*
 * Runs one interactive action screen: a Handler named H gets integer messages and switches the
 * layout between the rule, content, result, statistics and rank views. It also handles loading,
 * error, share and tip messages. Timer threads never touch views themselves; they post to H or
 * pause the LoaderThread in mThread. Flags such as mIsContinue, mIsUpdateScore, mIsUpdateComment
 * and mIsNeedSetViewAD are set before a step message is sent and are cleared by the handler once
 * used. The string fields of mActionState (step, type, answer and display values) decide which
 * branch each step message takes.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.adapter.CurrentRankAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Action;
import com.ralrebex.szxb.model.ActionModel;
import com.ralrebex.szxb.model.ActionNeededData;
import com.ralrebex.szxb.model.ActionPreloadData;
import com.ralrebex.szxb.model.PreloadData;
import com.ralrebex.szxb.runnable.GetActionRunnable;
import com.ralrebex.szxb.runnable.GetActionShareRunnable;
import com.ralrebex.szxb.service.ActionService;
import com.ralrebex.szxb.service.PreloadService;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.ContextUtil;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.SysFuncUtil;
import com.ralrebex.szxb.util.TextSizeUtil;
import com.ralrebex.szxb.widget.ActionViewListener;
import com.ralrebex.szxb.widget.NoBackListView;
import com.ralrebex.szxb.widget.OptionView;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.Rotate3dAnimation;
import com.ralrebex.szxb.widget.ShareDialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields here are read and written only from H, which runs on the thread that created the
 * activity, so the timer tasks reach the UI by posting messages rather than calling views
 * directly.
 */
public class ActionActivity extends Activity implements View.OnClickListener {

	// ------class variable-------------
	public static final String TAG = "ActionActivity";

	public final static String INTENT_ACTION_DATA = "data_sent_by_intent";

	private static final int TIPS_DURATION = 5000; // ms
	/**
	 * Posted once per second by CountTimerTask; the handler shows the current mTimeCount and then
	 * decrements it.
	 */
	public static final int MSG_UPDATE_TIME = 10;

	/**
	 * Loads the tile and icon bitmaps and then applies the view ad; MSG_SET_AD_BACKGROUND_DELAY
	 * retries only the ad part every 1000 ms until mViewListener exists.
	 */
	public static final int MSG_SET_AD_BACKGROUND = 20;
	public static final int MSG_SET_AD_BACKGROUND_DELAY = 21;
	// -------view-----------------
	private RelativeLayout mainLayout;
	private RelativeLayout contentLayout;
	private LinearLayout mainLinearLayout;
	private RelativeLayout optionLayout;

	private TextView actionName;
	private TextView linkName;
	private TextView rate;
	private ViewFlipper mCommentFlipper;

	private TextView scoreA;
	private TextView scoreS;

	private ImageButton back;
	private ImageButton rank;
	private ImageButton realdata;
	private ImageButton rule;
	private ImageButton share;

	private View view;
	/**
	 * Inflated once in initDefaultView and added into optionLayout again each time showDefaultView
	 * runs.
	 */
	private View defaultView;
	private TextView defaultTextView;
	private ImageView defaultADImageView;

	private View mActionWaiting;
	private View mActionErrorInfo;
	private NoBackListView mActionRankListView;

	/**
	 * Set only in onDestroy; a running handleClick worker checks it after each request and returns
	 * without restarting the loader.
	 */
	private volatile boolean isStopAll;

	private RalrebexToast toast;

	private TextView mAdvanceTips;
	private CheckBox mAdvanceCheckBox;

	// use for set background icon
	private ImageView imageViewIcon;

	// define Notice Time
	/**
	 * Kept by setNoticeTime in the range 2 to 30, with 2 used for anything outside it.
	 */
	private int mDelayTime = MIN_NOTICE_TIME;
	/**
	 * The lowest notice time in seconds; mDelayTime starts at this value.
	 */
	public static final int MIN_NOTICE_TIME = 2;
	public static final int MAX_NOTICE_TIME = 30;

	/**
	 * -1 means no countdown is running. CountTimerTask posts only while the value is at least 0,
	 * so a count of 3 shows 3, 2, 1 and 0 and then goes quiet, although the timer keeps firing.
	 */
	// unit:second
	private int mTimeCount = -1;

	private CountTimer mCountTimer;
	/**
	 * Stops step 3 from starting a second countdown timer; step 4 clears it after cancelling
	 * mCountTimer.
	 */
	private boolean mIsCountTimerRunning = false;

	/**
	 * Used when the parsed count or duration is negative or could not be parsed, for example a
	 * duration of -1 becomes a 30 second countdown.
	 */
	public static final int DEFAULT_DURATION_TIME = 30;

	// Default View for Zip Data animation
	private ScrollView ruleScrollView;
	private RelativeLayout rankLayout;
	/**
	 * Passed to applyRotation: step 4 uses ANIMATION_SHOW_RESULT and step 5 uses
	 * ANIMATION_SHOW_STATISTICS.
	 */
	public static final int ANIMATION_SHOW_SELECTED = 0;
	public static final int ANIMATION_SHOW_RESULT = 1;
	public static final int ANIMATION_SHOW_STATISTICS = 2;

	String mActiveId;

	/**
	 * Last package accepted by procPreloadData. It is passed as the "data" extra to the rule and
	 * rank screens, so those screens receive null until a preload response has succeeded.
	 */
	PreloadData mData;
	String outputDirectory;

	/**
	 * Last Action accepted by handleAction. It is assigned only after all comparisons, so inside
	 * handleAction it still holds the previous response, which the step 2 score check relies on.
	 *
	 * Question data the inner view reads for its first pass: option_list, stat_list, score,
	 * total_score and the user's stored choice.
	 *
	 * Source of the option list, statistics list, chosen option and scores used by the
	 * non-continue methods.
	 *
	 * Current question data read by every screen of FourOptionsView: option_list, stat_list, the
	 * user's earlier choice and the score fields.
	 */
	private Action mAction;
	/**
	 * The card currently shown. SwapViews calls straight into it, so it must be set before any
	 * SwapViews runs.
	 */
	private ActionViewListener mViewListener;

	private MediaPlayer mMediaPlayer;
	/**
	 * Holds only the most recently started sound thread; earlier threads are not stopped when it
	 * is replaced.
	 */
	private SoundThread mSoundThread;
	static final String CLICK_SOUND = "push.mp3";

	static final String ANIMATION_SOUND = "hudong.mp3";

	/**
	 * Width handed to every OptionView.setOptionName call, so both names and percentage labels are
	 * laid out against the same width.
	 *
	 * Passed with every setOptionName call, both for option text and for statistic percentages.
	 *
	 * Label width passed to options two to five when their text is set.
	 */
	private int textWidth;
	/**
	 * Width passed to mTextUtil.setTextFitSize for every option name row.
	 *
	 * Passed as the label width for the first option only; the other six options always get
	 * textWidth, both for names and for statistic rates.
	 *
	 * Label width used only for the first option, in every method that sets option text.
	 *
	 * Width limit passed to setTextFitSize for option content on the two-choice card. textWidth is
	 * the limit used for the percentage figures in statistics.
	 */
	private int textDoubleWidth;
	private TextView textShare;
	private TextView ruleText;
	/**
	 * These three are set in onResume and cleared in onPause, so the effects run only while the
	 * screen is in the foreground; applyRotation checks the animation flag.
	 */
	private boolean isSoundEnable = true;
	// use to enable animation of layout(advance use)
	private boolean isAnimationEnable = true;
	// use to enable vibrate when new act open
	private boolean isVibrateEnable = true;

	// Use to stores user's information
	/**
	 * String values for the current action, read by handleComment, initUI and handleClick;
	 * mOptionNum is copied from the action's option_num.
	 *
	 * Saved answer state; onResult reads mScore from it, and the continue* methods take all of
	 * their text from it.
	 *
	 * onResult parses mScore as an int when the answer is wrong, so it must hold an integer string
	 * there or parseInt throws NumberFormatException.
	 *
	 * Read by the continue methods and by onResult's wrong-answer branch. There mScore must parse
	 * as an integer.
	 *
	 * Shared with the inner view: mType chooses the plain or timed layout in showSelected, and
	 * mScore, mTotalScore and mLimitNum feed the result and limit texts.
	 */
	private ActionState mActionState;

	/**
	 * When either update flag is set, the next step-2 message only refreshes the score and/or
	 * comments and returns before initUI, so the screen is not rebuilt.
	 *
	 * Raised by handleAction when a repeated step 2 brings different leading scores (this flag) or
	 * a non-empty comment (the next one); nothing here clears either flag.
	 */
	private boolean mIsUpdateScore;
	private boolean mIsUpdateComment;
	/**
	 * Set when a step is resumed via mIsContinue; the ad-background messages consume it once
	 * mViewListener exists.
	 */
	private boolean mIsNeedSetViewAD;

	/**
	 * onResume sets it true again each time, so onStop finishes the screen unless it is cleared
	 * between resume and stop.
	 *
	 * Starts true and is set to false in onClick just before the rule, real-time data or rank
	 * screen is started, and in startActivityForResult before the login or bind page (also the
	 * share dialog's); nothing shown here sets it back to true.
	 */
	private boolean isNeedFinish = true;
	/**
	 * Share failure (message 103) opens LoginActivity with request code 1001 only the first time,
	 * because this flag is then left true.
	 *
	 * Cleared by onActivityResult whatever the request or result code.
	 */
	private boolean isOpenWeiboLogin;

	private ShareDialog mShareDialog;
	private String mShareText;
	/**
	 * Used together with textWidth, which starts at 0, to fit option and percentage texts into
	 * content1 to content4.
	 */
	private TextSizeUtil mTextUtil;

	/**
	 * A Timer that holds at most one pending task through schedule(long); clear() forgets that
	 * task so the next schedule call can create a new one.
	 */
	// Schedules at most one pending StatisticsTimerTask until cleared
	class CountTimer extends Timer {
		private TimerTask timerTask = null;

		/**
		 * Does not cancel a pending task; it only lets the next schedule call create another one.
		 */
		protected void clear() {
			timerTask = null;
		}

		protected synchronized void schedule(long time) {
			// A repeat call is ignored until clear runs, and negative delays are refused. For
			// example, schedule(3000) followed by schedule(500) runs a single task after three
			// seconds.
			// A negative delay, or a call while a task is still held, does nothing. The task
			// created is a StatisticsTimerTask, not a CountTimerTask.
			if (timerTask == null && time >= 0) {
				timerTask = new StatisticsTimerTask();
				schedule(timerTask, time);
			}
		}
	}

	/**
	 * Runs on the timer thread, so it only posts MSG_UPDATE_TIME and lets H change the count and
	 * the view.
	 */
	class CountTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// mTimeCount starts at -1, so nothing is sent until a count of zero or more has been
			// set.
			if(mTimeCount >= 0)
			{
				Message msg = new Message();
				msg.what = MSG_UPDATE_TIME;
				H.sendMessage(msg);
			}
		}
	}

	/**
	 * Pauses the loader thread, waits 4 s, then fetches status and hands it to procActionData. It
	 * waits another second before resuming the loader thread. Any exception is swallowed.
	 */
	class StatisticsTimerTask extends TimerTask {
		@Override
		public void run() {
			if(mThread != null){
				try
				{
					mThread.setPause(true);
					Thread.sleep(4 * 1000);
					String ret = null;
					// The status request with "5" is sent only at step "4"; at any other step
					// procActionData receives null.
					// Only step "4" sends a request. Otherwise ret stays null, and procActionData
					// still receives that null.
					if (mActionState.mStep.equals("4")) {
						ret = ActionService.getService().getActionStatus(ActionActivity.this, mActiveId, mActionState.mLinkId, "", "5", "");
					}
					if (ret != null) {
						Console.e("ActionActivity", ret);
					} else {
						Console.e("ActionActivity", "ret is null!!!");
					}
					procActionData(ret);
					// Waits one more second after handling the reply before polling resumes.
					Thread.sleep(1 * 1000);
				} catch (Exception e) {
				} finally {
					if (mThread != null) {
						mThread.setPause(false);
					}
				}
			}
		}
	}

	/**
	 * Only pauses the loader thread for 4 s and then resumes it, with no data request.
	 */
	class RefreshTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			if(mThread != null)
			{
				try
				{
					// Pausing also clears the loader's mValid flag, so a reply already in flight
					// is dropped. Any exception here, including interruption, is swallowed.
					mThread.setPause(true);
					Thread.sleep(4 * 1000);
					mThread.setPause(false);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * builds the activity, and every case below runs there.
	 */
	private Handler H = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			Console.e(TAG, "msg.what=" + msg.what);
			switch (msg.what) {

			// Shows the value before decrementing, so a count of 30 is displayed as 30 and the
			// next tick shows 29.
			case MSG_UPDATE_TIME: {

				mViewListener.updateCount(mTimeCount);
				mTimeCount--;
				break;

			}
			// Keeps rescheduling itself every second while mIsNeedSetViewAD is set and the
			// listener is still null.
			case MSG_SET_AD_BACKGROUND_DELAY:
				if (mIsNeedSetViewAD) {
					if (mViewListener != null) {

						mViewListener.setAdBackground();

						// 还原状态
						mIsNeedSetViewAD = false;
					} else {
						Message retryMsg = new Message();
						retryMsg.what = MSG_SET_AD_BACKGROUND_DELAY;
						H.sendMessageDelayed(retryMsg, 1000);
					}
				}

				break;
			case MSG_SET_AD_BACKGROUND:

				// Checks the per-action bitmap cache first. On a miss it reads
				// outputDirectory/templet_id/file_name/templet_tile.png (or templet_icon.png),
				// then stores any bitmap found back into the cache so later messages hit it.
				Bitmap b = ActionPreloadData.getInstance().getTileBitmap(
						mActiveId);
				Bitmap iconBitmap = ActionPreloadData.getInstance()
						.getIconBitmap(mActiveId);
				// fall back to the unpacked template files when nothing is cached
				if (b == null) {
					Console.e(TAG, "we need getImageFromFiles");
					b = getImageFromFiles(outputDirectory
							 + "/"
							+ mData.templet_id
							+ "/"
							+ mData.file_name
							+ "/" + ZIP_BG_REPEAT);
				}

				if (iconBitmap == null) {
					Console.e(TAG, "we need getImageFromFiles");
					iconBitmap = getImageFromFiles(outputDirectory
							 + "/" + mData.templet_id
							+ "/" + mData.file_name + "/" + ZIP_BG_ICON);
				}

				if (b != null) {

					// 存放从文件中读取到的图片数据
					ActionPreloadData.getInstance().setTileBitmap(mActiveId, b);

					// The tile bitmap is repeated across mainLayout rather than stretched.
					mainLayout.setBackgroundDrawable(ContextUtil.getRepeatBg(
							ActionActivity.this, b));
				}

				if (iconBitmap != null) {

					// 存放从文件中读取到的图片数据
					ActionPreloadData.getInstance().setIconBitmap(mActiveId,
							iconBitmap);

					imageViewIcon.setImageBitmap(iconBitmap);
				}

				// 显示默认View AD
				showDefaultViewAD();

				if (mIsNeedSetViewAD) {
					if (mViewListener != null) {

						mViewListener.setAdBackground();

						// 还原状态
						mIsNeedSetViewAD = false;
					} else {
						Message retryMsg = new Message();
						retryMsg.what = MSG_SET_AD_BACKGROUND_DELAY;
						H.sendMessageDelayed(retryMsg, 1000);
					}
				}

				break;

			// Cases 0 to 6 are action steps: 0 shows the rules with the function buttons hidden,
			// and 1 shows the default view with them visible.
			case 0:

				// hide buttons
				showFuncButton(false);
				showShareButton(false);

				// show rule
				showRuleView();

				break;
			case 1:
				showFuncButton(true);
				showShareButton(false);

				// show default view
				showDefaultView();

				break;
			case 2:

				// ---------------异步线程更新数据处理--------------------
				if (mIsUpdateScore || mIsUpdateComment) {
					if (mIsUpdateScore) {

						if (mViewListener != null) {
							Console.e(TAG, "Update Score");
							mViewListener.updateScore(); // 同时更新积分

						}
						mIsUpdateScore = false;

					}
					if (mIsUpdateComment) {
						// update scroll message

						handleComment();

						mIsUpdateComment = false;
					}
					return;
				}
				// ---------------异步线程更新数据处理 end--------------------

				if (mIsContinue) {
					mIsContinue = false;
				} else {
					// vibrate
					if (mActionState.mType.equals("0")) {
						if (isVibrateEnable)
							SysFuncUtil.vibrate(ActionActivity.this, 500L);
					}
				}

				initUI();
				showFuncButton(true);
				showShareButton(false);

				// After initUI the content layout is forced visible and the rule and rank views
				// hidden, whichever step was showing before.
				if (!contentLayout.isShown()) {
					contentLayout.setVisibility(View.VISIBLE);
				}

				if (ruleScrollView.isShown()) {
					ruleScrollView.setVisibility(View.GONE);
				}

				if (rankLayout.isShown()) {
					rankLayout.setVisibility(View.GONE);
				}

				break;
			case 3:
				showFuncButton(false);
				showShareButton(false);
				// A resumed step prefers mCount (time left) and falls back to mDuration, while a
				// fresh step uses mDuration only. Example: mCount "12" gives 12 ticks; an
				// unparsable mCount with mDuration "20" gives 20.
				if (mIsContinue) {
					mIsContinue = false;
					mIsNeedSetViewAD = true; // continue不会执行到 Step_show
					initUI();

					mViewListener.continueSelected();

					// 增加秒计时器
					if (mActionState.mType.equals("1")
							&& !mIsCountTimerRunning) {
						// rank show
						mTimeCount = -1;
						try {
							mTimeCount = Integer.parseInt(mActionState.mCount);
						} catch (Exception e) {
							try {
								mTimeCount = Integer
										.parseInt(mActionState.mDuration);
							} catch (Exception e2) {
							}
						}

						if (mTimeCount < 0) {
							mTimeCount = DEFAULT_DURATION_TIME;
						}

						// Uses the inherited scheduleAtFixedRate with no initial delay and a 1000
						// ms period, so the one-task guard of CountTimer.schedule does not apply
						// here.
						mCountTimer = new CountTimer();
						mCountTimer.scheduleAtFixedRate(new CountTimerTask(),
								0, 1000);

						mIsCountTimerRunning = true;
					}
				} else {
					// 增加秒计时器
					if (mActionState.mType.equals("1")
							&& !mIsCountTimerRunning) {
						// rank show
						mTimeCount = -1;
						try {
							mTimeCount = Integer
									.parseInt(mActionState.mDuration);
						} catch (Exception e) {

						}

						if (mTimeCount < 0) {
							mTimeCount = DEFAULT_DURATION_TIME;
						}

						mCountTimer = new CountTimer();
						mCountTimer.scheduleAtFixedRate(new CountTimerTask(),
								0, 1000);

						mIsCountTimerRunning = true;
					}
				}

				break;
			// Result step. An mIsAnswer of "0" skips the result entirely; "1" and "-1" select the
			// correct and wrong result views. Type "0" starts a status fetch and type "1" only a
			// refresh pause.
			case 4: {

				showFuncButton(false);
				showShareButton(true);

				if (mIsContinue) {
					mIsContinue = false;
					mIsNeedSetViewAD = true; // continue不会执行到 Step_show
					initUI();
					if (!mActionState.mIsAnswer.equals("0")) {

						if (mActionState.mType.equals("0")) {
							scheduleOnce(new StatisticsTimerTask(), 0);
						} else if (mActionState.mType
								.equals("1")) {
							scheduleOnce(new RefreshTimerTask(), 0);
						}

						if (mActionState.mIsAnswer.equals("1")) {
							mViewListener.continueResult(true);
						} else if (mActionState.mIsAnswer.equals("-1")) {
							mViewListener.continueResult(false);
						}
					}

					// 幻灯片播放
					if (mActionState.mDisplay != null
							&& mActionState.mDisplay.equals("1")) {
						if (mThread != null) {
							mThread.interrupt();
							mThread = null;
						}
						scheduleOnce(new TimerTask() {

							@Override
							public void run() {

								setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
								finish();

							}
						}, 6000L);
					}

				} else {
					if (!mActionState.mIsAnswer.equals("0")) {
						// The countdown started at step 3 is cancelled here so no further
						// MSG_UPDATE_TIME ticks arrive once the result shows.
						if (mCountTimer != null) {
							mCountTimer.cancel();
							mCountTimer = null;
							mIsCountTimerRunning = false;
						}

						if (mActionState.mType.equals("0")) {
							scheduleOnce(new StatisticsTimerTask(), 0);
						} else if (mActionState.mType
								.equals("1")) {
							scheduleOnce(new RefreshTimerTask(), 0);
						}

						applyRotation(ANIMATION_SHOW_RESULT, 0, 90);
						playSound(ANIMATION_SOUND);
					}

					// 幻灯片播放
					if (mActionState.mDisplay != null
							&& mActionState.mDisplay.equals("1")) {
						if (mThread != null) {
							mThread.interrupt();
							mThread = null;
						}

						scheduleOnce(new TimerTask() {

							@Override
							public void run() {

								setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
								finish();

							}
						}, 6000L);
					}

				}

				break;
			}

			// Statistics step: always pauses the loader thread through RefreshTimerTask, then
			// either restores the statistics view on resume or animates to it with sound.
			case 5: {

				showFuncButton(false);
				showShareButton(true);

				if (mIsContinue) {
					mIsContinue = false;
					mIsNeedSetViewAD = true;

					scheduleOnce(new RefreshTimerTask(), 0);

					initUI();

					mViewListener.continueStatistics();

					// 幻灯片播放
					if (mActionState.mDisplay != null
							&& mActionState.mDisplay.equals("1")) {

						if (mThread != null) {
							mThread.interrupt();
							mThread = null;
						}
						scheduleOnce(new TimerTask() {

							@Override
							public void run() {
								setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
								finish();
							}
						}, 6000L);

					}

				} else {
					scheduleOnce(new RefreshTimerTask(), 0);

					applyRotation(ANIMATION_SHOW_STATISTICS, 0, 90);
					playSound(ANIMATION_SOUND);

					// 幻灯片播放
					if (mActionState.mDisplay != null
							&& mActionState.mDisplay.equals("1")) {

						if (mThread != null) {
							mThread.interrupt();
							mThread = null;
						}
						scheduleOnce(new TimerTask() {

							@Override
							public void run() {
								setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
								finish();
							}
						}, 6000L);

					}
				}

				break;
			}
			// Rank step: hides both button groups and shows the rank list.
			case 6: {

				showFuncButton(false);
				showShareButton(false);

				Console.e(TAG, "showRank");
				showRank();

				// 幻灯片播放
				if (mActionState.mDisplay != null
						&& mActionState.mDisplay.equals("1")) {

					if (mThread != null) {
						mThread.interrupt();
						mThread = null;
					}

					scheduleOnce(new TimerTask() {

						@Override
						public void run() {
							setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
							finish();
						}
					}, 6000L);
				}

				break;
			}

			// Message 100 carries the loaded Action in msg.obj, which init() uses before the
			// waiting view is hidden; 101 swaps the waiting view for the error view.
			case 100:
				mAction = (Action) msg.obj;
				init();
				mActionWaiting.setVisibility(View.GONE);
				break;
			case 101:
				mActionWaiting.setVisibility(View.GONE);
				mActionErrorInfo.setVisibility(View.VISIBLE);
				break;
			case 102:
				toast.showToast("分享成功");
				break;
			// Clears isNeedFinish before opening the login screen.
			case 103:
				toast.showToast("分享失败，请检查网络");
				isNeedFinish = false;
				if (!isOpenWeiboLogin) {
					isOpenWeiboLogin = true;
					Intent intent = new Intent(ActionActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, Constants.REQUEST_CODE_LOGIN_WEIBO);
				}
				break;
			case 104:
				toast.showToast("网络不给力，答案提交失败");
				break;

			case 105:
				toast.showToast("微博授权已失效");
				break;

			// Message 305 shares the string carried in msg.obj as text/plain, while 306 shares the
			// prepared mShareText.
			case 305: {
				String tip = (String) msg.obj;
				sendShare(ActionActivity.this, tip,
						"text/plain", "");
				break;

			}
			case 306: {
				sendShare(ActionActivity.this, mShareText,
						"text/plain", "");
				break;
			}
			// Hides the advance tips view.
			case Constants.MSG_HANDLER_ADVANCETIPS_INVISABLE:

				mAdvanceTips.setVisibility(View.GONE);

				break;
			}
		}

	};

	/**
	 * Counts finished in-animations of the comment flipper; when it reaches the flipper's child
	 * count, the title line comes back.
	 */
	private int nCountFlipper;

	public static final String ZIP_BG_ICON = "templet_icon.png";

	/**
	 * this class only used for listing the tags of ActionState
	 *
	 * Plain holder of the action's state as strings; only mActivityName starts non-null, as an
	 * empty string.
	 *
	 * Plain holder of string state. mActivityName starts as "" so actionName never receives null
	 * unless it is reassigned.
	 */
	private class ActionState{

		String mLinkId;
		String mActivityStatus;
	    // 是否回答正确，用于控制显示不同背景的结果页面
	    String mIsAnswer;
	    String mUserOptionId;
	    String mUserOptionContent;
	    String mUserOptionScore;
	    String mUserOptionUrl;

	    String mAvatar;
	    String mDescription;
	    String mShowDesc;
	    String mTitle;
	    String mDuration;
	    // 幻灯片播放状态
	    String mDisplay;
	    String mRealTime;
	    String mLimitNum;
	    // the option num can submit.
	    String mOptionNum;
	    String mCount;
	    String mComment;
	    String mNoticeTime;
	    String mActivityScore; // 本场积分
	    String mScore;
	    // the total score
	    String mTotalScore;    // 总积分
	    // the participate user score
	    String mItemScore; 	   // 单栏目积分
	    String mRate;

	    String mActivityName = "";
	    // the action type or statistic type.
	    String mType;
	    // Current step
	    String mStep;
	    // ATY status
	    String mStatus;

	    public ActionState() {}
	}

	/**
	 * Set to true by handleAction when it rebuilds the state from the stored action at steps 2 to
	 * 5; nothing here clears it.
	 */
	private boolean mIsContinue;

	/**
	 * Interrupted and dropped in handleClick, replaced once the click request ends, and stopped
	 * with setStop plus interrupt in onDestroy.
	 */
	private volatile LoaderThread mThread;

	/**
	 * Plays one asset on the shared mMediaPlayer away from the UI thread. It resets the player,
	 * sets the data source to the descriptor's offset and length, and closes the descriptor once
	 * playback has started or failed. Any failure leaves playback silent.
	 *
	 * Plays one asset clip per instance. playSound creates a new thread for every call, and all of
	 * them reset and reuse the same mMediaPlayer, so a new clip stops whatever the player was
	 * playing.
	 */
    private class SoundThread extends Thread {
        private AssetFileDescriptor mFd;

        SoundThread(AssetFileDescriptor fd) {
            mFd = fd;
        }

        @Override
        public void run() {
            synchronized (mMediaPlayer) {
                try {
                    // reset returns the player to its idle state, because setDataSource throws
                    // IllegalStateException on a player that already holds a clip.
                    mMediaPlayer.reset();
                    // The start offset and length select the clip's bytes, since an
                    // AssetFileDescriptor can point into a larger packed file rather than a whole
                    // file.
                    mMediaPlayer.setDataSource(mFd.getFileDescriptor(),
                            mFd.getStartOffset(), mFd.getLength());
                    // Closing the descriptor in the finally block is allowed because MediaPlayer
                    // holds its own reference once setDataSource returns. prepare runs synchronously on
                    // this background thread, and every exception below is swallowed, so a failed clip
                    // is silently skipped.
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (IllegalArgumentException e) {
                } catch (IllegalStateException e) {
                } catch (IOException e) {
                } finally {
                    try {
                        mFd.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

	public static final String ZIP_BG_ROUND = "templet_circle.png";

	public static final String ZIP_BG_RECT = "templet_rectangle.png";

	/**
	 * The tile image is repeated over mainLayout; ZIP_BG_ICON is shown in imageViewIcon.
	 */
	public static final String ZIP_BG_REPEAT = "templet_tile.png";

	/*
	 * Screen that shows one interactive action, chosen by an id from the launching intent. It points
	 * ActionService and PreloadService at the intent's host URL, then takes the Action from
	 * ActionModel or fetches it on a background thread, and builds an option view sized to the option
	 * count. A comment on the current link scrolls through a ViewFlipper in lines fitted to the width,
	 * and then the link title returns. An option click posts the choice from a worker thread with up
	 * to three attempts, then starts a new LoaderThread. Sound, vibration and animation flags follow
	 * the foreground state, and stopping or pressing Back finishes with result 3012.
	 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The broadcast goes out before the extras are read or any view is built.
        Intent intent = new Intent("intent.open.action.activity");
        sendBroadcast(intent);

        // The intent must carry an ActionNeededData under "data_sent_by_intent"; without it data
        // is null and the next line throws.
        ActionNeededData data = (ActionNeededData) getIntent().getSerializableExtra("data_sent_by_intent");
        mActiveId = data.mActionId;
        // A null result means the action is not in the model yet, which selects the loading branch
        // below.
        mAction = ActionModel.getInstance().getAction(mActiveId);
        // Both services get the host URL before any request can start; onDestroy clears it again
        // through clearHostUrl.
        initHostUrl(data.mActionHostUrl);

        setContentView(R.layout.action_activity);

        findView();

        mShareText = getResources().getString(R.string.share_action);

        toast = new RalrebexToast(this);
        textWidth = getResources().getDimensionPixelSize(R.dimen.ol_width);
        textDoubleWidth = textWidth * 2;
        mTextUtil = new TextSizeUtil();
        mMediaPlayer = new MediaPlayer();

        mActionState = new ActionState();

        outputDirectory = "" + getFilesDir().getAbsolutePath();

        // With a cached action the UI is built at once. Otherwise the waiting view shows and the
        // rule button is hidden. GetActionRunnable then runs on a new thread with H, but only for
        // a non-empty id; with an empty id the waiting view just stays.
        if (mAction != null) {
            init();
        } else {
        	mActionWaiting.setVisibility(View.VISIBLE);
            rule.setVisibility(View.INVISIBLE);
            if (mActiveId != null && mActiveId.length() > 0) {
                Thread loadThread = new Thread(new GetActionRunnable(this, mActiveId, H));
                loadThread.start();
            }
        }

    }

    /**
     * ActionService and PreloadService each keep the URL statically, so both must be set together
     * to send requests to the same host.
     */
    private void initHostUrl(String mActionHostUrl){
    	Console.d("ActionActivity", "mActionHostUrl="+mActionHostUrl);
    	ActionService.setmActionHostUrl(mActionHostUrl);
    	PreloadService.setmActionHostUrl(mActionHostUrl);
    }

    private void clearHostUrl(){
    	ActionService.clearmActionHostUrl();
    	PreloadService.clearmActionHostUrl();
    }

    @Override
    public void onResume() {
        super.onResume();
        isNeedFinish = true;
        isVibrateEnable = true;
        isSoundEnable = true;
        isAnimationEnable = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVibrateEnable = false;
        isSoundEnable = false;
        isAnimationEnable = false;
    }

    /**
     * Ends the screen with result 3012 whenever it stops while isNeedFinish is true, which is the
     * case after every onResume.
     */
    @Override
    public void onStop() {
    	super.onStop();
    	if (isNeedFinish) {
    	    setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
    	    finish();
    	}
    }

    /**
     * isStopAll is set first so that a click worker still running stops at its next check. The
     * loader is then stopped, the countdown cancelled, the shared ActionModel emptied and the
     * service host URLs cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Console.e("ActionActivity", "onDestroy");
        isStopAll = true;
        if (mThread != null) {
            mThread.setStop();
            mThread.interrupt();
            mThread = null;
        }
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        synchronized (mMediaPlayer) {
            mMediaPlayer.release();
        }

        ActionModel.getInstance().clear();

        clearHostUrl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is handled here with result 3012 and finish, yet the method still returns false;
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Click listeners go to the error view, back, rank, share, realdata, the advance checkbox and
     * its tips, but not to rule. The rank and default views are added only after every lookup is
     * done.
     */
    private void findView() {
        mActionWaiting = findViewById(R.id.view_action_waiting);
        mActionErrorInfo = findViewById(R.id.view_action_error_info);
        mActionErrorInfo.setOnClickListener(this);
        mainLayout = (RelativeLayout) findViewById(R.id.activity_layout_main);
        contentLayout = (RelativeLayout) findViewById(R.id.activity_layout_content);
        actionName = (TextView) findViewById(R.id.action_tv_name);
        linkName = (TextView) findViewById(R.id.link_tv_name);
        mCommentFlipper = (ViewFlipper) findViewById(R.id.flipper_comment_tv_name);
        optionLayout = (RelativeLayout) findViewById(R.id.activity_layout_option);
        rankLayout = (RelativeLayout) findViewById(R.id.rank_layout);
        ruleText = (TextView) findViewById(R.id.rule_text);
        ruleScrollView = (ScrollView) findViewById(R.id.rule_scrollview);
        back = (ImageButton) findViewById(R.id.activity_ib_back);
        back.setOnClickListener(this);
        rule = (ImageButton) findViewById(R.id.activity_ib_rule);
        rank = (ImageButton) findViewById(R.id.activity_ib_rank);
        rank.setOnClickListener(this);
        share = (ImageButton) findViewById(R.id.activity_ib_share);
        share.setOnClickListener(this);
        textShare = (TextView) findViewById(R.id.activity_ib_share_text);
        realdata = (ImageButton) findViewById(R.id.activity_ib_realdata);
        realdata.setOnClickListener(this);
        imageViewIcon = (ImageView) findViewById(R.id.imageview_bg_icon);

        mainLinearLayout = (LinearLayout) findViewById(R.id.main_layout);

        mAdvanceCheckBox = (CheckBox) findViewById(R.id.cb_advance);
        mAdvanceCheckBox.setOnClickListener(this);
        mAdvanceTips = (TextView) findViewById(R.id.tv_advance_tips);
        mAdvanceTips.setOnClickListener(this);

        // add view
        initRankView();
        initDefaultView();
    }

    /**
     * Needs mAction to be non-null; it is called from onCreate only when the model already had the
     * action.
     */
    void init() {
        setNoticeTime(mAction.notice_time);

        // The checkbox state comes from the "is_advance_check" preference, default false. When it
        // is checked, the tips show and message 307 goes to H after 5000 ms.
        mAdvanceCheckBox.setChecked(PreferenceUtil.getInstance(this).getBoolean("is_advance_check", false));
        if (mAdvanceCheckBox.isChecked()) {
            mAdvanceTips.setVisibility(View.VISIBLE);
            Message msg = Message.obtain();
            msg.what = Constants.MSG_HANDLER_ADVANCETIPS_INVISABLE;
            H.sendMessageDelayed(msg, TIPS_DURATION);
        } else {
            mAdvanceTips.setVisibility(View.INVISIBLE);
        }

        mActionState.mOptionNum = mAction.option_num;
        Console.e("init", "mUserOptionScore=" + mActionState.mUserOptionScore);
        handleAction(null);

        // Preload data already held by ActionPreloadData leads to message 20 at once. Otherwise it
        // is fetched on a background thread and passed to procPreloadData there.
        mData = ActionPreloadData.getInstance().getData(mActiveId);
        if (mData != null) {
            Message msg = new Message();
            msg.what = MSG_SET_AD_BACKGROUND;
            H.sendMessage(msg);
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    String ret = PreloadService.getService().getPreload(ActionActivity.this, mActiveId);
                    procPreloadData(ret);
                }
            };
            t.start();
        }

        // The loader is created at once and started one second later on a timer, so the calling
        // (main) thread does not wait; a loader replaced or dropped in the meantime stays unstarted.
        mThread = new LoaderThread();
        final LoaderThread loader = mThread;
        scheduleOnce(new TimerTask() {
            @Override
            public void run() {
                if (loader == mThread) {
                    loader.start();
                }
            }
        }, 1000L);
    }

    /**
     * A non-empty comment is shown only when it differs from the flipper's tag, so repeated state
     * with the same comment does not restart the scroll. With no comment, the title is restored
     * only if the flipper is not visible or has never shown a comment; a flipper still running
     * finishes and restores the title through its own listener.
     */
    private void handleComment() {
        String tag = (String) mCommentFlipper.getTag();
        if (mActionState.mComment != null && mActionState.mComment.length() > 0) {
            if (tag == null || !mActionState.mComment.equals(tag)) {
                Console.i("comment", "will display comment");
                displayComment();
            }
        } else {
            if (mCommentFlipper.getVisibility() != View.VISIBLE || tag == null) {
                mCommentFlipper.setVisibility(View.GONE);
                nCountFlipper = 0;
                linkName.setVisibility(View.VISIBLE);
                linkName.setText(mActionState.mTitle);
            }
        }
    }

    /**
     * Splits the comment into lines by estimated pixel width. A char below 256 counts half the
     * font size (integer division) and any other char counts the full size. A line closes at the
     * char that brings the sum to maxWidth. Example: width 1000 gives maxWidth 600 and minWidth
     * 200, and font 30 with 25 wide chars gives chars 0 to 19 (600) and then 20 to 24 (150).
     */
    private void displayComment() {
        mCommentFlipper.stopFlipping();
        mCommentFlipper.removeAllViews();

        int width = ContextUtil.getDisplayWidth(this);
        int maxWidth = width * 3 / 5;  // pix
        int minWidth = width * 1 / 5;  // pix

        // split the comment into lines that fit the display width
        ArrayList<String> strList = new ArrayList<String>();
        String comment = mActionState.mComment;
        mCommentFlipper.setTag(comment);
        int len = comment.length();
        float length = 0;
        int begin = 0;
        float temLength = 0;
        int fontSize = getResources().getDimensionPixelSize(R.dimen.action_comment_textsize);  // pix
        // The last char always adds a line in one branch or the other, so a non-empty comment,
        // which is all handleComment passes, yields at least one line.
        for (int i = 0; i < len; i++) {
            if (comment.charAt(i) < 256) {
                length += (fontSize / 2);
            } else {
                length += fontSize;
            }
            if (length >= maxWidth) {
                String temStr;
                if (i == len - 1) {
                    temStr = comment.substring(begin);
                } else {
                    temStr = comment.substring(begin, i + 1);
                }
                strList.add(temStr);
                temLength = length;
                begin = i + 1;
                length = 0;
            } else {
                if (i == len - 1) {
                    String temStr = comment.substring(begin);
                    strList.add(temStr);
                    temLength = length;
                }
            }
        }

        // a short last line is joined to the one before it
        int listSize = strList.size();
        // Only the last line's width is checked. In the example its 150 is at most 200, so it is
        // appended to the line before and one 25-char line remains.
        if (listSize > 1 && temLength <= minWidth) {
            strList.set(listSize - 2, strList.get(listSize - 2) + strList.get(listSize - 1));
            strList.remove(listSize - 1);
        }
        listSize = strList.size();
        // The roughly 3000 ms cycle is shared by the lines, for example 1500 ms each for two
        // lines. The blank entry added afterward lets the last line scroll out before the flipper
        // hides.
        int flipInt = 3000 / listSize;
        strList.add("");
        listSize++;

        mCommentFlipper.setFlipInterval(flipInt);
        Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        mCommentFlipper.setInAnimation(animationIn);
        mCommentFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));

        nCountFlipper = 0;
        // Each finished in-animation counts one step. When the count reaches the child count (the
        // lines plus the blank), flipping stops, the count resets and the title line replaces the
        // flipper.
        animationIn.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                nCountFlipper++;
                if (nCountFlipper >= mCommentFlipper.getChildCount()) {
                    mCommentFlipper.stopFlipping();
                    nCountFlipper = 0;
                    mCommentFlipper.setVisibility(View.GONE);
                    linkName.setVisibility(View.VISIBLE);
                    linkName.setText(mActionState.mTitle);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        if (mCommentFlipper.getChildCount() > 0) {
            mCommentFlipper.removeAllViews();
        }
        for (int i = 0; i < listSize; i++) {
            Console.i("comment", strList.get(i));
            TextView textView = new TextView(this);
            textView.setText(strList.get(i));
            textView.setMaxLines(1);
            textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.action_comment_toppadding), 0, 0);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
            textView.setShadowLayer(1.0F, 0.0F, 1.0F, 16704126);
            textView.setTextColor(-16777216);
            textView.setSingleLine(true);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            mCommentFlipper.addView(textView);
        }

        linkName.setVisibility(View.GONE);
        mCommentFlipper.setVisibility(View.VISIBLE);
        mCommentFlipper.startFlipping();
    }

    /**
     * Picks the option view from the parsed option_num when it is positive, and otherwise from the
     * size of option_list. For example, a non-numeric option_num with three options gives
     * ThreeOptionsView, and option_num "10" gives the list view. Counts 0 and 1 both use the
     * one-option view.
     */
    private void initUI() {
        mAdvanceCheckBox.setVisibility(View.VISIBLE);
        handleComment();
        mActionState.mOptionNum = mAction.option_num;

        if (mAction != null) {
            int listLen = 0;
            if (mAction.option_list != null) {
                listLen = mAction.option_list.size();
            }
            int listSize = 0;
            try {
                listSize = Integer.parseInt(mActionState.mOptionNum);
            } catch (Exception e) {}
            if(listSize > 0){
                listLen = listSize;
            }
            Console.e("ActionActivity", "num=" + listLen);
            switch (listLen) {
                case 0:
                    optionLayout.removeAllViews();
                    initOne();
                    optionLayout.addView(view);
                    break;
                case 1:
                    optionLayout.removeAllViews();
                    initOne();
                    optionLayout.addView(view);
                    break;
                case 2:
                    optionLayout.removeAllViews();
                    initTwo();
                    optionLayout.addView(view);
                    break;
                case 3:
                    optionLayout.removeAllViews();
                    initThree();
                    optionLayout.addView(view);
                    break;
                case 4:
                    optionLayout.removeAllViews();
                    initFour();
                    optionLayout.addView(view);
                    break;
                case 5:
                    optionLayout.removeAllViews();
                    initFive();
                    optionLayout.addView(view);
                    break;
                case 6:
                    optionLayout.removeAllViews();
                    initSix();
                    optionLayout.addView(view);
                    break;
                case 7:
                    optionLayout.removeAllViews();
                    initSeven();
                    optionLayout.addView(view);
                    break;
                case 8:
                    optionLayout.removeAllViews();
                    initEight();
                    optionLayout.addView(view);
                    break;
                default:
                    optionLayout.removeAllViews();
                    initList();
                    optionLayout.addView(view);
            }
        }
    }

    /**
     * Each init method sets both mViewListener and view. initUI adds that view to optionLayout,
     * and applyRotation animates it, so the latest choice is the one rotated.
     */
    private void initOne() {
        Console.e("ActionActivity", "initOne");
        mViewListener = new OneOptionView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    private void initTwo() {
        Console.e("ActionActivity", "initTwo");
        mViewListener = new TwoOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    private void initThree() {
        Console.e("ActionActivity", "initThree");
        mViewListener = new ThreeOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    private void initFour() {
        Console.e("ActionActivity", "initFour");
        mViewListener = new FourOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    private void initFive() {
        Console.e("ActionActivity", "initFive");
    	mViewListener = new FiveOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    private void initSix() {
        Console.e("ActionActivity", "initSix");
    	mViewListener = new SixOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    private void initSeven() {
        Console.e("ActionActivity", "initSeven");
    	mViewListener = new SevenOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    private void initEight() {
        Console.e("ActionActivity", "initEight");
    	mViewListener = new EightOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    private void initList() {
        Console.e("ActionActivity", "initList");
    	mViewListener = new ListOptionsView(this);
        view = mViewListener.getView();
        mViewListener.setOriginalUI();
    }

    /**
     * Text that does not parse leaves 0, which falls back to 2. For example "10" gives 10 and "45"
     * gives 2.
     */
    private void setNoticeTime(String noticeTime) {
        int noticeSeconds = 0;
        try {
            noticeSeconds = Integer.parseInt(noticeTime);

        } catch (Exception e) {}

        if (noticeSeconds <= MAX_NOTICE_TIME && noticeSeconds >= MIN_NOTICE_TIME) {
            mDelayTime = noticeSeconds;
        } else {
            mDelayTime = MIN_NOTICE_TIME;
        }
        Console.e("ActionActivity", "mDelayTime=" + mDelayTime);
    }

    /* 转动动画 */

	private final class DisplayNextView implements Animation.AnimationListener
	{
		/**
		 * Position passed on to SwapViews when the rotation ends.
		 */
		private final int mPosition;

		private DisplayNextView(int position)
		{
			mPosition = position;
		}

		public void onAnimationStart(Animation animation)
		{

		}

		/**
		 * Posting to the view runs SwapViews on the view's message queue after the animation has
		 * fully ended, not inside the callback.
		 */
		public void onAnimationEnd(Animation animation)
		{
			// Queues the swap on the view with the position captured when this listener was built.
			view.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation)
		{

		}
	}

    /**
     * Does nothing while paused. In that case no DisplayNextView is attached, so SwapViews is
     * never posted for that click. The 350 ms rotation keeps its end state and speeds up as it
     * goes.
     */
    private void applyRotation(int position, float start, float end) {
        if (isAnimationEnable) {
            final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, true, false);

            rotation.setDuration(350L);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new DisplayNextView(position));

            view.startAnimation(rotation);
        }
    }

    /**
     * Sent as the last argument of getActionStatus, as "1" when the advance box is checked and "0"
     * otherwise.
     */
    private String getRisk() {
        return mAdvanceCheckBox.isChecked() ? "1" : "0";
    }

    /**
     * Runs the task once after the delay on its own Timer, which is cancelled when the task ends
     * so its thread does not linger.
     */
    private void scheduleOnce(final TimerTask task, long delay) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, delay);
    }

    /**
     * The running loader is only interrupted here, not given setStop, before the request starts on
     * a worker thread.
     */
    public void handleClick(final int index) {
    	if (mThread != null) {
    		mThread.interrupt();
    		mThread = null;
    	}
        Thread t = new Thread() {
            public void run() {

                int k = 3;
                boolean isSuccess = false;
                // The test sees k as 3, 2 and 1, so there are at most three passes; setting k to 0
                // on success makes the next test fail.
                while (k-- > 0) {
                    try {
                        String ret = null;
                        // A request is sent only when mStep is "2"; any other step leaves ret
                        // null, so all three passes send nothing and message 104 follows. A null
                        // mStep throws inside the try and counts as a failed pass.
                        if (mActionState.mStep.equals("2")) {
                            ret = ActionService.getService().getActionStatus(ActionActivity.this, 
                                    mActiveId,
                                    mActionState.mLinkId, mAction.option_list.get(index).option_id, "7",
                                    getRisk());
                        }
                        if (isStopAll) {
                            return;
                        }
                        Console.e("handleClick", ret);
                        if (ret != null) {
                            // Success needs a "Response" object whose "result-code" is "0" and
                            // that json2Action turns into an Action. A JSON error or a bad option
                            // index is logged and only uses up one pass.
                            JSONObject j = new JSONObject(ret);
                            JSONObject resp = j.getJSONObject("Response");

                            if(resp != null){
	                            String result = resp.getString("result-code");
	                            if(result != null && "0".equals(result)){
	                            	Action action = Action.json2Action(resp);
	                            	if(action != null){
	                            		isSuccess = true;
	                            		k = 0;
	                            		setNoticeTime(action.notice_time);
	                            		// handleAction runs here on the worker thread, after the
	                            		// notice delay has been updated from the new action.
	                            		handleAction(action);
	                            	}

	                            }
                            }
                        }
                    } catch (Exception e) {
                        Console.printStackTrace(e);
                    }
                }
                if (!isSuccess) {
                    H.sendEmptyMessage(104);
                }

                // A new loader always starts about one second after the attempts end, whether or
                // not they succeeded, unless the screen has been destroyed by then.
                mThread = new LoaderThread();
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {}
                if (isStopAll) {
                    return;
                }
                mThread.start();
            }
        };
        t.start();
    }

    /**
     * Rank and realdata are shown or hidden together. With an empty or missing real_time, realdata
     * still shows but with the disabled image.
     */
    void showFuncButton(boolean enable) {
        if (enable) {
            rank.setVisibility(View.VISIBLE);
            realdata.setVisibility(View.VISIBLE);
            if (mAction.real_time == null || mAction.real_time.length() == 0) {
                realdata.setImageResource(R.drawable.bt_realdata_disable);
            }
        } else {
            rank.setVisibility(View.INVISIBLE);
            realdata.setVisibility(View.INVISIBLE);
        }
    }

	/*
	 * Drives one interactive activity screen. Server responses for the activity and for its preload
	 * package arrive as JSON strings and are parsed into Action and PreloadData objects. The Action
	 * fields are merged into mActionState, and then a message whose what is the step number is sent
	 * with H.sendMessage. handleAction is the core: it compares the step and link id held in
	 * mActionState with the incoming ones, copies only the fields that transition needs, and keeps
	 * mAction as the last accepted response. Clicks start network work on new threads or open child
	 * screens, and sound effects play from assets on background threads through the shared
	 * mMediaPlayer.
	 */

    /**
     * Does nothing unless the account reports a Weibo binding. With true it fades in the share
     * button and its text label, makes the button clickable and clears its image; 2800 ms later
     * the label is hidden and the action_share image is restored. With false both are hidden at
     * once and the image is restored. This is the only shown place that makes the button clickable
     * again after the share click disables it.
     */
    void showShareButton(boolean flag) {
        if (((RalreBexApplication) getApplication()).account.isWeiboBind()) {
            if (flag) {
                share.setVisibility(View.VISIBLE);
                share.setClickable(true);
                share.startAnimation(AnimationUtils.loadAnimation(ActionActivity.this, R.anim.alpha));
                share.setImageBitmap(null);
                textShare.setVisibility(View.VISIBLE);
                textShare.startAnimation(AnimationUtils.loadAnimation(ActionActivity.this, R.anim.alpha));
                textShare.postDelayed(new Runnable() {

                    public void run() {
                        textShare.setVisibility(View.INVISIBLE);
                        textShare.clearAnimation();
                        share.setImageResource(R.drawable.action_share);
                    }
                }, 2800);
            } else {
                share.setVisibility(View.INVISIBLE);
                share.clearAnimation();
                textShare.setVisibility(View.INVISIBLE);
                textShare.clearAnimation();
                share.setImageResource(R.drawable.action_share);
            }
        }
    }

    /**
     * Decodes the file at the given path into a Bitmap. Returns null when the file can't be opened
     * or read, because the IOException is swallowed, and also when BitmapFactory cannot decode the
     * bytes, so callers must check for null.
     */
    static Bitmap getImageFromFiles(String fileName) {
        Bitmap image = null;
        try {
            File f = new File(fileName);
            InputStream is = new FileInputStream(f);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
        }
        return image;
    }

	/**
	 * Dispatches on the clicked view id. Child screens receive the activity id and name as extras,
	 * plus the rule text and mData where needed. Network requests run on freshly started threads
	 * that are handed this activity and H.
	 */
	public void onClick(View v) {
	    int id = v.getId();
        switch (id) {
        case R.id.activity_ib_back:
            // Logs exit event "14" unless the id is the empty string or no action has been loaded
            // yet, since the log reads the link id and activity status from mAction.
            if (!(("").equals(mActiveId)) && (mAction != null)) {
                LogRecord.getInstance(this).setLogData(this, "14", "", "",
                        mActiveId, mAction.link_id, mAction.activity_status, "",
                        "", "");
            }

            // The calling activity receives result code 3012 from this exit path before the screen
            // finishes.
            setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
            finish();
            break;
        case R.id.activity_ib_rule:
            // The rule screen opens only when an activity id is known; otherwise the click does
            // nothing, and isNeedFinish stays unchanged.
            if ((mActiveId == null) || (mActiveId.length() == 0)) {
                break;
            }
            isNeedFinish = false;
            Intent intent1 = new Intent(ActionActivity.this, ActionRuleActivity.class);
            intent1.putExtra("id", mActiveId);
            intent1.putExtra("name", mActionState.mActivityName);
            intent1.putExtra("rule", mActionState.mDescription);
            intent1.putExtra("data", mData);
            startActivity(intent1);
            break;
        case R.id.activity_ib_realdata:
            // Opens the real-time page only when the loaded action carries a non-empty real_time
            // URL. The URL is also copied into mActionState before WebViewActivity is started with
            // it.
            if ((mAction.real_time != null) && (mAction.real_time.length() > 0)) {
                isNeedFinish = false;
                mActionState.mRealTime = mAction.real_time;
                Intent i = new Intent(ActionActivity.this, WebViewActivity.class);
                i.putExtra("intent_url", mActionState.mRealTime);
                startActivity(i);
            }
            break;
        case R.id.activity_ib_rank:
            // Event "91" is logged even when no id is known and the rank screen therefore does not
            // open.
            LogRecord.getInstance(this).setLogData(this, "91", "", "", "", "",
                    "", "", "", "");
            if ((mActiveId == null) || (mActiveId.length() == 0)) {
                break;
            }
            isNeedFinish = false;
            Intent intent2 = new Intent(ActionActivity.this, CurrentRankActivity.class);
            intent2.putExtra("id", mActiveId);
            intent2.putExtra("name", mActionState.mActivityName);
            intent2.putExtra("data", mData);
            startActivity(intent2);
            break;
        case R.id.activity_ib_share:
            LogRecord.getInstance(this).setLogData(this, "90", "", "", "", "",
                    "", "", "", "");
            // The button stays unclickable until showShareButton(true) runs again, which blocks a
            // second share request while one is under way. The request is made for the link id of
            // the current round.
            share.setClickable(false);
            Console.e(
                    "jxj GetActionShareRunnable Id:",
                    mActiveId + "--"
                            + mActionState.mLinkId);
            Thread loadShareThread = new Thread(new GetActionShareRunnable(
                    ActionActivity.this, H, mActionState.mLinkId));
            loadShareThread.start();
            break;
        case R.id.tv_advance_tips:
        	mAdvanceTips.setVisibility(View.GONE);
        	break;
        case R.id.cb_advance:
        	// Checking the box shows the tips and queues message 307 for 5000 ms later; unchecking
        	// hides them at once. Either way the new checked state is saved under
        	// "is_advance_check".
        	if(mAdvanceCheckBox.isChecked()) {
        		mAdvanceTips.setVisibility(View.VISIBLE);
        		Message msg = Message.obtain();
        		// hides the advance tips again after the delay
        		msg.what = Constants.MSG_HANDLER_ADVANCETIPS_INVISABLE;
        		H.sendMessageDelayed(msg, TIPS_DURATION);
        	}
        	else {
        		mAdvanceTips.setVisibility(View.GONE);
        	}
            PreferenceUtil.getInstance(ActionActivity.this).putBoolean("is_advance_check", mAdvanceCheckBox.isChecked());
        	break;
        case R.id.view_action_error_info:
            // Retry after a load error: the action is requested again only when an id is known.
            // The waiting view is shown and the clicked error view hidden in both cases, so with
            // no id the waiting view appears with no request behind it.
            if ((mActiveId != null) && (mActiveId.length() > 0)) {
                Thread loadThread = new Thread(new GetActionRunnable(
                        ActionActivity.this, mActiveId, H));
                loadThread.start();
            }

            mActionWaiting.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
            break;
        default:
            break;
        }
	}

    /**
     * Accepts a response only if it parses as JSON with a "Response" object whose "result-code" is
     * "0". The Action built from it has its notice time applied before handleAction merges it. A
     * null string, malformed JSON or a missing key makes getJSONObject or getString throw a
     * JSONException, which is swallowed, so state stays unchanged. For example,
     * {"Response":{"result-code":"1"}} is dropped silently.
     */
    private void procActionData(String ret) {
        if (ret != null) {
            try {
                JSONObject json = new JSONObject(ret);
                if (json != null) {
                    JSONObject jsonResponse = json
                            .getJSONObject("Response");
                    if (jsonResponse != null) {
                        String resultCode = jsonResponse
                                .getString("result-code");
                        if ((resultCode != null) && ("0".equals(resultCode))) {
                            Action a = Action.json2Action(jsonResponse);
                            if (a != null) {
                                setNoticeTime(a.notice_time);
                                handleAction(a);
                            }
                        }
                    }
                }
            } catch (JSONException e1) {
            }
        }
    }

    /**
     * Uses the same acceptance rule as procActionData. An accepted package replaces mData and is
     * also stored in the ActionPreloadData singleton under the current mActiveId, so it is filed
     * under whatever id is set at the moment of the call.
     */
    private void procPreloadData(String ret) {
        if (ret != null) {
            try {
                JSONObject json = new JSONObject(ret);
                if (json != null) {
                    JSONObject jsonResponse = json
                            .getJSONObject("Response");
                    if (jsonResponse != null) {
                        String resultCode = jsonResponse
                                .getString("result-code");
                        if ((resultCode != null) && ("0".equals(resultCode))) {
                            PreloadData data = PreloadData
                                    .json2PreloadData(jsonResponse);
                            if (data != null) {
                                mData = data;
                                ActionPreloadData.getInstance().setData(
                                        mActiveId, data);
                                handlePreloadData(data);
                            }
                        }
                    }
                }
            } catch (JSONException e1) {
            }
        }
    }

    /**
     * Merges an Action into mActionState, then sends a message whose what is the step. Passing
     * null rebuilds the state from the stored mAction, copying the fields that belong to its step.
     * Passing a response merges only what the move from the current step to the new one needs. The
     * method is synchronized, so responses for this instance are merged one at a time. A step that
     * is not an integer makes it return with no message sent.
     */
    synchronized void handleAction(Action a) {
        // This branch requires mAction to be set. It takes activity status and link id from
        // mAction unconditionally, and the merge branch later compares against those values.
        if (a == null) {
            a = mAction;
            mActionState.mActivityName = a.activity_name;
            mActionState.mActivityStatus = a.activity_status;
            mActionState.mLinkId = a.link_id;
            mActionState.mTitle = a.title;
            mActionState.mType = a.type;
            mActionState.mComment = a.comment;
            // The shared fields above are already written if a bad step makes it return here; in
            // that case no message is sent and mStep keeps its old value.
            int step = 0;
            try {
            	step = Integer.parseInt(a.step);
            }
            catch(Exception e) {
            	return;
            }
            Console.e("ActionActivity", "step=" + step);
            // Each step copies a different subset. Step 0 copies the rule description and step 1
            // show_desc. Steps 2 and 3 copy count, timing and limits, with step 3 adding the
            // user's chosen option and answer flag. Steps 4 and 5 copy the option and score
            // fields, and step 6 item score, rate and display. Steps 2 to 5 also raise
            // mIsContinue. A step outside 0 to 6 copies nothing extra but is still stored and
            // sent.
            switch (step) {
            case 0:
                mActionState.mDescription = a.description;
                break;
            case 1:
                mActionState.mShowDesc = a.show_desc;
                break;
            case 2:
                mIsContinue = true;
                mActionState.mCount = a.count;
                mActionState.mOptionNum = a.option_num;
                mActionState.mDuration = a.duration;
                mActionState.mLimitNum = a.limit_num;
                mActionState.mStatus = a.status;
                break;
            case 3:
                mIsContinue = true;
                mActionState.mCount = a.count;
                mActionState.mOptionNum = a.option_num;
                mActionState.mUserOptionId = a.user_option_id;
                mActionState.mUserOptionContent = a.user_option_content;
                mActionState.mUserOptionUrl = a.user_option_url;
                mActionState.mUserOptionScore = a.user_option_score;
                Console.e("case 3","mUserOptionScore="+mActionState.mUserOptionScore);
                mActionState.mDuration = a.duration;
                mActionState.mLimitNum = a.limit_num;
                mActionState.mStatus = a.status;
                mActionState.mIsAnswer = a.isAnswer;
                break;
            case 4:
                mIsContinue = true;
                mActionState.mOptionNum = a.option_num;
                mActionState.mUserOptionId = a.user_option_id;
                mActionState.mUserOptionContent = a.user_option_content;
                mActionState.mUserOptionUrl = a.user_option_url;
                mActionState.mUserOptionScore = a.user_option_score;
                mActionState.mIsAnswer = a.isAnswer;
                mActionState.mScore = a.score;
                mActionState.mTotalScore = a.total_score;
                mActionState.mDisplay = a.display;
                break;
            case 5:
                mIsContinue = true;
                mActionState.mOptionNum = a.option_num;
                mActionState.mUserOptionId = a.user_option_id;
                mActionState.mUserOptionContent = a.user_option_content;
                mActionState.mUserOptionUrl = a.user_option_url;
                mActionState.mUserOptionScore = a.user_option_score;
                mActionState.mScore = a.score;
                mActionState.mTotalScore = a.total_score;
                mActionState.mDisplay = a.display;
                break;
            case 6:
                mActionState.mItemScore = a.item_score;
                mActionState.mRate = a.rate;
                mActionState.mDisplay = a.display;
                break;
            default:
                break;
            }
            mActionState.mStep = a.step;
            Message update = new Message();
            update.what = step;
            H.sendMessage(update);
        }
        else {
            // In the merge branch, name, title and comment are always taken from the new response,
            // before any of the early returns below.
            mActionState.mActivityName = a.activity_name;

            mActionState.mTitle = a.title;

            mActionState.mComment = a.comment;

            int stepNow = 0;
            int stepNew = 0;
            // Both the stored step and the new one must parse as integers. On failure it logs and
            // returns, leaving only name, title and comment changed.
            try {
                stepNow = Integer.parseInt(mActionState.mStep);
                stepNew = Integer.parseInt(a.step);
            }
            catch(Exception e){
                Console.e("ActionActivity","Step value is invalid!!!");
                return;
            }

            // For activity status "0", "1" or "3" only a change of step matters. The same step
            // again is ignored; otherwise the new activity status is taken and fields are copied
            // according to the old step. In the other branch below, the stored activity status is
            // never updated.
            if (mActionState.mActivityStatus.equals("0")
                    || mActionState.mActivityStatus.equals("1")
                    || mActionState.mActivityStatus.equals("3")) {
                if (stepNow == stepNew) {
                    return;
                }
                mActionState.mActivityStatus = a.activity_status;
                switch (stepNow) {
                case 0:
                    // Leaving step 0 copies the round's fields only when the new step is 1, 2 or
                    // 6. Any other new step copies nothing here but is still stored and sent at
                    // the end.
                    if ((stepNew == 1) || (stepNew == 2) || (stepNew == 6)) {
                        mActionState.mShowDesc = a.show_desc;
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mDisplay = a.display;
                    }
                    break;
                case 6:
                    // From step 6, a response with the same link id also copies the answer and
                    // score fields. A new link id copies only the round settings and records that
                    // link id.
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mDisplay = a.display;
                        mActionState.mIsAnswer = a.isAnswer;
                        mActionState.mScore = a.score;
                        mActionState.mTotalScore = a.total_score;
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                    }
                    break;
                default:
                    mActionState.mCount = a.count;
                    mActionState.mOptionNum = a.option_num;
                    mActionState.mDuration = a.duration;
                    mActionState.mLimitNum = a.limit_num;
                    mActionState.mStatus = a.status;
                    mActionState.mDisplay = a.display;
                    mActionState.mIsAnswer = a.isAnswer;
                    mActionState.mScore = a.score;
                    mActionState.mTotalScore = a.total_score;
                    break;
                }
            } else {
                // Outside those statuses, a repeat of the same step and link id is ignored, except
                // at step 2, where repeats pass so score and comment changes can be detected.
                // Example: stored step 3 with link "a" and a response of step 3 with link "a"
                // return at once; the same values at step 2 continue.
                if (stepNow != 2 && stepNow == stepNew
                        && mActionState.mLinkId.equals(a.link_id)) {
                    return;
                }
                // Every old step follows one pattern. A response with a different link id starts a
                // new round: it resets the round fields and records the new link id. A response
                // with the same link id copies only what the specific new step needs. Combinations
                // not listed change nothing beyond the shared fields, but still store the step and
                // send a message.
                switch (stepNow) {
                case 0:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        if ((stepNew == 1) || (stepNew == 2)) {
                            mActionState.mShowDesc = a.show_desc;
                            mActionState.mCount = a.count;
                            mActionState.mDuration = a.duration;
                            mActionState.mLimitNum = a.limit_num;
                            mActionState.mStatus = a.status;
                        }
                    } else {
                        // 不同的次活动
                        mActionState.mShowDesc = a.show_desc;
                        mActionState.mCount = a.count;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                    }
                    break;
                case 1:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        if (stepNew == 2) {
                            mActionState.mCount = a.count;
                            mActionState.mDuration = a.duration;
                            mActionState.mLimitNum = a.limit_num;
                            mActionState.mStatus = a.status;
                        }
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                        mActionState.mShowDesc = a.show_desc;
                    }
                    break;
                case 2:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        if (stepNew == 1) {
                            mActionState.mShowDesc = a.show_desc;
                            mActionState.mStatus = a.status;
                        } else if (stepNew == 2) {
                            // A new score list with fewer than two entries counts as unchanged.
                            // Otherwise the first two scores must equal those in the previous
                            // mAction, which has not been replaced yet. Example: previous "3","1"
                            // and new "3","2" give false, so mIsUpdateScore is raised.
                            boolean isSameScore = false;
                            if (a.score_list == null || a.score_list.size() < 2) {
                                isSameScore = true;
                            } else if (mAction.score_list != null
                                    && mAction.score_list.size() >= 2
                                    && mAction.score_list.get(0).score != null
                                    && mAction.score_list.get(0).score
                                            .equals(a.score_list.get(0).score)
                                    && mAction.score_list.get(1).score != null
                                    && mAction.score_list.get(1).score
                                            .equals(a.score_list.get(1).score)) {
                                isSameScore = true;
                            }

                            // mComment was already overwritten with the incoming comment above, so
                            // any non-empty incoming comment counts as a change, even one equal to
                            // the previous comment.
                            boolean isSameComment = false;
                            if (mActionState.mComment == null
                                    || mActionState.mComment.length() == 0) {
                                isSameComment = true;
                            }

                            // When neither scores nor comment changed, it returns before mAction,
                            // mStep and mType are replaced and before any message is sent.
                            if (isSameScore && isSameComment) {
                                return;
                            }

                            if (!isSameScore) {
                                mIsUpdateScore = true;
                            }

                            if (!isSameComment) {
                                mIsUpdateComment = true;
                            }
                            mActionState.mStatus = a.status;
                        } else if (stepNew == 3) {
                            mActionState.mCount = a.count;
                            mActionState.mOptionNum = a.option_num;
                            mActionState.mDuration = a.duration;
                            mActionState.mLimitNum = a.limit_num;
                            mActionState.mStatus = a.status;
                            mActionState.mIsAnswer = a.isAnswer;
                        }
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                        mActionState.mShowDesc = a.show_desc;
                    }
                    break;
                case 3:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        if (stepNew == 1) {
                            mActionState.mShowDesc = a.show_desc;
                            mActionState.mStatus = a.status;
                        } else if (stepNew == 4) {
                            mActionState.mStatus = a.status;
                            mActionState.mIsAnswer = a.isAnswer;
                            mActionState.mScore = a.score;
                            mActionState.mTotalScore = a.total_score;
                            mActionState.mDisplay = a.display;
                        }
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                        mActionState.mShowDesc = a.show_desc;
                    }
                    break;
                case 4:
                    // At step 4 the path depends on the stored type, which is replaced only at the
                    // end. Type "0" ignores link ids and copies fields only for new step 1 or 5;
                    // any other type compares link ids as the other steps do.
                    if (mActionState.mType.equals("0")) {
                        if (stepNew == 1) {
                            mActionState.mShowDesc = a.show_desc;
                            mActionState.mStatus = a.status;
                        } else if (stepNew == 5) {
                            mActionState.mStatus = a.status;
                            mActionState.mScore = a.score;
                            mActionState.mTotalScore = a.total_score;
                            mActionState.mDisplay = a.display;
                        }
                    } else {
                        if (mActionState.mLinkId.equals(a.link_id)) {
                            // 同一次活动
                            if (stepNew == 4) {
                                // 继续答题
                            } else {
                                mActionState.mShowDesc = a.show_desc;
                                mActionState.mStatus = a.status;
                                mActionState.mDisplay = a.display;
                                mActionState.mLimitNum = a.limit_num;
                            }
                        } else {
                            // 不同的次活动
                            mActionState.mCount = a.count;
                            mActionState.mOptionNum = a.option_num;
                            mActionState.mDuration = a.duration;
                            mActionState.mLimitNum = a.limit_num;
                            mActionState.mStatus = a.status;
                            mActionState.mLinkId = a.link_id;
                            mActionState.mShowDesc = a.show_desc;
                        }
                    }
                    break;
                case 5:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        if (stepNew == 5) {
                            // 继续答题
                        } else {
                            mActionState.mDisplay = a.display;
                            mActionState.mShowDesc = a.show_desc;
                        }
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                        mActionState.mShowDesc = a.show_desc;
                    }
                    break;
                case 6:
                    if (mActionState.mLinkId.equals(a.link_id)) {
                        // 同一次活动
                        mActionState.mDisplay = a.display;
                        mActionState.mShowDesc = a.show_desc;
                    } else {
                        // 不同的次活动
                        mActionState.mCount = a.count;
                        mActionState.mOptionNum = a.option_num;
                        mActionState.mDuration = a.duration;
                        mActionState.mLimitNum = a.limit_num;
                        mActionState.mStatus = a.status;
                        mActionState.mLinkId = a.link_id;
                        mActionState.mShowDesc = a.show_desc;
                    }
                    break;
                default:
                    break;
                }
            }
            // mAction, step and type are replaced only after the comparisons above, which read the
            // previous values. Every path that reaches here sends a message with the new step,
            // including paths that copied no fields.
            mAction = a;
            mActionState.mStep = a.step;
            mActionState.mType = a.type;
            Message update = new Message();
            update.what = stepNew;
            H.sendMessage(update);
        }
    }

    /**
     * Starts the zip download only when template id, file name and zip URL are all non-empty. The
     * download call runs on the calling thread, and only a true result sends message 20; a failed
     * download sends nothing.
     */
    private void handlePreloadData(PreloadData data) {
        Console.e("ActionActivity","data.file_name="+data.file_name);
        Console.e("ActionActivity","data.templet_id="+data.templet_id);
        Console.e("ActionActivity","data.zip_url="+data.zip_url);

        if ((data.templet_id.length() > 0) && (data.file_name.length() > 0)
                && (data.zip_url.length() > 0)) {
            boolean flag = PreloadService.getService().downloadZipFile(
                    outputDirectory, data.templet_id, data.file_name,
                    data.zip_url);
            if (flag) {
                Message msg = new Message();
                // zip download finished
                msg.what = MSG_SET_AD_BACKGROUND;
                H.sendMessage(msg);
            }
        }
    }

    /**
     * Plays the named asset only when both the "key_sound_check" preference (default true) and
     * isSoundEnable allow it. Each call opens a new descriptor and starts a new SoundThread, which
     * closes the descriptor itself.
     */
    void playSound(String sound) {
        boolean isSoundCheck = PreferenceUtil.getInstance(ActionActivity.this)
                .getBoolean("key_sound_check", true);
        if (isSoundCheck && isSoundEnable) {
            AssetManager am = getResources().getAssets();
            AssetFileDescriptor fd;
            try {
                // If the asset can't be opened, the IOException is swallowed and no thread is
                // started, so mSoundThread keeps its previous value.
                fd = am.openFd(sound);
                mSoundThread = new SoundThread(fd);
                mSoundThread.start();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Switches the screen to the rule view. It shows the activity name, hides the advance checkbox
     * and the content and rank layouts, and shows the rule scroll view.
     */
    void showRuleView() {
        actionName.setText(mActionState.mActivityName);
        mAdvanceCheckBox.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.GONE);
        rankLayout.setVisibility(View.GONE);
        ruleScrollView.setVisibility(View.VISIBLE);
        if (mActionState.mDescription != null && mActionState.mDescription.length() != 0) {
            ruleText.setText(mActionState.mDescription);
        } else {
            // When the state has no description, it falls back to the loaded action's text and
            // caches it in mActionState, so the rule screen opened from onClick gets it too. If
            // both are empty, the text view keeps whatever it showed before.
            if (mAction.description != null && mAction.description.length() > 0) {
                mActionState.mDescription = mAction.description;
                ruleText.setText(mActionState.mDescription);
            }
        }
    }

	/*
	 * Shows one interactive activity screen in several modes: a default panel with a short
	 * description, a rank list with the user's scores, and, through the inner ListOptionsView, a list
	 * of options that moves on to the chosen option, then the result, then per-option statistics.
	 * mAction holds the activity data and mActionState holds saved or resumed values; the show methods
	 * and every ListOptionsView callback read them, so both must be set before any of them runs.
	 * Background bitmaps come from the ActionPreloadData singleton cache keyed by mActiveId. On a
	 * cache miss they are read from files under outputDirectory and stored back in the cache. Option
	 * and OptionsListAdapter turn option data into styled list rows.
	 */
	/**
	 * View fields are switched between GONE and VISIBLE by the show methods, so at most one of the
	 * content, rank or rule areas is visible at a time.
	 */

	/**
	 * Must run before showDefaultView and showDefaultViewAD, since both use the views found here.
	 * Inflating with a null root means the layout params of the XML root are not applied.
	 */
	void initDefaultView() {
    	defaultView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.action_default, null);
    	defaultTextView = (TextView) defaultView.findViewById(R.id.textview_action_default_score);
        defaultADImageView = (ImageView) defaultView.findViewById(R.id.imageview_action_default_ad);
	}

	/**
	 * optionLayout is emptied before defaultView is added. A view can have only one parent, so
	 * adding it again on a repeat call without the clear would throw IllegalStateException.
	 */
	void showDefaultView() {
		optionLayout.removeAllViews();
		optionLayout.addView(defaultView);

		actionName.setText(mActionState.mActivityName);
		mAdvanceCheckBox.setVisibility(View.VISIBLE);

		mCommentFlipper.setVisibility(View.GONE);
		linkName.setVisibility(View.VISIBLE);
		linkName.setText(mActionState.mTitle);
		contentLayout.setVisibility(View.VISIBLE);
		rankLayout.setVisibility(View.GONE);
		ruleScrollView.setVisibility(View.GONE);

		// A cached mShowDesc wins. Otherwise mAction.show_desc is copied into mActionState so
		// later calls use it. If both are empty, defaultTextView keeps its previous text and size.
		if(mActionState.mShowDesc != null && mActionState.mShowDesc.length() != 0){
			String str = limitDescText(mActionState.mShowDesc);
			defaultTextView.setText(str);
	        defaultTextView.setTextSize(limitDescTextSize(str));
		} else {
			if(mAction.show_desc != null && mAction.show_desc.length() > 0) {
				mActionState.mShowDesc = mAction.show_desc;
				String str = limitDescText(mActionState.mShowDesc);
				defaultTextView.setText(str);
		        defaultTextView.setTextSize(limitDescTextSize(str));
			}
		}
    }
	/**
	 * Text of 1 to 4 characters gets size 34, everything else gets 22, including empty or null.
	 * For example "ABCD" gives 34 and "ABCDE" gives 22.
	 */
	private int limitDescTextSize(String str) {
		int textSize = 22;
		if (str != null && str.length() <= 4 && str.length() > 0){
			textSize = 34;
		}
		return textSize;
	}
	/**
	 * null becomes "", and longer text is cut to its first 8 UTF-16 units, so "ABCDEFGHIJ" becomes
	 * "ABCDEFGH". Shorter text is returned unchanged.
	 */
	private String limitDescText(String str) {
		if (str == null) {
			str = "";
		} else if (str.length() > 8){
			str = str.substring(0, 8);
		}
		return str;
	}

    /**
     * Fills the default panel's ad image with the round bitmap through setRoundBg.
     */
    private void showDefaultViewAD() {
    	setRoundBg(defaultADImageView);
    }

    /**
     * scoreA, scoreS and rate live in this header, so showRank depends on this running first.
     * Older ListView versions also need addHeaderView to be called before setAdapter.
     */
    private void initRankView(){
    	mActionRankListView = (NoBackListView)rankLayout.findViewById(R.id.listView_current_rank_action);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View convertView = inflater.inflate(R.layout.current_rank_header, null);
    	scoreA = (TextView)convertView.findViewById(R.id.score_thistime);
    	scoreS = (TextView)convertView.findViewById(R.id.score_total);
    	rate = (TextView)convertView.findViewById(R.id.current_rank);

        mActionRankListView.addHeaderView(convertView);
        mActionRankListView.setHeaderDividersEnabled(true);
    }

	/**
	 * A new CurrentRankAdapter over mAction.top is built on every call. The header rows are then
	 * filled from activity_score, item_score and rate.
	 */
	void showRank() {

        actionName.setText(mActionState.mActivityName);
        mAdvanceCheckBox.setVisibility(View.INVISIBLE);

        contentLayout.setVisibility(View.GONE);
		ruleScrollView.setVisibility(View.GONE);
		rankLayout.setVisibility(View.VISIBLE);

		CurrentRankAdapter rankAdapter = new CurrentRankAdapter(this, mAction.top);
        mActionRankListView.setAdapter(rankAdapter);

        scoreA.setText("本场积分：" + mAction.activity_score);
        scoreS.setText("栏目总积分：" + mAction.item_score);
        rate.setText("领先全国" + mAction.rate + "%的用户");
    }

	/**
	 * Returns the first 5 characters when the text is longer; otherwise returns it unchanged,
	 * including null. For example "ABCDEFG" gives "ABCDE".
	 */
	String getShortName(String content) {
        if (content!=null && content.length() > 5) {
            return  content.substring(0,5);
        }

        return content;
    }

	/**
	 * Any returning result resets the flag, and is passed on to the share dialog while it is open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isOpenWeiboLogin = false;
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.authResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The share dialog starts its bind page through here (startActivity comes here too), so the
	 * screen stays behind the page it starts.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		isNeedFinish = false;
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * The dialog is created on first use and reused. It is shown before refreshDialog receives
	 * body and before convertViewToBitmap receives mainLinearLayout.
	 */
	public void sendShare(Context context, String body, String type, String title) {
		if (mShareDialog==null){
			mShareDialog = new ShareDialog(this);
		}
		mShareDialog.show();
		mShareDialog.refreshDialog(body);
		mShareDialog.convertViewToBitmap(mainLinearLayout);
	}

	/**
	 * An answer of exactly "1" gives CORRECT; anything else, including null, gives WRONG, because
	 * equals is called on the literal. position must be a valid stat_list index.
	 */
	private int getOptionStat(int position) {
		return "1".equals(mAction.stat_list.get(position).answer) ? Option.CORRECT : Option.WRONG;
	}

	/**
	 * Checks the cache first, then the file
	 * outputDirectory/templet_id/file_name/templet_circle.png. For example "/x", "t" and "f" give
	 * "/x/t/f/templet_circle.png". The bitmap is written back into the cache before it is shown.
	 * If mData is null or no bitmap is found, the image is left as it is.
	 */
	private void setRoundBg(ImageView image) {
		if (mData != null) {
			Bitmap bm = ActionPreloadData.getInstance().getCircleBitmap(mActiveId);
			if (bm == null) {
				Console.e("ActionActivity", "we need getImageFromFiles");
				bm = getImageFromFiles(outputDirectory + "/" + mData.templet_id + "/" + mData.file_name + "/templet_circle.png");
			}
			if (bm != null) {
				ActionPreloadData.getInstance().setCircleBitmap(mActiveId, bm);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageBitmap(bm);	
			}
		}
	}

	/**
	 * Works like setRoundBg, but uses the rectangle cache slot and templet_rectangle.png.
	 */
	private void setRectBg(ImageView image) {
		if (mData != null){
			Bitmap bm = ActionPreloadData.getInstance().getRectangleBitmap(mActiveId);
			if (bm == null) {
				Console.e("ActionActivity", "we need getImageFromFiles");
				bm = getImageFromFiles(outputDirectory + "/" + mData.templet_id + "/" + mData.file_name + "/templet_rectangle.png");
			}
			if (bm != null) {
				ActionPreloadData.getInstance().setRectangleBitmap(mActiveId, bm);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Logs event "14" only when mActiveId is not "" and mAction exists; a null mActiveId also
	 * passes, since "".equals(null) is false. Result 3012 is set before super so the finishing
	 * activity delivers it to the caller.
	 */
	@Override
	public void onBackPressed() {
		if (!"".equals(mActiveId) && mAction != null) {
			LogRecord.getInstance(this).setLogData(this, "14", "", "", mActiveId, mAction.link_id, mAction.activity_status, "", "", "");
		}
		setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
		super.onBackPressed();
	}

	/**
	 * Model for one row. In option mode, name holds the option text and score holds its points
	 * label. In statistics mode, name holds the rate percentage and score holds the option
	 * content.
	 */
	class Option {
		public static final int DEFALT = 0;
		public static final int SELECTED = 1;
		public static final int CORRECT = 3;
		public static final int WRONG = 2;
		public int optionState;
		public String name;
		public String score;

		public Option(String mName, String mScore, int state){
			name = mName;
			score = mScore;
			optionState = state;
		}
	}

	/**
	 * Keeps the caller's list by reference; ListOptionsView changes that list and then calls
	 * notifyDataSetChanged.
	 */
	class OptionsListAdapter extends BaseAdapter{
		private List<Option> options;
		private LayoutInflater mInflater;

		public OptionsListAdapter(Context context, List<Option> options ){
			this.options = options;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern. Text and background are set on every call, so a recycled
		 * row never keeps the previous row's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			Option mOption = options.get(position);
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.option_view, null);
	            holder = new Holder();
	            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
	            holder.name = (TextView) convertView.findViewById(R.id.option_name);
	            holder.score = (TextView) convertView.findViewById(R.id.option_score);
	            convertView.setTag(holder);
	        } else {
	            holder = (Holder) convertView.getTag();
	        }

	        mTextUtil.setTextFitSize(holder.name, mOption.name, textDoubleWidth);
            holder.score.setText(mOption.score);

			holder.setOptionBg(mOption.optionState);
	        return convertView;
		}
		public class Holder {
	        LinearLayout rootLayout;
	        TextView name;
	        TextView score;
	        /**
	         * SELECTED and CORRECT share the highlight background; CORRECT differs only by black
	         * score text. WRONG uses the dark background, white text and a shadow offset upward.
	         * Unknown values keep the recycled row's old styling.
	         */
	        public void setOptionBg(int optionState) {
				switch (optionState) {
	                case Option.DEFALT:
	                    rootLayout.setBackgroundResource(R.drawable.options_bg);
	                    name.setTextColor(Color.BLACK);
	                    name.setShadowLayer(1, 1, 1, Color.WHITE);
	                    score.setTextColor(getResources().getColor(R.color.text_orange));
	                    score.setShadowLayer(1, 1, 1, Color.WHITE);
	                    break;
	                case Option.SELECTED:
	                    rootLayout.setBackgroundResource(R.drawable.options_bg_hl);
	                    name.setTextColor(Color.BLACK);
	                    name.setShadowLayer(1, 1, 1, Color.WHITE);
	                    score.setTextColor(getResources().getColor(R.color.text_orange));
	                    score.setShadowLayer(1, 1, 1, Color.WHITE);
	                    break;
	                case Option.WRONG:
	                    rootLayout.setBackgroundResource(R.drawable.options_bg_black);
	                    name.setTextColor(Color.WHITE);
	                    name.setShadowLayer(1, 1, -1, Color.BLACK);
	                    score.setTextColor(Color.WHITE);
	                    score.setShadowLayer(1, 1, -1, Color.BLACK);
	                    break;
	                case Option.CORRECT:
	                    rootLayout.setBackgroundResource(R.drawable.options_bg_hl);
	                    name.setTextColor(Color.BLACK);
	                    name.setShadowLayer(1, 1, 1, Color.WHITE);
	                    score.setTextColor(Color.BLACK);
	                    score.setShadowLayer(1, 1, 1, Color.WHITE);
	                    break;
	            }
			}
	    }

	}

	/**
	 * Implements the ActionViewListener stages. setOriginalUI fills the rows and a click picks
	 * one. showSelected or continueSelected shows the pick, onResult or continueResult shows the
	 * outcome, and showStatistics or continueStatistics shows the rates. The continue variants
	 * read mActionState, the others mAction. Callers place the inflated layout from getView, not
	 * this LinearLayout itself.
	 */
	class ListOptionsView extends LinearLayout implements ActionViewListener, AdapterView.OnItemClickListener {
		private Context mContext;
		private View view;
		private ListView optionsList;
		private List<Option> options = new ArrayList<Option>();
		/**
		 * Model options copied from mAction in setOriginalUI; showSelected indexes it with
		 * mSelectID.
		 */
		private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

        private RelativeLayout mainLayout;
        private RelativeLayout resultLayout;

        private RelativeLayout currentLayout;
		private RelativeLayout scoreLayout;
        private TextView currentOption;
        private TextView optionScore;
		private TextView score;
		private TextView totalScore;
        private TextView activeGet;

        private TextView resultText;
        private ImageView imageViewBg;
		private OptionsListAdapter mAdapter;
		/**
		 * Position of the tapped row; the list has no header, so it equals the index into options
		 * and mOptionList. It stays 0 until a click.
		 */
		private int mSelectID;

		public ListOptionsView(Context context) {
			super(context);
			mContext = context;
    		view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_options_view, null);
			optionsList = (ListView) view.findViewById(R.id.options_list);
			// A transparent cache hint and selector leave setOptionBg's backgrounds as the only
			// row styling.
			optionsList.setCacheColorHint(0);
			optionsList.setSelector(android.R.color.transparent);
			optionsList.setOnItemClickListener(this);
			mAdapter = new OptionsListAdapter(mContext, options );
			optionsList.setAdapter(mAdapter);

            mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
			resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
			currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
			scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);
            currentOption = (TextView) view.findViewById(R.id.current_option);
            optionScore = (TextView) view.findViewById(R.id.option_score_rect);
			score = (TextView) view.findViewById(R.id.score);
            activeGet = (TextView) view.findViewById(R.id.active_get);

			totalScore = (TextView) view.findViewById(R.id.total_score);
			resultText = (TextView) view.findViewById(R.id.result_text);
			imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
		}

		@Override
		public View getView() {
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The list is disabled first so only one pick is accepted. The row is marked SELECTED
			// and redrawn before the rotation, the sound and handleClick.
			optionsList.setEnabled(false);
			mSelectID = arg2;
			options.get(arg2).optionState = Option.SELECTED;
			mAdapter.notifyDataSetChanged();
			applyRotation(0, 0.0f, 90.0f);
			playSound("hudong.mp3");

			handleClick(arg2);
		}

		@Override
		public void onResult(boolean b) {
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
			if (b) {
                resultText.setText(getResources().getString(R.string.action_answer_correct));
                activeGet.setText(ActionActivity.this.getString(R.string.active_get));
			} else {
                resultText.setText(getResources().getString(R.string.action_answer_error));
                // mScore must be a decimal integer string here, or parseInt throws
                // NumberFormatException. For example "5" shows active_lose, while "0" or "-3"
                // shows active_get.
                if (Integer.parseInt(mActionState.mScore) > 0)
                    activeGet.setText(ActionActivity.this.getString(R.string.active_lose));
                else
                    activeGet.setText(ActionActivity.this.getString(R.string.active_get));
            }
			score.setText(mAction.score);
			totalScore.setText("总积分 " + mAction.total_score);
		}

		@Override
		public void setOriginalUI() {
			// Rows are rebuilt only when option_list has more than 8 entries; otherwise the old
			// rows stay, though the adapter is still notified. Each score gets the points suffix.
			if (mAction.option_list != null && mAction.option_list.size() > 8) {
				mOptionList = mAction.option_list;
				options.clear();
				for (int i = 0; i < mOptionList.size(); i++) {
					Option mOption = new Option(mOptionList.get(i).content, mOptionList.get(i).score + "积分", Option.DEFALT);
					options.add(mOption);
				}
			}

			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void showStatistics() {
			resultLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			optionsList.setEnabled(false);
			// Each stat entry replaces a row. For example, rate "40" with answer "1" gives a row
			// "40%" styled as CORRECT, with its content in the score slot.
			if (mAction.stat_list != null && mAction.stat_list.size() > 8) {
				options.clear();
				for (int i = 0; i < mAction.stat_list.size(); i++) {
					Option mOption = new Option(mAction.stat_list.get(i).rate + "%", mAction.stat_list.get(i).content, getOptionStat(i));
					options.add(mOption);
				}
			}

			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void showSelected() {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			setRectBg(imageViewBg);
			if (mAction.user_option_content != null && mAction.user_option_content.length() > 0){
				currentOption.setText(mAction.user_option_content);
                optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
            } else if (mOptionList != null && mOptionList.size() > 8){
				currentOption.setText(mOptionList.get(mSelectID).content);
                optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
            }

		}

		@Override
		public void updateCount(int count) {
		}

		@Override
		public void continueSelected() {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			if (mActionState.mUserOptionContent != null && mActionState.mUserOptionContent.length() > 0){
				currentOption.setText(mActionState.mUserOptionContent);
                optionScore.setText("竞猜成功您将获得" + mActionState.mUserOptionScore + "积分");
            }	
		}

		@Override
		public void continueResult(boolean b) {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
			if (b) {
                resultText.setText("竞猜成功");
			} else {
                resultText.setText("答案错误");
            }

			score.setText(mActionState.mScore);
			totalScore.setText("总积分 " + mActionState.mTotalScore);
		}

		@Override
		public void continueStatistics() {
			resultLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			optionsList.setEnabled(false);
			if (mAction.stat_list != null && mAction.stat_list.size() > 8) {
				options.clear();
				for (int i = 0; i < mAction.stat_list.size(); i++) {
					Option mOption = new Option(mAction.stat_list.get(i).rate + "%", mAction.stat_list.get(i).content, getOptionStat(i));
					options.add(mOption);
				}
			}

			mAdapter.notifyDataSetChanged();
		}

		@Override
		public int getNumber() {
			return 9;
		}

		@Override
		public void setAdBackground() {
			if (imageViewBg.isShown()){
				setRectBg(imageViewBg);
			}
		}

		@Override
		public void updateScore() {
		}

	}

	/*
	 * Defines an activity whose inner eight-option view shows a single guessing question with eight
	 * choices and steps it through several screens. Question text, per-option scores, statistics and
	 * results come from the shared mAction, while the continue* paths rebuild a screen from the saved
	 * mActionState instead. A click on any option flows through handleOptionClick, which locks every
	 * option, records the chosen index and hands it to the outer handleClick. The caller is expected
	 * to call setOriginalUI before showSelected, because showSelected falls back to the list that
	 * setOriginalUI copies. Screens are switched only by toggling the visibility of the main, result,
	 * current and score layouts inside one inflated view.
	 */
	/**
	 * Outer activity whose fields are shared by the inner view, which reads mAction, mActionState and
	 * textWidth directly rather than receiving them as arguments.
	 */

    /**
     * Eight-option form of ActionViewListener; the outer code drives it through the listener
     * callbacks and displays whatever getView returns.
     */
    class EightOptionsView extends RelativeLayout implements ActionViewListener {
        /**
         * Holder for an option's name, its score text and an integer state code, all supplied together
         * through the constructor.
         */
        class Option {
    		public String name;
    		public String score;
    		public int optionState;

    		public Option(String name, String score, int state) {
    			this.name = name;
    			this.score = score;
    			this.optionState = state;
    		}
    	}

        private RelativeLayout currentLayout;
        private RelativeLayout resultLayout;
        private RelativeLayout scoreLayout;
        private RelativeLayout mainLayout;
        private TextView resultText;
        private TextView currentOption;
        private TextView optionScore;
        private TextView score;
        private TextView activeGet;
        private TextView totalScore;
        private View view;
        /**
         * Starts as an empty list and is replaced by mAction.option_list only when setOriginalUI
         * finds exactly eight entries, so the size check in showSelected fails until that has
         * happened.
         */
        private List<com.ralrebex.szxb.model.Option> mOptionList;
        private ImageView imageViewBg;

        private Context mContext;
        private OptionView option1;
        private OptionView option2;
        private OptionView option3;
        private OptionView option4;
        private OptionView option5;
        private OptionView option6;
        private OptionView option7;
        private OptionView option8;
        /**
         * Index 0 to 7 of the clicked option; it stays 0 if nothing was clicked, so showSelected
         * would then describe the first option.
         */
        private int mSelectID;

        public EightOptionsView(Context context) {
            super(context);
            mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();
            mContext = context;
            init();
        }

        private void init() {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with no parent and is not added to this RelativeLayout, so
            // only the View returned by getView ever reaches the screen.
            view = inflater.inflate(R.layout.eight_options_view, null);
            mainLayout = (RelativeLayout)view.findViewById(R.id.main_layout);
            resultLayout = (RelativeLayout)view.findViewById(R.id.result_layout);
            currentLayout = (RelativeLayout)view.findViewById(R.id.current_layout);
            scoreLayout = (RelativeLayout)view.findViewById(R.id.score_layout);
            option1 = (OptionView)view.findViewById(R.id.option_1);
            option2 = (OptionView)view.findViewById(R.id.option_2);
            option3 = (OptionView)view.findViewById(R.id.option_3);
            option4 = (OptionView)view.findViewById(R.id.option_4);
            option5 = (OptionView)view.findViewById(R.id.option_5);
            option6 = (OptionView)view.findViewById(R.id.option_6);
            option7 = (OptionView)view.findViewById(R.id.option_7);
            option8 = (OptionView)view.findViewById(R.id.option_8);
            currentOption = (TextView)view.findViewById(R.id.current_option);
            optionScore = (TextView)view.findViewById(R.id.option_score_rect);
            score = (TextView)view.findViewById(R.id.score);
            activeGet = (TextView)view.findViewById(R.id.active_get);
            totalScore = (TextView)view.findViewById(R.id.total_score);
            resultText = (TextView)view.findViewById(R.id.result_text);
            imageViewBg = (ImageView)view.findViewById(R.id.result_ad);

            // Each listener marks its own option with background state 1 before the shared handler
            // runs; option N passes index N-1, so option1 gives 0 and option8 gives 7.
            option1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    option1.setOptionBg(1);
                    handleOptionClick(0);
                }
            });
            option2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    option2.setOptionBg(1);
                    handleOptionClick(1);
                }
            });
            option3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    option3.setOptionBg(1);
                    handleOptionClick(2);
                }
            });
            option4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    option4.setOptionBg(1);
                    handleOptionClick(3);
                }
            });
            option5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    option5.setOptionBg(1);
                    handleOptionClick(4);
                }
            });
            option6.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    option6.setOptionBg(1);
                    handleOptionClick(5);
                }
            });
            option7.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    option7.setOptionBg(1);
                    handleOptionClick(6);
                }
            });
            option8.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    option8.setOptionBg(1);
                    handleOptionClick(7);
                }
            });
        }

        @Override
        public int getNumber() {
            return 8;
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void onResult(boolean isRight) {
            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);

            if (isRight) {
                resultText.setText(getResources().getString(R.string.action_answer_correct));
                activeGet.setText(getString(R.string.active_get));
            } else {
                resultText.setText(getResources().getString(R.string.action_answer_error));

                Console.e("ActionTag", "answer is wrong & score is " + mActionState.mScore);
                // mScore is parsed as a decimal integer, so it must hold digits. For example "5"
                // selects the active_lose text, while "0" or "-3" selects active_get, just as a
                // correct answer does.
                if (Integer.parseInt(mActionState.mScore) > 0) {
                    activeGet.setText(getString(R.string.active_lose));
                } else {
                    activeGet.setText(getString(R.string.active_get));
                }
            }

            score.setText(mAction.score);
            totalScore.setText("总积分 " + mAction.total_score);
        }

        @Override
        public void setOriginalUI() {
            // With anything other than exactly eight options the labels keep their previous text,
            // and mOptionList stays unchanged as well.
            if (mAction.option_list == null ||  mAction.option_list.size() != 8) return;
            mOptionList = mAction.option_list;
            option1.setOptionName(mAction.option_list.get(0).content, textWidth);
            // Each score is shown with a points suffix appended.
            option1.setOptionScore(mAction.option_list.get(0).score + "积分");
            option2.setOptionName(mAction.option_list.get(1).content, textWidth);
            option2.setOptionScore(mAction.option_list.get(1).score + "积分");
            option3.setOptionName(mAction.option_list.get(2).content, textWidth);
            option3.setOptionScore(mAction.option_list.get(2).score + "积分");
            option4.setOptionName(mAction.option_list.get(3).content, textWidth);
            option4.setOptionScore(mAction.option_list.get(3).score + "积分");
            option5.setOptionName(mAction.option_list.get(4).content, textWidth);
            option5.setOptionScore(mAction.option_list.get(4).score + "积分");
            option6.setOptionName(mAction.option_list.get(5).content, textWidth);
            option6.setOptionScore(mAction.option_list.get(5).score + "积分");
            option7.setOptionName(mAction.option_list.get(6).content, textWidth);
            option7.setOptionScore(mAction.option_list.get(6).score + "积分");
            option8.setOptionName(mAction.option_list.get(7).content, textWidth);
            option8.setOptionScore(mAction.option_list.get(7).score + "积分");
        }

        @Override
        public void showStatistics() {
            resultLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            // Clicking is switched off before the size check, so options stay locked even when the
            // statistics are missing and the labels are left untouched.
            disableClick();

            if (mAction.stat_list == null ||  mAction.stat_list.size() != 8) return;
            // In this pass each name label shows the option's rate as a percentage and each score
            // label shows its content, which replaces the text set by setOriginalUI.
            option1.setOptionName(mAction.stat_list.get(0).rate+ "%", textWidth);
            option1.setOptionScore(mAction.stat_list.get(0).content);
            option1.setOptionBg(getOptionStat(0));
            option2.setOptionName(mAction.stat_list.get(1).rate+ "%", textWidth);
            option2.setOptionScore(mAction.stat_list.get(1).content);
            option2.setOptionBg(getOptionStat(1));
            option3.setOptionName(mAction.stat_list.get(2).rate+ "%", textWidth);
            option3.setOptionScore(mAction.stat_list.get(2).content);
            option3.setOptionBg(getOptionStat(2));
            option4.setOptionName(mAction.stat_list.get(3).rate+ "%", textWidth);
            option4.setOptionScore(mAction.stat_list.get(3).content);
            option4.setOptionBg(getOptionStat(3));
            option5.setOptionName(mAction.stat_list.get(4).rate+ "%", textWidth);
            option5.setOptionScore(mAction.stat_list.get(4).content);
            option5.setOptionBg(getOptionStat(4));
            option6.setOptionName(mAction.stat_list.get(5).rate+ "%", textWidth);
            option6.setOptionScore(mAction.stat_list.get(5).content);
            option6.setOptionBg(getOptionStat(5));
            option7.setOptionName(mAction.stat_list.get(6).rate+ "%", textWidth);
            option7.setOptionScore(mAction.stat_list.get(6).content);
            option7.setOptionBg(getOptionStat(6));
            option8.setOptionName(mAction.stat_list.get(7).rate+ "%", textWidth);
            option8.setOptionScore(mAction.stat_list.get(7).content);
            option8.setOptionBg(getOptionStat(7));
        }

        @Override
        public void setAdBackground() {
            // The rect background is applied only while the ad image is actually on screen, so
            // calling this before showSelected has no effect.
            if (imageViewBg.isShown()) {
                setRectBg(imageViewBg);
            }
        }

        @Override
        public void showSelected() {
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            setRectBg(imageViewBg);

            // A choice already stored in mAction takes priority. Only when that is null or empty
            // does the text come from the locally clicked index, and that in turn needs
            // setOriginalUI to have stored eight options.
            if (mAction.user_option_content == null ||  mAction.user_option_content.length()<= 0) {
               if (mOptionList == null ||  mOptionList.size() != 8) return;
               currentOption.setText(mOptionList.get(mSelectID).content);
               optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
           } else {
                currentOption.setText(mAction.user_option_content);
                optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
            }
        }

        @Override
        public void updateCount(int count) {

        }

        /* 供点击option的通用操作 */
        public void handleOptionClick(int postion) {
            disableClick();
            mSelectID = postion;
            applyRotation(0, 0, 90);
            playSound("hudong.mp3");
            handleClick(postion);
        }

        /**
         * Only turns clickability off; nothing in this view turns it back on.
         */
        public void disableClick() {
            option1.setClickable(false);
            option2.setClickable(false);
            option3.setClickable(false);
            option4.setClickable(false);
            option5.setClickable(false);
            option6.setClickable(false);
            option7.setClickable(false);
            option8.setClickable(false);
        }

        @Override
        public void updateScore() {
            /* 不用实现 */
        }

        @Override
        public void continueSelected() {
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            // With no saved content the method returns after switching layouts, and currentOption
            // and optionScore keep whatever text they held before.
            if (mActionState.mUserOptionContent == null || mActionState.mUserOptionContent.length() <= 0) {
                return;
            } else {
                currentOption.setText(mActionState.mUserOptionContent);
                optionScore.setText("竞猜成功您将获得" + mActionState.mUserOptionScore + "积分");
            }
        }

        @Override
        public void continueResult(boolean isRight) {
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);

            if (isRight) {
                resultText.setText("竞猜成功");
            } else {
                resultText.setText("答案错误");
            }
            score.setText(mActionState.mScore);
            totalScore.setText("总积分 " + mActionState.mTotalScore);

        }

        @Override
        public void continueStatistics() {
            resultLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            disableClick();

            if (mAction.stat_list == null ||  mAction.stat_list.size() != 8) return;
            option1.setOptionName(mAction.stat_list.get(0).rate+ "%", textWidth);
            option1.setOptionScore(mAction.stat_list.get(0).content);
            option2.setOptionName(mAction.stat_list.get(1).rate+ "%", textWidth);
            option2.setOptionScore(mAction.stat_list.get(1).content);
            option3.setOptionName(mAction.stat_list.get(2).rate+ "%", textWidth);
            option3.setOptionScore(mAction.stat_list.get(2).content);
            option4.setOptionName(mAction.stat_list.get(3).rate+ "%", textWidth);
            option4.setOptionScore(mAction.stat_list.get(3).content);
            option5.setOptionName(mAction.stat_list.get(4).rate+ "%", textWidth);
            option5.setOptionScore(mAction.stat_list.get(4).content);
            option6.setOptionName(mAction.stat_list.get(5).rate+ "%", textWidth);
            option6.setOptionScore(mAction.stat_list.get(5).content);
            option7.setOptionName(mAction.stat_list.get(6).rate+ "%", textWidth);
            option7.setOptionScore(mAction.stat_list.get(6).content);
            option8.setOptionName(mAction.stat_list.get(7).rate+ "%", textWidth);
            option8.setOptionScore(mAction.stat_list.get(7).content);
        }

    }

	/*
	 * Shows a seven-choice guessing question inside ActionActivity, where the inner SevenOptionsView
	 * implements ActionViewListener so outside code can move it through its phases. setOriginalUI
	 * fills the seven OptionView buttons from mAction.option_list. A tap marks that button, locks all
	 * seven and passes the zero-based index on to handleClick. showSelected then swaps the option grid
	 * for the result panel, onResult swaps the pending panel for the score panel, and showStatistics
	 * returns to the grid to show each option's rate. The continue* methods rebuild the same screens
	 * from mActionState rather than mAction, and every phase reads the activity fields mAction,
	 * mActionState, textWidth and textDoubleWidth directly.
	 */
	/**
	 * Holds the state the inner view reads on every phase call, so mAction and mActionState have to be
	 * non-null before any listener method that touches them runs.
	 */

    /**
     * Fixed seven-button layout, so every list it fills from must hold exactly seven entries, and
     * getNumber reports 7 to match.
     */
    class SevenOptionsView extends RelativeLayout implements ActionViewListener {
        /**
         * 竞猜选项类
         */
        class Option {
            /**
             * This inner type is separate from com.ralrebex.szxb.model.Option, which mAction and
             * mOptionList use; the constructor stores its three values as given.
             */
            public String name;
            public String score;
            public int optionState;

            public Option(String name, String score, int optionState) {
                this.name = name;
                this.score = score;
                this.optionState = optionState;
            }
        }

        private Context mContext;
        private View view;
        private OptionView option1;
        private OptionView option2;
        private OptionView option3;
        private OptionView option4;
        private OptionView option5;
        private OptionView option6;
        private OptionView option7;
        private RelativeLayout mainLayout;
        private RelativeLayout resultLayout;
        private RelativeLayout currentLayout;
        private RelativeLayout scoreLayout;
        private TextView currentOption;
        private TextView optionScore;
        private ImageView imageViewBg;
        private TextView score;
        private TextView activeGet;
        private TextView totalScore;
        private TextView resultText;
        /**
         * Zero-based index of the tapped option, 0 to 6; it stays 0 until a tap, so the fallback
         * in showSelected shows the first option if no tap came first.
         */
        private int mSelectID;
        /**
         * Starts empty and is replaced by mAction.option_list only when setOriginalUI sees exactly
         * seven entries, so showSelected's fallback can tell whether options were ever loaded.
         */
        private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

        public SevenOptionsView(Context context) {
            super(context);
            mContext = context;
            init();
        }

        private void init() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout is not added as a child of this
            // RelativeLayout; callers have to place the view returned by getView.
            view = inflater.inflate(R.layout.seven_options_view, null);
            mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
            currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
            scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);
            option1 = (OptionView) view.findViewById(R.id.option_1);
            option2 = (OptionView) view.findViewById(R.id.option_2);
            option3 = (OptionView) view.findViewById(R.id.option_3);
            option4 = (OptionView) view.findViewById(R.id.option_4);
            option5 = (OptionView) view.findViewById(R.id.option_5);
            option6 = (OptionView) view.findViewById(R.id.option_6);
            option7 = (OptionView) view.findViewById(R.id.option_7);
            currentOption = (TextView) view.findViewById(R.id.current_option); // 选中答案
            optionScore = (TextView) view.findViewById(R.id.option_score_rect);
            score = (TextView) view.findViewById(R.id.score);
            activeGet = (TextView) view.findViewById(R.id.active_get);
            totalScore = (TextView) view.findViewById(R.id.total_score);
            resultText = (TextView) view.findViewById(R.id.result_text);
            imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
            // Each listener sets background state 1 on its own button before passing its index, so
            // option1 maps to 0 and option7 to 6.
            option1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option1.setOptionBg(1);
                    handleOptionClick(0);
                }
            });

            option2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option2.setOptionBg(1);
                    handleOptionClick(1);
                }
            });

            option3.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option3.setOptionBg(1);
                    handleOptionClick(2);
                }
            });

            option4.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option4.setOptionBg(1);
                    handleOptionClick(3);
                }
            });

            option5.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option5.setOptionBg(1);
                    handleOptionClick(4);
                }
            });

            option6.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option6.setOptionBg(1);
                    handleOptionClick(5);
                }
            });

            option7.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option7.setOptionBg(1);
                    handleOptionClick(6);
                }
            });

        }

        @Override
        public View getView() {
            return view;
        }

        /**
         * Locking all buttons first means a second tap during the rotation or sound cannot change
         * mSelectID; the index is stored before handleClick so later phases can read it.
         */
        public void handleOptionClick(int id) {
            disableClick();
            mSelectID = id;
            applyRotation(0, 0, 90);
            playSound("hudong.mp3");
            handleClick(id);
        }

        /**
         * Nothing shown here sets the buttons clickable again, so once locked the grid stays
         * read-only for the rest of this view's life.
         */
        public void disableClick() {
            option1.setClickable(false);
            option2.setClickable(false);
            option3.setClickable(false);
            option4.setClickable(false);
            option5.setClickable(false);
            option6.setClickable(false);
            option7.setClickable(false);

        }

        @Override
        public void onResult(boolean correct) {
            // Inside the result panel the pending-choice layout is replaced by the score layout;
            // the outer main/result visibility is left as showSelected set it.
            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);
            if (correct) {
                resultText.setText(getResources().getString(R.string.action_answer_correct));
                activeGet.setText(getString(R.string.active_get));
            } else {
                resultText.setText(getResources().getString(R.string.action_answer_error));

                Console.e("MoiTempete", "answer is wrong" + " & score is " + mActionState.mScore);

                // 答案错误且分数大于0时，显示扣分文案
                if (Integer.parseInt(mActionState.mScore) > 0) {
                    activeGet.setText(getString(R.string.active_lose));
                } else {
                    activeGet.setText(getString(R.string.active_get));
                }
            }
            // Score texts come from mAction here, while the wrong-answer check above reads
            // mActionState.mScore.
            score.setText(mAction.score);
            totalScore.setText("总积分 " + mAction.total_score);
        }

        @Override
        public void setOriginalUI() {
            // With any size other than seven, or a null list, the labels and mOptionList keep
            // their previous contents.
            if (mAction.option_list != null && mAction.option_list.size() == 7) {
                mOptionList = mAction.option_list;
                // The option name goes in the name slot and its score with the 积分 suffix goes in
                // the score slot, e.g. score 20 shows "20积分".
                option1.setOptionName(mAction.option_list.get(0).content, textDoubleWidth);
                option1.setOptionScore(mAction.option_list.get(0).score + "积分");
                option2.setOptionName(mAction.option_list.get(1).content, textWidth);
                option2.setOptionScore(mAction.option_list.get(1).score + "积分");
                option3.setOptionName(mAction.option_list.get(2).content, textWidth);
                option3.setOptionScore(mAction.option_list.get(2).score + "积分");
                option4.setOptionName(mAction.option_list.get(3).content, textWidth);
                option4.setOptionScore(mAction.option_list.get(3).score + "积分");
                option5.setOptionName(mAction.option_list.get(4).content, textWidth);
                option5.setOptionScore(mAction.option_list.get(4).score + "积分");
                option6.setOptionName(mAction.option_list.get(5).content, textWidth);
                option6.setOptionScore(mAction.option_list.get(5).score + "积分");
                option7.setOptionName(mAction.option_list.get(6).content, textWidth);
                option7.setOptionScore(mAction.option_list.get(6).score + "积分");
            }
        }

        @Override
        public void showStatistics() {
            resultLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            disableClick();
            // Reuses the name slot for the rate with a percent sign and the score slot for the
            // option content, e.g. rate 35 shows "35%".
            if (mAction.stat_list != null && mAction.stat_list.size() == 7) {
                option1.setOptionName(mAction.stat_list.get(0).rate + "%", textDoubleWidth);
                option1.setOptionScore(mAction.stat_list.get(0).content);
                // Unlike continueStatistics, each button's background is refreshed from
                // getOptionStat for its index.
                option1.setOptionBg(getOptionStat(0));
                option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
                option2.setOptionScore(mAction.stat_list.get(1).content);
                option2.setOptionBg(getOptionStat(1));
                option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
                option3.setOptionScore(mAction.stat_list.get(2).content);
                option3.setOptionBg(getOptionStat(2));
                option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
                option4.setOptionScore(mAction.stat_list.get(3).content);
                option4.setOptionBg(getOptionStat(3));
                option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
                option5.setOptionScore(mAction.stat_list.get(4).content);
                option5.setOptionBg(getOptionStat(4));
                option6.setOptionName(mAction.stat_list.get(5).rate + "%", textWidth);
                option6.setOptionScore(mAction.stat_list.get(5).content);
                option6.setOptionBg(getOptionStat(5));
                option7.setOptionName(mAction.stat_list.get(6).rate + "%", textWidth);
                option7.setOptionScore(mAction.stat_list.get(6).content);
                option7.setOptionBg(getOptionStat(6));
            }
        }

        @Override
        public void showSelected() {
            // 选中时，直接显示结果页面
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            setRectBg(imageViewBg);
            // Values from the server take priority; the local selection is used only when
            // user_option_content is null or empty.
            if (mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
                currentOption.setText(mAction.user_option_content);
                // 显示的为user_option_score
                optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
            } else if (mOptionList != null && mOptionList.size() == 7) {
                // Reads the option at the tapped index, e.g. a tap on option3 gives mSelectID 2
                // and shows mOptionList.get(2).content with its score.
                currentOption.setText(mOptionList.get(mSelectID).content);
                optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
            }

        }

        @Override
        public void updateScore() {
        }

        @Override
        public void updateCount(int time) {
        }

        @Override
        public void continueSelected() {
            // 选中时，直接显示结果页面
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            // Restores the selected screen from saved state only; with no saved content the labels
            // keep whatever they held, and the ad background is not set here.
            if (mActionState.mUserOptionContent != null
                    && mActionState.mUserOptionContent.length() > 0) {
                currentOption.setText(mActionState.mUserOptionContent);
                // 显示的为user_option_score
                optionScore.setText("竞猜成功您将获得" + mActionState.mUserOptionScore + "积分");
            }
        }

        @Override
        public void continueResult(boolean correct) {
            // Sets both the outer and the inner visibility pairs, because a restored screen may
            // not have passed through showSelected first.
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);
            if (correct) {
                resultText.setText("竞猜成功");
            } else {
                resultText.setText("答案错误");
            }
            // The score and total are taken from mActionState, not from mAction as in onResult.
            score.setText(mActionState.mScore);
            totalScore.setText("总积分 " + mActionState.mTotalScore);

        }

        @Override
        public void continueStatistics() {
            resultLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            disableClick();
            // Same filling as showStatistics but without setting button backgrounds, so they keep
            // their current state.
            if (mAction.stat_list != null && mAction.stat_list.size() == 7) {
                option1.setOptionName(mAction.stat_list.get(0).rate + "%", textDoubleWidth);
                option1.setOptionScore(mAction.stat_list.get(0).content);

                option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
                option2.setOptionScore(mAction.stat_list.get(1).content);

                option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
                option3.setOptionScore(mAction.stat_list.get(2).content);

                option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
                option4.setOptionScore(mAction.stat_list.get(3).content);

                option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
                option5.setOptionScore(mAction.stat_list.get(4).content);

                option6.setOptionName(mAction.stat_list.get(5).rate + "%", textWidth);
                option6.setOptionScore(mAction.stat_list.get(5).content);

                option7.setOptionName(mAction.stat_list.get(6).rate + "%", textWidth);
                option7.setOptionScore(mAction.stat_list.get(6).content);
            }

        }

        @Override
        public int getNumber() {
            return 7;
        }

        @Override
        public void setAdBackground() {
            // isShown is true only when the view and all its ancestors are visible, so the
            // background is applied only while the result panel is on screen.
            if (imageViewBg.isShown()) {
                setRectBg(imageViewBg);
            }
        }
    }

	/*
	 * Runs a six-choice guessing interaction inside an activity. The view inflates six_options_view,
	 * fills six option tiles from the shared Action and switches between a choice panel (mainLayout)
	 * and a result panel (resultLayout). A tap locks every tile, records the zero-based index, starts
	 * a rotation and a sound, then passes the index to handleClick. Later ActionViewListener callbacks
	 * show the chosen option, the right-or-wrong result with scores, and per-option statistics. The
	 * plain callbacks read mAction; the continue variants read the saved mActionState. Every
	 * index-based fill runs only when the list size equals getNumber(), which is 6.
	 */

	/**
	 * The inflated layout is kept in view and handed out by getView rather than added as a child,
	 * so the caller must place getView() into its own hierarchy.
	 */
	class SixOptionsView extends RelativeLayout implements ActionViewListener {
		/**
		 * Holds a name, score and state triple; it is separate from com.ralrebex.szxb.model.Option, which
		 * is the type the six-option view reads.
		 */
		class Option {
			public String name;
			public String score;
			public int optionState;

			public Option(String name, String score, int optionState) {
				this.name = name;
				this.score = score;
				this.optionState = optionState;
			}

		}

		private View view;
		private Context mContext;

		private RelativeLayout mainLayout, resultLayout, currentLayout, scoreLayout;
		private OptionView option1, option2, option3, option4, option5, option6;
		private TextView currentOption, optionScore, score, activeGet, totalScore, resultText;
		/**
		 * Zero-based index (0 to 5) of the tapped tile; showSelected uses it to look up
		 * mOptionList when the action carries no stored user option.
		 */
		private int mSelectID;
		private ImageView imageViewBg;
		/**
		 * Starts empty and is replaced only by a six-item option_list, so showSelected's fallback
		 * shows nothing if setOriginalUI never accepted a list.
		 */
		private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

		public SixOptionsView(Context context) {
			super(context);
			this.mContext = context;
			init();
		}

		private void init() {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null root means the layout is not attached to this RelativeLayout and its root
			// layout params are not applied.
			view = layoutInflater.inflate(R.layout.six_options_view, null);
			mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
			resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
			currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
			scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);

			option1 = (OptionView) view.findViewById(R.id.option_1);
			option2 = (OptionView) view.findViewById(R.id.option_2);
			option3 = (OptionView) view.findViewById(R.id.option_3);
			option4 = (OptionView) view.findViewById(R.id.option_4);
			option5 = (OptionView) view.findViewById(R.id.option_5);
			option6 = (OptionView) view.findViewById(R.id.option_6);
			currentOption = (TextView) view.findViewById(R.id.current_option);
			optionScore = (TextView) view.findViewById(R.id.option_score_rect);
			score = (TextView) view.findViewById(R.id.score);
			activeGet = (TextView) view.findViewById(R.id.active_get);
			totalScore = (TextView) view.findViewById(R.id.total_score);
			resultText = (TextView) view.findViewById(R.id.result_text);
			imageViewBg = (ImageView) view.findViewById(R.id.result_ad);

			// Each listener first marks its own tile with background state 1, then reports its
			// index; option1 maps to 0 and option6 to 5.
			option1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option1.setOptionBg(1);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option2.setOptionBg(1);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option3.setOptionBg(1);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option4.setOptionBg(1);
					handleOptionClick(3);
				}
			});
			option5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option5.setOptionBg(1);
					handleOptionClick(4);
				}
			});
			option6.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option6.setOptionBg(1);
					handleOptionClick(5);
				}
			});
		}

		@Override
		public View getView() {
			return view;
		}

		public void handleOptionClick(int selected_id) {
			// Locking the tiles first means a second tap during the rotation cannot overwrite
			// mSelectID; the index is also stored before applyRotation and handleClick so later
			// callbacks can read it.
			disableClick();
			mSelectID = selected_id;
			applyRotation(0, 0, 90);

			playSound("hudong.mp3");
			handleClick(selected_id);
		}

		/**
		 * Nothing here makes the tiles clickable again, so once this is called they stay locked
		 * for the life of this view.
		 */
		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
			option5.setClickable(false);
			option6.setClickable(false);
		}

		@Override
		public void onResult(boolean result) {
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);

			// A correct answer always shows active_get. A wrong one shows active_lose only when
			// mScore parses above 0, so "5" gives lose and "0" gives get.
			if (result) {
				resultText.setText(getResources().getString(R.string.action_answer_correct));
				activeGet.setText(getString(R.string.active_get));
			} else {
				resultText.setText(getResources().getString(R.string.action_answer_error));
				Console.e("MoiTempete", "answer is wrong & score is " + mActionState.mScore);
				if (Integer.parseInt(mActionState.mScore) > 0) {
					activeGet.setText(getString(R.string.active_lose));
				} else {
					activeGet.setText(getString(R.string.active_get));
				}
			}

			// The figures come from mAction here, whereas continueResult reads the same values
			// from mActionState.
			score.setText(mAction.score);
			totalScore.setText("总积分 " + mAction.total_score);
		}

		@Override
		public void setOriginalUI() {
			// Any size other than six, or a null list, leaves the tiles with their layout
			// defaults. Entry i fills tile i+1, and a score of "20" shows as "20积分".
			if (mAction.option_list != null && mAction.option_list.size() == getNumber()) {

				mOptionList = mAction.option_list;

				option1.setOptionName(mAction.option_list.get(0).content, textWidth);
				option1.setOptionScore(mAction.option_list.get(0).score + "积分");
				option2.setOptionName(mAction.option_list.get(1).content, textWidth);
				option2.setOptionScore(mAction.option_list.get(1).score + "积分");
				option3.setOptionName(mAction.option_list.get(2).content, textWidth);
				option3.setOptionScore(mAction.option_list.get(2).score + "积分");
				option4.setOptionName(mAction.option_list.get(3).content, textWidth);
				option4.setOptionScore(mAction.option_list.get(3).score + "积分");
				option5.setOptionName(mAction.option_list.get(4).content, textWidth);
				option5.setOptionScore(mAction.option_list.get(4).score + "积分");
				option6.setOptionName(mAction.option_list.get(5).content, textWidth);
				option6.setOptionScore(mAction.option_list.get(5).score + "积分");
			}
		}

		@Override
		public void showStatistics() {
			// A stat rate of 35 shows as "35%", with the stat content in the score slot and the
			// background from getOptionStat(i). Clicks are disabled again because statistics can
			// appear without a prior tap.
			resultLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);

			disableClick();

			if (mAction.stat_list != null && mAction.stat_list.size() == getNumber()) {
				option1.setOptionName(mAction.stat_list.get(0).rate + "%", textWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option1.setOptionBg(getOptionStat(0));
				option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option2.setOptionBg(getOptionStat(1));
				option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option3.setOptionBg(getOptionStat(2));
				option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option4.setOptionBg(getOptionStat(3));
				option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option5.setOptionBg(getOptionStat(4));
				option6.setOptionName(mAction.stat_list.get(5).rate + "%", textWidth);
				option6.setOptionScore(mAction.stat_list.get(5).content);
				option6.setOptionBg(getOptionStat(5));
			}
		}

		@Override
		public void showSelected() {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			setRectBg(imageViewBg);
			// Prefers the non-empty user choice stored on mAction and otherwise falls back to the
			// local pick at mSelectID. If neither applies, the text views keep whatever they
			// showed before.
			if (mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
				currentOption.setText(mAction.user_option_content);
				optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
			} else if (mOptionList != null && mOptionList.size() == getNumber()) {
				currentOption.setText(mOptionList.get(mSelectID).content);
				optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
			}
		}

		/**
		 * Score updates cause no change in this view.
		 */
		@Override
		public void updateScore() {

		}

		/**
		 * Count updates are ignored by this view.
		 */
		@Override
		public void updateCount(int count) {

		}

		@Override
		public void continueSelected() {

			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			if (mActionState.mUserOptionContent != null && mActionState.mUserOptionContent.length() > 0) {
				currentOption.setText(mActionState.mUserOptionContent);
				optionScore.setText("竞猜成功您将获得" + mActionState.mUserOptionScore + "积分");
			}
		}

		@Override
		public void continueResult(boolean result) {
			// All four panels are set here because this can run without the earlier steps having
			// switched them. Unlike onResult, the result text comes from literal strings rather
			// than resources.
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);

			if (result) {
				resultText.setText("竞猜成功");
			} else {
				resultText.setText("答案错误");
			}

			score.setText(mActionState.mScore);
			totalScore.setText("总积分 " + mActionState.mTotalScore);
		}

		@Override
		public void continueStatistics() {
			resultLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);

			disableClick();

			if (mAction.stat_list != null && mAction.stat_list.size() == getNumber()) {
				option1.setOptionName(mAction.stat_list.get(0).rate + "%", textWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option6.setOptionName(mAction.stat_list.get(5).rate + "%", textWidth);
				option6.setOptionScore(mAction.stat_list.get(5).content);
			}
		}

		@Override
		public int getNumber() {
			return 6;
		}

		@Override
		public void setAdBackground() {
			// isShown is true only when the image and all its ancestors are visible, so a hidden
			// result panel skips the refresh.
			if (imageViewBg.isShown()) {
				setRectBg(imageViewBg);
			}
		}

	}

	/*
	 * Drives a five-choice guessing panel inside an activity: the inner view inflates a layout, wires
	 * five option views to one click handler, and flips between a choosing screen and a result screen.
	 * Methods without the continue prefix read the live mAction. The continue methods redraw from
	 * mActionState instead. setOriginalUI must run before a click so that mOptionList holds the
	 * entries showSelected falls back on. The mSelectID stored by the click handler picks which entry
	 * is shown.
	 */

    //自定义view
    class FiveOptionsView extends RelativeLayout implements ActionViewListener {
        /**
         * Plain holder of a name, score text and state flag, filled only through the constructor.
         */
        class Option {

            public String name;

            public String score;

            public int optionState;

            public Option(String name, String score, int optionState) {
                this.name = name;
                this.score = score;
                this.optionState = optionState;
            }
        }

        /**
         * Kept so init can obtain the layout inflater service.
         */
        private Context mContext;

        /**
         * The inflated layout is never added to this RelativeLayout. Callers must attach what
         * getView returns, not this object.
         */
        private View view;

        @Override
        public View getView() {
            return view;
        }

        /**
         * mainLayout holds the five options and resultLayout the outcome. The methods below show
         * one of the two and hide the other. currentLayout and scoreLayout are swapped the same
         * way to show either the pending pick or the score.
         */
        private RelativeLayout mainLayout;

        private RelativeLayout resultLayout;

        private RelativeLayout currentLayout;

        private RelativeLayout scoreLayout;

        private OptionView option1;

        private OptionView option2;

        private OptionView option3;

        private OptionView option4;

        private OptionView option5;

        private TextView currentOption;

        private TextView optionScore;

        private TextView score;

        private TextView activeGet;

        private TextView totalScore;

        private TextView resultText;

        /**
         * Zero-based index of the tapped option, 0 to 4. showSelected reads it when the action
         * carries no chosen option.
         */
        private int mSelectID;

        /**
         * Starts empty and is replaced by the action's list only when that list has exactly five
         * entries. An empty list makes showSelected's fallback show nothing.
         */
        private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

        private ImageView imageViewBg;

        /**
         * init runs inside the constructor, so every view field is set before any interface method
         * can be called.
         */
        public FiveOptionsView(Context ctx) {
            super(ctx);
            mContext = ctx;
            init();
        }

        private void init() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters on the XML root are not applied to
            // the returned view.
            view = inflater.inflate(R.layout.five_options_view, null);
            mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
            currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
            scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);
            option1 = (OptionView) view.findViewById(R.id.option_1);
            option2 = (OptionView) view.findViewById(R.id.option_2);
            option3 = (OptionView) view.findViewById(R.id.option_3);
            option4 = (OptionView) view.findViewById(R.id.option_4);
            option5 = (OptionView) view.findViewById(R.id.option_5);
            currentOption = (TextView) view.findViewById(R.id.current_option);
            optionScore = (TextView) view.findViewById(R.id.option_score_rect);
            score = (TextView) view.findViewById(R.id.score);
            activeGet = (TextView) view.findViewById(R.id.active_get);
            totalScore = (TextView) view.findViewById(R.id.total_score);
            resultText = (TextView) view.findViewById(R.id.result_text);
            imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
            // Each listener marks its own option with background state 1, then forwards a fixed
            // index: option1 gives 0 and option5 gives 4.
            option1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option1.setOptionBg(1);
                    handleOptionClick(0);
                }
            });

            option2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option2.setOptionBg(1);
                    handleOptionClick(1);
                }
            });

            option3.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option3.setOptionBg(1);
                    handleOptionClick(2);
                }
            });

            option4.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option4.setOptionBg(1);
                    handleOptionClick(3);
                }
            });

            option5.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option5.setOptionBg(1);
                    handleOptionClick(4);
                }
            });
        }

        /**
         * Clicking is disabled first, so a second tap cannot record another pick. The index is
         * stored before handleClick, so a later showSelected sees the new choice.
         */
        public void handleOptionClick(int i) {
            disableClick();
            mSelectID = i;
            applyRotation(0, 0f, 90f);
            playSound("hudong.mp3");
            handleClick(i);

        }

        /**
         * Nothing in this view turns clicking back on. After one pick, or after statistics are
         * shown, the options stay inert.
         */
        public void disableClick() {
            option1.setClickable(false);
            option2.setClickable(false);
            option3.setClickable(false);
            option4.setClickable(false);
            option5.setClickable(false);
        }

        @Override
        public void updateCount(int n) {

        }

        /**
         * Hides the pending-pick area and shows the score area. A correct answer always shows the
         * gain text. A wrong one shows the loss text only when mActionState.mScore parses above
         * zero: "10" gives loss and "0" gives gain. A null or non-numeric mScore throws
         * NumberFormatException.
         */
        @Override
        public void onResult(boolean isCorrect) {
            currentLayout.setVisibility(GONE);
            scoreLayout.setVisibility(VISIBLE);
            if (isCorrect) {
                resultText.setText(getResources().getString(
                        R.string.action_answer_correct));
                activeGet.setText(getString(R.string.active_get));
            } else {
                resultText.setText(getResources().getString(
                        R.string.action_answer_error));
                Console.e("MoiTempete", "answer is wrong & score is " + mActionState.mScore);
                if (Integer.parseInt(mActionState.mScore) > 0) {
                    activeGet.setText(getString(R.string.active_lose));
                } else {
                    activeGet.setText(getString(R.string.active_get));
                }
            }
            // Both numbers come from mAction here, whereas continueResult takes them from
            // mActionState.
            score.setText(mAction.score);
            totalScore.setText("总积分 " + mAction.total_score);
        }

        @Override
        public void setOriginalUI() {
            if (mAction.option_list != null
                    && mAction.option_list.size() == 5) {
                mOptionList = mAction.option_list;
                option1.setOptionName(mAction.option_list.get(0).content, textDoubleWidth);
                option1.setOptionScore(mAction.option_list.get(0).score + "积分");
                option2.setOptionName(mAction.option_list.get(1).content, textWidth);
                option2.setOptionScore(mAction.option_list.get(1).score + "积分");
                option3.setOptionName(mAction.option_list.get(2).content, textWidth);
                option3.setOptionScore(mAction.option_list.get(2).score + "积分");
                option4.setOptionName(mAction.option_list.get(3).content, textWidth);
                option4.setOptionScore(mAction.option_list.get(3).score + "积分");
                option5.setOptionName(mAction.option_list.get(4).content, textWidth);
                option5.setOptionScore(mAction.option_list.get(4).score + "积分");
            }
        }

        @Override
        public void showStatistics() {
            resultLayout.setVisibility(GONE);
            mainLayout.setVisibility(VISIBLE);
            disableClick();
            if (mAction.stat_list != null
                    && mAction.stat_list.size() == 5) {
                option1.setOptionName(mAction.stat_list.get(0).rate + "%", textDoubleWidth);
                option1.setOptionScore(mAction.stat_list.get(0).content);
                option1.setOptionBg(getOptionStat(0));
                option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
                option2.setOptionScore(mAction.stat_list.get(1).content);
                option2.setOptionBg(getOptionStat(1));
                option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
                option3.setOptionScore(mAction.stat_list.get(2).content);
                option3.setOptionBg(getOptionStat(2));
                option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
                option4.setOptionScore(mAction.stat_list.get(3).content);
                option4.setOptionBg(getOptionStat(3));
                option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
                option5.setOptionScore(mAction.stat_list.get(4).content);
                option5.setOptionBg(getOptionStat(4));
            }
        }

        @Override
        public void showSelected() {
            mainLayout.setVisibility(GONE);
            resultLayout.setVisibility(VISIBLE);
            setRectBg(imageViewBg);
            if (mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
                currentOption.setText(mAction.user_option_content);
                optionScore
                        .setText("竞猜成功您将获得" + mAction.user_option_score + "积分");

            } else {
                if (mOptionList != null
                        && mOptionList.size() == 5) {
                    currentOption.setText(mOptionList.get(mSelectID).content);
                    optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
                }

            }

        }

        @Override
        public void continueSelected() {
            mainLayout.setVisibility(GONE);
            resultLayout.setVisibility(VISIBLE);
            if (mActionState.mUserOptionContent != null && mActionState.mUserOptionContent.length() > 0) {
                currentOption.setText(mActionState.mUserOptionContent);
                optionScore
                        .setText("竞猜成功您将获得" + mActionState.mUserOptionScore + "积分");

            }
        }

        @Override
        public void continueResult(boolean isCorrect) {
            mainLayout.setVisibility(GONE);
            resultLayout.setVisibility(VISIBLE);
            currentLayout.setVisibility(GONE);
            scoreLayout.setVisibility(VISIBLE);
            if (isCorrect) {
                resultText.setText("竞猜成功");
            } else {
                resultText.setText("答案错误");
            }
            score.setText(mActionState.mScore);
            totalScore.setText("总积分 " + mActionState.mTotalScore);
        }

        @Override
        public void continueStatistics() {
            resultLayout.setVisibility(GONE);
            mainLayout.setVisibility(VISIBLE);
            disableClick();
            if (mAction.stat_list != null
                    && mAction.stat_list.size() == 5) {
                option1.setOptionName(mAction.stat_list.get(0).rate + "%", textDoubleWidth);
                option1.setOptionScore(mAction.stat_list.get(0).content);
                option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
                option2.setOptionScore(mAction.stat_list.get(1).content);
                option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
                option3.setOptionScore(mAction.stat_list.get(2).content);
                option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
                option4.setOptionScore(mAction.stat_list.get(3).content);
                option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
                option5.setOptionScore(mAction.stat_list.get(4).content);
            }

        }

        @Override
        public void updateScore() {

        }

        @Override
        public int getNumber() {
            return 5;
        }

        @Override
        public void setAdBackground() {
            if (imageViewBg.isShown()) {
                setRectBg(imageViewBg);
            }
        }

    }

	/*
	 * Implements a four-choice guessing panel that the activity drives through the ActionViewListener
	 * callbacks, with no per-question state of its own beyond the chosen index. The panel reads the
	 * question from the activity's mAction and mActionState, and sizes text with mTextUtil and
	 * textWidth. On a tap, FourOptionsView locks all four options, records the index, and passes it to
	 * the activity's handleClick. The activity then switches screens through setOriginalUI,
	 * showSelected, onResult and showStatistics, or the continue* variants. setOriginalUI has to run
	 * before a tap so that showSelected can fall back to the cached option list.
	 */

    /**
     * Lays out exactly four options; every list is checked against getNumber(), which is 4, before
     * indices 0 to 3 are read.
     */
    class FourOptionsView extends RelativeLayout implements ActionViewListener {
        /**
         * Score is held as a String, so it is shown as text rather than computed with.
         */
        class Option {
            public String name;
            public String score;
            public int optionState;

            public Option(final String _name, final String _score, final int _optionState) {
                name = _name;
                score = _score;
                optionState = _optionState;
            }
        }

        /**
         * Root of the inflated layout; callers show this through getView(), not the RelativeLayout
         * itself.
         */
        private View view;

        private Context mContext;

        private RelativeLayout mainLayout;
        private RelativeLayout resultLayout;
        private RelativeLayout currentLayout;
        private RelativeLayout scoreLayout;
        private RelativeLayout timerLayout;

        private LinearLayout option1;
        private LinearLayout option2;
        private LinearLayout option3;
        private LinearLayout option4;

        private TextView content1;
        private TextView content2;
        private TextView content3;
        private TextView content4;

        private TextView score1;
        private TextView score2;
        private TextView score3;
        private TextView score4;

        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView image4;

        private TextView currentOption;
        private TextView optionScore;
        private TextView score;
        private TextView activeGet;
        private TextView totalScore;
        private TextView resultText;
        private ImageView imageViewBg;
        private TextView limitNum;

        private TextView timer;
        private TextView timerScore;

        /**
         * Zero-based index of the tapped option, 0 to 3, set in handleOptionClick; it stays 0
         * until a tap happens.
         */
        private int mSelectID;

        /**
         * Fully qualified because the inner class Option shadows the model type of the same name;
         * setOriginalUI replaces this list with mAction.option_list.
         */
        private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

        public FourOptionsView(final Context context) {
            super(context);
            mContext = context;
            init();
        }

        private void init() {

            // Inflated with a null parent, so the tree is not attached to this RelativeLayout and
            // only reachable through view.
            view = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.four_options_view, null);

            mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            resultLayout = (RelativeLayout) view
                    .findViewById(R.id.result_layout);
            currentLayout = (RelativeLayout) view
                    .findViewById(R.id.current_layout);
            scoreLayout = (RelativeLayout) view
                    .findViewById(R.id.score_layout);
            timerLayout = (RelativeLayout) view
                    .findViewById(R.id.current_timer_layout);

            option1 = (LinearLayout) view.findViewById(R.id.option_1);
            option2 = (LinearLayout) view.findViewById(R.id.option_2);
            option3 = (LinearLayout) view.findViewById(R.id.option_3);
            option4 = (LinearLayout) view.findViewById(R.id.option_4);

            content1 = (TextView) view.findViewById(R.id.content_1);
            content2 = (TextView) view.findViewById(R.id.content_2);
            content3 = (TextView) view.findViewById(R.id.content_3);
            content4 = (TextView) view.findViewById(R.id.content_4);

            score1 = (TextView) view.findViewById(R.id.score_1);
            score2 = (TextView) view.findViewById(R.id.score_2);
            score3 = (TextView) view.findViewById(R.id.score_3);
            score4 = (TextView) view.findViewById(R.id.score_4);

            image1 = (ImageView) view.findViewById(R.id.image_1);
            image2 = (ImageView) view.findViewById(R.id.image_2);
            image3 = (ImageView) view.findViewById(R.id.image_3);
            image4 = (ImageView) view.findViewById(R.id.image_4);

            currentOption = (TextView) view.findViewById(R.id.current_option);
            optionScore = (TextView) view.findViewById(R.id.option_score);
            score = (TextView) view.findViewById(R.id.score);
            activeGet = (TextView) view.findViewById(R.id.active_get);
            totalScore = (TextView) view.findViewById(R.id.total_score);
            resultText = (TextView) view.findViewById(R.id.result_text);
            imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
            limitNum = (TextView) view.findViewById(R.id.option_limitnum);

            timer = (TextView) view.findViewById(R.id.current_timer);
            timerScore = (TextView) view.findViewById(R.id.option_timer_score);

            // Each handler first paints its own option's selected drawable and then passes a
            // zero-based index, so option1 maps to 0 and option4 to 3.
            option1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    image1.setBackgroundResource(R.drawable.option_4_1_1_selected);
                    handleOptionClick(0);
                }
            });
            option2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    image2.setBackgroundResource(R.drawable.option_4_1_2_selected);
                    handleOptionClick(1);
                }
            });
            option3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    image3.setBackgroundResource(R.drawable.option_4_1_3_selected);
                    handleOptionClick(2);
                }
            });
            option4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    image4.setBackgroundResource(R.drawable.option_4_1_4_selected);
                    handleOptionClick(3);
                }
            });
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void setOriginalUI() {
            // The expected count is fetched before the null check, but it is only compared once
            // option_list is known to exist.
            final int num = getNumber();

            if(mAction.option_list == null)
                return;

            // Any size other than 4 leaves all four slots untouched and keeps the previous
            // mOptionList, so showSelected may later fall back to stale data.
            if (mAction.option_list.size() == num) {
                // Keeps a reference to the option list so showSelected can name the tapped option
                // when the server sent no user_option_content.
                mOptionList = mAction.option_list;
                mTextUtil.setTextFitSize(content1,
                        mAction.option_list.get(0).content, textWidth);
                // The score is shown with the 积分 suffix appended, so a score of "20" becomes
                // "20积分".
                score1.setText(mAction.option_list.get(0).score + "积分");
                score1.setTextColor(getResources().getColor(
                        R.color.text_orange));

                mTextUtil.setTextFitSize(content2,
                        mAction.option_list.get(1).content, textWidth);
                score2.setText(mAction.option_list.get(1).score + "积分");
                score2.setTextColor(getResources().getColor(
                        R.color.text_orange));

                mTextUtil.setTextFitSize(content3,
                        mAction.option_list.get(2).content, textWidth);
                score3.setText(mAction.option_list.get(2).score + "积分");
                score3.setTextColor(getResources().getColor(
                        R.color.text_orange));

                mTextUtil.setTextFitSize(content4,
                        mAction.option_list.get(3).content, textWidth);
                score4.setText(mAction.option_list.get(3).score + "积分");
                score4.setTextColor(getResources().getColor(
                        R.color.text_orange));
            }
        }

        @Override
        public void showSelected() {
            // The result layout is swapped in place of the four options; setAdBackground later
            // repeats setRoundBg only while this image is visible.
            setRoundBg(imageViewBg);
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            // Type "0" shows the plain selection; any other value shows the countdown layout with
            // the remaining attempt count.
            if (mActionState.mType.equals("0")) {
                Console.e("HZ", "normal option");
                timerLayout.setVisibility(View.GONE);
                currentLayout.setVisibility(View.VISIBLE);
                // A non-empty earlier choice from mAction takes priority; otherwise the option at
                // mSelectID from the cached list is used, and it is skipped if that list is not
                // exactly four long.
                if (mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
                    currentOption.setText(mAction.user_option_content);
                    optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
                } else if(null != mOptionList && mOptionList.size() == getNumber()){
                    currentOption.setText(mOptionList.get(mSelectID).content);
                    optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
                }
            } else {
                Console.e("HZ", "timer option");
                timerLayout.setVisibility(View.VISIBLE);
                currentLayout.setVisibility(View.GONE);
                if (mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
                    // In the timed layout only the score is shown, without the 积分 suffix or the
                    // option text.
                    timerScore.setText(mAction.user_option_score);
                } else if(null != mOptionList && mOptionList.size() == getNumber()){
                    timerScore.setText(mOptionList.get(mSelectID).score);
                }
                limitNum.setText("您还有" + mActionState.mLimitNum + "次机会");
            }
        }

        @Override
        public void updateCount(final int count) {
            // Checked against null because the countdown can be updated regardless of which layout
            // is visible.
            if (timer != null) {
                timer.setText("" + count);
            }
        }

        @Override
        public void updateScore() {

        }

        @Override
        public void showStatistics() {
            timerLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            // Statistics are read-only, so the options stay unclickable even though the main
            // layout becomes visible again.
            disableClick();

            if (null == mAction.stat_list) {
                return;
            }
            // The option slots are reused here: the content slot shows the pick rate as a
            // percentage, for example "35" becomes "35%", and the score slot shows the option
            // text.
            if (mAction.stat_list.size() == getNumber()) {
                mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%",
                        textWidth);
                score1.setText(mAction.stat_list.get(0).content);
                // Only an answer equal to "1" marks the correct option, with the selected drawable
                // and black text; every other value, including null, gets the black-normal
                // drawable and white text.
                if ("1".equals(mAction.stat_list.get(0).answer)) {
                    image1.setBackgroundResource(R.drawable.option_4_1_1_selected);
                    content1.setTextColor(Color.BLACK);
                    score1.setTextColor(Color.BLACK);
                } else {
                    image1.setBackgroundResource(R.drawable.option_4_1_1_normal_black);
                    content1.setTextColor(Color.WHITE);
                    score1.setTextColor(Color.WHITE);
                }

                mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%",
                        textWidth);
                score2.setText(mAction.stat_list.get(1).content);
                if ("1".equals(mAction.stat_list.get(1).answer)) {
                    image2.setBackgroundResource(R.drawable.option_4_1_2_selected);
                    content2.setTextColor(Color.BLACK);
                    score2.setTextColor(Color.BLACK);
                } else {
                    image2.setBackgroundResource(R.drawable.option_4_1_2_normal_black);
                    content2.setTextColor(Color.WHITE);
                    score2.setTextColor(Color.WHITE);
                }

                mTextUtil.setTextFitSize(content3, mAction.stat_list.get(2).rate + "%",
                        textWidth);
                score3.setText(mAction.stat_list.get(2).content);
                if ("1".equals(mAction.stat_list.get(2).answer)) {
                    image3.setBackgroundResource(R.drawable.option_4_1_3_selected);
                    content3.setTextColor(Color.BLACK);
                    score3.setTextColor(Color.BLACK);
                } else {
                    image3.setBackgroundResource(R.drawable.option_4_1_3_normal_black);
                    content3.setTextColor(Color.WHITE);
                    score3.setTextColor(Color.WHITE);
                }

                mTextUtil.setTextFitSize(content4, mAction.stat_list.get(3).rate + "%",
                        textWidth);
                score4.setText(mAction.stat_list.get(3).content);
                if ("1".equals(mAction.stat_list.get(3).answer)) {
                    image4.setBackgroundResource(R.drawable.option_4_1_4_selected);
                    content4.setTextColor(Color.BLACK);
                    score4.setTextColor(Color.BLACK);
                } else {
                    image4.setBackgroundResource(R.drawable.option_4_1_4_normal_black);
                    content4.setTextColor(Color.WHITE);
                    score4.setTextColor(Color.WHITE);
                }
            }
        }

        /**
         * Makes all four options unclickable at once; nothing in this class turns them back on.
         */
        public void disableClick() {
            option1.setClickable(false);
            option2.setClickable(false);
            option3.setClickable(false);
            option4.setClickable(false);
        }

        /**
         * The order matters: clicks are blocked before anything else so a second tap cannot pick
         * again, and mSelectID is stored before the activity is told, so showSelected can find the
         * choice.
         */
        public void handleOptionClick(final int index) {
            disableClick();

            mSelectID = index;

            applyRotation(0, 0, 90);

            playSound("hudong.mp3");
            // Passes the same zero-based index up to the enclosing activity.
            ActionActivity.this.handleClick(index);
        }

        @Override
        public int getNumber() {
            // Fixed count that every list size is compared against before indices 0 to 3 are read.
            return 4;
        }

        @Override
        public void onResult(final boolean isRight) {
            // Only the score block stays visible inside the result layout that showSelected
            // already made visible.
            timerLayout.setVisibility(View.GONE);
            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);

            if (isRight) {
                resultText.setText(getResources().getString(
                        R.string.action_answer_correct));
                activeGet.setText(getString(R.string.active_get));
            } else {
                resultText.setText(getResources().getString(
                        R.string.action_answer_error));
                Console.e("DevUser", "answer is wrong & score is " + mActionState.mScore);
                // mScore must parse as an integer here. A wrong answer with a positive score, for
                // example "10", shows active_lose; with "0" or a negative score it shows
                // active_get.
                if (Integer.parseInt(mActionState.mScore) > 0) {
                    activeGet.setText(getString(R.string.active_lose));
                } else {
                    activeGet.setText(getString(R.string.active_get));
                }
            }
            // The score figures come from mAction here, whereas continueResult reads them from
            // mActionState.
            score.setText(mAction.score);
            totalScore.setText("总积分 " + mAction.total_score);
        }

        @Override
        public void setAdBackground() {
            // Applied only while the result image is on screen, so a background that arrives
            // during the option screen is not set here.
            if(imageViewBg.isShown()) {
                setRoundBg(imageViewBg);
            }
        }

        /**
         * 再次显示已选中的竞猜界面
         *
         * @see com.ralrebex.szxb.widget.ActionViewListener#continueSelected()
         */
        @Override
        public void continueSelected() {
            showSelected();
        }

        /**
         * 显示竞猜结果
         *
         * @see com.ralrebex.szxb.widget.ActionViewListener#continueResult(boolean)
         */
        @Override
        public void continueResult(final boolean isRight) {
            // Rebuilds the result screen directly, without going through showSelected, using fixed
            // texts and leaving activeGet and timerLayout as they were.
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);

            if (isRight) {// 竞猜正确
                resultText.setText("竞猜成功");
            } else {// 竞猜错误
                resultText.setText("答案错误");
            }
            score.setText(mActionState.mScore);
            totalScore.setText("总积分 " + mActionState.mTotalScore);
        }

        /**
         * 显示竞猜统计界面
         *
         * @see com.ralrebex.szxb.widget.ActionViewListener#continueStatistics()
         */
        @Override
        public void continueStatistics() {
            // Same layout switch as showStatistics but without highlighting the correct answer or
            // recolouring the texts.
            timerLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            disableClick();
            if (mAction.stat_list != null) {
                if (mAction.stat_list.size() == getNumber()) {
                    mTextUtil.setTextFitSize(content1,
                            mAction.stat_list.get(0).rate + "%", textWidth);
                    score1.setText(mAction.stat_list.get(0).content);

                    mTextUtil.setTextFitSize(content2,
                            mAction.stat_list.get(1).rate + "%", textWidth);
                    score2.setText(mAction.stat_list.get(1).content);

                    mTextUtil.setTextFitSize(content3,
                            mAction.stat_list.get(2).rate + "%", textWidth);
                    score3.setText(mAction.stat_list.get(2).content);

                    mTextUtil.setTextFitSize(content4,
                            mAction.stat_list.get(3).rate + "%", textWidth);
                    score4.setText(mAction.stat_list.get(3).content);
                }
            }
        }
    }

	/*
	 * Shows a three-option interactive guessing view for the activity's current action, read from the
	 * outer class's mAction and mActionState. ThreeOptionsView fills its rows from the action's option
	 * list, locks all rows after the first tap, and records which index was tapped. It then switches
	 * between the choice screen, a "selected" screen (plain or timer-based), a result screen and a
	 * statistics screen. Which screen appears is decided by whoever drives it through the
	 * ActionViewListener callbacks. The view shares the outer activity's mTextUtil and textWidth, and
	 * uses the activity's getString.
	 */

  /**
   * A non-static inner class, because its callbacks read the enclosing activity's mAction,
   * mActionState, mTextUtil and textWidth directly.
   */
  class ThreeOptionsView extends RelativeLayout implements ActionViewListener {
    /**
     * Plain holder for an option's name, score and state; it is separate from
     * com.ralrebex.szxb.model.Option, which the view below uses.
     */
    class Option {
      public String name;
      public String score;
      public int optionState;

      public Option(String name, String score, int optionState) {
        this.name = name;
        this.score = score;
        this.optionState = optionState;
      }
    }

    /**
     * Index 0 to 2 of the tapped row, used by showSelected to pick from mOptionList; it stays 0 if
     * no row was tapped.
     */
    private int mSelectID;
    private View view;
    private Context mContext;
    private RelativeLayout mainLayout, resultLayout, currentLayout, scoreLayout,timerLayout;
    private TextView content1, content2, content3;
    private TextView score1, score2, score3;
    private LinearLayout option1, option2, option3;
    private ImageView image1, image2, image3, imageViewBg;
    private TextView currentOption, optionScore, score, activeGet, totalScore, resultText,limitNum,timer,timerScore;
    /**
     * Starts empty and is replaced only when setOriginalUI sees exactly three options, so the size
     * == 3 checks in showSelected fail until then.
     */
    private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

    public ThreeOptionsView(Context context) {
      super(context);
      mContext = context;
      init();
    }

    /**
     * Inflates with a null parent, so the tree is not attached to this RelativeLayout here and is
     * reached through getView().
     */
    private void init() {
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.three_options_view, null);
      mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
      resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
      currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
      scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);
      timerLayout = (RelativeLayout) view.findViewById(R.id.current_timer_layout);

      content1 = (TextView) view.findViewById(R.id.content_1);
      content2 = (TextView) view.findViewById(R.id.content_2);
      content3 = (TextView) view.findViewById(R.id.content_3);
      score1 = (TextView) view.findViewById(R.id.score_1);
      score2 = (TextView) view.findViewById(R.id.score_2);
      score3 = (TextView) view.findViewById(R.id.score_3);

      option1 = (LinearLayout) view.findViewById(R.id.option_1);
      option2 = (LinearLayout) view.findViewById(R.id.option_2);
      option3 = (LinearLayout) view.findViewById(R.id.option_3);

      image1 = (ImageView) view.findViewById(R.id.image_1);
      image2 = (ImageView) view.findViewById(R.id.image_2);
      image3 = (ImageView) view.findViewById(R.id.image_3);

      currentOption = (TextView) view.findViewById(R.id.current_option);
      optionScore = (TextView) view.findViewById(R.id.option_score);

      score = (TextView) view.findViewById(R.id.score);
      activeGet = (TextView) view.findViewById(R.id.active_get);
      totalScore = (TextView) view.findViewById(R.id.total_score);
      resultText = (TextView) view.findViewById(R.id.result_text);
      imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
      limitNum = (TextView)view.findViewById(R.id.option_limitnum);
      timer = (TextView)view.findViewById(R.id.current_timer);
      timerScore = (TextView)view.findViewById(R.id.option_timer_score);

      // Each row paints its own selected drawable first, then passes its position (0, 1 or 2),
      // which matches the order of option_list.
      option1.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          image1.setBackgroundResource(R.drawable.option_3_1_1_selected);
          handleOptionClick(0);
        }
      });

      option2.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          image2.setBackgroundResource(R.drawable.option_3_1_2_selected);
          handleOptionClick(1);
        }
      });

      option3.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          image3.setBackgroundResource(R.drawable.option_3_1_3_selected);
          handleOptionClick(2);
        }
      });
    }

    public View getView() {
      return view;
    }

    /**
     * Clicks are disabled before anything else so a quick second tap on another row cannot start a
     * second selection. mSelectID is stored before handleClick so that a later showSelected reads
     * the right row.
     */
    public void handleOptionClick(int index) {
      disableClick();
      mSelectID = index;
      applyRotation(0, 0, 90);
      playSound("hudong.mp3");
      handleClick(index);
    }

    public void disableClick() {
      option1.setClickable(false);
      option2.setClickable(false);
      option3.setClickable(false);
    }

    @Override
    public void onResult(boolean isCorrect) {
      timerLayout.setVisibility(View.GONE);
      currentLayout.setVisibility(View.GONE);
      scoreLayout.setVisibility(View.VISIBLE);
      if (isCorrect) {
        resultText.setText(getResources().getString(R.string.action_answer_correct));
        // getString resolves to the enclosing Activity, since View has no such method.
        activeGet.setText(getString(R.string.active_get));
      } else {
        resultText.setText(getResources().getString(R.string.action_answer_error));
        Console.e("MoiTempete", "answer is wrong & score is " + mActionState.mScore);
        // mScore must parse as an integer; for example "5" shows the lose text, while "0" or "-2"
        // shows the get text.
        if (Integer.parseInt(mActionState.mScore) > 0) activeGet.setText(getString(R.string.active_lose));
        else activeGet.setText(getString(R.string.active_get));
      }
      // The result screen takes its numbers from mAction, while continueResult takes them from
      // mActionState.
      score.setText(mAction.score);
      totalScore.setText("总积分 " + mAction.total_score);
    }

    @Override
    public void setOriginalUI() {
      // Rows are filled only when the list has exactly three entries; any other size leaves the
      // layout's existing text and keeps mOptionList as it was.
      if (mAction.option_list != null && mAction.option_list.size() == 3) {
        mOptionList = mAction.option_list;
        // Option text is fitted to textWidth through the shared TextSizeUtil; the score line adds
        // the points suffix, so a score of 10 shows "10积分".
        mTextUtil.setTextFitSize(content1, mAction.option_list.get(0).content, textWidth);
        score1.setText(mAction.option_list.get(0).score + "积分");
        score1.setTextColor(getResources().getColor(R.color.text_orange));

        mTextUtil.setTextFitSize(content2, mAction.option_list.get(1).content, textWidth);
        score2.setText(mAction.option_list.get(1).score + "积分");
        score2.setTextColor(getResources().getColor(R.color.text_orange));

        mTextUtil.setTextFitSize(content3, mAction.option_list.get(2).content, textWidth);
        score3.setText(mAction.option_list.get(2).score + "积分");
        score3.setTextColor(getResources().getColor(R.color.text_orange));
      }
    }

    @Override
    public void updateCount(int mCurrentCount) {
      // Guarded because the countdown view is looked up by id and may not be in the inflated
      // layout.
      if(timer != null) {
          timer.setText(""+mCurrentCount);
      }
    }

    @Override
    public void updateScore() {
    }

    @Override
    public void showStatistics() {
      timerLayout.setVisibility(View.GONE);
      resultLayout.setVisibility(View.GONE);
      mainLayout.setVisibility(View.VISIBLE);
      disableClick();
      // Reuses the option rows for statistics: the content view shows the rate (42 becomes "42%")
      // and the score view shows the option text. An answer of exactly "1" marks that row as the
      // answer, with the selected drawable and black text; anything else, including null, gets the
      // normal_black drawable and white text.
      if (mAction.stat_list != null && mAction.stat_list.size() == 3) {
        mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%", textWidth);
        score1.setText(mAction.stat_list.get(0).content);
        if (("1").equals(mAction.stat_list.get(0).answer)) {
          image1.setBackgroundResource(R.drawable.option_3_1_1_selected);
          content1.setTextColor(Color.BLACK);
          score1.setTextColor(Color.BLACK);
        } else {
          image1.setBackgroundResource(R.drawable.option_3_1_1_normal_black);
          content1.setTextColor(Color.WHITE);
          score1.setTextColor(Color.WHITE);
        }

        mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%", textWidth);
        score2.setText(mAction.stat_list.get(1).content);
        if (("1").equals(mAction.stat_list.get(1).answer)) {
          image2.setBackgroundResource(R.drawable.option_3_1_2_selected);
          content2.setTextColor(Color.BLACK);
          score2.setTextColor(Color.BLACK);
        } else {
          image2.setBackgroundResource(R.drawable.option_3_1_2_normal_black);
          content2.setTextColor(Color.WHITE);
          score2.setTextColor(Color.WHITE);
        }

        mTextUtil.setTextFitSize(content3, mAction.stat_list.get(2).rate + "%", textWidth);
        score3.setText(mAction.stat_list.get(2).content);
        if (("1").equals(mAction.stat_list.get(2).answer)) {
          image3.setBackgroundResource(R.drawable.option_3_1_3_selected);
          content3.setTextColor(Color.BLACK);
          score3.setTextColor(Color.BLACK);
        } else {
          image3.setBackgroundResource(R.drawable.option_3_1_3_normal_black);
          content3.setTextColor(Color.WHITE);
          score3.setTextColor(Color.WHITE);
        }
      }
    }

    @Override
    public void showSelected() {
      setRoundBg(imageViewBg);
      mainLayout.setVisibility(View.GONE);
      resultLayout.setVisibility(View.VISIBLE);
      // mType must be non-null. "0" means the plain layout, and any other value means the timer
      // layout with the remaining-chances line.
      if(mActionState.mType.equals("0")) {
        Console.e("HZ", "normal option");
        timerLayout.setVisibility(View.GONE);
        currentLayout.setVisibility(View.VISIBLE);
        // A non-empty user_option_content from the action wins over the locally tapped row. The
        // local row is used only when three options were loaded.
        if(mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
          currentOption.setText(mAction.user_option_content);
          optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
        } else if (mOptionList != null && mOptionList.size() == 3) {
          currentOption.setText(mOptionList.get(mSelectID).content);
          optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
        }
      } else {
        Console.e("HZ", "timer option");
        timerLayout.setVisibility(View.VISIBLE);
        currentLayout.setVisibility(View.GONE);
        if(mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
          timerScore.setText(mAction.user_option_score);
        } else if (mOptionList != null && mOptionList.size() == 3) {
          timerScore.setText(mOptionList.get(mSelectID).score);
        }

        limitNum.setText("您还有"+ mActionState.mLimitNum + "次机会");
      }
    }

    @Override
    public void continueSelected() {
      showSelected();
    }

    @Override
    public void continueResult(boolean isCorrect) {
      timerLayout.setVisibility(View.GONE);
      mainLayout.setVisibility(View.GONE);
      resultLayout.setVisibility(View.VISIBLE);
      currentLayout.setVisibility(View.GONE);
      scoreLayout.setVisibility(View.VISIBLE);
      if (isCorrect) {
        resultText.setText("竞猜成功");
      } else {
        resultText.setText("答案错误");
      }
      score.setText(mActionState.mScore);
      totalScore.setText("总积分 " + mActionState.mTotalScore);
    }

    @Override
    public void continueStatistics() {
      timerLayout.setVisibility(View.GONE);
      resultLayout.setVisibility(View.GONE);
      mainLayout.setVisibility(View.VISIBLE);
      disableClick();
      if (mAction.stat_list != null && mAction.stat_list.size() == 3) {
        mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%", textWidth);
        score1.setText(mAction.stat_list.get(0).content);
        mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%", textWidth);
        score2.setText(mAction.stat_list.get(1).content);
        mTextUtil.setTextFitSize(content3, mAction.stat_list.get(2).rate + "%", textWidth);
        score3.setText(mAction.stat_list.get(2).content);
      }
    }

    @Override
    public int getNumber() {
      return 3;
    }

    @Override
    public void setAdBackground() {
      // isShown is true only when the image and all its ancestors are visible, so the background
      // is applied only while the result screen is up.
      if(imageViewBg.isShown()) {
        setRoundBg(imageViewBg);
      }
    }
  }

	/*
	 * Builds the two interactive question cards of the activity: a two-choice card and a single-choice
	 * card. Each card inflates its own layout and implements ActionViewListener, so the activity
	 * drives either one through the same calls. A tap disables further taps, plays a sound and
	 * forwards the chosen index to the activity's handleClick. The cards render from the shared
	 * mAction and mActionState fields and switch among main, selected, result and statistics panels by
	 * toggling visibility. SwapViews asks mViewListener to render a stage, then starts a decelerating
	 * rotation on the activity's view.
	 */

	//--------two OPTION states
	class TwoOptionsView extends RelativeLayout implements ActionViewListener{
		class Option{
			public String name;
			public String score;
			public int optionState;
			public Option(String n, String s, int state){
				name = n;
				score = s;
				optionState = state;
			}
		}

		private View view;
		/**
		 * Index of the tapped option, 0 or 1. showSelected reads it to pick fallback text from
		 * mOptionList.
		 */
		private int mSelectID;
		private TextView timer;
		private TextView content1;
		private TextView score1;
		private TextView content2;
		private TextView score2;
		private RelativeLayout currentLayout;

		private RelativeLayout timerLayout;
		private Context mContext;
		private TextView currentOption;
		private TextView optionScore;
		private RelativeLayout scoreLayout;
		private TextView score;
		private TextView activeGet;
		private TextView totalScore;
		private TextView resultText;
		private ImageView image1;
		private ImageView image2;
		private TextView timerScore;

		private LinearLayout option1;
		private LinearLayout option2;
		private RelativeLayout mainLayout;
		private RelativeLayout resultLayout;
		private TextView limitNum;
		/**
		 * Starts empty and is replaced by mAction.option_list only when that list has exactly two
		 * entries. While it is empty, showSelected skips the fallback text.
		 */
		private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();
		private ImageView imageViewBg;

		public TwoOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init(){
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent and never added to this RelativeLayout in this code. getView
			// hands it out for display, so callers must use that view, not the card object itself.
			view = layoutInflater.inflate(R.layout.two_options_view, null);		

			mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
			resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);

			currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
			scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);
			timerLayout = (RelativeLayout) view.findViewById(R.id.current_timer_layout);

			content1 = (TextView) view.findViewById(R.id.content_1);
			content2 = (TextView) view.findViewById(R.id.content_2);
			score1 = (TextView) view.findViewById(R.id.score_1);
			score2 = (TextView) view.findViewById(R.id.score_2);
			option1 = (LinearLayout) view.findViewById(R.id.option_1);
			option2 = (LinearLayout) view.findViewById(R.id.option_2);
			image1 = (ImageView) view.findViewById(R.id.image_1);
			image2 = (ImageView) view.findViewById(R.id.image_2);

			currentOption = (TextView) view.findViewById(R.id.current_option);
			optionScore = (TextView) view.findViewById(R.id.option_score);
			score = (TextView) view.findViewById(R.id.score);
			activeGet = (TextView) view.findViewById(R.id.active_get);
			totalScore = (TextView) view.findViewById(R.id.total_score);

			resultText = (TextView) view.findViewById(R.id.result_text);
			imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
			limitNum = (TextView) view.findViewById(R.id.option_limitnum);
			timer = (TextView) view.findViewById(R.id.current_timer);
			timerScore = (TextView) view.findViewById(R.id.option_timer_score);	

			// Each option first swaps its own image to the selected drawable, then passes a fixed
			// index: option 1 maps to 0 and option 2 to 1.
			option1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					image1.setBackgroundResource(R.drawable.option_2_1_1_selected);
					handleOptionClick(0);
				}
			});

			option2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					image2.setBackgroundResource(R.drawable.option_2_1_2_selected);
					handleOptionClick(1);
				}
			});
		}

		@Override
		public View getView(){
			return view;
		}

		public void handleOptionClick(int id){
			// Taps are disabled first, so a second tap during the rotation cannot report another
			// choice. The index is stored before the rotation starts so the later panel change can
			// read it.
			disableClick();
			mSelectID = id;
			applyRotation(0, 0, 90);
			playSound("hudong.mp3");
			ActionActivity.this.handleClick(id);
		}

		public void disableClick(){
			option1.setClickable(false);
			option2.setClickable(false);
		}

		/**
		 * Hides the timer and pending-choice panels and shows the score panel. On a wrong answer
		 * the gain/lose label depends on mActionState.mScore: a positive value shows the lose
		 * text, and zero or below shows the gain text. The score shown comes from mAction.score,
		 * not mActionState.
		 */
		public void onResult(boolean result){
			timerLayout.setVisibility(View.GONE);
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
			if(result){
				resultText.setText(getResources().getString(R.string.action_answer_correct));
				activeGet.setText(getString(R.string.active_get));
			}else{
				resultText.setText(getResources().getString(R.string.action_answer_error));	
				Console.e("ActionDebug", "answer is wrong & score is " + mActionState.mScore);
				// mScore must hold a decimal integer string. Any other value makes parseInt throw
				// out of this method.
				if(Integer.parseInt(mActionState.mScore) > 0){
					activeGet.setText(getString(R.string.active_lose));
				}else{
					activeGet.setText(getString(R.string.active_get));
				}
			}
			score.setText(mAction.score);
			totalScore.setText("总积分" + " " + mAction.total_score);					
		}

		/**
		 * Fills both options only when option_list has exactly two entries. Any other size leaves
		 * the layout's default text and keeps mOptionList empty.
		 */
		public void setOriginalUI(){
			if(mAction.option_list != null && mAction.option_list.size() == 2){
				mOptionList = mAction.option_list;
				mTextUtil.setTextFitSize(content1, mAction.option_list.get(0).content, textDoubleWidth);
				mTextUtil.setTextFitSize(content2, mAction.option_list.get(1).content, textDoubleWidth);

				score2.setText(mAction.option_list.get(1).score + "积分");
				score1.setText(mAction.option_list.get(0).score + "积分");
				score1.setTextColor(getResources().getColor(R.color.text_orange));
				score2.setTextColor(getResources().getColor(R.color.text_orange));
			}
		}

		/**
		 * The null check guards the text call. The count is shown as a plain decimal string.
		 */
		public void updateCount(int count){
			if(timer != null)
				timer.setText(count + "");
		}

		/**
		 * Returns to the main panel with taps disabled and reuses the option text views. Each
		 * option shows its rate as a percent (rate 40 becomes "40%") with its content underneath.
		 */
		public void showStatistics(){
			timerLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			disableClick();
			if(mAction.stat_list != null  && mAction.stat_list.size() == 2){
				mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%", textWidth);
				score1.setText(mAction.stat_list.get(0).content);
				// Only the first stat entry's answer is checked. "1" highlights option 1 in black
				// on the selected image; any other value, including null, highlights option 2.
				if("1".equals(mAction.stat_list.get(0).answer)){				
					image1.setBackgroundResource(R.drawable.option_2_1_1_selected);
					image2.setBackgroundResource(R.drawable.option_2_1_2_normal_black);
					content1.setTextColor(Color.BLACK);
					content2.setTextColor(Color.WHITE);
					score1.setTextColor(Color.BLACK);
					score2.setTextColor(Color.WHITE);

				}else{
					image2.setBackgroundResource(R.drawable.option_2_1_2_selected);
					image1.setBackgroundResource(R.drawable.option_2_1_1_normal_black);
					content2.setTextColor(Color.BLACK);
					content1.setTextColor(Color.WHITE);
					score2.setTextColor(Color.BLACK);
					score1.setTextColor(Color.WHITE);
				}

				mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%", textWidth);
				score2.setText(mAction.stat_list.get(1).content);
			}
		}

		/**
		 * mType "0" shows the plain pending-choice panel; any other value shows the timer panel
		 * with remaining attempts, and mType must be non-null. Server-provided user_option_content
		 * wins when present; otherwise the text comes from the locally tapped option via
		 * mSelectID.
		 */
		public void showSelected(){
			setRoundBg(imageViewBg);
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			if(mActionState.mType.equals("0")){
				Console.e("HZ", "normal option");
				//normal option	
				timerLayout.setVisibility(View.GONE);
				currentLayout.setVisibility(View.VISIBLE);
				if(mAction.user_option_content != null && mAction.user_option_content.length() > 0){
					currentOption.setText(mAction.user_option_content);
					optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
				}else if(mOptionList != null && mOptionList.size() == 2){
					currentOption.setText(mOptionList.get(mSelectID).content);
					optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");					
				}		
			}else{
				Console.e("HZ", "timer option");
				timerLayout.setVisibility(View.VISIBLE);
				currentLayout.setVisibility(View.GONE);		
				if(mAction.user_option_content != null && mAction.user_option_content.length() > 0){				
					timerScore.setText(mAction.user_option_score);
				}else if(mOptionList != null && mOptionList.size() == 2){
					timerScore.setText(mOptionList.get(mSelectID).score);
				}

				limitNum.setText("您还有" + mActionState.mLimitNum + "次机会");				
			}
		}

		public void continueSelected(){
			showSelected();
		}

		/**
		 * Rebuilds the result panel directly, without the flip. Score and total are read from
		 * mActionState rather than mAction.
		 */
		public void continueResult(boolean result){
			timerLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);

			if(result){
				resultText.setText("竞猜成功");
			}else{
				resultText.setText("答案错误");
			}
			score.setText(mActionState.mScore);
			totalScore.setText("总积分" + " " + mActionState.mTotalScore);	
		}

		/**
		 * Same panel switch and stat text as showStatistics. Option images and text colors are
		 * left as they are.
		 */
		public void continueStatistics(){
			timerLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			disableClick();

			if(mAction.stat_list != null && mAction.stat_list.size() == 2){
				mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%", textWidth);
				score1.setText(mAction.stat_list.get(0).content);
				mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%", textWidth);
				score2.setText(mAction.stat_list.get(1).content);
			}
		}

		@Override
		public int getNumber(){
			return 2;
		}

		@Override
		public void setAdBackground() {
			// setRoundBg is applied only while the image is on screen, which means only while the
			// result panel is visible.
			if(imageViewBg.isShown()){
				setRoundBg(imageViewBg);
			}
		}

		/**
		 * The two-choice card has no match score line, so there is nothing to refresh.
		 */
		@Override
		public void updateScore() {
		}

	}
	//--------one OPTION states
	class OneOptionView extends RelativeLayout implements ActionViewListener{
		private View view;
		private TextView timer;
		private TextView firstTxt;
		private TextView secondTxt;
		private RelativeLayout optionLayout;
		private RelativeLayout currentLayout;
		private RelativeLayout resultLayout;
		private RelativeLayout mainLayout;
		private RelativeLayout scoreLayout;

		private Context mContext;
		private TextView score;
		private TextView activeGet;
		private TextView totalScore;
		private TextView resultText;

		private TextView mainTxt;
		private TextView winScore;
		private TextView limitNum;
		private ImageView imageViewBg;
		private ImageView selector;

		public OneOptionView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init(){
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.one_option_view, null);		

			mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
			optionLayout = (RelativeLayout) view.findViewById(R.id.option_layout);
			resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);

			currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
			scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);
			firstTxt = (TextView) view.findViewById(R.id.first_txt);
			secondTxt = (TextView) view.findViewById(R.id.second_txt);

			mainTxt = (TextView) view.findViewById(R.id.main_txt);
			winScore = (TextView) view.findViewById(R.id.win_score);
			limitNum = (TextView) view.findViewById(R.id.limit_num);

			timer = (TextView) view.findViewById(R.id.timer);
			selector = (ImageView) view.findViewById(R.id.selector);

			score = (TextView) view.findViewById(R.id.score);
			activeGet = (TextView) view.findViewById(R.id.active_get);
			totalScore = (TextView) view.findViewById(R.id.total_score);

			resultText = (TextView) view.findViewById(R.id.result_text);
			imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
			// The single option is tappable once. The tap replaces the score lines with the
			// countdown and turns off clicks before handing index 0 to handleClick.
			optionLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					playSound("push.mp3");
					selector.setImageResource(R.drawable.button_selected);
					firstTxt.setVisibility(View.INVISIBLE);
					secondTxt.setVisibility(View.INVISIBLE);
					timer.setVisibility(View.VISIBLE);
					optionLayout.setClickable(false);
					handleClick(0);
				}
			});

		}

		@Override
		public View getView(){
			return view;
		}

		/**
		 * Unlike the two-choice card, this shows the score from mActionState.mScore and applies
		 * the ad background itself. The same parseInt requirement on mScore applies.
		 */
		@Override
		public void onResult(boolean result) {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
			setRoundBg(imageViewBg);
			if(result){
				resultText.setText(getResources().getString(R.string.action_answer_correct));
				activeGet.setText(getString(R.string.active_get));
			}else{
				resultText.setText(getResources().getString(R.string.action_answer_error));
				Console.e("ActionDebug", "answer is wrong & score is " + mActionState.mScore);
				if(Integer.parseInt(mActionState.mScore) > 0){
					activeGet.setText(getString(R.string.active_lose));
				}else{
					activeGet.setText(getString(R.string.active_get));
				}
			}
			score.setText(mActionState.mScore);
			totalScore.setText("总积分" + " " + mAction.total_score);		
		}

		@Override
		public void setOriginalUI() {
			// The match score line shows only when score_list has exactly two entries. The first
			// entry's score and name each gate one line; for example, scores 2 and 1 give "2  :
			// 1".
			if(mAction.score_list != null && mAction.score_list.size() == 2){
				if(mAction.score_list.get(0).score != null && mAction.score_list.get(0).score.length() > 0){
					firstTxt.setText(mAction.score_list.get(0).score + "  :  " + mAction.score_list.get(1).score);
				}
				if(mAction.score_list.get(0).name != null && mAction.score_list.get(0).name.length() > 0){
					secondTxt.setText(getShortName(mAction.score_list.get(0).name) + "  " + "VS" + "  " + getShortName(mAction.score_list.get(1).name));
				}
			}
			if(mAction.option_list != null && mAction.option_list.size() == 1){
				mainTxt.setText(mAction.option_list.get(0).content);
				winScore.setText("可得" + mAction.option_list.get(0).score + "积分");

			}
			// A positive remaining-attempt count is shown as is. Zero or negative disables the
			// option and shows 0. A non-numeric value is swallowed, leaving both the label and
			// clickability unchanged.
			try{
				int num = Integer.parseInt(mActionState.mLimitNum);
				if(num > 0){
					limitNum.setText("您还有" + mActionState.mLimitNum + "次机会");
				}else{
					optionLayout.setClickable(false);
					limitNum.setText("您还有" + 0 + "次机会");
				}
			}catch(Exception e){

			}		
		}

		@Override
		public void updateCount(int count) {
			if(timer != null){
				timer.setText((count) + "");
			}
		}

		@Override
		public void showStatistics() {
		}

		@Override
		public void showSelected() {
		}

		/**
		 * Restores the post-tap state without a new tap. The text prefers mActionState's stored
		 * choice over option_list, and the option is made non-clickable with the countdown
		 * visible.
		 */
		@Override
		public void continueSelected() {
			if(mActionState.mUserOptionContent != null && mActionState.mUserOptionContent.length() > 0){
				mainTxt.setText(mActionState.mUserOptionContent);
				winScore.setText("可得" + mActionState.mUserOptionScore + "积分");
			}else if(mAction.option_list != null && mAction.option_list.size() == 1){
				mainTxt.setText(mAction.option_list.get(0).content);
				winScore.setText("可得" + mAction.option_list.get(0).score + "积分");
			}
			limitNum.setText("您还有" + mActionState.mLimitNum + "次机会");
			selector.setImageResource(R.drawable.button_selected);
			firstTxt.setVisibility(View.INVISIBLE);
			secondTxt.setVisibility(View.INVISIBLE);
			timer.setVisibility(View.VISIBLE);
			optionLayout.setClickable(false);
		}

		@Override
		public void continueResult(boolean result) {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);

			if(result){
				resultText.setText("竞猜成功");
			}else{
				resultText.setText("答案错误");
			}
			score.setText(mActionState.mScore);
			totalScore.setText("总积分" + " " + mActionState.mTotalScore);	
		}

		@Override
		public void continueStatistics() {
		}

		@Override
		public int getNumber(){
			return 1;
		}

		@Override
		public void setAdBackground() {
			if(imageViewBg.isShown()){
				setRoundBg(imageViewBg);
			}
		}

		@Override
		public void updateScore() {
			// Accepts two or more entries, unlike the exact-two check in setOriginalUI, and reads
			// only the first two.
			if(mAction.score_list != null && mAction.score_list.size() >= 2){
				if(mAction.score_list.get(0).score != null && mAction.score_list.get(0).score.length() > 0){
					firstTxt.setText(mAction.score_list.get(0).score + "  :  " + mAction.score_list.get(1).score);
				}
				if(mAction.score_list.get(0).name != null && mAction.score_list.get(0).name.length() > 0){					
					secondTxt.setText(getShortName(mAction.score_list.get(0).name) + "  " + "VS" + "  " + getShortName(mAction.score_list.get(1).name));
				}
			}
		}

	}

	/**
	 * Finishes a card change after the view has turned away. mPosition selects the stage: 0 is
	 * selected, 1 is result, 2 is statistics; other values only rotate.
	 */
	private final class SwapViews implements Runnable{

		private int mPosition;

		public SwapViews(int position){
			mPosition = position;
		}

		public void run(){
			switch(mPosition){
			case 0:
				mViewListener.showSelected();
				break;
			case 1:
				// Only "1" and "-1" change the card. Any other mIsAnswer leaves it as it was, but
				// the rotation below still runs. mIsAnswer must be non-null.
				if(mActionState.mIsAnswer.equals("1")){
					mViewListener.onResult(true);
				}else if(mActionState.mIsAnswer.equals("-1")){
					mViewListener.onResult(false);
				}
				break;
			case 2:
				mViewListener.showStatistics();
				break;
			}	
			// Rotation with arguments 270 and 360 over 350 ms, decelerating, with fill-after so
			// the view keeps its final orientation. It targets the activity's view field, not the
			// card's own view.
			Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, false, false);
			rotation.setDuration(350);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(rotation);			
		}

	}

	/*
	 * Polls an action service in a background loop and hands each reply to procActionData, with timers
	 * that pause the loop. LoaderThread picks the request arguments from mActionState.mStep: step "2"
	 * sends "2", step "3" sends "4", and anything else sends empty arguments. RefreshTimerTask and
	 * StatisticsTimerTask each pause the loader for four seconds, and the statistics task also sends a
	 * "5" request when the step is "4". CountTimerTask posts message 10 to H, and SoundThread plays an
	 * asset through the shared mMediaPlayer.
	 */

	// Polls the action status every mDelayTime seconds until stopped
	private class LoaderThread extends Thread
	{
		volatile boolean mExit;
		private volatile boolean mPause;
		private volatile boolean mValid;

		LoaderThread()
		{
		}

		public void run()
		{
            while (!mExit)
            {
            	// Set at the start of each pass. If a pause or stop lands during the request, the
            	// reply is dropped at the check below, even if the pause has already been lifted.
            	mValid = true;
            	try
            	{
	            	if (!mPause)
					{
						String ret;

						if (mActionState.mStep != null && mActionState.mStep.equals("2"))
						{
							Console.e("ActionActivity", "act = 2");

							ret = ActionService.getService().getActionStatus(ActionActivity.this, mActiveId, mActionState.mLinkId, "", "2", "");
						}
						else if (mActionState.mStep != null && mActionState.mStep.equals("3"))
						{
							Console.e("ActionActivity", "act = 4");

							ret = ActionService.getService().getActionStatus(ActionActivity.this, mActiveId, mActionState.mLinkId, "", "4", "");
						}
						else
						{

							Console.e("ActionActivity", "act = ");

							ret = ActionService.getService().getActionStatus(ActionActivity.this, mActiveId, "", "", "", "");
						}

						if (ret != null) {
							Console.e("ActionActivity", ret);
						} else {
							Console.e("ActionActivity", "ret is null!!!");
						}
						// Skip results that arrived while paused in the meantime
						if(!(mPause || (!mValid)))
						{
							procActionData(ret);
						}
	            	}
	            	// Sleeps mDelayTime seconds (two by default) on every pass, including while
	            	// paused.
	            	Thread.sleep((mDelayTime) * 1000);
            	}
            	catch(InterruptedException e)
            	{
            		Console.e("ActionActivity", "InterruptedException");
            		// An interruption ends the loop. Other exceptions are only logged, and polling
            		// continues.
            		mExit = true;
            	}
            	catch(Exception e)
            	{
            		Console.e("ActionActivity", "Exception");
            	}
            }
		}

		public void setPause(boolean b)
		{
			if (b)
			{
				mPause = true;
				mValid = false;
			}
			else
			{
				// mValid stays false until the next loop pass sets it again.
				mPause = false;
			}
		}

		public void setStop()
		{
			// The loop ends after its current sleep, and clearing mValid also discards a reply
			// still in flight.
			mExit = true;
			mValid = false;
		}
	}
}
