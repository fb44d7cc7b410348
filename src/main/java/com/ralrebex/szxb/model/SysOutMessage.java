/*
 * Holds one outgoing notice parsed from JSON: an integer act code, user and action ids, content,
 * creation time and activity type.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息实体
 */
public class SysOutMessage extends BaseObject {

	private static final String TAG = "SysOutMessage";

	private static final long serialVersionUID = 1979740691755149351L;
	public int act;
	public String userId;
	public String content;
	public String actionId;
	public String createTime;
	public String activity_type;

	/**
	 * A null object gives null. Every key is required, so a missing one throws JSONException, and
	 * an act string that is not an integer throws NumberFormatException.
	 */
	public static SysOutMessage json2SysOutMessage(Activity activity, JSONObject jo) throws NumberFormatException,
			JSONException {
		SysOutMessage message = null;
		if (jo == null)
			return null;
		else {
			message = new SysOutMessage();
			message.act = Integer.valueOf(jo.getString("act"));
			message.userId = jo.getString("user_id");
			message.content = jo.getString("content");
			message.actionId = jo.getString("action_id");
			message.createTime = jo.getString("createtime");
			message.activity_type = jo.getString("activity_type");
		}

		return message;
	}

}
