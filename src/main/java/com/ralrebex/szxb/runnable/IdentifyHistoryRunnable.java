/*
 * Reports to the given handler. Success sends 16 and returns. A network error, bad JSON, a
 * non-zero code or a parser exception ends in the pair of messages at the end instead.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.model.IdentifyHistories;
import com.ralrebex.szxb.service.IdentifyHistoryService;

import org.json.JSONObject;

/**
 * Loads the identify history. It sends 16 with IdentifyHistories, or on failure 2 (loading done)
 * and 40 (error view).
 */
public class IdentifyHistoryRunnable implements BaseRunnable {

	private Context mContext;
	private Handler mHandler;

	public IdentifyHistoryRunnable(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void run() {
		loadServer();
	}

	@Override
	public void loadLocal() {

	}

	@Override
	public void loadServer() {
		String ret = null;
		try {
			// An exception leaves ret null and falls through to the failure pair.
			ret = IdentifyHistoryService.getService().getIdentifyHistoryString(mContext);
		} catch (Exception e) {
		}
		if (null != ret) {
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				if ("0".equals(response.getString("result-code"))) {
					Message msg = new Message();
					msg.what = 16;
					// Exceptions from the parser are caught below, since the catch takes any
					// Exception.
					msg.obj = IdentifyHistories.json2IdentifyHistoryList(mContext, response);
					mHandler.sendMessage(msg);
					return;
				}
			} catch (Exception e) {
			}
		}
		// 2 is sent first so that loading ends before the error view is shown by 40.
		mHandler.sendEmptyMessage(2);
		mHandler.sendEmptyMessage(40);
	}

	@Override
	public void save() {

	}

}
