/*
 * Loads the recommended TV columns for MainActivity and posts the outcome to its handler: 0 with a
 * TVColumns object in obj on success, 46 when the server accepts the request but no columns are
 * built, and 3 for every other failure. run takes the server path unless fromLocal is true, where
 * loadLocal posts nothing.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.TVColumns;
import com.ralrebex.szxb.service.TVColumnService;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendColumnRunnable implements BaseRunnable {

	private MainActivity activity;

	private boolean fromLocal;

	public RecommendColumnRunnable(MainActivity activity, boolean fromLocal) {
		this.activity = activity;
		this.fromLocal = fromLocal;
	}

	@Override
	public void run() {
		if (fromLocal)
			loadLocal();
		else
			loadServer();
	}

	@Override
	public void loadLocal() {

	}

	@Override
	public void loadServer() {
		TVColumnService service = TVColumnService.getService();
		String ret = null;
		try {
			// A thrown exception posts 3 here and returns; a null ret below posts 3 as well.
			ret = service.getRecommend(activity);
		} catch (Exception e) {
			activity.handler.sendEmptyMessage(3);
			return;
		}

		if (null != ret) {
			Console.dAll("recommend", ret);
			try {
				JSONObject msg = new JSONObject(ret);
				JSONObject response = msg.getJSONObject("Response");
				if (null != response) {
					String returnCode = response.getString("result-code");
					if (null != returnCode && "0".equals(returnCode)) {
						Message msg2 = new Message();
						// A NumberFormatException raised while building the columns is caught
						// below together with JSON errors and posts 3.
						TVColumns tvCols = TVColumns.json2TVColumns(activity, response);
						if (null != tvCols) {
							msg2.what = 0;
							msg2.obj = tvCols;
							activity.handler.sendMessage(msg2);
						} else {
							// 46 separates a successful reply that yields no columns from the
							// failures posted as 3.
							activity.handler.sendEmptyMessage(46);
						}
					} else {
						activity.handler.sendEmptyMessage(3);
					}
				} else {
					activity.handler.sendEmptyMessage(3);
				}
			} catch (JSONException | NumberFormatException e) {
				activity.handler.sendEmptyMessage(3);
			}
		} else {
			activity.handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void save() {

	}
}
