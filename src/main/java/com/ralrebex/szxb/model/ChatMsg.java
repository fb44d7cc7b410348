/*
 * Parses one chat message from a JSON object into public string fields, plus a list of rank rows
 * built by ChatRankInfo.json2Rank from "rank_list". Each field is copied only when its key is
 * present, so an absent key leaves that field null rather than empty.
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
public class ChatMsg extends BaseObject {
	private static final long serialVersionUID = -60311133542332575L;
	//	0系统消息 1普通消息 2工具消息 3交互消息
	public final static String NORMAL_MSG = "1";
	public final static String SYS_MSG = "0";

	public final static String TOOL_MSG = "2";
	public final static String INTERACTIVE_MSG = "3";

	/**
	 * MUL_LINES and ONE_LINE are the values for showType; they share the strings "1" and "0" with
	 * NORMAL_MSG and SYS_MSG, so compare each field against its own constants.
	 */
	public final static String MUL_LINES = "1";
	public final static String ONE_LINE = "0";
	public String prop_id;

	/**
	 * 用户id
	 */
	public String userId;
	/**
	 * 昵称
	 */
	public String nickName;
	public String avatar;
	public String content;
	/**
	 * 	0系统消息 1普通消息 2工具消息 3交互消息
	 */
	public String type;
	/**
	 * 0一行 1多行
	 */
	public String showType;
	/**
	 * 交互消息ID
	 */
	public String optionId;
	/**
	 * 交互答案内容
	 */
	public String optionContent;
	/**
	 * 交互问题图片url
	 */
	public String option_url;
	public String createTime;

	/**
	 * 用户等级
	 */
	public String userRank;
	/**
	 * Starts empty and is filled only from "rank_list", so a message without that key has an empty
	 * list, never null.
	 */
	public List<ChatRankInfo> ranks = new ArrayList<ChatRankInfo>();

	public int index = -1;

	/**
	 * Entries are read key by key; a JSONException from any rank entry propagates, so one
	 * malformed entry in "rank_list" fails the whole message.
	 */
	public static ChatMsg json2Msg(Activity activity, JSONObject jo) throws JSONException {
		ChatMsg item = new ChatMsg();

		if (jo.has("user_id")) {
			item.userId = jo.getString("user_id");

		}

		if (jo.has("nickname")) {
			item.nickName = jo.getString("nickname");

		}

		if (jo.has("avatar")) {
			item.avatar = jo.getString("avatar");

		}

		if (jo.has("type")) {
			item.type = jo.getString("type");

		}
		if (jo.has("show_type")) {
			item.showType = jo.getString("show_type");

		}

		if (jo.has("option_id")) {
			item.optionId = jo.getString("option_id");

		}

		if (jo.has("option_content")) {
			item.optionContent = jo.getString("option_content");

		}
		if (jo.has("option_url")) {
			item.option_url = jo.getString("option_url");

		}
		if (jo.has("prop_id")) {
			item.prop_id = jo.getString("prop_id");

		}
		if (jo.has("user_rank")) {
			item.userRank = jo.getString("user_rank");

		}
		if (jo.has("content")) {
			item.content = jo.getString("content");

		}
		if (jo.has("createtime")) {
			item.createTime = jo.getString("createtime");

		}

		// Ranks are appended in array order; getJSONArray throws if "rank_list" exists but is not
		// an array.
		if (jo.has("rank_list")) {
			JSONArray msgArray = jo.getJSONArray("rank_list");
			int infoLength = msgArray.length();
			for (int i = 0; i < infoLength; i++) {
				item.ranks.add(ChatRankInfo.json2Rank(activity, msgArray.getJSONObject(i)));
			}
		}

		return item;
	}

}
