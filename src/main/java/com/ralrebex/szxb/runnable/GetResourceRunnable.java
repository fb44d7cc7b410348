package com.ralrebex.szxb.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.model.Content_Channel;
import com.ralrebex.szxb.service.InfomationService;

import org.json.JSONObject;

/**
 * Loads one feed item of a channel. It sends 11 with a Content_Channel, or 12 on failure.
 */
public class GetResourceRunnable implements BaseRunnable {

	private Activity activity;
	private Handler handler;
	private String channelId;
	private String feedId;

	public GetResourceRunnable(Activity activity, Handler handler, String channelId, String feedId){
		this.activity = activity;
		this.handler = handler;
		this.channelId = channelId;
		this.feedId = feedId;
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
			ret = InfomationService.getService().getResource(activity, channelId, feedId);
		} catch (Exception e) {
		}
		if (ret != null) {
			try {
				final JSONObject response = new JSONObject(ret).getJSONObject("Response");
				if ("0".equals(response.getString("result-code"))) {
					// The reply carries the item's fields in Response itself. Feed types 1 and 2
					// parse to null and count as failure.
					Content_Channel channel = Content_Channel.json2Channel(response, channelId);
					if (channel != null) {
						Message msg = new Message();
						msg.what = 11;
						msg.obj = channel;
						handler.sendMessage(msg);
						return;
					}
				}
			} catch (Exception e) {
			}
		}
		handler.sendEmptyMessage(12);
	}

	@Override
	public void save() {
	}

}
