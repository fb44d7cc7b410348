/*
 * Plain stand-in for the WeChat SDK helper class com.tencent.mm.sdk.platformtools.Util: the one
 * helper this app calls, which really compresses the bitmap.
 */
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /** Returns the bitmap as PNG bytes, and recycles the bitmap when needRecycle is true. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
