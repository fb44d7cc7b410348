/*
 * Holds the state shared by the touch and automatic pull handlers: the header view handle, the
 * delegate, one animator, the pull state, and a priority that tells which handler currently owns
 * the header. The constructor hides the header by setting its shown height to 0 and resets the
 * arrow. Its animator listener writes each animated height back through the view handle. When an
 * animation reaches its end value, the listener clears the priority to 0, which lets a
 * lower-priority handler act again.
 */
package com.ralrebex.szxb.widget.pulldown;

import android.app.Activity;
import android.view.View;

import com.ralrebex.szxb.R;

public class PullDownCommon {
	
	protected PullDownViewHandle mPullDownViewHandle;
	
	protected PullDownHandle.IPullDownDelegrate mPullDownDelegrate;
	
	protected SimpleAnimatorForPullDown mPullAnimator;
	
	/**
	 * State values: pulled but not yet past the final height, pulled past it so that releasing
	 * will refresh, and refreshing.
	 */
	protected static final int STATE_PULL_DOWN = 0;
	protected static final int STATE_PULL_UP = 1;
	protected static final int STATE_REFRESH = 2;
	protected int mState = STATE_PULL_DOWN;
	
	/**
	 * Pixel height the shown header must exceed to count as showing, and for a drag to be
	 * intercepted.
	 */
	protected int mThreshold;
	
	/**
	 * 0 means free; a handler writes its own priority here while it drives the header.
	 */
	protected int mPriority;
	
	public PullDownCommon(PullDownHandle.IPullDownDelegrate delegrate, View rootView, Activity activity) {
		mPullDownDelegrate = delegrate;
		
		mPullDownViewHandle = new PullDownViewHandle(activity, mPullDownDelegrate, rootView);
		mPullAnimator = new SimpleAnimatorForPullDown(new SimpleAnimatorListenerImpl());
		
		mPullDownViewHandle.setHeightShownView(0);
		mPullDownViewHandle.drawPullDown(false);
		
		mPriority = 0;
		
		mThreshold = activity.getResources().getDimensionPixelSize(R.dimen.pull_threshold);
	}
	
	protected PullDownViewHandle getPullDownViewHandle() {
		return mPullDownViewHandle;
	}
	
	protected PullDownHandle.IPullDownDelegrate getPullDownDelegrate() {
		return mPullDownDelegrate;
	}
	
	protected SimpleAnimatorForPullDown getPullAnimator() {
		return mPullAnimator;
	}
	
	protected int getState() {
		return mState;
	}
	
	protected int getPriority() {
		return mPriority;
	}
	
	protected void setState(int state) {
		mState = state;
	}
	
	protected void setPriority(int priority) {
		mPriority = priority;
	}
	
	protected boolean isShowing() {
		return mPullDownViewHandle.getHeightShownView() > mThreshold;
	}
	
	class SimpleAnimatorListenerImpl implements SimpleAnimatorForPullDown.ISimpleAnimatorListener {
		
		@Override
		public void onAnimationStart() {
			// do nothing...
		}

		@Override
		public void onAnimating(int targetValue) {
			mPullDownViewHandle.setHeightShownView(targetValue);
		}

		@Override
		public void onAnimationEnd() {
			// Reached only when the end value has been applied; a cancelled animation leaves the
			// priority as it was.
			mPriority = 0;
		}

		@Override
		public void onAnimationCancle() {
			// do nothing...
		}
	}
}
