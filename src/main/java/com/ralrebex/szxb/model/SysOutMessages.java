/*
 * Parses a list of outgoing notices from notice_list, plus an optional notice_time interval, after
 * calling the inherited init.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysOutMessages extends BaseObject {

	private static final long serialVersionUID = -6067271752511833805L;
	public List<SysOutMessage> messageList = new ArrayList<SysOutMessage>();
	/**
	 * Defaults to 600000 (10 * 60 * 1000), which is kept when the response has no notice_time.
	 */
	public long noticeTime = 10 * 60 * 1000l;

	public static SysOutMessages json2SysOutMessages(Activity activity, JSONObject jo) throws NumberFormatException,
			JSONException {
		SysOutMessages messages = null;
		if (jo == null)
			return null;
		else {
			messages = new SysOutMessages();

			init(activity, jo);
			if (jo.has("notice_time")) {
				// Unlike SysMessages, the value is not clamped and is used as given; a non-numeric
				// string throws NumberFormatException.
				messages.noticeTime = Long.valueOf(jo.getString("notice_time"));
			}
			JSONArray infoArray = jo.getJSONArray("notice_list");
			int infoLength = infoArray.length();
			for (int i = 0; i < infoLength; i++) {
				messages.messageList.add(SysOutMessage.json2SysOutMessage(activity, infoArray.getJSONObject(i)));
			}
		}

		return messages;
	}
}
