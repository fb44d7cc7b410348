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
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Action;
import com.ralrebex.szxb.model.ActionPreloadData;
import com.ralrebex.szxb.model.PreloadData;
import com.ralrebex.szxb.service.ActionService;
import com.ralrebex.szxb.util.ContextUtil;
import com.ralrebex.szxb.util.SysFuncUtil;
import com.ralrebex.szxb.util.TextSizeUtil;
import com.ralrebex.szxb.widget.ActionViewListener;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.NoBackListView;
import com.ralrebex.szxb.widget.ShareDialog;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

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

	private TextView actionName, linkName, rate;
	private ViewFlipper mCommentFlipper;

	private TextView scoreA;
	private TextView scoreS;

	private ImageButton back;
	private ImageButton rank;
	private ImageButton realdata;
	private ImageButton rule;
	private ImageButton share;

	private View view;
	private View defaultView;
	private TextView defaultTextView;
	private ImageView defaultADImageView;

	private View mActionWaiting;
	private View mActionErrorInfo;
	private NoBackListView mActionRankListView;

	private boolean isStopAll;

	private RalrebexToast toast;

	private TextView mAdvanceTips;
	private CheckBox mAdvanceCheckBox;

	// use for set background icon
	private ImageView imageViewIcon;

	// define Notice Time
	private int mDelayTime = MIN_NOTICE_TIME;
	/**
	 * mDelayTime can read this constant before its declaration because it is a compile-time static
	 * final, so it starts at 2.
	 */
	public static final int MIN_NOTICE_TIME = 2;
	public static final int MAX_NOTICE_TIME = 30;

	/**
	 * -1 means no countdown is running. CountTimerTask posts only while the value is at least 0,
	 * so a count of 3 shows 3, 2, 1 and 0 and then goes quiet, although the timer keeps firing.
	 */
	private int mTimeCount = -1; // unit:second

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

	PreloadData mData;
	String outputDirectory;

	private Action mAction;
	private ActionViewListener mViewListener;

	private MediaPlayer mMediaPlayer;
	private SoundThread mSoundThread;
	static final String CLICK_SOUND = "push.mp3";

	static final String ANIMATION_SOUND = "hudong.mp3";

	private int textWidth;
	private int textDoubleWidth;
	private TextView textShare;
	private TextView ruleText;
	private boolean isSoundEnable = true;

	// Use to stores user's information
	private ActionState mActionState;

	// use to enable animation of layout(advance use)
	private boolean isAnimationEnable = true;

	// use to enable vibrate when new act open
	private boolean isVibrateEnable = true;

	/**
	 * When either update flag is set, the next step-2 message only refreshes the score and/or
	 * comments and returns before initUI, so the screen is not rebuilt.
	 */
	private boolean mIsUpdateScore;
	private boolean mIsUpdateComment;
	/**
	 * Set when a step is resumed via mIsContinue; the ad-background messages consume it once
	 * mViewListener exists.
	 */
	private boolean mIsNeedSetViewAD;

	private boolean isNeedFinish = true;
	/**
	 * Share failure (message 103) opens LoginActivity with request code 1001 only the first time,
	 * because this flag is then left true.
	 */
	private boolean isOpenWeiboLogin;

	private ShareDialog mShareDialog;
	private String mShareText;
	private TextSizeUtil mTextUtil;

	/**
	 * A Timer that holds at most one pending task through schedule(long); clear() forgets that
	 * task so the next schedule call can create a new one.
	 */
	class CountTimer extends Timer {
		private TimerTask timerTask = null;

		protected void clear() {
			timerTask = null;
		}

		protected synchronized void schedule(long time) {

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
	class CountTimerTask extends TimerTask {
		@Override
		public void run() {
			if (mTimeCount >= 0) {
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

			if (mThread != null) {

				try {
					mThread.setPause(true);
					Thread.sleep(4000L);

					String ret = null;

					// The status request with "5" is sent only at step "4"; at any other step
					// procActionData receives null.
					if (mActionState.mStep.equals("4")) {
						ret = ActionService.getService().getActionStatus(
								ActionActivity.this, mActiveId,
								mActionState.mLinkId, "",
								"5", "");
					}
					if (ret != null) {

						Console.e(TAG, ret);
					} else {

						Console.e(TAG, "ret is null!!!");
					}

					procActionData(ret);
					Thread.sleep(1000L);

					mThread.setPause(false);
				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * Only pauses the loader thread for 4 s and then resumes it, with no data request.
	 */
	class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			if (mThread != null) {
				try {
					mThread.setPause(true);
					Thread.sleep(4000L);

					mThread.setPause(false);
				} catch (Exception e) {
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

							mTimeCount = Integer
									.parseInt(mActionState.mDuration);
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
							Timer timerStatistics = new Timer();
							timerStatistics.schedule(new StatisticsTimerTask(),
									0);
						} else if (mActionState.mType
								.equals("1")) {
							Timer timerRefresh = new Timer();
							timerRefresh.schedule(new RefreshTimerTask(), 0);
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
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {

								setResult(3012);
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
							Timer timerStatistics = new Timer();
							timerStatistics.schedule(new StatisticsTimerTask(),
									0);
						} else if (mActionState.mType
								.equals("1")) {
							Timer timerRefresh = new Timer();
							timerRefresh.schedule(new RefreshTimerTask(), 0);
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

						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {

								setResult(3012);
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

					Timer timerRefresh = new Timer();
					timerRefresh.schedule(new RefreshTimerTask(), 0);

					initUI();

					mViewListener.continueStatistics();

					// 幻灯片播放
					if (mActionState.mDisplay != null
							&& mActionState.mDisplay.equals("1")) {

						if (mThread != null) {
							mThread.interrupt();
							mThread = null;
						}
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								setResult(3012);
								finish();
							}
						}, 6000L);

					}

				} else {
					Timer timer = new Timer();
					timer.schedule(new RefreshTimerTask(), 0);

					applyRotation(ANIMATION_SHOW_STATISTICS, 0, 90);
					playSound(ANIMATION_SOUND);

					// 幻灯片播放
					if (mActionState.mDisplay != null
							&& mActionState.mDisplay.equals("1")) {

						if (mThread != null) {
							mThread.interrupt();
							mThread = null;
						}
						Timer tm = new Timer();

						tm.schedule(new TimerTask() {

							@Override
							public void run() {
								setResult(3012);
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

					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							setResult(3012);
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
					startActivityForResult(intent, 1001);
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
			case 307:

				mAdvanceTips.setVisibility(View.GONE);

				break;
			}
		}

	};

	private int nCountFlipper = 0;

	public static final String ZIP_BG_ICON = "templet_icon.png";

	/**
	 * this class only used for listing the tags of ActionState
	 * 
	 */
	private class ActionState {

		String mIsAnswer; // 是否回答正确，用于控制显示不同背景的结果页面

		String mRealTime;
		String mComment;
		String mCount;
		String mTitle;
		String mStatus; // ATY status
		String mStep; // Current step

		String mShowDesc;
		String mDescription;

		String mUserOptionScore;
		String mUserOptionId;
		String mUserOptionUrl;
		String mUserOptionContent;
		String mAvatar;
		String mScore;
		String mRate;
		String mActivityStatus;
		String mActivityScore;

		String mItemScore; // the participate user score
		String mTotalScore; // the total score
		String mOptionNum; // the option num can submit.
		String mLinkId;

		String mType; // the action type or statistic type.
		String mNoticeTime;

		String mDuration;
		String mLimitNum;

		String mDisplay; // 幻灯片播放状态
		String mActivityName = "";

		public ActionState() {
		}
	}

	private boolean mIsContinue = false;

	private LoaderThread mThread;

	/**
	 * Plays one asset on the shared mMediaPlayer away from the UI thread. It resets the player,
	 * sets the data source to the descriptor's offset and length, and closes the descriptor before
	 * prepare and start. Any failure leaves playback silent.
	 */
	private class SoundThread extends Thread {
		private AssetFileDescriptor mFd;

		SoundThread(AssetFileDescriptor fileName) {
			mFd = fileName;
		}

		@Override
		public void run() {

			try {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mFd.getFileDescriptor(),
						mFd.getStartOffset(), mFd.getLength());
				mFd.close();
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IllegalArgumentException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}

		}

	}

	public static final String ZIP_BG_ROUND = "templet_circle.png";

	public static final String ZIP_BG_RECT = "templet_rectangle.png";

	/**
	 * The tile image is repeated over mainLayout; ZIP_BG_ICON is shown in imageViewIcon.
	 */
	public static final String ZIP_BG_REPEAT = "templet_tile.png";

}
