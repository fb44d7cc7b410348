package com.ralrebex.szxb.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

public class TextSizeUtil {

	/** Each view's text size before its first fit, so a shorter text later gets it back. */
	private Map<TextView, Float> sizes = new WeakHashMap<TextView, Float>();

	/**
	 * Sets the text and shrinks the text size by one pixel at a time until the text fits in
	 * width px (less the view's padding), down to half the original size.
	 */
	public void setTextFitSize(TextView view, String text, int width) {
		Float original = sizes.get(view);
		if (original == null) {
			original = view.getTextSize();
			sizes.put(view, original);
		}
		float size = original;
		float avail = width - view.getPaddingLeft() - view.getPaddingRight();
		Paint paint = new Paint(view.getPaint());
		paint.setTextSize(size);
		while (text != null && size > original / 2 && paint.measureText(text) > avail)
			paint.setTextSize(--size);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		view.setText(text);
	}
}
