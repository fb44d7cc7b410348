/*
 * Parses a chat page payload: activity metadata strings and a "message_list" whose entries each
 * become a ChatMsg via ChatMsg.json2Msg, kept in array order. Keys are read only when present, so
 * missing ones leave fields null or at their defaults.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天信息格式
 */
public class ChatMsgs extends BaseObject {
	private static final long serialVersionUID = -60203111335575L;

	public String activityId;
	public String activityStatus;
	public String linkTitle;
	public String apiDomain;
	/**
	 * json2Msgs never sets isFromDaemon or up, so parsed objects keep true and "1".
	 */
	public boolean isFromDaemon = true;
	/**
	 * 是否有更多历史消息
	 */
	public String up = "1";
	public List<ChatMsg> msgList = new ArrayList<ChatMsg>();

	public static ChatMsgs json2Msgs(Activity activity, JSONObject jo) throws JSONException {
		ChatMsgs item = new ChatMsgs();

		if (jo.has("activity_id")) {
			item.activityId = jo.getString("activity_id");

		}

		if (jo.has("activity_status")) {
			item.activityStatus = jo.getString("activity_status");

		}

		if (jo.has("link_title")) {
			item.linkTitle = jo.getString("link_title");

		}
		if (jo.has("api_domain")) {
			item.apiDomain = jo.getString("api_domain");

		}

		if (jo.has("message_list")) {
			JSONArray msgArray = jo.getJSONArray("message_list");
			int infoLength = msgArray.length();
			for (int i = 0; i < infoLength; i++) {
				item.msgList.add(ChatMsg.json2Msg(activity, msgArray.getJSONObject(i)));
			}
		}

		return item;
	}

}
