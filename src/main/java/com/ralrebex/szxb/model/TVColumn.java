/*
 * Parses one TV column: identity and schedule strings, flags where "0" means false and any other
 * value means true, a clamped polling interval, a play_data list, and nested votes, info items and
 * comments. The groups list is handed to TVColumnInfoItems parsing, which fills it with grouped
 * tags, so it must be created before that call. Optional fields use isNull, has or optString
 * checks, and the remaining keys are required.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVColumn extends BaseObject {

	private static final long serialVersionUID = -8134978265501263527L;

	public String id;
	public String name;
	public String imageUrl;
	public String begin;
	public String end;
	public String tvId;
	public String tvName;
	public boolean isAttention;
	public boolean attentionable;
	public String video_url;
	public String video_copy_right;
	public String bgImgUrl;

	public String timeStamp;
	public String noticeTime;
	public String preData;
	public boolean isOrder;

	public boolean isRecommend;

	public String chatNum;

	/**
	 * 影片评分
	 */
	public String score;

	public List<PlayData> playDataList = new ArrayList<PlayData>();
	public InfomationStreamModel infomationStreamModel = new InfomationStreamModel();

	/**
	 * Starts empty; it is filled only through the group merge in TVColumnInfoTags during
	 * json2TVColumn.
	 */
	public List<GroupColumnInfoTag> groups = new ArrayList<GroupColumnInfoTag>();
	// 投票
	public Votes votes;
	// infomation
	public TVColumnInfoItems infoItems;
	// comment
	public Comments comments;

	/**
	 * id, name, img_url, begin, end, tv_id, tv_name, is_attention, attentionable, is_order,
	 * pre_data and play_data are required, and a missing one throws JSONException.
	 */
	public static TVColumn json2TVColumn(Activity activity, JSONObject jo) throws JSONException {
		TVColumn column = null;
		if (jo == null)
			return null;
		else {

			column = new TVColumn();
			column.id = jo.getString("id");
			column.name = jo.getString("name");
			column.imageUrl = jo.getString("img_url");
			column.begin = jo.getString("begin");
			column.end = jo.getString("end");
			column.tvId = jo.getString("tv_id");
			column.tvName = jo.getString("tv_name");
			// The value is read here but converted further down. Any value other than "0", even an
			// empty string, makes isAttention true.
			String attention = jo.getString("is_attention");
			// isNull is true for both an absent key and a JSON null, so video_url stays null in
			// either case.
			if (!jo.isNull("video_url")) {
				column.video_url = jo.getString("video_url");
			}

			String attentionable = jo.getString("attentionable");
			if ("0".equals(attentionable)) {
				column.attentionable = false;
			} else {
				column.attentionable = true;
			}

			if (!jo.isNull("TimeStamp")) {
				column.timeStamp = jo.getString("TimeStamp");
			}
			if (jo.has("notice_time")) {
				String notice_time = jo.getString("notice_time");

				// Same clamp as in SysMessages: a value outside 5 to 3600 becomes "5", and a
				// non-numeric string throws NumberFormatException.
				int notice_time_int = Integer.valueOf(notice_time);
				if (notice_time_int <= 3600 && notice_time_int >= 5) {
					column.noticeTime = notice_time;
				} else {
					column.noticeTime = "5";
				}
			}

			if ("0".equals(attention)) {
				column.isAttention = false;
			} else {
				column.isAttention = true;
			}
			String order = jo.getString("is_order");
			if ("0".equals(order)) {
				column.isOrder = false;
			} else {
				column.isOrder = true;
			}
			column.preData = jo.getString("pre_data");
			JSONArray playDataArray = jo.getJSONArray("play_data");
			int size = playDataArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject item = playDataArray.getJSONObject(i);
				column.playDataList.add(PlayData.json2PlayData(item));
			}

			// Votes and comments are read from this same object by list key, and the info items
			// parse also reads comment_list for its own Comments.
			column.votes = Votes.json2Votes(activity, jo, "vote_list");
			column.infoItems = TVColumnInfoItems.json2TVColumnInfoItems(activity, column.groups, jo);
			column.comments = Comments.json2Comments(activity, jo, "comment_list");
			if (jo.has("video_copy_right")) {
				column.video_copy_right = jo.getString("video_copy_right");
			}

			// optString keeps these three fields non-null, with an empty string when the key is
			// missing.
			column.bgImgUrl = jo.optString("bg_img", "");

			column.score = jo.optString("score", "");

			column.chatNum = jo.optString("chat_num", "");
		}

		return column;
	}

}
