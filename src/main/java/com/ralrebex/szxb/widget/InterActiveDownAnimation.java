/*
 * Shrinks a view by rewriting its layout height on each frame, starting from the given height and
 * ending yOffset lower. With a height of 300 and yOffset 100, halfway gives 250 and the end gives
 * 200; willChangeBounds reports the size change.
 */
package com.ralrebex.szxb.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class InterActiveDownAnimation extends Animation{
	private View mView;
	private int mYOffset;
	private int mStartHeight;
	
	

	public InterActiveDownAnimation(View view,int height,int yOffset){
		mView = view;
		mYOffset = yOffset;
		mStartHeight = height;
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
        
        ViewGroup.LayoutParams lp = mView.getLayoutParams();

        lp.height = mStartHeight - (int) (mYOffset * interpolatedTime);

        mView.setLayoutParams(lp);
	};
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}
	
}
