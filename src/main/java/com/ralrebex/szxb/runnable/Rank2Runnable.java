/*
 * Fetches one page of a ranking from the user service on a worker thread and posts the parsed
 * Ranks2 to the given handler as message 11 with the object in obj, or 12 on failure. The ranking
 * type, cycle type and page number are fixed at construction and passed straight through to the
 * service call.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Ranks2;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class Rank2Runnable implements Runnable {
	public static final String TAG = "Rank2Runnable";
	private int mRankingType;
	private int mCycleType;
	private int mPage;
	private Handler handler;
	private Context context;

	public Rank2Runnable(Context context, Handler handler, int rankType, int cycleType, int page) {
		this.context = context;
		this.handler = handler;
		this.mRankingType = rankType;
		this.mCycleType = cycleType;
		this.mPage = page;
	}
	@Override
	public void run() {
		Console.i(TAG, "Start thread");
		loadServer();
	}

	public void loadServer() {
		String ret = null;
		UserService service = UserService.getService();
		try {
			// A thrown error posts 12 and returns at once, so the null check below only sees a
			// call that completed.
			ret = service.getRank2Data(context, mRankingType, mCycleType, mPage);
			Console.i(TAG, ret);
		} catch (Exception e) {
			Console.printStackTrace(e);

			// send message to notice activity
			handler.sendEmptyMessage(12);
			return;
		}
		
		if (null != ret) {
			try {
				JSONObject msg = new JSONObject(ret);
				// getJSONObject throws JSONException when Response is absent, so that case reaches
				// the catch and posts 12.
				JSONObject response = msg.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (null != returnCode && "0".equals(returnCode)) {
						// When result-code is "0" but json2Ranks returns null, no message is
						// posted at all for this request.
						Ranks2 newRanks = Ranks2.json2Ranks(context, response);
						if (null != newRanks) {
							Message msg2 = new Message();
							msg2.what = 11;
							msg2.obj = newRanks;
							handler.sendMessage(msg2);
						}
					} else {
						// return code error
						handler.sendEmptyMessage(12);
					}
				} else {
					// response is null
					handler.sendEmptyMessage(12);
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
				handler.sendEmptyMessage(12);
			}
		} else {
			// ret is null
			handler.sendEmptyMessage(12);
		}
	}
}
