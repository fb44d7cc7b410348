/*
 * Controls one order button view, reached through getInstance, that slides in with column_order_in
 * and hides itself after a delay. show cancels any pending hide, animates in only if the view is
 * hidden, and posts HIDE_ORDER after stayTime milliseconds, so repeated calls keep it on screen
 * and restart the countdown. hide cancels the pending message and animates out only when visible.
 */
package com.ralrebex.szxb.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralrebex.szxb.R;

public class ColumnOrderWidget {
	public static final int HIDE_ORDER = 0;
	public static final int SHOW_ORDER = 1;
	private TextView tvTime;

	/**
	 * Handler() binds to the Looper of the thread that builds the instance, so getInstance must
	 * run on a thread with a Looper, normally the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_ORDER:
				hide();
				break;

			default:
				break;
			}
		}
	};

	public View parent;

	private ColumnOrderWidget(View parent) {
		this.parent = parent;
		// Made clickable so the listener set through setOnClickListener receives taps on the whole
		// view.
		this.parent.setClickable(true);
		tvTime = (TextView) parent.findViewById(R.id.tv_time);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		parent.setOnClickListener(listener);
	}

	public TextView getTimeView() {
		return tvTime;
	}

	/**
	 * 显示预约 按钮
	 */
	public void show(int stayTime) {
		handler.removeMessages(HIDE_ORDER);
		if (parent.getVisibility() == View.GONE || parent.getVisibility() == View.INVISIBLE) {
			parent.setVisibility(View.VISIBLE);
			// 获取动画对象
			Animation anim = AnimationUtils.loadAnimation(parent.getContext(), R.anim.column_order_in);
			// 清除动画之前的状态
			parent.clearAnimation();
			// 开始执行动画
			this.parent.startAnimation(anim);
		}

		// Example: show(3000) at t=0 and show(3000) at t=2000 leave one pending hide, at t=5000.
		handler.sendEmptyMessageDelayed(HIDE_ORDER, stayTime);
	}

	/**
	 * 显示预约 按钮
	 */
	public void show(String time, int stayTime) {
		tvTime.setText(time);

		show(stayTime);
	}

	/**
	 * 隐藏预约 按钮
	 */
	public void hide() {
		handler.removeMessages(HIDE_ORDER);
		if (parent.getVisibility() == View.VISIBLE) {
			parent.setVisibility(View.GONE);
			// 获取动画对象
			Animation anim = AnimationUtils.loadAnimation(parent.getContext(), R.anim.column_order_out);
			// 开始执行动画
			this.parent.startAnimation(anim);
		}
	}

	private static ColumnOrderWidget instance;

	/**
	 * The widget is rebound when a different parent view is passed, so it always wraps the latest
	 * view.
	 */
	public static synchronized ColumnOrderWidget getInstance(View parent) {
		if (instance == null || instance.parent != parent) {
			instance = new ColumnOrderWidget(parent);
		}

		return instance;
	}
}
