/*
 * Sends one favorite request to UserService for a goods-gift item and reports the outcome; cmd
 * picks add, single delete or batch delete. run goes straight to loadServer, which parses the
 * reply's Response object and treats only a result-code of "0" as success. Add and delete report
 * through the Handler: what 11 on success and what 12 on failure. Both messages carry the
 * ImageView and a Bundle with the item and column id. Batch delete instead broadcasts an Intent on
 * success and reports nothing on failure.
 */
package com.ralrebex.szxb.runnable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.ralrebex.szxb.adapter.MainAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class FavRequestRunnable implements BaseRunnable {

	private String tvColumnId;
	private String cmd;
	private String ids;
	private String goodsGiftIds;
	private int type;
	private Handler handler;
	private ImageView imageview;
	private TVColumnInfoTag infoItem;
	private static final String TAG = "FavRequestRunnable";
	private Activity activity;
	public static final String BUNDLE_NAME_TVCOLUMNINFOTAG = "bundle_name_tvcolumninfotag";
	public static final String BUNDLE_NAME_TVCOLUMNID = "bundle_name_tvcolumnid";
	public static final String CMD_ADD = "add";
	public static final String CMD_DELETE = "del";
	public static final String CMD_DELETE_BATCH = "batch_del";

	/**
	 * Used for add and delete. infoItem must be non-null because its goodGiftId and type are read
	 * here; the handler, view and item are kept for the result message.
	 */
	public FavRequestRunnable(Activity activity, Handler handler, String cmd, String tvColumnId, TVColumnInfoTag infoItem, ImageView imageview) {
		this.cmd = cmd;
		this.tvColumnId = tvColumnId;
		this.goodsGiftIds = infoItem.goodGiftId;
		this.type = infoItem.type;
		this.infoItem = infoItem;
		this.imageview = imageview;
		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * Used for batch delete: ids feeds favDeleteBatch and goodsGiftIds becomes the broadcast
	 * extra. handler, imageview and infoItem stay null, so an add or delete built this way sends
	 * no message.
	 */
	public FavRequestRunnable(Activity activity, String cmd, String tvColumnId, int type, String ids, String goodsGiftIds) {
		this.cmd = cmd;
		this.tvColumnId = tvColumnId;
		this.ids = ids;
		this.goodsGiftIds = goodsGiftIds;
		this.type = type;
		this.activity = activity;
	}

	@Override
	public void run() {
		loadServer();
	}

	@Override
	public void save() {
	}

	@Override
	public void loadServer() {
		UserService service = UserService.getService();
		String ret = null;

		// Any other cmd leaves ret null, so it falls to the failure branch at the end.
		if (CMD_ADD.equals(cmd)) {
			ret = service.favGoodsGift(activity, tvColumnId, type, goodsGiftIds);
		} else if (CMD_DELETE.equals(cmd)) {
			ret = service.favDeleteGoodsGift(activity, tvColumnId, type, goodsGiftIds);
		} else if (CMD_DELETE_BATCH.equals(cmd)) {
			ret = service.favDeleteBatch(activity, ids);
		}

		if (ret != null) {
			Console.print(ret);
			try {
				final JSONObject jo = new JSONObject(ret);
				// getJSONObject throws JSONException when Response is missing, so that case
				// reaches the catch rather than the else.
				final JSONObject response = jo.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						if (CMD_ADD.equals(cmd) || CMD_DELETE.equals(cmd)) {
							Message msg = new Message();
							msg.what = 11;
							msg.arg1 = MainAdapter.TYPE_FAV;
							msg.obj = imageview;
							Bundle data = new Bundle();
							data.putSerializable(FavRequestRunnable.BUNDLE_NAME_TVCOLUMNINFOTAG, this.infoItem);// 用Serializable传递
							data.putString(FavRequestRunnable.BUNDLE_NAME_TVCOLUMNID, this.tvColumnId);
							msg.setData(data);
							// handler is null when the batch constructor was used.
							if (this.handler != null) {
								this.handler.sendMessage(msg);
							}
						} else if (CMD_DELETE_BATCH.equals(cmd)) {
							// 批量删除收藏之后，发送广播
							if (activity != null) {
								// Receivers match the action string, and the extra under the same
								// key holds the goodsGiftIds string given to the constructor.
								Intent intent = new Intent("action_delete_batch_fav");
								intent.putExtra("action_delete_batch_fav", this.goodsGiftIds);
								activity.sendBroadcast(intent);
							}
						}
					} else {
						processFavFailedGetData();
					}
				} else {
					processFavFailedGetData();
				}
			} catch (JSONException e) {
				processFavFailedGetData();
			}
		} else {
			processFavFailedGetData();
		}
	}

	/**
	 * Batch delete has no failure message. Only add and delete send what 12, with the same view
	 * and Bundle as on success so the receiver can tell which item failed.
	 */
	private void processFavFailedGetData() {
		if (CMD_ADD.equals(cmd) || CMD_DELETE.equals(cmd)) {
			Message msg = new Message();
			msg.what = 12;
			msg.arg1 = MainAdapter.TYPE_FAV;
			msg.obj = imageview;
			Bundle data = new Bundle();
			data.putSerializable(FavRequestRunnable.BUNDLE_NAME_TVCOLUMNINFOTAG, this.infoItem);// 用Serializable传递
			data.putString(FavRequestRunnable.BUNDLE_NAME_TVCOLUMNID, this.tvColumnId);
			msg.setData(data);
			if (this.handler != null) {
				this.handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void loadLocal() {
	}

}
