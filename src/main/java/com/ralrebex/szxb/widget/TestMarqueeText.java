/*
 * A TextView that scrolls its text sideways by posting itself as a Runnable. startFromBeginning
 * stores the listener, resets the offset and calls startScroll, which measures the text and
 * schedules the first step after one second. Each run moves 2 px and posts again 30 ms later until
 * the offset reaches the text width minus the view width. It then stops and calls onMarqueeEnd.
 * stopScroll only sets a flag, so the pending step ends the loop.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TestMarqueeText extends TextView implements Runnable {
	private boolean mIsStop = false;
	private int mTextWidth;
	private int mCurrentScrollX;
	private boolean mIsMeasured = false;
	public IMarqueeListener listener;

	public TestMarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TestMarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TestMarqueeText(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mIsMeasured) {
			// 文本宽度只需要获取一次就可以了
			mIsMeasured = true;
			getTextWidth();
		}
	}

	// 初始化
	private void init() {
		// 使该文本框可刷新自己
		setWillNotDraw(false);
	}

	// 获取文字宽度
	private void getTextWidth() {
		Paint paint = this.getPaint();
		String str = this.getText().toString();

		mTextWidth = (int) paint.measureText(str);
	}

	// 文本框根据这个值来确定是否显示滚动条
	@Override
	protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
		// Returning false keeps scroll bars from appearing while the text moves.
		return false;
	}

	// 通过这个方法来控制文字滚动
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);

	}

	@Override
	public void run() {
		if (!mIsStop) {
			mCurrentScrollX += 2;// 滚动速度
			scrollTo(mCurrentScrollX, 0);

			// With 600 px of text in a 400 px view, the loop ends once scrollX reaches 200, after
			// 100 steps. Text narrower than the view gives a negative limit, so the first step
			// ends it.
			if (getScrollX() >= mTextWidth - getWidth()) {// 是否到头了
				stopScroll();
				listener.onMarqueeEnd();
			} else {
				// Posted only while the end has not been reached; a step that sees mIsStop set
				// neither scrolls nor posts again.
				postDelayed(this, 30);
			}
		}
	}

	// 开始滚动
	public void startScroll() {
		mIsStop = false;
		// Drops any pending step so that a restart does not run two loops at the same time.
		this.removeCallbacks(this);
		// The text is measured again because it may have changed since the first onDraw.
		getTextWidth();
		postDelayed(this, 1000);
	}

	// 停止滚动
	public void stopScroll() {
		mIsStop = true;
	}

	// 滚动文本重起
	public void startFromBeginning(IMarqueeListener listener) {
		this.listener = listener;
		mCurrentScrollX = 0;
		startScroll();
	}

	public interface IMarqueeListener {
		public void onMarqueeEnd();
	}

}
