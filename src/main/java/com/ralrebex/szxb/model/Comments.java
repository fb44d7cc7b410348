/*
 * Parses the array stored under a caller-chosen key into a list of Comment entries, plus an
 * optional topic string, and returns them in one Comments object.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comments extends BaseObject {

	private static final long serialVersionUID = 1740898342926968360L;

	public List<Comment> commentList = new ArrayList<Comment>();
	public String topic;

	public static Comments json2Comments(Activity activity, JSONObject jo,
			String key) throws JSONException {
		if (jo == null) {
			return null;
		}

		Comments item = new Comments();
		init(activity, jo);

		if (jo.has("topic")) {
			item.topic = jo.getString("topic");
		}

		// The array key is required, so a missing key throws JSONException; an empty array leaves
		// commentList empty.
		JSONArray commentArray = jo.getJSONArray(key);

		int length = commentArray.length();

		for (int i = 0; i < length; i++) {
			// Entries are added in array order without null filtering. getJSONObject throws on a
			// non-object element rather than returning null.
			item.commentList.add(Comment.json2Comment(activity,
					commentArray.getJSONObject(i)));
		}

		return item;
	}
}
