package com.ralrebex.szxb.util;

import android.content.Context;

public class DensityUtil {

	/** dp to px, rounded to the nearest pixel. */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** px to dp, rounded to the nearest dp. */
	public static int px2dp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
