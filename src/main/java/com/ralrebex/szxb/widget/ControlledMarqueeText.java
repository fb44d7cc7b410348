/*
 * Scrolls its single text line horizontally under caller control and reports when the end is
 * reached. startScroll measures the text width and posts the first step after one second; run then
 * moves 2 px every 30 ms until the scroll offset reaches text width minus view width, stops, and
 * calls the listener. startFromBeginning sets the listener and resets the offset to 0.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ControlledMarqueeText extends TextView implements Runnable
{
	public interface IMarqueeListener
	{
		public void onMarqueeEnd();
	}

	/**
	 * Must be set before scrolling reaches the end, because run calls it without a null check;
	 * startFromBeginning sets it.
	 */
	public IMarqueeListener listener;

	/** 是否停止滚动 */
	private boolean mIsStop = false;

	/** 当前文字滚动到的X坐标 */
	private int mCurrentScrollX;

	private int mTextWidth;

	private boolean mIsMeasured = false;

	public ControlledMarqueeText(Context context)
	{
		super(context);
		init();
	}

	public ControlledMarqueeText(Context context, AttributeSet attr)
	{
		super(context, attr);
		init();
	}

	public ControlledMarqueeText(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		/** 测量文字长度只需要测量一次 */
		if (!mIsMeasured)
		{
			mIsMeasured = true;
			getTextWidth();
		}
	}

	private void init()
	{
		setWillNotDraw(false);
	}

	/**
	 * @Description: 测量文字长度
	 */
	private void getTextWidth()
	{

		Paint paint = this.getPaint();
		String str = this.getText().toString();
		mTextWidth = (int) paint.measureText(str);
	}

	@Override
	protected boolean awakenScrollBars(int startDelay, boolean invalidate)
	{
		// Returning false keeps scroll bars from appearing while the text is scrolled.
		return false;
	}

	@Override
	public void scrollTo(int x, int y)
	{
		super.scrollTo(x, y);
	}

	@Override
	public void run()
	{
		mCurrentScrollX = mCurrentScrollX + 2;
		scrollTo(mCurrentScrollX, 0);

		if (!mIsStop)
		{
			// Example: text 500 px wide in a 300 px view ends at offset 200, that is 100 steps,
			// about 3 s after the initial delay.
			if (getScrollX() >= mTextWidth - getWidth())
			{
				stopScroll();
				listener.onMarqueeEnd();
				return;
			}
			// Posted only while the end is not reached; a restart from the listener posts its own
			// delayed start.
			postDelayed(this, 30);
		}
	}

	public void startScroll()
	{
		mIsStop = false;
		// Removing pending callbacks first keeps two step chains from running at once.
		removeCallbacks(this);
		getTextWidth();
		postDelayed(this, 1000);
	}

	/**
	 * 从头开始滚动
	 */
	public void startFromBeginning(IMarqueeListener listener)
	{
		this.listener = listener;
		mCurrentScrollX = 0;
		startScroll();
	}

	public void stopScroll()
	{
		// Only sets the flag, so a step already posted still moves the text 2 px once and then
		// does not post another.
		mIsStop = true;
	}
}
