/*
 * Plain stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.sso.SsoHandler, written
 * from this app's calls. Sign-in is an outside service, so authorize() completes the flow at once
 * without network or another app: it calls onComplete with a locally made token. It does not start
 * the Weibo client or a web dialog, so authorizeCallBack has nothing to finish.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

    /** Lifetime given to every token, in seconds (30 days). */
    public static final long EXPIRES_IN = 30L * 24 * 3600;

    private static int sCount;

    private final Weibo mWeibo;

    /** The activity is not used: no other app or dialog is started. */
    public SsoHandler(Activity activity, Weibo weibo) {
        mWeibo = weibo;
    }

    /**
     * Calls listener.onComplete on the calling thread with "access_token", "expires_in" and "uid".
     * The uid is stable for an app key; each token is new, made from the uid, the time and a counter.
     */
    public void authorize(WeiboAuthListener listener) {
        String key = (mWeibo == null || mWeibo.appKey == null) ? "" : mWeibo.appKey;
        String uid = String.valueOf(1000000000L + (key.hashCode() & 0x7fffffff) % 1000000000L);
        int count;
        synchronized (SsoHandler.class) {
            count = ++sCount;
        }
        Bundle values = new Bundle();
        values.putString("access_token",
                "sso." + uid + "." + Long.toString(System.currentTimeMillis(), 36) + "." + count);
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        values.putString("uid", uid);
        listener.onComplete(values);
    }

    /** Nothing is pending: authorize() has already reported its result. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
