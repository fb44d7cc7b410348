/*
 * Declares one bitmap-to-bitmap operation, implemented by ImageFitProcessor.
 */
package com.ralrebex.szxb.util;

import android.graphics.Bitmap;

public interface ImageProcessor {

	abstract Bitmap processImage(Bitmap bitmap);
}
