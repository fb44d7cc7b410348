/*
 * Shows a channel's images full screen as pages the user swipes through, and can save the current
 * image to external storage. show stores the content and sets up the PicBar indicator and the
 * PagedView with an inner adapter that reads content.feed_images. A page change moves the
 * indicator, and tapping an image closes the dialog. The save button starts a PicRunnable on a new
 * thread, which streams the image into the showbar folder and reports back through handler as
 * message 0 (success) or 1 (failure).
 */
package com.ralrebex.szxb.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.PagedAdapter;
import com.ralrebex.szxb.model.Content_Channel;
import com.ralrebex.szxb.model.Images;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 查看图库时显示的图片的dialog
 */
public class RalrebexImgShowDialog extends Dialog {
	private static final String TAG = RalrebexImgShowDialog.class.getSimpleName();
	/** 内存中保存当前看的图片 */
	private Content_Channel content;

	/** 上下左右翻页 */
	private PagedView pagerView;
	private PicBar picBar;

	private PagerAdapter adapter;

	private Context context;

	/**
	 * Fixed once, when the class loads, from the external storage root plus the showbar folder and
	 * a trailing separator.
	 */
	public static final String SDCARD_PATH_KUYUNIMAGE = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "showbar" + File.separator;

	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;

	/** 保存图片 */
	private ImageButton btnSave;

	private PicRunnable runnable;
	private Thread thread;

