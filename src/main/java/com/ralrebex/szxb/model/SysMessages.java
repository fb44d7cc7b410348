/*
 * Parses a notice response into top-level flags, column activity details, a polling interval
 * clamped to the range 5 to 3600, and one SysMessage per notice_list entry. Optional keys are
 * copied only when present, so absent ones leave fields null, or 0 for columnActivityStatus.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysMessages extends BaseObject {

	private static final long serialVersionUID = -6020105665663335575L;
	public List<SysMessage> messageList = new ArrayList<SysMessage>();
	public String timeStamp;
	public String noticeTime;
	public String count;
	public String recommendTVIds;
	public String activity_enter;
	public static final String TYPE_ACTIVITY_ENTER_YES = "1";
	public static final String TYPE_ACTIVITY_ENTER_NO = "0";

	public String apiDomain;

	public String columnActivityId;
	public int columnActivityStatus;
	// coulumn activity status
	public static final int ACTIVITY_UNSTART = 0;// 预约活动
	public static final int ACTIVITY_ONGOING = 1;// 互动活动
	public static final int ACTIVITY_START = 2;// 返利
	public static final int ACTIVITY_FINISH = 3;// 活动结束
	public static final int ACTIVITY_PAUSE = 4;// 活动暂停
	public String columnActivityDesc;
	public String column_activity_type;
	public String columnId;

	/**
	 * Calls the inherited init with the activity and object before reading fields. notice_list is
	 * required, and a failure in any element aborts the whole parse.
	 */
	public static SysMessages json2Messages(Activity activity, JSONObject jo) throws JSONException {
		SysMessages messages = null;
		if (jo == null)
			return null;
		else {
			messages = new SysMessages();

			init(activity, jo);

			if (jo.has("rec_columns")) {
				messages.recommendTVIds = jo.getString("rec_columns");
			}

			if (jo.has("activity_enter")) {
				messages.activity_enter = jo.getString("activity_enter");
			}

			if (jo.has("count")) {
				messages.count = jo.getString("count");
			}
			if (jo.has("TimeStamp")) {
				messages.timeStamp = jo.getString("TimeStamp");
			}

			if (jo.has("column_activity_status")) {
				String status = jo.getString("column_activity_status");
				// An empty status string is skipped, leaving columnActivityStatus at 0, the same
				// value as ACTIVITY_UNSTART.
				if (!"".equals(status)) {
					messages.columnActivityStatus = Integer.valueOf(status);
				}
			}

			if (jo.has("column_activity_id")) {
				messages.columnActivityId = jo.getString("column_activity_id");
			}

			if (jo.has("column_activity_desc")) {
				messages.columnActivityDesc = jo.getString("column_activity_desc");
			}

			if (jo.has("column_activity_type")) {
				messages.column_activity_type = jo.getString("column_activity_type");
			}

			if (jo.has("notice_time")) {
				String notice_time = jo.getString("notice_time");

				// A non-numeric value throws NumberFormatException; values outside 5 to 3600
				// become "5", e.g. "7200" and "0" both give "5", while "60" is kept.
				int notice_time_int = Integer.valueOf(notice_time);
				if (notice_time_int <= 3600 && notice_time_int >= 5) {
					messages.noticeTime = notice_time;
				} else {
					messages.noticeTime = "5";
				}
			}
			if (jo.has("api_domain")) {
				messages.apiDomain = jo.getString("api_domain");
			}

			JSONArray infoArray = jo.getJSONArray("notice_list");
			int infoLength = infoArray.length();
			for (int i = 0; i < infoLength; i++) {
				// getJSONObject throws rather than returning null, so no null SysMessage is ever
				// added here.
				messages.messageList.add(SysMessage.json2SysMessage(activity, infoArray.getJSONObject(i)));
			}
		}

		return messages;
	}

}
