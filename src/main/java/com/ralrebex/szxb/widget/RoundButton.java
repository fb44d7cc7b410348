/*
 * A Button that can draw an arrow bitmap at its right edge, vertically centred and inset by the
 * button_offer dimension. setIsDraw switches the arrow on or off and forces a redraw.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralrebex.szxb.R;

public class RoundButton extends Button {
	private Context mContext;
	private boolean isDraw = true;

	private int drawId = R.drawable.jiantou;

	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public void setIsDraw(boolean bFlag) {
		isDraw = bFlag;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bitmap is decoded from resources again on every draw. Its left edge is width minus
		// bitmap width minus offer, and its top is half the spare height. For example, a 200x50
		// button, a 20x20 arrow and an offset of 10 put it at (170, 15).
		if (isDraw) {
			int width = getWidth();
			int high = getHeight();
			int offer = mContext.getResources().getDimensionPixelSize(R.dimen.button_offer);
			Bitmap bitmap = getBitmap(drawId);
			if (bitmap != null && canvas != null) {
				canvas.drawBitmap(bitmap, width - bitmap.getWidth() - offer,
						(high - bitmap.getHeight()) / 2, null);
			}
		}
	}

	/**
	 * 根据资源ID变成图片
	 */
	private Bitmap getBitmap(int resId) {
		return BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

}
