/*
 * Steps an integer value from a start to an end on a background Timer thread every 10 ms. Each
 * value reaches the listener through a Handler, so the listener runs on the thread whose looper
 * the Handler was bound to when the animator was created. The step size is a third of the distance
 * plus one, so a run reaches its end in at most three ticks. mCancle and mAnimating are volatile
 * because both the timer thread and the caller read and write them.
 */
package com.ralrebex.szxb.widget.pulldown;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 动画，用于刷新布局。
 */
public class SimpleAnimatorForPullDown {
	
	private static final int HANDLE_ANIMATING = 0;
	private static final int HANDLE_ANIMATION_END = 1;
	
	private Timer mTimer;
	private volatile boolean mCancle;
	private volatile boolean mAnimating;
	
	private ISimpleAnimatorListener mSimpleAnimatorListener;
    
	
    /**
     * 刷新布局的动画监听器。
     */
    interface ISimpleAnimatorListener {
        /**
         * 动画开始时触发的回调方法。
         */
    	void onAnimationStart();
    	
    	/**
         * 正在执行动画时触发的回调方法。
         * @param targetValue 动画的当前值
         */
    	void onAnimating(int targetValue);
    	
    	/**
         * 动画结束时触发的回调方法。
         */
    	void onAnimationEnd();    	
    	
    	/**
         * 动画取消时触发的回调方法。
         */
    	void onAnimationCancle();
    }

    /**
     * 构造方法。
     * @param pullDownAnimateDelegrate 动画监听器实现类
     */
	public SimpleAnimatorForPullDown(ISimpleAnimatorListener pullDownAnimateDelegrate) {
		mSimpleAnimatorListener = pullDownAnimateDelegrate;
		// Daemon timer, so its thread does not keep the process alive; this one timer serves every
		// run.
		mTimer = new Timer(true);
		mCancle = false;
	}

    protected void cancle() {
        // Only raises a flag; the running task sees it on its next tick, calls onAnimationCancle
        // and stops.
        mCancle = true;
    }
    
    protected boolean isAnimating() {
    	return mAnimating;
    }
    
    /**
     * 从起始值到结束值执行动画，每10ms更新一次。
     * @param begin 起始值
     * @param end 结束值
     */
    protected void startAnimate(int begin, int end) {
        int increment = algorithmIncrease(begin, end);
        int period = 10;
        
        mSimpleAnimatorListener.onAnimationStart();
        mAnimating = true;
        
        // A delay of 0 means the first step runs at once on the timer thread.
        mTimer.scheduleAtFixedRate(new AnimateTask(begin, end, increment), 0, period);
    }
    
    private int algorithmIncrease(int begin, int end) {
    	// For example, begin 300 and end 100 give an increment of 200 / 3 + 1 = 67, producing 233,
    	// 166, then 99 clamped to 100, which ends the run.
    	return Math.abs(begin - end) / 3 + 1;
    }
    
    class AnimateTask extends TimerTask {
    	int mBegin;
    	int mEnd;
    	int mIncrement;
    	int mNowValue;
        	
    	public AnimateTask(int begin, int end, int increment) {
    		mBegin = begin;
    		mEnd = end;
    		mIncrement = increment;
    		
    		mNowValue = mBegin;
    	}
        	
        @Override
        public void run() {
            if (mCancle) {
                // Clears the flag so that it applies to one run only.
                mCancle = false;
                mAnimating = false;
                mSimpleAnimatorListener.onAnimationCancle();
                cancel();
            } else {
            	if (mBegin > mEnd) {
            		mNowValue -= mIncrement;
            		if (mNowValue < mEnd) {
                    	mNowValue = mEnd;
                    }	
            	} else {
            		// This branch also covers begin equal to end: the value passes end at once, is
            		// clamped, and the run ends on the first tick.
            		mNowValue += mIncrement;
            		if (mNowValue > mEnd) {
                    	mNowValue = mEnd;
                    }
            	}
            	
                if (mNowValue == mEnd) {
                    // The end value goes out in its own message, so the listener gets onAnimating
                    // for it before onAnimationEnd.
                    Message endMsg = mAnimateHandler.obtainMessage(HANDLE_ANIMATION_END, mNowValue, 0);
                    mAnimateHandler.sendMessage(endMsg);
                    mAnimating = false;
                    
                    // TimerTask.cancel stops only this task; the shared timer stays usable for
                    // later runs.
                    cancel();
                } else {
                	Message msg = mAnimateHandler.obtainMessage(HANDLE_ANIMATING, mNowValue, 0);
                	mAnimateHandler.sendMessage(msg);
                }	
            }
        }
    };
    
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the animator, and the listener calls happen on that thread.
     */
    private Handler mAnimateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLE_ANIMATING:
                int value = msg.arg1;
                mSimpleAnimatorListener.onAnimating(value);
            	break;
            	
            case HANDLE_ANIMATION_END:
                value = msg.arg1;
                mSimpleAnimatorListener.onAnimating(value);
                mSimpleAnimatorListener.onAnimationEnd();
            	break;
            	
            default:
            	break;
            }
        }

    };
}
