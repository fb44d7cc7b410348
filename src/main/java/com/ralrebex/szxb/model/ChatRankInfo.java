/*
 * Holds one leaderboard row (rank, nickname, score) as strings, read from JSON by json2Rank.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天信息格式
 */
public class ChatRankInfo extends BaseObject {
	private static final long serialVersionUID = -60093133542332575L;

	/**
	 * 用户排名
	 */
	public String rank;
	/**
	 * 用户昵称
	 */
	public String nickName;
	/**
	 * 用户积分
	 */
	public String score;

	/**
	 * A missing key leaves its field null; the activity argument is not used here.
	 */
	public static ChatRankInfo json2Rank(Activity activity, JSONObject jo) throws JSONException {
		ChatRankInfo item = new ChatRankInfo();
		if (jo.has("rank")) {
			item.rank = jo.getString("rank");
		}
		if (jo.has("nickname")) {
			item.nickName = jo.getString("nickname");
		}
		if (jo.has("score")) {
			item.score = jo.getString("score");
		}
		return item;
	}

}
