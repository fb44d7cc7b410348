/*
 * Opens or closes the header from code. A down pull enters the refresh state, calls onRefresh and
 * animates to the final height. An up pull leaves refreshing and animates to 0.
 */
package com.ralrebex.szxb.widget.pulldown;

public class PullDownOnAuto {

	private PullDownCommon mPullDownCommon;

	private int mPriority;

	public PullDownOnAuto(PullDownCommon pdCommon, int priority) {
		mPullDownCommon = pdCommon;
		mPriority = priority;
	}

	/**
	 * @param bDown true means pull down, otherwise pull up.
	 */
	protected void pull(boolean bDown) {            
		// Pulling up is allowed even when the delegate reports not moveable, while pulling down
		// needs it. Either way it runs only when the shared priority is at most this handler's;
		// for example, 0 or 1 passes with this handler at 2.
		if ((!bDown || mPullDownCommon.getPullDownDelegrate().isMoveable()) && mPullDownCommon.getPriority() <= mPriority) {                
			processPriority();
			processViewState(bDown);
			processPullAnimate(bDown);
		}            
	}

	private void processPriority() {
		if (mPullDownCommon.getPriority() < mPriority) {
			mPullDownCommon.setPriority(mPriority);
		}
	}

	private void processViewState(boolean bDown) {
		if (bDown) {
			if (mPullDownCommon.getState() != PullDownCommon.STATE_REFRESH) {
				mPullDownCommon.setState(PullDownCommon.STATE_REFRESH);
				mPullDownCommon.getPullDownViewHandle().drawRefresh(true);
				mPullDownCommon.getPullDownDelegrate().onRefresh();
			}
		} else {
			// Leaving refresh here resets the arrow and text but does not call onRefreshCancle,
			// unlike a touch release.
			if (mPullDownCommon.getState() == PullDownCommon.STATE_REFRESH) {
				mPullDownCommon.setState(PullDownCommon.STATE_PULL_DOWN);
				mPullDownCommon.getPullDownViewHandle().drawRefresh(false);
				mPullDownCommon.getPullDownViewHandle().drawPullDown(false);
			}                
		}
	}

	private void processPullAnimate(boolean bDown) {
		int targetHeightShownView = 0;
		if (bDown) {
			targetHeightShownView = mPullDownCommon.getPullDownViewHandle().getHeightShownViewFinal();
		}

		// Stops a running animation first, so the new run starts from wherever the header
		// currently is.
		if (mPullDownCommon.getPullAnimator().isAnimating()) {
			mPullDownCommon.getPullAnimator().cancle();
		}

		int startHeight = mPullDownCommon.getPullDownViewHandle().getHeightShownView();
		mPullDownCommon.getPullAnimator().startAnimate(startHeight, targetHeightShownView);
	}
}
