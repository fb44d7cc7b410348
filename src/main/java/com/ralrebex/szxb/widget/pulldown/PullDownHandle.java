/*
 * Public entry point that wires one shared PullDownCommon to a touch handler with priority 1 and
 * an automatic handler with priority 2. It then forwards touch events and auto pulls to them.
 * Because the auto handler's priority is higher, a touch cannot take over the header while an auto
 * animation holds the priority.
 */
package com.ralrebex.szxb.widget.pulldown;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class PullDownHandle {
	
	private PullDownCommon mPullDownCommon;
	
	private PullDownOnTouch mPullDownOnTouch;
	private PullDownOnAuto mPullDownOnAuto;
	
	public static interface IPullDownDelegrate {
		public void onChanging(int heigth);
		public void onRefresh();
		public void onRefreshCancle();
		public boolean isMoveable();
	}
	
	public boolean isMoveable() {
		// Returns false rather than failing when no common state or delegate is set.
		if (mPullDownCommon != null && mPullDownCommon.getPullDownDelegrate() != null) {
			return mPullDownCommon.getPullDownDelegrate().isMoveable();
		}
		return false;
	}
	
	public IPullDownDelegrate getPullDownDelegrate() {
		return mPullDownCommon == null ? null : mPullDownCommon.getPullDownDelegrate();
	}
	
	public PullDownHandle(IPullDownDelegrate delegrate, View rootView, Activity activity) {
		mPullDownCommon = new PullDownCommon(delegrate, rootView, activity);
		
		mPullDownOnTouch = new PullDownOnTouch(mPullDownCommon, 1);
		mPullDownOnAuto = new PullDownOnAuto(mPullDownCommon, 2);
	}
	
	public void pullAuto(boolean bDown) {
		mPullDownOnAuto.pull(bDown);
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mPullDownOnTouch.onInterceptTouchEvent(ev);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return mPullDownOnTouch.onTouchEvent(event);
	}
	
	public boolean isShowing() {
		return mPullDownCommon.isShowing();
	}

}
