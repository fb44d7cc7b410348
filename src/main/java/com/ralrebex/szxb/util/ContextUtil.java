/*
 * Static Android helpers for screen and text measurement, image view styling, and a daily
 * app-start counter. The four drawable-based size helpers return a drawable's minimum size, or -1
 * when there is no drawable. The start counter keeps one preference string of the form count,date,
 * which setStartCountRecord writes and getStartCountRecord reads back. setEllipsize does its work
 * later, on the view's first layout pass.
 */
package com.ralrebex.szxb.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

public class ContextUtil {

	/** 获取系统屏幕亮度 */
	public static int getScreenBrightness(Activity activity) {
		// If the setting is not found, the exception is swallowed and the result stays 0.
		int mSystemBrightness = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			mSystemBrightness = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException snfe) {
		}
		return mSystemBrightness;
	}

	public static int getViewHeight(Context context, int layoutId) {
		// The layout is inflated with no parent only to read its background drawable's minimum
		// height, not a measured view height. A layout with no background gives -1.
		View viewLayout = LayoutInflater.from(context).inflate(layoutId, null);
		Drawable drawable = viewLayout.getBackground();
		if (drawable == null)
			return -1;
		return drawable.getMinimumHeight();
	}

	public static int getViewWidth(Context context, int layoytId) {
		View viewLayout = LayoutInflater.from(context).inflate(layoytId, null);
		Drawable drawable = viewLayout.getBackground();
		if (drawable == null)
			return -1;
		return drawable.getMinimumWidth();
	}

	public static int getDrawableWidth(Context context, int drawableResId) {
		Resources res = context.getResources();
		// getMinimumWidth returns the intrinsic width when it is positive, otherwise 0. The result
		// is -1 only when getDrawable returns null.
		Drawable drawable = res.getDrawable(drawableResId);
		if (drawable == null)
			return -1;
		return drawable.getMinimumWidth();
	}

	public static int getDrawableHeight(Context context, int drawableResId) {
		Resources res = context.getResources();
		Drawable drawable = res.getDrawable(drawableResId);
		if (drawable == null)
			return -1;
		return drawable.getMinimumHeight();
	}

	public static int getDisplayHeight(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getHeight();
	}

	public static int getDisplayWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	public static int getTextLineNum(String str, int width, TextView txt) {
		// Lines are counted on a separate layout built with the TextView's paint, at the given
		// pixel width, with single spacing and no extra padding; the TextView's own text is not
		// touched.
		Layout layout = new StaticLayout(str, txt.getPaint(), width,
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		return layout.getLineCount();
	}

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param spValue
	 * @param activity
	 */
	public static int spTopx(float spValue, Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final float scale = metrics.scaledDensity;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 15 sp at a scaledDensity of
		// 1.5 is 22.5, and 22.5 + 0.5 = 23.
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * 通过imageview显示一张icon图片
	 * 
	 * @param imageView
	 * @param color
	 * @param icon
	 */
	public static void addBackForImageView(ImageView imageView, int color,
			int icon) {
		// A null view is ignored. CENTER draws the icon unscaled in the middle of the coloured
		// background.
		if (null != imageView) {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setBackgroundColor(color);
			imageView.setImageResource(icon);
		}
	}

	/**
	 * 得到一个重复图片背景Drawable
	 * 
	 * @param context
	 * @param b
	 */
	public static Drawable getRepeatBg(final Context context, Bitmap b) {
		BitmapDrawable bd = new BitmapDrawable(b);
		// The bitmap is tiled in both directions to fill whatever bounds the drawable is drawn
		// into.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true); // Enabling dither on the BitmapDrawable
		return bd;
	}

	public static int getStartCountRecord(Context context) {
		String start = PreferenceUtil.getInstance(context).getString(
				"user_start_count", "");
		if (!"".equals(start)) {
			// The stored count is returned whatever its date. The value must contain a comma,
			// which setStartCountRecord always writes.
			int pos = start.indexOf(",");
			return Integer.parseInt(start.substring(0, pos));
		}
		return 0;
	}

	/**
	 * 记录当天启动次数，格式为"次数,日期"
	 */
	public static void setStartCountRecord(Context ctx) {
		int count = 0;
		String currDate = Dates.getDate()[0];
		String start = PreferenceUtil.getInstance(ctx).getString(
				"user_start_count", "");
		if (!"".equals(start)) {
			int pos = start.indexOf(",");
			// Example: if the stored value is "3,D" and D equals today's Dates.getDate()[0], count
			// becomes 3 and "4,D" is saved. A different or missing date leaves count at 0, so the
			// record restarts at 1 with today's date.
			String date = start.substring(pos + 1, start.length());
			if (currDate.equals(date)) {
				count = Integer.parseInt(start.substring(0, pos));
			}
		}
		count++;
		PreferenceUtil.getInstance(ctx).putString("user_start_count",
				count + "," + currDate);
	}

	public static void setEllipsize(final TextView textView,
			final int maxLineCount) {
		// 为textview设置一个观察者，
		ViewTreeObserver vto = textView.getViewTreeObserver();
		
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			// 当textView绘制完毕调用此方法
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				
				ViewTreeObserver obs = textView.getViewTreeObserver();
				
				// Removing the listener first makes the trim run only once. Otherwise the setText
				// below would trigger another layout and another pass.
				obs.removeGlobalOnLayoutListener(this);

				if (textView.getLineCount() > maxLineCount) {
				
					// Line indexes start at 0, so maxLineCount - 1 is the last line kept, and
					// maxLineCount must be at least 1. With maxLineCount 2 and that line ending at
					// 40, characters 0 to 38 are kept and "..." is appended.
					int lineEndIndex = textView.getLayout().getLineEnd(
							maxLineCount - 1);
					
					String text = textView.getText().subSequence(0,
							lineEndIndex - 1)
							+ "...";
					
					textView.setText(text);
				}

			}
		});

	}
	
	/**
	 * 获取当前窗口的状态栏高度，即最顶端时钟栏的高度 
	 * 
	 * @param activity
	 * @return
	 */
	public static int getStateBarHeight(Activity activity) {
		Rect frame = new Rect();
		// frame.top is the top of the window's visible display frame, which is the space taken
		// above it by the status bar.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
		return frame.top;
	}
}
