/*
 * Runs two independent requests one after the other, and each one posts exactly one message. A
 * failure in the first still lets the second run. getResponse turns a non-zero result-code into a
 * null Response, which is then handed to the parser. Any exception in a step leaves that step's
 * result null and sends its failure code.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.HomeActivity;
import com.ralrebex.szxb.model.HomeDataModel;
import com.ralrebex.szxb.model.RecommendPageFormat;
import com.ralrebex.szxb.service.RecommendGamesService;
import com.ralrebex.szxb.service.RecommendPageFormatService;

import org.json.JSONObject;

/**
 * Does the fetches of RecommendPageFormatRunnable and RecommendGamesRunnable in turn: posts 300
 * with the RecommendPageFormat (301 when there is none), then 302 with the HomeDataModel (303 on
 * failure) to the activity's eventHandler.
 */
public class HomeRecommendRunnable implements BaseRunnable {

	private HomeActivity mActivity;

	public HomeRecommendRunnable(HomeActivity activity) {
		mActivity = activity;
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
		// Stays null on any exception, which sends 301.
		RecommendPageFormat rpf = null;
		try {
			JSONObject response = getResponse(RecommendPageFormatService.getService()
					.getPageFormatResponseString(mActivity));
			rpf = RecommendPageFormat.json2RecommendPageFormat(mActivity, response);
		} catch (Exception e) {
		}
		if (rpf != null) {
			// obtainMessage sets the target, so sendMessage reaches eventHandler with rpf as obj.
			mActivity.eventHandler.sendMessage(mActivity.eventHandler.obtainMessage(300, rpf));
		} else {
			mActivity.eventHandler.sendEmptyMessage(301);
		}

		// Fetched whatever happened above, so the handler can get 301 followed by 302.
		HomeDataModel hdm = null;
		try {
			JSONObject response = getResponse(RecommendGamesService.getService()
					.getRecommendGamesString(mActivity));
			hdm = HomeDataModel.json2HomeModel(mActivity, response);
		} catch (Exception e) {
		}
		if (hdm != null) {
			mActivity.eventHandler.sendMessage(mActivity.eventHandler.obtainMessage(302, hdm));
		} else {
			mActivity.eventHandler.sendEmptyMessage(303);
		}
	}

	/**
	 * The Response of a reply with result-code "0", else null.
	 */
	private JSONObject getResponse(String ret) throws Exception {
		JSONObject response = new JSONObject(ret).getJSONObject("Response");
		// For example result-code "3" returns null, and the parser is then given null.
		return "0".equals(response.getString("result-code")) ? response : null;
	}

	@Override
	public void save() {

	}

}
