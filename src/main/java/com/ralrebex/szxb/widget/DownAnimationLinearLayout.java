/*
 * Lets new views slide in at the top while the existing children slide down to make room.
 * addViewInTopWithAnimation either inserts the view at once or, through addViewInTop, adds one
 * child-sized spacer to the placeholder blank and runs a downward layout animation on every child.
 * Only when that animation ends is the real child inserted at index 0 and the placeholder emptied.
 * removeAllViews rebuilds the placeholder so that it is always present.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class DownAnimationLinearLayout extends LinearLayout {
	/**
	 * This is a fraction of DOWN_DURATION between successive children, so 0.05 × 600 ms gives a 30
	 * ms stagger.
	 */
	private static final float DOWN_DELAY = 0.05f;

	private LinearLayout blank;

	private Context context;
	
	private static final int DOWN_DURATION = 600;

	public DownAnimationLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public DownAnimationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		blank = new LinearLayout(context);
		this.addView(blank);
		this.context = context;
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// super.removeAllViews also removes the placeholder, so it is re-added here; addViewInTop
		// writes its spacer into it.
		blank = new LinearLayout(context);
		this.addView(blank);
	}

	public void addViewInTopWithAnimation(View v, int childWidth, int childHeight, int childInteval,
			LinearLayout.LayoutParams layoutParams) {
		Class cls = v.getClass();
		// The match is on the exact class. Only a Rotate2Trianlge whose isAnimation() is false
		// skips the animation and goes straight in at index 0.
		if (cls.equals(Rotate2Trianlge.class)) {
			if (((Rotate2Trianlge) v).isAnimation()) {
				addViewInTop(v, childWidth, childHeight, childInteval, layoutParams);
			} else {
				addView(v, 0, layoutParams);
			}
		} else {
			addViewInTop(v, childWidth, childHeight, childInteval, layoutParams);
		}
	}

	private void addViewInTop(final View child, int childWidth, int childHeight, int childInteval,
			final LinearLayout.LayoutParams layoutParams) {

		View v = new View(context);

		v.setLayoutParams(new LinearLayout.LayoutParams(childWidth, childHeight));
		blank.addView(v);

		TranslateAnimation itemAnimation;
		// Every child moves down by childHeight + childInteval pixels. For a 100 px child with a
		// 10 px gap, that is 110 px over 600 ms.
		itemAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, childHeight + childInteval); // childInteval
																								// 为子View之间的间隔

		itemAnimation.setDuration(DOWN_DURATION);
		// Children hold their shifted position until onAnimationEnd clears the animations, and the
		// inserted child then takes that space in the real layout.
		itemAnimation.setFillAfter(true);
		itemAnimation.setInterpolator(new DecelerateInterpolator());
		LayoutAnimationController lac = new LayoutAnimationController(itemAnimation);
		// Reverse order starts the last child first.
		lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
		lac.setDelay(DOWN_DELAY);
		this.setLayoutAnimation(lac);

		this.setLayoutAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				final int size = getChildCount();
				for (int i = 0; i < size; i++) {
					View v = getChildAt(i);
					v.clearAnimation();
				}

				// A child that already has a parent is not added again, because addView would
				// throw IllegalStateException for it.
				ViewParent vp = child.getParent();
				if (vp != null) {
					int index = indexOfChild(child);
				} else {
					Class cls = child.getClass();
					if (cls.equals(Rotate2Trianlge.class)) {
						addView(child, 0);
						((Rotate2Trianlge) child).start();
					} else if (layoutParams != null) {
						addView(child, 0, layoutParams);
					} else {
						addView(child, 0);
					}
				}
				// Removes the spacer now that the real child occupies the space.
				blank.removeAllViews();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		startLayoutAnimation();
	}

}
