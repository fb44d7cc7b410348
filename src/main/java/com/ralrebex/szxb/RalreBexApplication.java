/*
 * Sets up app-wide state once at startup: it builds the client-agent string, the user id and a
 * device id string that URLHelper holds, and loads the saved account from preferences. It also
 * starts two background threads. Waiter watches for user inactivity through the timestamp that
 * touch() refreshes and, once idle too long, darkens the current BaseActivity and slows polling.
 * CleanCacheThread clears the image cache. Screen mode and both polling intervals are shared
 * between the main thread and Waiter.
 */
package com.ralrebex.szxb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ralrebex.szxb.activity.BaseActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;

import java.util.HashMap;
import java.util.Map;

public class RalreBexApplication extends Application {

	private static final String TAG = "RalreBexApplication";

	public String systemTime;

	public static final String SCREEN_LIGHT = "0";
	public static final String SCREEN_DARK = "1";
	/**
	 * Holds one of the two constants; only Waiter's dark check and Waiter.touch() change it.
	 */
	public String screenMode = SCREEN_LIGHT;
	/**
	 * 轮询获取系统消息时间间隔
	 */
	public long sysMsgIntervalTime;
	/**
	 * 更新直播列表时间间隔
	 */
	public long liveStreamIntervalTime;
	/**
	 * 用户账户信息
	 */
	public Account account = new Account();
	/**
	 * 标记保存的通知信息的开始和结束值
	 */
	public int listViewIndexStart, listViewIndexEnd;

	private Waiter waiter;
	private CleanCacheThread clean;

	/**
	 * 保存系统消息，内容为消息id-消息内容 可动态变化。
	 */
	public Map<String, String> savedMsgs = new HashMap<String, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		this.init();
	}

	/**
	 * The account must be loaded before URLHelper.USER_ID is copied from it.
	 */
	private void init() {

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();

		StringBuilder sb = new StringBuilder();
		// Yields model/Android/release/width*height/1.1.0/498801, for example with a 1080×1920
		// display the size part reads 1080*1920.
		sb.append(Build.MODEL).append("/").append("Android").append("/").append(Build.VERSION.RELEASE).append("/")
				.append(dm.widthPixels + "*" + dm.heightPixels).append("/").append("1.1.0")
				.append("/").append("498801");
		URLHelper.ClIENT_AGENT = sb.toString();

		Console.d(TAG, "client agnent " + URLHelper.ClIENT_AGENT);

		// These match the light-mode values that Waiter.touch() restores; dark mode raises both to
		// 60000 ms.
		this.sysMsgIntervalTime = 5000;
		this.liveStreamIntervalTime = 10000;

		account.userId = PreferenceUtil.getInstance(this).getString("key_uid", "");
		account.nickName = PreferenceUtil.getInstance(this).getString("key_nickname", "");
		account.isSweiboCheck = PreferenceUtil.getInstance(this).getBoolean("key_is_sweibo_check", false);
		account.isQweibocheck = PreferenceUtil.getInstance(this).getBoolean("key_is_qweibo_check", false);
		account.isQZonecheck = PreferenceUtil.getInstance(this).getBoolean("key_is_qzweibo_check", false);
		account.noticeId = PreferenceUtil.getInstance(this).getString("key_msg_latest", "");

		// Empty string when no user id was saved.
		URLHelper.USER_ID = account.userId;

		String imei = getIMEI();
		String mac = getLocalMacAddress();

		// Four cases: both present gives "imei|mac", only one gives that one alone, neither gives
		// "".
		if (imei == null || imei.length() == 0) {
			if (!(mac == null || mac.length() == 0)) {
				URLHelper.IMEI_MAC = mac;
			} else {
				URLHelper.IMEI_MAC = "";
			}
		} else {
			if (!(mac == null || mac.length() == 0)) {
				URLHelper.IMEI_MAC = imei + "|" + mac;
			} else {
				URLHelper.IMEI_MAC = imei;
			}
		}

		// 空闲监听，以及SDcard 缓存清理
		waiter = new Waiter(60000L);
		// With a 60000 ms period checked every 5 s, the screen darkens between 60 and about 65
		// seconds after the last touch.
		waiter.start();
		clean = new CleanCacheThread();
		clean.start();
	}

	/**
	 * Does nothing if the cleaner has already finished.
	 */
	public void stopCleaningCache() {
		if (clean != null && clean.isAlive()) {
			clean.interrupt();
		}
	}

	/**
	 * 设置用户触屏时间，用来唤醒屏幕
	 */
	public void touch() {
		// Valid only after onCreate, since waiter is created in init().
		waiter.touch();
	}

	/**
	 * Waiter darkens only when this is a BaseActivity; null skips the check.
	 */
	private Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 监听用户的操作，空闲超时后黑屏
	 */
	private class Waiter extends Thread {
		private static final String TAG = "Waiter";
		private long period;
		/**
		 * Starts at 0, so until the first touch idle exceeds the period and the first check
		 * darkens the screen.
		 */
		private long lastUsed;
		private boolean stop;

		public Waiter(long period) {
			this.period = period;
			this.stop = false;
		}

		@Override
		public void run() {
			// Idle is logged before the 5 s sleep and measured again under the lock before the
			// check. An interrupt from touch() ends the sleep early, and the loop keeps going
			// because stop stays false.
			do {
				long idle = System.currentTimeMillis() - lastUsed;
				Console.d(TAG, "Application is idle for " + idle + " ms");
				try {
					Thread.sleep(5000);

					synchronized (this) {
						idle = System.currentTimeMillis() - lastUsed;
						if (null != activity && activity instanceof BaseActivity) {
							// Requiring light mode makes darkening happen once per idle spell
							// instead of calling setScreen every 5 s.
							if (idle > period && screenMode == RalreBexApplication.SCREEN_LIGHT) {
								// 黑屏
								screenMode = RalreBexApplication.SCREEN_DARK;
								sysMsgIntervalTime = 60000L;
								liveStreamIntervalTime = 60000L;
								((BaseActivity) activity).setScreen(RalreBexApplication.SCREEN_DARK);
							}
						}
					}

				} catch (InterruptedException e) {
					Console.d(TAG, "interrupt screen light/dark listener");
				}
			} while (!stop);
		}

		/**
		 * Synchronized on the Waiter, so it waits out a running check; the interrupt cuts the
		 * current sleep, skipping that check and restarting the 5 s wait.
		 */
		public synchronized void touch() {
			screenMode = RalreBexApplication.SCREEN_LIGHT;
			this.lastUsed = System.currentTimeMillis();
			sysMsgIntervalTime = 5000L;
			liveStreamIntervalTime = 10000L;
			forceInterrupt();
		}

		public synchronized void forceInterrupt() {
			this.interrupt();
		}

		/**
		 * The loop exits after its current cycle finishes.
		 */
		public void destroy() {
			this.stop = true;
		}
	}

	private class CleanCacheThread extends Thread {

		@Override
		public void run() {
			// Runs off the main thread so startup is not blocked by file deletion.
			ImageUtil.clearImageCache(getApplicationContext());
		}
	}

	/**
	 * 取得MAC地址
	 */
	private String getLocalMacAddress() {

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// May be null or empty; init() handles both.
		return info.getMacAddress();
	}

	/**
	 * 取得IMEI地址
	 */
	private String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// May be null or empty; init() handles both.
		return imei;
	}
}
