/*
 * Reports scroll edges to an OnScrollerListener: each scroll change calls onTop when the vertical
 * offset is zero or less, otherwise onBottom once the offset reaches the first child's measured
 * height minus this view's height. Both fire on every qualifying scroll event, not once per
 * arrival.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.ralrebex.szxb.debug.Console;

/****
 * 监听是否到达目的地包括（顶部、底部）
 * 
 */
public class CheckBottomScrollView extends ScrollView {
	private Context mContext;
	private OnScrollerListener listener;

	public CheckBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CheckBottomScrollView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View view = (View) getChildAt(0);
		if (view != null) {
			Console.print("view.getMeasuredHeight():"
					+ view.getMeasuredHeight());
		}
		Console.print("getHeight():" + getHeight());
		int changeSize = t;
		if (listener != null) {
			// onTop is checked first, so when the content is shorter than the view an offset of 0
			// reports only top.
			if (changeSize <= 0) {
				listener.onTop();
			} else if (view != null
					&& changeSize >= view.getMeasuredHeight() - getHeight()) {
				// Example: child 1500 px tall, view 600 px, so onBottom fires for every offset of
				// 900 or more.
				listener.onBottom();
			}
		}
	}

	public void setOnScrollerListener(OnScrollerListener onScrollerListener) {
		listener = onScrollerListener;
	}

	public interface OnScrollerListener {
		void onTop();

		void onBottom();
	}
}
