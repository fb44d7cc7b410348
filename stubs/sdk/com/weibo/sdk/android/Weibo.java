/*
 * Plain stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.Weibo, written from this
 * app's calls. It only holds the app key and redirect URL that SsoHandler reads; it opens no web
 * dialog and makes no network call.
 */
package com.weibo.sdk.android;

public class Weibo {

    private static final Weibo INSTANCE = new Weibo();

    public String appKey;
    public String redirectUrl;

    /** Returns the one shared instance, holding the key and redirect URL of the latest call. */
    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        INSTANCE.appKey = appKey;
        INSTANCE.redirectUrl = redirectUrl;
        return INSTANCE;
    }
}
