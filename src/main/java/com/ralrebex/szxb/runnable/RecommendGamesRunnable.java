/*
 * Fetches the recommended-games data from RecommendGamesService and hands the parsed HomeDataModel
 * to the caller's handler as message 16 with the model in obj; every failure path posts 15
 * instead. run always goes to loadServer, and loadLocal and save do nothing.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.model.HomeDataModel;
import com.ralrebex.szxb.service.RecommendGamesService;

import org.json.JSONObject;

public class RecommendGamesRunnable implements BaseRunnable {

	private Context mContext;
	private Handler mHandler;

	public RecommendGamesRunnable(Context context, Handler handler) {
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
			// An exception here is dropped and leaves ret null, which the final else branch
			// reports as 15.
			ret = RecommendGamesService.getService().getRecommendGamesString(
					mContext);
		} catch (Exception e) {

		}
		if (null != ret) {
			try {
				JSONObject msg = new JSONObject(ret);
				JSONObject response = msg.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						HomeDataModel hdm = HomeDataModel.json2HomeModel(
								mContext, response);
						// A null model is reported to the handler as a failure (15).
						if (hdm != null) {
							Message msg2 = new Message();
							msg2.what = 16;
							msg2.obj = hdm;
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