	public RalrebexImgShowDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_dialog);
		init();
	}

	private void init() {
		picBar = (PicBar) findViewById(R.id.picbar);
		pagerView = (PagedView) findViewById(R.id.pagedview);
		btnSave = (ImageButton) findViewById(R.id.btnsave);

		// 翻页时更新PicBar的位置
		pagerView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
			@Override
			public void onStartTracking(PagedView pagedView) {
			}

			@Override
			public void onStopTracking(PagedView pagedView) {
			}

			@Override
			public void onPageChanged(PagedView pagedView, int previousPage,
					int newPage) {
				// A negative page index is skipped, so the indicator keeps its last position.
				if (newPage >= 0) {
					picBar.setPosition(newPage);
				}
			}
		});

		// 保存图片
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存图片的文件名，但是没有设置后缀名
				String fileName = "ralrebex_img_" + System.currentTimeMillis();
				// The current page's image id is passed on as the URL to download, and the name
				// gets .jpg added later in PicRunnable.
				savePic(
						fileName,
						content.feed_images.get(
								pagerView.getCurrentPage()).getImage_id());
			}
		});
	}

	/** 根据position初始化 */
	private void initImg(int position) {
		// The adapter is created once and reused on every show; it always reads the current
		// content field.
		if (adapter == null) {
			adapter = new PagerAdapter();
		}
		picBar.setNumPages(content.feed_images.size());
		picBar.setPosition(position);
		pagerView.setAdapter(adapter);
		pagerView.scrollToPage(position);

	}
	
	/**
	 * On the first call super.show() runs onCreate, which finds the views. initImg needs both
	 * those views and content, so it has to come after both. The host activity is also put into
	 * full screen.
	 */
	public void show(Content_Channel content_Channel, int position) {
		((Activity) context).getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.show();
		this.content = content_Channel;
		initImg(position);
	}
	
	@Override
	public void dismiss() {
		((Activity)context).
		getWindow().
		setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.dismiss();
		content = null;
	}

	private class PagerAdapter extends PagedAdapter {

		private LayoutInflater mInflater;

		class Holder {
			ImageView imageView;
		}

		public PagerAdapter() {
			mInflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return content.feed_images.size();
		}

		@Override
		public Object getItem(int position) {
			return content.feed_images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A position outside the list gets an empty placeholder view instead of an index
			// error.
			if (position < 0 || position >= getCount()) {
				return new View(context);
			}
			final View v;
			Holder h = null;
			// A recycled convertView carries its Holder as a tag, so findViewById runs only when a
			// page is first inflated.
			if (convertView == null) {
				v = mInflater.inflate(R.layout.img_l, null);
				h = new Holder();
				h.imageView = (ImageView) v.findViewById(R.id.imageview);
				v.setTag(h);
			} else {
				v = convertView;
				h = (Holder) v.getTag();
			}

			final Images img = content.feed_images.get(position);
			ImageUtil.getInstance().setImage((Activity) context, null,
					h.imageView, img.getImage_id());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			return v;
		}
	}

	/**
	 * Posts a success toast (message 0) or a failure toast (1) on the UI thread once the background
	 * download ends.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RalrebexToast toast = new RalrebexToast(getContext());
			toast.showToast(msg.what == 0 ? getContext().getResources().getText(
					R.string.ralrebex_baocun_success).toString() : "图片保存失败");
			super.handleMessage(msg);
		}
	};

	/**
	 * 保存图片到本地，后缀为jpg
	 */
	private void savePic(String fileName, String pathUrl) {
		// A new save starts only when no download is running. The running flag is volatile because
		// the worker thread writes it and this UI-thread check reads it.
		if ((runnable == null) || (runnable.running == false)) {
			// 判断SD卡是否可用
			String storageDirectory = null;
			storageDirectory = RalrebexImgShowDialog.SDCARD_PATH_KUYUNIMAGE;
			if (checkSDCard(storageDirectory, context)) {
				// The runnable, and the ProgressDialog it owns, are created once and reused. Each
				// save only replaces the file name and URL.
				if(runnable == null) {
					runnable = new PicRunnable();
				}
				runnable.fileName = fileName;
				runnable.pathUrl = pathUrl;
				runnable.running = true;
				thread = new Thread(runnable);
				thread.start();
				runnable.dialog.show();
			} else {
				RalrebexToast toast = new RalrebexToast(getContext());
				toast.showToast(getContext().getResources().getText(
						R.string.no_sdcard).toString());
			}
		}
	}

	/**
	 * 检查sd卡，并创建showbar文件夹
	 */
	@SuppressLint("SdCardPath")
	public static boolean checkSDCard(String dirSdcard, Context mContext) {
		// Returns false when the storage is not mounted or mkdir throws. mkdir creates only the
		// last folder of the path.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
			File dirFirstFolder = new File(dirSdcard);
			if (!dirFirstFolder.exists()) { // 判断是否存在showbar文件夹
				try {
					dirFirstFolder.mkdir(); // 创建文件夹
				} catch (Exception e) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	private class PicRunnable implements Runnable {

		String fileName, pathUrl;
		volatile boolean running = false;
		ProgressDialog dialog = new ProgressDialog(context);

		public PicRunnable() {
			dialog.setMessage(context.getResources().getString(
					R.string.now_save_pic));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		public void run() {
			running = true;
			try {
				// The target path is built the same way as SDCARD_PATH_KUYUNIMAGE, so it lands in
				// the folder checkSDCard prepared.
				File resultFile = new File(
						android.os.Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ File.separator
								+ "showbar"
								+ File.separator + fileName + ".jpg");
				// When a file with this name already exists, nothing is downloaded and no message
				// is sent. The timestamped names from the save button make that unlikely.
				if (!resultFile.exists() && !resultFile.isDirectory()) {
					InputStream in = HttpClient.openConnection(pathUrl).getInputStream();
					try {
						int byteread = 0; // 读取的字节数
						OutputStream outStream = new FileOutputStream(resultFile);
						try {
							// Copies in 30000-byte chunks until read returns -1, and write only
							// gets the bytes actually read.
							byte[] buffer = new byte[30000];
							while ((byteread = in.read(buffer)) != -1) {
								outStream.write(buffer, 0, byteread);
							}
							outStream.flush();
						} finally {
							outStream.close();
						}
					} catch (IOException e) {
						// A partial file would stop every later save of this picture.
						resultFile.delete();
						throw e;
					} finally {
						in.close();
					}
					resultFile.createNewFile();
					handler.sendEmptyMessage(0);
				}
				running = false;
			} catch (Exception e) {
				// Any failure, including a rethrown IOException, ends up here and is shown as the
				// failure toast through message 1.
				running = false;
				dialog.dismiss();
				handler.sendEmptyMessage(1);
			}
			dialog.dismiss();
		}
	}
}
