/*
 * Turns finger drags into header height changes. onInterceptTouchEvent records the press position
 * and claims the gesture once the header is, or would be, past the threshold. onTouchEvent then
 * moves the header by a damped amount and switches between the pull-down, pull-up and refresh
 * states. On release it animates the header to its final height or back to 0. mLastY is shared by
 * both methods, and onTouchEvent updates it on each event, so each move is measured from the
 * previous event.
 */
package com.ralrebex.szxb.widget.pulldown;

import android.view.MotionEvent;

public class PullDownOnTouch {
	
	private PullDownCommon mPullDownCommon;
	
	/**
	 * Raw screen Y of the last handled event.
	 */
	private int mLastY;
	
	private int mPriority;
	
	public PullDownOnTouch(PullDownCommon pdCommon, int priority) {
		mPullDownCommon = pdCommon;
		mPriority = priority;
	}
	
	protected boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mPullDownCommon.getPullDownDelegrate().isMoveable()) {
			int y = (int) ev.getRawY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = y;
				break;

			case MotionEvent.ACTION_MOVE:
				int dY = y - mLastY;
				
				int heightShownView = mPullDownCommon.getPullDownViewHandle().getHeightShownView();
				// Uses the unscaled finger delta. For example, with threshold 20, height 0 and dY
				// 30, 30 > 20, so the gesture is intercepted.
				if (heightShownView > mPullDownCommon.mThreshold || heightShownView + dY > mPullDownCommon.mThreshold) {
					return true;
				}
				
				break;

			default:
				break;
			}
		}
		return false;
	}

	protected boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int y = (int) event.getRawY();
		int dY = y - mLastY;

		// While an auto pull holds priority 2, this handler (priority 1) only tracks mLastY, so
		// the header ignores the finger until that animation ends.
		if (mPullDownCommon.getPriority() <= mPriority) {
			// Dragging down while refreshing only tracks the position; dragging up can still
			// shrink the header.
			if (!(mPullDownCommon.getState() == PullDownCommon.STATE_REFRESH && dY > 0)) {
				processPriority();
				processViewHeight(action, y, true);
				processViewState(action);
				processPullAnimate(action);
			} else {
				processViewHeight(action, y, false);
			}
		} else {
			processViewHeight(action, y, false);
		}

		return false;
	}

	private void processPriority() {
		if (mPullDownCommon.getPriority() <= mPriority) {
			mPullDownCommon.setPriority(mPriority);
		}
	}
	
	/**
	 * With moveable false it only keeps mLastY in step, so the next move does not jump by the
	 * skipped distance.
	 */
	private void processViewHeight(int action, int lastY, boolean moveable) {
		if (moveable) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastY = lastY;
				break;

			case MotionEvent.ACTION_MOVE:
				int dY = lastY - mLastY;
				int targetHeightShownView = algorithmHeight(dY);
				
				mPullDownCommon.getPullDownViewHandle().setHeightShownView(targetHeightShownView);
				mLastY = lastY;
				break;

			default:
				mLastY = lastY;
				break;
			}
		} else {
			mLastY = lastY;
		}
	}

	private void processViewState(int action) {
		int heightShownViewFinal = mPullDownCommon.getPullDownViewHandle().getHeightShownViewFinal();
		int heightShownView = mPullDownCommon.getPullDownViewHandle().getHeightShownView();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// During refresh, the arrow and text stay as they are while the finger moves.
			if (mPullDownCommon.getState() == PullDownCommon.STATE_REFRESH) {
				break;
			}
			if (heightShownView >= heightShownViewFinal) {
				if (mPullDownCommon.getState() != PullDownCommon.STATE_PULL_UP) {
					mPullDownCommon.setState(PullDownCommon.STATE_PULL_UP);
					mPullDownCommon.getPullDownViewHandle().drawPullUp(true);
				}
			} else {
				if (mPullDownCommon.getState() != PullDownCommon.STATE_PULL_DOWN) {
					mPullDownCommon.setState(PullDownCommon.STATE_PULL_DOWN);
					mPullDownCommon.getPullDownViewHandle().drawPullDown(true);
				}
			}

			break;

		case MotionEvent.ACTION_UP:
			// Releasing at or past the final height starts a refresh; releasing short of it while
			// refreshing cancels the refresh.
			if (heightShownView >= heightShownViewFinal) {
				if (mPullDownCommon.getState() != PullDownCommon.STATE_REFRESH) {
					mPullDownCommon.setState(PullDownCommon.STATE_REFRESH);
					mPullDownCommon.getPullDownViewHandle().drawRefresh(true);
					mPullDownCommon.getPullDownDelegrate().onRefresh();
				}
			} else {
				if (mPullDownCommon.getState() == PullDownCommon.STATE_REFRESH) {
					mPullDownCommon.setState(PullDownCommon.STATE_PULL_DOWN);
					mPullDownCommon.getPullDownViewHandle().drawRefresh(false);
					mPullDownCommon.getPullDownDelegrate().onRefreshCancle();
				}
			}

			break;

		default:
			break;
		}
	}

	private void processPullAnimate(int action) {
		switch (action) {
		case MotionEvent.ACTION_UP:
			int heightShownViewFinal = mPullDownCommon.getPullDownViewHandle().getHeightShownViewFinal();
			int heightShownView = mPullDownCommon.getPullDownViewHandle().getHeightShownView();

			// Past the final height the header springs back to that height; below it, it retracts
			// to 0; at exactly the final height no animation runs.
			if (heightShownView > heightShownViewFinal) {
				mPullDownCommon.getPullAnimator().startAnimate(heightShownView, heightShownViewFinal);
			} else if (heightShownView < heightShownViewFinal && heightShownView >= 0) {
				mPullDownCommon.getPullAnimator().startAnimate(heightShownView, 0);
			}

			break;

		case MotionEvent.ACTION_DOWN:
			// A new press stops the running animation, so the finger takes over from the current
			// height.
			if (mPullDownCommon.getPullAnimator().isAnimating()) {
				mPullDownCommon.getPullAnimator().cancle();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 根据某个算法计算最佳的Height
	 * @param dY
	 * @return
	 */
	private int algorithmHeight(int dY) {       
		int increase = algorithmIncrease(dY);

		int targetHeightShownView = increase + mPullDownCommon.getPullDownViewHandle().getHeightShownView();
		// Clamped to the range from 0 to the display height plus the final height.
		if (targetHeightShownView < 0) {
			targetHeightShownView = 0;
		} else if (targetHeightShownView > mPullDownCommon.getPullDownViewHandle().getMaxHeightShownView()) {
			targetHeightShownView = mPullDownCommon.getPullDownViewHandle().getMaxHeightShownView();
		}

		return targetHeightShownView;
	}

	/**
	 * 根据某个算法计算增加量
	 * @param dY Y的变化量
	 * @return
	 */
	private int algorithmIncrease(int dY) {
		int A = 800;
		// Integer division makes the first term 0 for any dY of magnitude below 800, so small
		// moves give two thirds of dY; for example, dY 30 gives 0 + 20 = 20.
		return -dY / A * dY + dY * 2 / 3;
	}
}
