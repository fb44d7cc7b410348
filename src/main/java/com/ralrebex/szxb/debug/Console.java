package com.ralrebex.szxb.debug;

import android.util.Log;

import com.ralrebex.szxb.util.Config;

/**
 * Debug log over android.util.Log. Errors follow Config.GD_ERROR_LOGS_ENABLED, everything else
 * Config.GD_INFO_LOGS_ENABLED.
 */
public class Console {

    private static final String TAG = "Console";
    /** logcat cuts a line at about 4 KB. */
    private static final int CHUNK = 4000;

    public static void d(String tag, String msg) {
        if (Config.GD_INFO_LOGS_ENABLED) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Config.GD_ERROR_LOGS_ENABLED) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Config.GD_INFO_LOGS_ENABLED) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /** Logs a whole server reply in pieces of CHUNK characters. */
    public static void dAll(String tag, String msg) {
        if (Config.GD_INFO_LOGS_ENABLED) {
            String s = String.valueOf(msg);
            for (int i = 0; i < s.length(); i += CHUNK) {
                Log.d(tag, s.substring(i, Math.min(s.length(), i + CHUNK)));
            }
        }
    }

    public static void print(String msg) {
        d(TAG, msg);
    }

    public static void printStackTrace(Throwable t) {
        if (Config.GD_ERROR_LOGS_ENABLED) {
            Log.e(TAG, String.valueOf(t.getMessage()), t);
        }
    }
}
