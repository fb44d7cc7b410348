/*
 * Requests the recommended page layout from RecommendPageFormatService and reports to the caller's
 * handler: 16 with the parsed RecommendPageFormat in obj on result-code "0", 15 on any failure.
 * run always takes the server path; loadLocal and save do nothing.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.model.RecommendPageFormat;
import com.ralrebex.szxb.service.RecommendPageFormatService;

import org.json.JSONObject;

public class RecommendPageFormatRunnable implements BaseRunnable {

	private Context mContext;
	private Handler mHandler;

	public RecommendPageFormatRunnable(Context context, Handler handler) {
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
			// A thrown error is ignored here and surfaces as the 15 posted when ret is still null.
			ret = RecommendPageFormatService.getService()
					.getPageFormatResponseString(mContext);
		} catch (Exception e) {

		}
		if (null != ret) {
			try {
				JSONObject msg = new JSONObject(ret);
				JSONObject response = msg.getJSONObject("Response");
				if (null != response) {
					String returnCode = response
							.getString("result-code");
					// Only the exact string "0" is success; for example "1" or "00" posts 15.
					if (null != returnCode
							&& "0".equals(returnCode)) {
						RecommendPageFormat rpf = RecommendPageFormat
								.json2RecommendPageFormat(mContext, response);
						// A null result is reported as a failure.
						if (rpf != null) {
							Message msg2 = new Message();
							msg2.what = 16;
							msg2.obj = rpf;
							mHandler.sendMessage(msg2);
						} else {
							mHandler.sendEmptyMessage(15);
						}
					} else {
						mHandler.sendEmptyMessage(15);
					}
				} else {
					mHandler.sendEmptyMessage(15);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(15);
			}
		} else {
			mHandler.sendEmptyMessage(15);
		}
	}

	@Override
	public void save() {

	}

}
