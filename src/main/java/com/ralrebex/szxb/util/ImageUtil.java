/*
 * Resolves an image URL to a bitmap through three tiers and shows it in an ImageView. load checks
 * the in-memory LRU first and shows a hit at once on the calling thread. On a miss it queues a
 * task that checks memory again, calls fetch for the file cache or the network, crops when a size
 * was given, stores the result, and then posts show through the caller's handler or the main
 * looper. The file cache is named by the MD5 of the bare URL, so cropped and uncropped requests
 * for one URL share a single file. clearImageCache trims that same folder separately.
 */
package com.ralrebex.szxb.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.net.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;

/**
 * Loads network images into ImageViews off the main thread: memory cache, then the file cache
 * (showbar/.cache), then the network. Images go through ImageThreadPoolManager, avatars through
 * AvatarThreadPoolManager. A width and height give a center-cropped result (ImageFitProcessor).
 * The List variants only set the bitmap while the view's tag still equals the position.
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";

	/**
	 * Created lazily by getInstance; it owns the one memory cache that every caller shares.
	 */
	private static ImageUtil instance;

	/**
	 * Used when the caller passes no handler, so show still runs on the UI thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** Keyed by url, or url plus size for cropped bitmaps; sized in bytes, 1/8 of the heap. */
	private LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counting bytes turns the cache limit into a memory budget: a 100x100 ARGB_8888
			// bitmap takes 40,000 of it.
			return value.getByteCount();
		}
	};

	/**
	 * Synchronized so that two threads calling it for the first time cannot build two caches.
	 */
	public static synchronized ImageUtil getInstance() {
		if (instance == null) {
			instance = new ImageUtil();
		}
		return instance;
	}

	/**
	 * Non-list overloads pass -1 as the position, which makes show skip the tag check; a width and
	 * height of 0 mean no crop.
	 */
	public void setImage(Activity activity, Handler handler, ImageView view, String url) {
		load(activity, handler, view, url, 0, 0, -1, false);
	}

	public void setImage(Activity activity, Handler handler, ImageView view, String url, int width, int height) {
		load(activity, handler, view, url, width, height, -1, false);
	}

	public void setAvatar(Activity activity, Handler handler, ImageView view, String url) {
		load(activity, handler, view, url, 0, 0, -1, true);
	}

	public void setAvatar(Activity activity, Handler handler, ImageView view, String url, int width, int height) {
		load(activity, handler, view, url, width, height, -1, true);
	}

	/**
	 * The list overloads pass the row position, so a result that arrives after the view was
	 * recycled for another row is dropped.
	 */
	public void setListImage(Activity activity, Handler handler, ImageView view, String url, int position) {
		load(activity, handler, view, url, 0, 0, position, false);
	}

	public void setListImage(Activity activity, Handler handler, ImageView view, String url, int width, int height,
			int position) {
		load(activity, handler, view, url, width, height, position, false);
	}

	public void setListAvatar(Activity activity, Handler handler, ImageView view, String url, int position) {
		load(activity, handler, view, url, 0, 0, position, true);
	}

	/** Note the order: position comes before width and height here, unlike setListImage. */
	public void setListAvatar(Activity activity, Handler handler, ImageView view, String url, int position,
			int width, int height) {
		load(activity, handler, view, url, width, height, position, true);
	}

	/**
	 * mutate() keeps the alpha change from reaching other drawables loaded from the same resource.
	 */
	public static void makeMeEnable(Drawable drawable) {
		drawable.mutate().setAlpha(255);
	}

	public static void makeMeDisable(Drawable drawable) {
		drawable.mutate().setAlpha(80);
	}

	/**
	 * Deletes cached image files older than Constants.NUM_DAY_NOT_DELETE, or every file once the
	 * cache is over Constants.NUM_UPLINE_CACHE. Stops early when the thread is interrupted.
	 */
	public static void clearImageCache(Context context) {
		// listFiles returns null when the folder is missing or unreadable, so there is nothing to
		// trim.
		File[] files = getCacheDir(context).listFiles();
		if (files == null)
			return;
		// The total is summed once and is not reduced as files are deleted, so the size test gives
		// the same answer for every file in the pass.
		long total = 0;
		for (File f : files)
			total += f.length();
		long now = System.currentTimeMillis();
		for (File f : files) {
			if (Thread.currentThread().isInterrupted())
				return;
			if (total > Constants.NUM_UPLINE_CACHE || now - f.lastModified() > Constants.NUM_DAY_NOT_DELETE)
				f.delete();
		}
	}

	/** external storage when mounted, else the app's cache folder; then showbar/.cache */
	private static File getCacheDir(Context context) {
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : context.getCacheDir();
		return new File(root, Constants.RALREBEX_TV_CACHE_PATH);
	}

	private void load(final Context context, Handler handler, final ImageView view, final String url,
			final int width, final int height, final int position, boolean avatar) {
		// A null or empty URL does nothing, and the view keeps whatever it showed before.
		if (url == null || url.length() == 0)
			return;
		final String key = width > 0 && height > 0 ? url + "#" + width + "x" + height : url;
		Bitmap cached = memCache.get(key);
		if (cached != null) {
			show(view, cached, position);
			return;
		}
		// Results come back on a pool thread, so they must be posted before they touch the view.
		final Handler poster = handler != null ? handler : MAIN;
		final ImageCallback callback = new ImageCallback() {
			@Override
			public void imageLoaded(final Bitmap imageBitmap, String articleId, final int index) {
				poster.post(new Runnable() {
					@Override
					public void run() {
						show(view, imageBitmap, index);
					}
				});
			}
		};
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Checked again because another queued task for the same key may have filled the
				// cache in the meantime.
				Bitmap bitmap = memCache.get(key);
				if (bitmap == null) {
					bitmap = fetch(context, url);
					// The key differs from the URL only when both dimensions were positive.
					if (bitmap != null && !key.equals(url))
						bitmap = new ImageFitProcessor(width, height).processImage(bitmap);
					// A failed fetch is not cached, so the next request for the URL tries again.
					if (bitmap != null)
						memCache.put(key, bitmap);
				}
				if (bitmap != null)
					callback.imageLoaded(bitmap, key, position);
			}
		};
		// Avatars and images go to separate pools, so a burst of one kind does not hold up the
		// other.
		if (avatar)
			AvatarThreadPoolManager.execute(task);
		else
			ImageThreadPoolManager.execute(task);
	}

	private static void show(ImageView view, Bitmap bitmap, int position) {
		// The tag must be an Integer equal to the position; a view tagged with the String "5"
		// never matches position 5.
		if (position < 0 || Integer.valueOf(position).equals(view.getTag()))
			view.setImageBitmap(bitmap);
	}

	/** Decodes the cached file for url, or downloads it and stores it in the file cache first. */
	private static Bitmap fetch(Context context, String url) {
		try {
			File dir = getCacheDir(context);
			// The digest is read as a positive BigInteger, so leading zero digits are dropped and
			// a name can be shorter than 32 hex characters.
			File file = new File(dir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8")))
					.toString(16));
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null)
					return bitmap;
				// A cached file that no longer decodes is removed and then fetched again below.
				file.delete();
			}
			HttpURLConnection conn = HttpClient.openConnection(url);
			// The whole body is buffered so the same bytes can be both decoded and written to the
			// file cache.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
			} finally {
				in.close();
				conn.disconnect();
			}
			byte[] data = out.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only bytes that decode are saved; if the folder cannot be created, the bitmap is
			// still returned, just without being cached on disk.
			if (bitmap != null && (dir.isDirectory() || dir.mkdirs())) {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
			}
			return bitmap;
		} catch (Exception e) {
			Console.e(TAG, "image load failed: " + url + " " + e);
			return null;
		}
	}
}
