/*
 * Parses one chat room from JSON: scalar fields via optString, and its PK options via
 * PkOption.json2PkOption from "pk_list". Returns null only for a null input object.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK节目
 */
public class ChatRoom extends BaseObject {
	private static final long serialVersionUID = -3256259250004268028L;
	/**
	 * 名称
	 */
	public String name;
	public String description;
	/**
	 * 聊天id
	 */
	public String chatID;
	/**
	 * 顺序
	 */
	public String order;
	/**
	 * 聊天室类型，1：PK，2：交互
	 */
	public String type;
	/**
	 * 聊天在线人数
	 */
	public String onlineNum;
	/**
	 * 聊天室最大人数
	 */
	public String maxNum;
	/**
	 * 创建人
	 */
	public String createUser;
	/**
	 * 状态
	 */
	public String status;
	public List<PkOption> pkList = new ArrayList<PkOption>();

	public static ChatRoom json2ChatRoom(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		ChatRoom item = new ChatRoom();
		init(activity, jo);

		// optString with "" makes a missing key an empty string, not null, unlike the
		// has/getString style in ChatMsg.
		item.chatID = jo.optString("chat_id", "");
		item.order = jo.optString("order", "");
		item.name = jo.optString("name", "");
		item.type = jo.optString("type", "");
		item.onlineNum = jo.optString("online_num", "");
		item.description = jo.optString("description", "");
		item.maxNum = jo.optString("max_num", "");
		item.createUser = jo.optString("create_user", "");
		item.status = jo.optString("status", "");
		// Unlike the other keys, "pk_list" is required: getJSONArray throws JSONException when it
		// is absent, so every room, whatever its type, must carry the array, even if empty.
		JSONArray pkArray = jo.getJSONArray("pk_list");
		int pkArraylength = pkArray.length();
		for (int i = 0; i < pkArraylength; i++) {
			PkOption option = PkOption.json2PkOption(pkArray.getJSONObject(i));
			item.pkList.add(option);
		}
		return item;
	}

}
