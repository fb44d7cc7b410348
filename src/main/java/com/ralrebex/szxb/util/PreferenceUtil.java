package com.ralrebex.szxb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app-wide preferences file (the default shared preferences). A put is committed at once, so
 * other activities and services read it back straight away.
 */
public class PreferenceUtil {

    private static PreferenceUtil instance;

    private final Context context;
    private final SharedPreferences sp;

    private PreferenceUtil(Context context) {
        this.context = context;
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** One instance for the running application. */
    public static synchronized PreferenceUtil getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PreferenceUtil(app);
        }
        return instance;
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
