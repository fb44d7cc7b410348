/*
 * Grows a view by rewriting its layout height on each frame to height plus round(yOffset × time +
 * 0.5). The extra 0.5 makes the first frame one pixel taller than the start, and yOffset 100 ends
 * at the start height plus 101.
 */
package com.ralrebex.szxb.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class InterActiveLayoutUpAnimation extends Animation {
	private View mView;
	private int mYOffset;
	private int mStartHeight;
	

	public InterActiveLayoutUpAnimation(View view,int height,int yOffset){
		mView = view;
		mYOffset = yOffset;
		mStartHeight = height;
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
        
        ViewGroup.LayoutParams lp = mView.getLayoutParams();

        lp.height = mStartHeight + Math.round(mYOffset * interpolatedTime + 0.5f);

        mView.setLayoutParams(lp);
	};
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
