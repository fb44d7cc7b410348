/*
 * Shows one image with a favourite toggle and a save button, then returns the possibly changed
 * item to the caller. The TVColumnInfoTag comes from the launching intent. With network enabled, a
 * toggle starts a FavRequestRunnable that reports through handler; otherwise isFav flips locally.
 * Saving runs PicRunnable on its own thread, which downloads the image URL into the showbar folder
 * on external storage and reports with message 0 or 1. finish always returns the item with
 * RESULT_CODE_IMAGE_SHOW.
 */
package com.ralrebex.szxb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.runnable.FavRequestRunnable;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.widget.RalrebexToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageShowActivity extends BaseActivity{

	/**
	 * checkSDCard creates this folder; PicRunnable builds the same path again when naming the
	 * file.
	 */
	public static final String SDCARD_PATH_KUYUNIMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "showbar" + File.separator;

	private Context context;
	
	private String columnId;

	private ImageView image;
	private ImageButton favState;
	private ImageButton save;

	private RalrebexToast toast;

	private PicRunnable runnable;

	private Thread thread;

	private boolean withNetwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		
		toast = new RalrebexToast(this);
		
		context = this;

		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();

			if (extras != null) {
				withNetwork = extras.getBoolean("intent_name_fav_with_network");
				// The item extra is required, since init and both listeners dereference infoItem.
				// columnId is read only for the network path.
				infoItem = (TVColumnInfoTag) extras.getSerializable("intent_name_tag_info_item");
				if(withNetwork){
					columnId = extras.getString("intent_name_column_id");
				}
			}
		}

		// findView must come before init, which sets the icon and image on the views it finds.
		findView();
		init();
		setListener();
	}

	private TVColumnInfoTag infoItem;

	@Override
	public void findView() {
		image = (ImageView) findViewById(R.id.image_show_image);
		favState = (ImageButton) findViewById(R.id.image_show_favstate);
		save = (ImageButton) findViewById(R.id.image_show_download);
	}

	private Thread changeFavThread;

	@Override
	public void setListener() {
		favState.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the network path, isFav and the icon stay unchanged here; message 11 flips
				// them when the request succeeds. Offline, they change at once.
				if(infoItem.isFav){
					if(withNetwork){
						changeFavThread = new Thread(new FavRequestRunnable(ImageShowActivity.this, handler, "del", columnId, infoItem, favState));
						changeFavThread.start();
					}else{
						infoItem.isFav = false;
						favState.setImageResource(R.drawable.bt_column_fav_no);
					}	
				} else{
					if(withNetwork){
						changeFavThread = new Thread(new FavRequestRunnable(ImageShowActivity.this, handler, "add", columnId, infoItem, favState));
						changeFavThread.start();
					}else {
						infoItem.isFav = true;
						favState.setImageResource(R.drawable.bt_column_fav_yes);
					}			
				}
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name carries the current time in milliseconds, so each tap targets a new
				// file and the exists check in PicRunnable normally passes.
				savePic("ralrebex_img_" + System.currentTimeMillis(), infoItem.img);
			}
		});
	}

	@Override
	public void init() {
		if(infoItem.isFav){
			favState.setImageResource(R.drawable.bt_column_fav_yes);
		} else {
			favState.setImageResource(R.drawable.bt_column_fav_no);
		}
		
		ImageUtil.getInstance().setImage(this, null, image, infoItem.img);
	}

	private void savePic(String fileName, String pathUrl) {
		// Only one save runs at a time. running is set here, before the thread starts, so a quick
		// second tap is ignored. The PicRunnable and its dialog are reused for later saves.
		if (runnable == null || !runnable.running) {
			if (checkSDCard(SDCARD_PATH_KUYUNIMAGE, context)) {
				if (runnable == null)
					runnable = new PicRunnable();
				runnable.fileName = fileName;
				runnable.pathUrl = pathUrl;
				runnable.running = true;
				thread = new Thread(runnable);
				thread.start();
				runnable.dialog.show();
			} else {
				RalrebexToast toast = new RalrebexToast(context);
				toast.showToast(context.getResources().getText(R.string.no_sdcard).toString());
			}
		}
	}

	/**
	 * The fields are written on the UI thread before the thread starts and read by the worker
	 * thread.
	 */
	private class PicRunnable implements Runnable {
		ProgressDialog dialog;
		boolean running = false;
		String fileName;
		String pathUrl;

		public PicRunnable() {
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getResources().getString(R.string.now_save_pic));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		public void run() {
			running = true;
			try {
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "showbar" + File.separator
						+ fileName + ".jpg");
				// an existing file is left as it is
				if (!file.exists() && !file.isDirectory()) {

					InputStream in = null;
					OutputStream outStream = null;
					try {
						in = HttpClient.openConnection(pathUrl).getInputStream();
						int byteread = 0;
						outStream = new FileOutputStream(file);
						// Copies in 30000-byte chunks until read returns -1.
						byte[] buffer = new byte[30000];
						while ((byteread = in.read(buffer)) != -1) {
							outStream.write(buffer, 0, byteread);
						}
						outStream.flush();
					} catch (IOException e) {
						// A partial file would stop every later save of this picture.
						file.delete();
						throw e;
					} finally {
						// The nested finally still closes the input stream if closing the output
						// stream throws.
						try {
							if (outStream != null)
								outStream.close();
						} finally {
							if (in != null)
								in.close();
						}
					}
					file.createNewFile();
					handler.sendEmptyMessage(0);
				}
				running = false;
			} catch (Exception e) {
				running = false;
				dialog.dismiss();
				handler.sendEmptyMessage(1);
			}
			dialog.dismiss();
		}
	}


	/**
	 * Returns false if external storage is not mounted or mkdir throws; otherwise it returns true.
	 */
	public static boolean checkSDCard(String path, Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			if (!file.exists()) {
				try {
					file.mkdir();
				} catch (Exception e) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public void finish() {
		// Always returns the item, so the caller sees the latest isFav even if nothing changed.
		Intent intent = new Intent();
		intent.putExtra("intent_name_tag_info_item", infoItem);
		setResult(Constants.RESULT_CODE_IMAGE_SHOW, intent);
		super.finish();
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			RalrebexToast toast = new RalrebexToast(context);
			switch (msg.what) {
			case 0:
				toast.showToast(context.getResources().getText(R.string.ralrebex_baocun_success).toString());
				break;
			case 1:
				toast.showToast("图片保存失败");
				break;
			// Success with arg1 1003: isFav still holds the state from before the request, so it
			// is flipped here along with the icon and toast. Other arg1 values change nothing.
			case 11:
				switch (msg.arg1) {
				case 1003:
					if (infoItem.isFav) {
						infoItem.isFav = false;
						favState.setImageResource(R.drawable.bt_column_fav_no);
						toast.showToast(getResources().getString(R.string.info_fav_cancel));

					} else {
						infoItem.isFav = true;
						favState.setImageResource(R.drawable.bt_column_fav_yes);
						toast.showToast(getResources().getString(R.string.info_fav_sucess));
					}
					break;
				}
				break;
			// The request failed, so isFav is unchanged and picks the message: a set favourite
			// means removal failed, a clear one means adding failed.
			case 12:
				switch (msg.arg1) {
				case 1003:
					if (infoItem.isFav) {
						toast.showToast(getResources().getString(R.string.info_fav_cancel_failed));
					} else {
						toast.showToast(getResources().getString(R.string.info_fav_failed));
					}
					break;
				}

			default:
				break;
			}
		}
	};
}
