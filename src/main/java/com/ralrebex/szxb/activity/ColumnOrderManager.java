package com.ralrebex.szxb.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralrebex.szxb.R;

/**
 * 显示预约信息的浮层view。
 */
public class ColumnOrderManager {
	/**
	 * Only one instance exists, bound to the parent view passed on the most recent call.
	 */
	private static ColumnOrderManager instance;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) { 
        	switch(msg.what){
	        	case 0:
	        		hide(); 
	        		break;
        	}
		}
	};
	private View parent;
	private TextView tvTime;
	
	private ColumnOrderManager(View parent) {
		this.parent = parent;
		this.parent.setClickable(true);
		tvTime = (TextView) parent.findViewById(R.id.tv_time);
	}
	
	
	/**
	 * 给浮窗添加点击事件的监听
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		parent.setOnClickListener(onClickListener);
	}
	
	/**
	 * 得到time对应的tv
	 */
	public TextView getTimeView() {
		return tvTime;
	}
	
	/**
	 * 显示预约的浮层view
	 * @param DELAY_HIDE 浮层弹出多久后消失
	 */
	public void show(int DELAY_HIDE) {
		// Any pending hide is cancelled, so each show restarts the full delay.
		handler.removeMessages(0);
		// The enter animation plays only when the view was not already visible, so repeated shows
		// do not restart it.
		if (parent.getVisibility() == View.GONE || parent.getVisibility() == View.INVISIBLE) {
			parent.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(parent.getContext(), R.anim.column_order_in);
			parent.clearAnimation();
			parent.startAnimation(anim);
		}
		
		handler.sendEmptyMessageDelayed(0, DELAY_HIDE);
	}
	
	/**
	 * 显示预约的浮层view
	 * @param time 显示预约时间或等待时间 如:预约成功．1月19日 10:00
	 * @param DELAY_HIDE 浮层弹出多久后消失
	 */
	public void show(String time, int DELAY_HIDE) {
		tvTime.setText(time);
		show(DELAY_HIDE);
	}
	
	public void hide() {
		handler.removeMessages(0);
		// The view is set to GONE before the exit animation starts.
		parent.setVisibility(View.GONE);
		
		Animation anim = AnimationUtils.loadAnimation(parent.getContext(), R.anim.column_order_out);
		parent.startAnimation(anim);
	}
	
	/**
	 * 得到对象
	 */
	public synchronized static ColumnOrderManager getInstance(View parent) {
		// A new instance is created when none exists or the parent view has changed, and later calls
		// with the same parent get the same object.
		if (instance == null || instance.parent != parent) {
			instance = new ColumnOrderManager(parent);
		}
		return instance;
	}
}
