/*
 * Plain stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.WeiboDialogError: a
 * Throwable whose message this app reads. The stand-in sign-in never raises it.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
}
