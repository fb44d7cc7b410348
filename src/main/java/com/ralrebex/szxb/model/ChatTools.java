/*
 * Parses "prop_list" into a map from each prop's name to its score, using ChatTool.json2ChatTool
 * for each entry.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天道具格式
 */
public class ChatTools extends BaseObject {
	private static final long serialVersionUID = -6031113236652175L;

	public Map<String, String> list = new HashMap<String, String>();

	public static ChatTools json2ChatTools(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		ChatTools item = new ChatTools();

		ChatTool tempTool;
		JSONArray pkArray = jo.getJSONArray("prop_list");
		int pkArraylength = pkArray.length();
		for (int i = 0; i < pkArraylength; i++) {
			tempTool = ChatTool.json2ChatTool(pkArray.getJSONObject(i));
			// If two entries share a name, put keeps the later score; a missing name or score is
			// stored as an empty string.
			item.list.put(tempTool.toolID, tempTool.score);
		}
		return item;
	}

}
