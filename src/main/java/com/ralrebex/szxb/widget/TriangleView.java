/*
 * A TextView that, unless built as final, grows a colored triangle in the bottom-right corner of
 * its background bitmap. startDrawTriangle starts the growth, and each onDraw advances it by one
 * pixel and invalidates again. At MAX_TRIANGLE the view turns final and recycles its bitmaps, and
 * later draws use plain TextView drawing.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.TextView;

public class TriangleView extends TextView {
	private static final String TAG = "TriangleView";
	private boolean bChanging, bFinal;
	private Bitmap bitmap, bmQuad;
	private Rect rect = new Rect();
	private int mSweep, color;
	public static final int MAX_TRIANGLE = 14;

	public TriangleView(Context context, int resId, int color, boolean bExist, int width) {
		super(context);
		bFinal = bExist;
		setWidth(width);
		setBackgroundResource(resId);
		if (!bExist) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			// The left slice of the bitmap is drawn at the right edge to fill a wider view. For
			// example, width 100 and bitmap 80 give min(62, 80) = 62.
			if (width > bitmap.getWidth()) {
				bmQuad = Bitmap.createBitmap(bitmap, 0, 0, Math.min(width - bitmap.getWidth() + MAX_TRIANGLE * 3, bitmap.getWidth()), bitmap.getHeight());
			} else {
				bmQuad = Bitmap.createBitmap(bitmap, 0, 0, MAX_TRIANGLE, bitmap.getHeight());
			}
			rect.set(getLeft(), getTop(), width, bitmap.getHeight());
			this.color = color;
			init();
		}
	}

	private void init() {
		bChanging = false;
		mSweep = 0;
	}

	/**
	 * 渐变效果展示，效果完毕后转为最终状态
	 */
	public void startDrawTriangle() {
		if (!bFinal && !bChanging) {
			bChanging = true;
			mSweep = 0;
			invalidate();
		}
	}

	public boolean getChanging() {
		return bChanging;
	}

	public int w() {
		return rect.width();
	}

	public int h() {
		return rect.height();
	}

	public interface TriangleChangeListener {
		void onChangeEnd();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bFinal) {
			super.onDraw(canvas);
		} else {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);

			// Drawing into an offscreen layer lets SRC_ATOP and CLEAR act only on the bitmap
			// pixels.
			int sc = canvas.saveLayer(rect.left, rect.top, rect.width(), rect.height(), null, Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.ALL_SAVE_FLAG);
			canvas.translate(rect.left, rect.top);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			canvas.drawBitmap(bmQuad, rect.width() - bmQuad.getWidth(), 0, paint);

			// SRC_ATOP colors an mSweep-sized corner square only where bitmap pixels exist.
			paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
			paint.setColor(color);
			canvas.drawRect(rect.width() - mSweep, rect.height() - mSweep, rect.width(), rect.height(), paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

			// Clears the lower-right half of that square, leaving a colored triangle along its
			// diagonal.
			Path path = new Path();
			path.moveTo(rect.width() - mSweep, rect.height());
			path.lineTo(rect.width(), rect.height());
			path.lineTo(rect.width(), rect.height() - mSweep);
			path.close();
			canvas.drawPath(path, paint);

			paint.setXfermode(null);
			canvas.restoreToCount(sc);

			// While changing, the size grows one pixel per frame. At 14 it turns final, and both
			// bitmaps are recycled once.
			if (mSweep < MAX_TRIANGLE) {
				if (bChanging) {
					mSweep++;
				}
			} else {
				bFinal = true;
				bChanging = false;
				if (!bmQuad.isRecycled()) {
					bmQuad.recycle();
				}
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			super.onDraw(canvas);
			// Requests another frame on every draw until the view is final.
			invalidate();
		}
	}

	public void toBegin() {
		// Resets the size without changing the changing or final flags.
		mSweep = 0;
	}
}
