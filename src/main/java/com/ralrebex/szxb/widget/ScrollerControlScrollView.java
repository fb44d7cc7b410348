/*
 * A ScrollView that reports its vertical scroll position to an optional listener and tells it when
 * scrolling has stopped. onScrollChanged calls scroll(t) on every vertical change and then
 * stopScroll(t) when the step is at most 2 px, the top is reached, or the bottom is reached while
 * mState is not STOP. onTouchEvent also reports a stop when a touch ends within 2 px of where it
 * went down.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollerControlScrollView extends ScrollView {
	public static final int SCROLL_STATE_STOP = 0;
	public static final int SCROLL_STATE_SCROLL = 1;
	private static final int SCROLL_MIXOFFSET = 2;//滚动误差
	private static final int ONTOUCH_MIXOFFSET = 2;//点击误差
	private Context mContext; 
	
	private int mState=0;
	private float mLastY=0;
	private OnScrollerListener mOnScrollerListener;
	
	public ScrollerControlScrollView(Context context) {
		super(context);
		this.mContext=context;
	}

	public ScrollerControlScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
	}
	
	public void setOnScrollerListener(
			OnScrollerListener onScrollerListener) {
		this.mOnScrollerListener = onScrollerListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action=ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastY=ev.getY();  //按下时纵向的位置
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			float y=ev.getY();
			
			// Down at y=100 and up at y=101.5 gives a difference of 1.5, which is at most 2, so a
			// tap reports stopScroll at the current scrollY even though nothing moved.
			if(Math.abs(y - mLastY)<=ONTOUCH_MIXOFFSET){  //当抬起时与放下时的位置误差小于等于设置的误差 
				if(mOnScrollerListener!=null){
					mOnScrollerListener.stopScroll(getScrollY()); //停止滚动
				}
			}
			
			mLastY=0;
			break;
		}
		
		// Every event still goes to ScrollView, so normal dragging and flinging keep working.
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(mOnScrollerListener!=null && t!=oldt){ //当前纵向位置与原纵向位置不同 
			mOnScrollerListener.scroll(t); //滚动
			mState=SCROLL_STATE_SCROLL;  //设置状态为滚动
		}
		/**
		 * getChildAt(0).getMeasuredHeight()  子视图的高度
		 * 
		 * 当新纵向位置与原位置之差小于等于滚动误差，或者当前位置为0，
		 * 或者当前位置==子视图高度-视图高度（已滚到底部）且状态不为停止，
		 * 则滚动停止
		 */
		if(mOnScrollerListener!=null && (
				Math.abs(t - oldt)<=SCROLL_MIXOFFSET
				|| t==0 
				|| (t==getChildAt(0).getMeasuredHeight()-getHeight() && mState!=SCROLL_STATE_STOP))){
			// Runs in the same call as the scroll report, so a 1 px step (t=100, oldt=99) calls
			// scroll(100) and then stopScroll(100). The bottom test needs a first child: with a
			// child 1500 px tall and a view 500 px tall, t=1000 is the bottom.
			mOnScrollerListener.stopScroll(t); //滚动停止
			mState=SCROLL_STATE_STOP;  //设置状态为停止
		}
	}

	public interface OnScrollerListener{
		public void stopScroll(int currentScrollY);
		public void scroll(int currentScrollY);
	}

}
