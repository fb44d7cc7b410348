/*
 * Requests one page of a channel's resource list by HTTP POST and passes the result to
 * TagInfoActivity's handler. loadServer builds the request parameters and formats them with
 * URLHelper. It writes the value of any signflag parameter to LogRecord, then posts to
 * HOST_CHANNEL and parses Response. Parsed ContentChannels go out as what 11. A post exception,
 * null body, non-zero result-code or JSON error sends what 12, and a null parse result sends
 * nothing.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.TagInfoActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.ContentChannels;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChannelRunnable implements BaseRunnable {
	
	private static final String TAG = "GetChannelRunnable";
	private TagInfoActivity activity;
	private String channelId;
	/**
	 * Optional last_time value; null leaves that parameter out of the request.
	 */
	private String timeStamp;
	/**
	 * Optional page value; null leaves that parameter out of the request.
	 */
	private String page;
	
	public GetChannelRunnable(TagInfoActivity activity, String channelId, String timeStamp, String page){
		this.activity = activity;
		this.channelId = channelId;
		this.timeStamp = timeStamp;
		this.page = page;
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
		final List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter p = new Parameter();
		p.setName("Action");
		p.setValue("resourcelist");
		parameters.add(p);
		Parameter pChannel = new Parameter();
		pChannel.setName("channel_id");
		pChannel.setValue(channelId);
		parameters.add(pChannel);
		Parameter pFromTV = new Parameter();
		pFromTV.setName("from_tv");
		// from_tv is sent as "1" on every request from this class.
		pFromTV.setValue("1");
		parameters.add(pFromTV);
		if (timeStamp != null) {
			Parameter pTime = new Parameter();
			pTime.setName("last_time");
			pTime.setValue(timeStamp);
			Console.print("timestamp:" + timeStamp);
			parameters.add(pTime);
		}
		
		if(page != null){
			Parameter pPage = new Parameter();
			pPage.setName("page");
			pPage.setValue(page);
			parameters.add(pPage);
		}
		
		String ps = URLHelper.getParamsString(activity, parameters, true);
		
		// 记录签名参数
		for(int i = 0; i < parameters.size(); i++) {
			// The list is scanned after getParamsString has run, so an entry named signflag is
			// logged only if the list holds one by then. With none, nothing is logged.
			Parameter parameter = parameters.get(i);
			if ("signflag".equals(parameter.getName())) {
				String logString = parameter.getValue();
				LogRecord.getInstance(activity).setLogContent(activity, logString);
			}
		}
		String ret = null;
		HttpClient client = new HttpClient();
		try {
			ret = client.httpPost(URLHelper.HOST_CHANNEL, ps);
			Console.e(TAG,ret);
		} catch (Exception e) {
			// After a failed post, 12 is sent here and the method returns.
			activity.handler.sendEmptyMessage(12);
			return;
		}
		if (ret != null) {
			try {
				final JSONObject jo = new JSONObject(ret);
				final JSONObject response = jo.getJSONObject("Response");
				if (response != null) {
					// A missing result-code throws JSONException and lands in the catch, which
					// sends 12.
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						ContentChannels contentChannels = ContentChannels.json2ContentChannels(activity,response);
						if(contentChannels != null){
							Message msg = new Message();
							msg.what = 11;
							msg.obj = contentChannels;
							activity.handler.sendMessage(msg);
						}
					} else {
						activity.handler.sendEmptyMessage(12);
					}
				} else {
					activity.handler.sendEmptyMessage(12);
				}
			} catch (JSONException e) {
				activity.handler.sendEmptyMessage(12);
			}
		} else {
			activity.handler.sendEmptyMessage(12);
		}
	}

	@Override
	public void save() {
	}

}
