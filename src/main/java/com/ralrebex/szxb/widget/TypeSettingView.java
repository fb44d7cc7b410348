/*
 * Draws nothing by itself: each onDraw hands the canvas and its parent layout to the TextFormWork
 * set through setFormWork, and it skips drawing until one is set.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TypeSettingView extends View {

	private TextFormWork mFormWork;

	public TypeSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TypeSettingView(Context context) {
		super(context);
	}
	
	public void setFormWork(TextFormWork tw) {
		this.mFormWork = tw;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(mFormWork!=null){
			// The parent must be a RelativeLayout, or this cast throws; TypeSettingRelativeLayout
			// adds this view that way.
			mFormWork.onDrawCanvas(canvas,(RelativeLayout)getParent());
		}
	}
}
