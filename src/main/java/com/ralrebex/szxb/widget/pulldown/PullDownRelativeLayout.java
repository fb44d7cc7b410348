/*
 * RelativeLayout that hands its intercept and touch events to a PullDownHandle set after
 * construction.
 */
package com.ralrebex.szxb.widget.pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PullDownRelativeLayout extends RelativeLayout {

	private PullDownHandle mPullDownHandle;
	
	public PullDownRelativeLayout(Context context) {
		super(context);
	}
	
	public PullDownRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PullDownRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPullDownHandle(PullDownHandle handle) {
		mPullDownHandle = handle;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Until a handle is set, it neither intercepts nor consumes touches, so children receive
		// events as usual.
		return mPullDownHandle == null ? false : mPullDownHandle.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPullDownHandle == null ? false : mPullDownHandle.onTouchEvent(event);
	}
}
