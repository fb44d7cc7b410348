/*
 * Describes one chat prop: either built in code with a name resource id, score and two drawable
 * ids, or parsed from JSON where only toolID and score are set.
 */
package com.ralrebex.szxb.model;

import com.ralrebex.szxb.debug.Console;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天道具格式
 */
public class ChatTool extends BaseObject {
	private static final long serialVersionUID = -6031113236652175L;

	public String toolID;

	public int toolNameResourceID;
	/**
	 * 道具值
	 */
	public String score;
	/**
	 * 开始颜色
	 */
	public int startDrawable;
	/**
	 * 结束颜色
	 */
	public int endDrawable;

	public ChatTool(String id, int nameResourceId, String score, int startDrawable, int endDrawable) {
		this.toolID = id;
		this.toolNameResourceID = nameResourceId;
		this.score = score;
		this.startDrawable = startDrawable;
		this.endDrawable = endDrawable;
	}

	public ChatTool() {

	}

	public static ChatTool json2ChatTool(JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		ChatTool item = new ChatTool();
		// The JSON "name" becomes toolID; the name resource and drawable ids stay 0 for parsed
		// tools.
		item.toolID = jo.optString("name", "");
		item.score = jo.optString("score", "");
		Console.d("ChatTool", item.toolID + item.score);
		return item;
	}

}
