/*
 * Fetches a channel's resource data from the channel host. getResource builds an Action=resource
 * parameter list with the channel and feed IDs and encodes it through URLHelper. It records any
 * signflag value in LogRecord, then posts the string and returns the raw response. One lazily
 * created instance is shared through getService.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class InfomationService {
	public final static String TAG = "InfomationService";
	private static InfomationService instance = null;
	private InfomationService() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized static InfomationService getService() {
		if (null == instance) {
			instance = new InfomationService();
		}
		return instance;
	}
	/**
	 * 获取频道的资源数据
	 * @param channelId	:	频道的ID号
	 */
	public String getResource(Context ctx,String channelId,String feedId) throws Exception
	{
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter action  = new Parameter();
		action.setName("Action");
		action.setValue("resource");
		params.add(action);
		
		Parameter channel_id = new Parameter();
		channel_id.setName("channel_id");
		channel_id.setValue(channelId);
		params.add(channel_id);
		
		Parameter pFeedId = new Parameter();
		pFeedId.setName("feed_id");
		pFeedId.setValue(feedId);
		params.add(pFeedId);

		String paramsString = URLHelper.getParamsString(ctx,params, true);
		
		// The three entries added above use other names, so a signflag value is logged only if
		// such an entry is in the list after getParamsString returns.
		for (int i = 0; i < params.size(); i++) {
			Parameter parameter = params.get(i);
			if ("signflag".equals(parameter.getName())) {
				String logString = parameter.getValue();
				LogRecord.getInstance(ctx).setLogContent(ctx, logString);
			}
		}
		
		HttpClient client = new HttpClient();
		// No exception from httpPost is caught here; each one reaches the caller through the
		// throws clause.
		String ret = client.httpPost(URLHelper.HOST_CHANNEL,paramsString);
		Console.e(TAG, ret);
		return ret;
	}
	
}
