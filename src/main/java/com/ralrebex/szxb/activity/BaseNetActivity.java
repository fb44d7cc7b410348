/*
 * Adds a waiting view and an error view around network loads. startLoading shows the waiting view
 * and starts a watchdog thread. If neither stopLoading nor success message 11 arrives within
 * WAITING_TIME (20000 ms), the watchdog posts 12 and the error view replaces the waiting one. A
 * view with ErrorInfoListener hides itself when tapped, restarts loading and calls repeat.
 * Subclasses assign both views and implement repeat and doSucessed.
 */
package com.ralrebex.szxb.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public abstract class BaseNetActivity extends BaseActivity {
	protected View viewWaiting;
	protected View viewErrorInfo;
	protected Thread loadingCheckerThread;
	
	/**
	 * These message codes go only to this handler. startLoading and stopLoading post codes 1 and 2
	 * to this handler.
	 */
	public Handler WaitingAndErrorHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (viewWaiting != null && viewErrorInfo != null) {
					viewErrorInfo.setVisibility(View.GONE);
					viewWaiting.setVisibility(View.VISIBLE);
					startLoadingChecker(WAITING_TIME);
				}
				break;
			// Code 2 needs viewWaiting to be set, unlike codes 1 and 12, which check both views
			// first.
			case 2:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;
			case 11:
				doSucessed(msg);
				stopLoading();
				break;
			case 12:
				if (viewWaiting != null && viewErrorInfo != null) {
					stopLoadingChecker();
					viewWaiting.setVisibility(View.GONE);
					viewErrorInfo.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	protected void startLoading() {
		WaitingAndErrorHander.sendEmptyMessage(1);
	}
	
	protected void stopLoading() {
		WaitingAndErrorHander.sendEmptyMessage(2);
	}
	
	/**
	 * Does the same as code 1 but directly, so it must run on the main thread; startLoading can be
	 * called from any thread.
	 */
	protected void startLoadingInUI() {
		if (viewWaiting != null && viewErrorInfo != null) {
			viewErrorInfo.setVisibility(View.GONE);
			viewWaiting.setVisibility(View.VISIBLE);
			startLoadingChecker(WAITING_TIME);
		}
	}
	
	protected void stopLoadingInUI() {
		if (viewWaiting != null && viewErrorInfo != null) {
			stopLoadingChecker();
			viewWaiting.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sleeps for the given time and then sends error code 12 to WaitingAndErrorHander, which shows
	 * the error view.
	 */
	private void startLoadingChecker(long time) {
		Runnable checker = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					Message msg = new Message();
					msg.what = 12;
					WaitingAndErrorHander.sendMessage(msg);
				} catch (InterruptedException e) {
					// stop loading
					stopLoading();
				}
			}
		};
		// Only one watchdog runs at a time. While one is alive, a new start keeps it, so the
		// timeout counts from the first start.
		if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
			loadingCheckerThread = new Thread(checker);
			loadingCheckerThread.start();
		} 
	}
	
	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
			loadingCheckerThread.interrupt();
		}
	}
	
	protected abstract void repeat();
	protected abstract void doSucessed(Message msg);
	
	class ErrorInfoListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			startLoading();
			repeat();
			view.setVisibility(View.GONE);
		}
	}
}
