package com.ralrebex.szxb.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Helpers for the feed text typesetter (TextFormWork).
 */
public class PublishUtils {

	private static Paint paint;

	/** ASCII and CJK punctuation (the Unicode punctuation classes), which must not start a line. */
	public static boolean isPunctuation(char c) {
		switch (Character.getType(c)) {
		case Character.CONNECTOR_PUNCTUATION:
		case Character.DASH_PUNCTUATION:
		case Character.START_PUNCTUATION:
		case Character.END_PUNCTUATION:
		case Character.INITIAL_QUOTE_PUNCTUATION:
		case Character.FINAL_QUOTE_PUNCTUATION:
		case Character.OTHER_PUNCTUATION:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The one text paint that measures and draws feed text: 18sp, anti-aliased, dark grey. Callers
	 * that need a variant (bold) copy it.
	 */
	public static synchronized Paint getPaint(Context context) {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xff333333);
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
					context.getResources().getDisplayMetrics()));
		}
		return paint;
	}
}
