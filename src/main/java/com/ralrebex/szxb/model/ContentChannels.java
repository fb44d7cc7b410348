/*
 * Parses a channel feed response by reading the optional TimeStamp and the required channel_id,
 * feed_list and channel_type. Each feed_list entry is converted with Content_Channel.json2Channel,
 * which receives channel_id so every item records the channel it came from. Items the converter
 * rejects with null are dropped, so contentChannelList can be shorter than originalLength.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentChannels extends BaseObject{
	
	private static final long serialVersionUID = 2096891886177446863L;
	public String timeStamp;
	public int originalLength;
	public List<Content_Channel> contentChannelList = new ArrayList<Content_Channel>();

	public static ContentChannels json2ContentChannels(Activity activity , JSONObject jo)throws JSONException{

		if(jo==null){
			return null;
		}
		ContentChannels contentChannels = new ContentChannels();
		init(activity, jo);

		if(!jo.isNull("TimeStamp")) {
			contentChannels.timeStamp = jo.getString("TimeStamp");
		}
		
		String channel_id = jo.getString("channel_id");
		
		JSONArray jsonArray = jo.getJSONArray("feed_list");
		
		String channelType = jo.getString("channel_type");
		
		
		if(channelType==null || jsonArray==null){
			return contentChannels;
		}
		
		// originalLength counts raw entries before filtering. For example, five entries of which
		// two have feed_type 1 or 2 give originalLength 5 but a list of three.
		contentChannels.originalLength = jsonArray.length();
		
		for(int i = 0;i<jsonArray.length();i++){
			JSONObject object = (JSONObject) jsonArray.opt(i);
			Content_Channel channel = Content_Channel.json2Channel(object,channel_id);
			 if (channel != null) {
            	 contentChannels.contentChannelList.add(channel);
             }
		}
		return contentChannels;
		
	
	}

}
