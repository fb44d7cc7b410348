/*
 * Moves and draws the pull-down header. The shown height is turned into a top margin, so the
 * header slides down from above its start position, and each change is reported to the delegate
 * through onChanging. The draw methods set the arrow rotation and the instruction text for the
 * pull-down, release and refreshing states. The header must contain the arrow ImageView and the
 * instruction TextView that initView looks up.
 */
package com.ralrebex.szxb.widget.pulldown;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.util.ContextUtil;

public class PullDownViewHandle {

	private Activity mActivity;
	private PullDownHandle.IPullDownDelegrate mPullDownDelegrate;

	private View mViewGroupPullDown;
	private LinearLayout.LayoutParams mPullDownLayoutParams;

	private ImageView mImageViewArrow;

	private TextView mTextViewInstruction;

	/**
	 * Top margin the header had when handed in, used as the fully shown position.
	 */
	private int mStart;

	/**
	 * Height at which the header is fully shown, read from the pull_whole_height dimension; it is
	 * also the header's layout height.
	 */
	private int mHeightShownViewFinal;
	private int mHeightShownView;

	public PullDownViewHandle(Activity activity, PullDownHandle.IPullDownDelegrate delegrate, View viewGroupPullDown) {
		mActivity = activity;
		mPullDownDelegrate = delegrate;

		// Must run before the layout params are built, since their height is
		// mHeightShownViewFinal.
		initHeightShownViewFinal();
		mViewGroupPullDown = viewGroupPullDown;
		// These params replace the header's own on each height change. The header's existing
		// params must be LinearLayout.LayoutParams, because the start margin is read through a
		// cast to that type.
		mPullDownLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				mHeightShownViewFinal);

		// 头部初始的上边距。
		mStart = ((LinearLayout.LayoutParams) viewGroupPullDown.getLayoutParams()).topMargin;

		initView();
	}

	private void initView() {
		mImageViewArrow = (ImageView) mViewGroupPullDown.findViewById(R.id.imageview_pulldown_arrow);
		mTextViewInstruction = (TextView) mViewGroupPullDown.findViewById(R.id.textview_pulldown_instruction);
	}

	private void initHeightShownViewFinal() {
		mHeightShownViewFinal = mActivity.getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.pull_whole_height);
	}

	/**
	 * 获取下拉框最终显示高度
	 * 
	 * @return int 下拉框最终显示的高度
	 */
	protected int getHeightShownViewFinal() {
		return mHeightShownViewFinal;
	}

	protected int getMaxHeightShownView() {
		// Upper bound for dragging: the display height given by ContextUtil plus the final height.
		return ContextUtil.getDisplayHeight(mActivity) + mHeightShownViewFinal;
	}

	/**
	 * 获取当前高度。
	 * 
	 * @return int 下拉框当前显示的高度
	 */
	protected int getHeightShownView() {
		return mHeightShownView;
	}

	/**
	 * 设置下拉框显示的高度。
	 * 
	 * @param height 下拉框将要显示的高度
	 */
	protected void setHeightShownView(int height) {
		// For example, with final height 150 and start 0: height 0 gives margin -150, fully
		// hidden; 150 gives 0; 200 gives 50, pushed below the start.
		int topMargin = height - mHeightShownViewFinal + mStart;
		mPullDownLayoutParams.topMargin = topMargin;

		// Setting the params again makes the layout apply the new margin.
		mViewGroupPullDown.setLayoutParams(mPullDownLayoutParams);
		mHeightShownView = height;

		if (mPullDownDelegrate != null) {
			mPullDownDelegrate.onChanging(height);
		}
	}

	protected void drawRefresh(boolean bRunning) {
		// Hides the arrow and shows the refreshing text; a false argument leaves the view
		// unchanged.
		if (bRunning) {
			RotateAnimation animationRotate = new RotateAnimation(0, +359,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			animationRotate.setDuration(1000);
			animationRotate.setInterpolator(new LinearInterpolator());
			animationRotate.setRepeatCount(RotateAnimation.INFINITE);

			mImageViewArrow.clearAnimation();
			mImageViewArrow.setVisibility(View.INVISIBLE);

			mTextViewInstruction.setText("正在识台");
		}
	}

	protected void drawPullDown(boolean bRotate) {
		// Shows the arrow again after drawRefresh hid it.
		if (mImageViewArrow.getVisibility() != View.VISIBLE) {
			mImageViewArrow.setVisibility(View.VISIBLE);
		}

		// Animated turn from 180 to 0 degrees over 200 ms; fillAfter keeps the final angle after
		// the animation ends.
		if (bRotate) {
			RotateAnimation animationRotate = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animationRotate.setFillAfter(true);
			animationRotate.setDuration(200);
			mImageViewArrow.startAnimation(animationRotate);
		} else {
			// A zero-length rotation from 0 to 0 resets the arrow at once to its unrotated angle.
			RotateAnimation animationRotate = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animationRotate.setFillAfter(true);
			animationRotate.setDuration(0);
			mImageViewArrow.startAnimation(animationRotate);
		}
		mTextViewInstruction.setText("下拉识台");
	}

	protected void drawPullUp(boolean bRotate) {
		if (mImageViewArrow.getVisibility() != View.VISIBLE) {
			mImageViewArrow.setVisibility(View.VISIBLE);
		}

		// Mirror of drawPullDown: turns the arrow to 180 degrees, either animated or at once.
		if (bRotate) {
			RotateAnimation animationRotate = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animationRotate.setFillAfter(true);
			animationRotate.setDuration(200);
			mImageViewArrow.startAnimation(animationRotate);
		} else {
			RotateAnimation animationRotate = new RotateAnimation(180, 180, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animationRotate.setFillAfter(true);
			animationRotate.setDuration(0);
			mImageViewArrow.startAnimation(animationRotate);
		}
		mTextViewInstruction.setText("松开识台");
	}
}
