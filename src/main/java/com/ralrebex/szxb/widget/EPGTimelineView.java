/*
 * A horizontally scrolling timeline that turns its scroll position into a half-hour time label and
 * posts it to the hosting activity's handler as message 28. Dragging past either end shifts the
 * inner child by half the drag, and lifting the finger animates it back to its recorded bounds.
 * startScrollerTask polls getScrollX every 100 ms and calls the OnScrollStoppedListener once the
 * position stops changing. init(offset) and initWidth() set the day offset and the pixel widths
 * that onScrollChanged divides by, so both must run before any scrolling.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

import com.ralrebex.szxb.activity.BaseActivity;

public class EPGTimelineView extends HorizontalScrollView {


	private View inner;
	private float x;
	public boolean isInit;
	private int offset;
	public int unitWidth;
	public int dayWidth;
	public int stateScroll=0;
	public static final int SCROLL_STATE_UNSCROLL = 0;
	public static final int SCROLL_STATE_SCROLLING = 1;
	public static final int SCROLL_STATE_SCROLL_END = 2;
	private Rect normal = new Rect();
	private BaseActivity activity;
	private static final String TAG="EPGTimelineView";
	public EPGTimelineView(Context context, AttributeSet attrs) {
		super(context,attrs);
		if(context instanceof BaseActivity){
			activity=(BaseActivity)context;
			// The task is created only for a BaseActivity context. Each run compares the position
			// saved at the previous check with the current one. If they match it reports a stop;
			// otherwise it saves the new position and polls again.
			scrollerTask = new Runnable()
			{
				public void run() {
					int newPosition = getScrollX();
					if (initialPosition - newPosition == 0) {  //has stopped
						if (onScrollStoppedListener != null) {
							onScrollStoppedListener.onScrollStopped();
						}
					} else {
						initialPosition = getScrollX();
						EPGTimelineView.this.postDelayed(scrollerTask, newCheck);
					}
				}
			};
		}
	}
	
	  /**
     * The listener interface for receiving onScrollStopped events. The class
     * that is interested in processing a onScrollStopped event implements this
     * interface, and the object created with that class is registered with a
     * component using the component's
     * <code>setOnScrollStoppedListener<code> method. When the onScrollStopped
     * event occurs, that object's appropriate method is invoked.
     */
    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    private OnScrollStoppedListener onScrollStoppedListener;

    private Runnable scrollerTask;
    private int initialPosition;

    private int newCheck = 100;


    /**
     * Sets the on scroll stopped listener.
     * 
     * @param listener the new on scroll stopped listener
     */
    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        onScrollStoppedListener = listener;
    }

    /**
     * Start scroller task.
     */
    public void startScrollerTask() {
        initialPosition = getScrollX();
        EPGTimelineView.this.postDelayed(scrollerTask, newCheck);
    }

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner == null) {
			return super.onTouchEvent(ev);
		} else {
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	public void commOnTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			break;

		case MotionEvent.ACTION_UP:
			if (isNeedAnimation()) {
				animation();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			final float preX = x;
			float nowX = ev.getX();
			int deltaX = (int) (preX - nowX);
			this.scrollBy(0, deltaX); // 滚动使用scrollBy
			x = nowX;
			// At scroll 0 or at the maximum, the inner view moves by half the drag to give a
			// rubber-band feel. Dragging 40 px right at the left end gives deltaX of -40 and
			// shifts inner 20 px right. The first such move saves the original bounds in normal.
			if (isNeedMove()) {
				if (normal.isEmpty()) {
					normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
				}
				inner.layout(inner.getLeft() - deltaX / 2, inner.getTop(), inner.getRight() - deltaX / 2,
						inner.getBottom());
			}
			break;
		default:
			break;
		}
	}

	public void animation() {
		TranslateAnimation ta = new TranslateAnimation(inner.getLeft(), normal.left, 0, 0);
		ta.setDuration(200);
		inner.startAnimation(ta);
		// 设置回到正常的布局位置
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		// Emptying normal makes isNeedAnimation false until the next edge drag records bounds
		// again.
		normal.setEmpty();
	}

	public boolean isNeedAnimation() {
		return !normal.isEmpty();
	}

	public boolean isNeedMove() {
		// This is the maximum scroll x; the local is unrelated to the day offset field.
		int offset = inner.getMeasuredWidth() - getWidth();
		int scrollX = getScrollX();
		if (scrollX == 0 || scrollX == offset) {
			return true;
		}
		return false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass callback runs for every scroll change.
		super.onScrollChanged(l, t, oldl, oldt);
		// Once SCROLL_STATE_SCROLL_END is set, it is not overwritten here.
		if(stateScroll!=SCROLL_STATE_SCROLL_END){
			stateScroll=SCROLL_STATE_SCROLLING;
		}
		// This is the pixel position within one day, shifted by the day offset.
		int r=(this.offset+l)%dayWidth;
  	    if(r == 0){
  	    	setMessage("00:00");
  	    }else{	    
  	    	// Each unit is half an hour, so count / 2 is the hour and an odd count adds ":30".
  	    	// With unitWidth 4 and r of 50, count is 12 and the label is "06:00"; r of 54 gives 13
  	    	// and "06:30".
  	    	int count = compute(r, unitWidth);
  	    	StringBuffer sb = new StringBuffer();
  	    	// When r is no greater than unitWidth, count is 0 and the label shows midnight.
  	    	if(count != 0){
  	    		int hour = count / 2;
	  	    	if (hour == 24) {
					hour = 0;
				}
				if(hour < 10){
	    			sb.append("0");
	    		}
	    		sb.append(hour);
	    		
	    		if(count % 2 != 0){
	    			sb.append(":30");
	    		}else {
					sb.append(":00");
				}
	    		setMessage(sb.toString());
  	    	} else {
  	    		setMessage("00:00");
  	    	}
  	    	
  	      }
  	}

	private void setMessage(String string) {
		Message msg=new Message();
		// The handler receives the label in obj, so activity must be a BaseActivity.
		msg.what=28;
		msg.obj=string;
		activity.handler.sendMessage(msg);
	}

	/**
	 * Counts how many whole units can be subtracted while still leaving a positive remainder. An
	 * exact multiple therefore counts one fewer: 48 with unit 4 gives 11, not 12.
	 */
	private int compute(int length,int unit){
		int count=0;
		while(true){
			int tmp=length-unit;
			
			if(tmp > 0){
				length=tmp;
				count++;
			}else{
				break;
			}
		}
		return count;
	}
	
	/**
	 * 传入开始显示的所在一天的偏移量
	 * @param offset
	 */
	public void init(int offset) {
		this.offset=offset;
	}
	/**
	 * 初始化list间距
	 */
	public void initWidth(){
		   WindowManager manager = activity.getWindowManager(); 
		   Display display=manager.getDefaultDisplay(); 
		   // Screens at least 480 px wide use 4 px per half hour (192 px per day); narrower
		   // screens use 3 px (144 px per day).
		   if (display.getWidth()>=480)
		    {	
			   
			   unitWidth=4;
		    }else{
		    	unitWidth=3;
		    }
		 dayWidth = unitWidth * 48;
		
	}
}
