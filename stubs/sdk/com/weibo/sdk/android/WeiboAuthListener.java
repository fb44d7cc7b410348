/*
 * Plain stand-in for the Sina Weibo Android SDK interface com.weibo.sdk.android.WeiboAuthListener:
 * the four callbacks this app's listeners implement. No SDK code behind it.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

    /** values holds "access_token", "expires_in" (seconds, as text) and "uid". */
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
