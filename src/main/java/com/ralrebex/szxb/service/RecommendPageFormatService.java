/*
 * Fetches the layout of the recommended page. getPageFormatResponseString builds an
 * Action=sportsGoalFormat request with a fixed test parameter and encodes it through URLHelper. It
 * sends a GET to the page-format host and returns the raw response string. Exceptions are not
 * caught and reach the caller. One lazily created instance is shared through getService.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取推荐页面的格式
 * @ClassName:RecommendPageformatService.java
 */
public class RecommendPageFormatService {

	public final static String TAG = "RecommendPageFormatService";
	private RecommendPageFormatService() {

	}
	
	private static RecommendPageFormatService mInstance = null;
	public static synchronized RecommendPageFormatService getService() {
		if (mInstance == null)
			mInstance = new RecommendPageFormatService();
		return mInstance;
	}
	
	
	public String getPageFormatResponseString(Context ctx)
			
			throws Exception

	{
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter action = new Parameter();
		action.setName("Action");
		action.setValue("sportsGoalFormat");
		params.add(action);

		Parameter test = new Parameter();
		test.setName("test");
		test.setValue("tenfen");
		params.add(test);
		
		// The same host serves the recommended-games request, which differs only in its Action
		// value.
		String paramsString = URLHelper.getParamsString(ctx,params, true);
		HttpClient client = new HttpClient();
		String ret = client.httpGet(URLHelper.HOST_PAGE_FORMAT,
				paramsString);
		return ret;
	}
}
