package com.ralrebex.szxb.util;

import android.content.Context;
import android.os.Vibrator;

public class SysFuncUtil {

	/** Vibrates once for ms milliseconds. Needs the VIBRATE permission. */
	public static void vibrate(Context context, long ms) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}
}
