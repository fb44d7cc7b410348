/*
 * Receives a loaded bitmap together with an article id string and an integer index.
 */
package com.ralrebex.szxb.util;

import android.graphics.Bitmap;

public interface ImageCallback {
	abstract void imageLoaded(Bitmap imageBitmap, String articleId, int index);
}
