/*
 * Fetches recommended games. getRecommendGamesString builds an Action=recommendSportsGoal request
 * with a fixed test parameter and encodes it through URLHelper. It sends a GET to the page-format
 * host and returns the raw response, letting any exception reach the caller. One lazily created
 * instance is shared through getService.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取推荐的比赛
 */
public class RecommendGamesService {

	public final static String TAG = "RecommendPageFormatService";
	private RecommendGamesService() {

	}
	
	private static RecommendGamesService mInstance = null;
	public static synchronized RecommendGamesService getService() {
		if (mInstance == null)
			mInstance = new RecommendGamesService();
		return mInstance;
	}
	
	
	public String getRecommendGamesString(Context ctx)
			
			throws Exception

	{
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter action = new Parameter();
		action.setName("Action");
		action.setValue("recommendSportsGoal");
		params.add(action);

		// The same constant test value is sent on every request.
		Parameter test = new Parameter();
		test.setName("test");
		test.setValue("tenfen");
		params.add(test);
		
		String paramsString = URLHelper.getParamsString(ctx,params, true);
		HttpClient client = new HttpClient();
		String ret = client.httpGet(URLHelper.HOST_PAGE_FORMAT,
				paramsString);
		return ret;
	}
}
