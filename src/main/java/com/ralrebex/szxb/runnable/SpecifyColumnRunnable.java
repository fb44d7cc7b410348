/*
 * Loads one TV column page for MainActivity, chosen by TV id, column id, page type and last id,
 * and posts the parsed TVColumn to the activity's handler as 13, or 42 on failure. The
 * application's screenMode is read when the request is made and sent along with those ids.
 * fromLocal selects loadLocal, which does nothing.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.TVColumn;
import com.ralrebex.szxb.service.TVColumnService;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecifyColumnRunnable implements BaseRunnable {

	private static final String TAG = "SpecifyColumnRunnable";
	private MainActivity activity;
	private RalreBexApplication application;
	private boolean fromLocal;
	private String tvId;
	private String columnId;
	private String pageType;
	private String lastId;

	public SpecifyColumnRunnable(MainActivity activity, boolean fromLocal, String tvId, String columnId,
			String pageType, String lastId) {
		super();
		Console.d(TAG, "columnId " + columnId + ", pageType " + pageType + ", lastId " + lastId);
		this.activity = activity;
		// The activity's Application must be a RalreBexApplication, or this cast throws during
		// construction.
		this.application = (RalreBexApplication) activity.getApplication();
		this.fromLocal = fromLocal;
		this.tvId = tvId;
		this.columnId = columnId;
		this.pageType = pageType;
		this.lastId = lastId;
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
			ret = service.getTVColumnMain(activity, tvId, columnId, pageType, lastId,
					application.screenMode);
			Console.dAll("specify jxj:", ret);
		} catch (Exception e) {
			// If the call throws, 42 is posted here and loading stops.
			activity.handler.sendEmptyMessage(42);
			return;
		}

		if (null != ret) {
			try {
				JSONObject msg = new JSONObject(ret);
				// A missing Response key makes getJSONObject throw JSONException instead of
				// returning null, which the catch turns into 42.
				JSONObject response = msg.getJSONObject("Response");
				if (null != response) {
					// getString converts a numeric result-code to its string form, so both 0 and
					// "0" in the reply match the check below.
					String returnCode = response.getString("result-code");
					if (null != returnCode && "0".equals(returnCode)) {
						TVColumn tvColumn = TVColumn.json2TVColumn(activity, response);
						// If json2TVColumn returns null, no message is posted for this request.
						if (null != tvColumn) {
							Message msg2 = new Message();
							msg2.what = 13;
							msg2.obj = tvColumn;
							activity.handler.sendMessage(msg2);
						}
					} else {
						activity.handler.sendEmptyMessage(42);
					}
				} else {
					activity.handler.sendEmptyMessage(42);
				}
			} catch (JSONException | NumberFormatException e) {
				activity.handler.sendEmptyMessage(42);
			}
		} else {
			activity.handler.sendEmptyMessage(42);
		}
	}

	@Override
	public void save() {

	}
}
