/*
 * Models one notice parsed from a JSON object: ids, content, an integer action type, and an
 * optional action image and API domain. SysMessages builds its messageList from these.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class SysMessage extends BaseObject {

	private static final String TAG = "SysMessage";

	public static final int TYPE_COLUMN = 1;
	public static final int TYPE_INTERACTION = 2;
	public static final int TYPE_FAVORITE = 3;

	private static final long serialVersionUID = -8522469200937141800L;
	public String noticeId;
	public String userId;
	public String headImageId;
	public String content;
	public String actionContent;
	public int actionType;
	public String actionId;
	public String actionImg;
	public String activity_type;

	public String apiDomain;
	public String time;

	/**
	 * Every key except action_image and api_domain is required, so a missing one throws
	 * JSONException; those two stay null when absent. The activity argument is not read.
	 */
	public static SysMessage json2SysMessage(Activity activity, JSONObject jo) throws JSONException {
		SysMessage message = null;
		if (jo == null)
			return null;
		else {
			message = new SysMessage();
			message.noticeId = jo.getString("notice_id");
			message.userId = jo.getString("user_id");
			message.headImageId = jo.getString("head_image_id");
			message.content = jo.getString("content");
			message.actionContent = jo.getString("action_content");
			// action_type arrives as a string and must be a decimal integer such as "2"; anything
			// else throws NumberFormatException.
			message.actionType = Integer.valueOf(jo.getString("action_type"));
			message.actionId = jo.getString("action_id");
			message.activity_type = jo.getString("activity_type");
			if (jo.has("action_image")) {
				message.actionImg = jo.getString("action_image");
			}
			message.time = jo.getString("time");

			if (jo.has("api_domain")) {
				message.apiDomain = jo.getString("api_domain");
			}
		}

		return message;
	}

}
