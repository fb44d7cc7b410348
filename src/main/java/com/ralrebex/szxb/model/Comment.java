/*
 * Turns one JSON object into a Comment with two Weibo parts: the object itself is parsed as the
 * tweet, and its nested retweeted object, when present, as the retweet.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends BaseObject {
	private static final long serialVersionUID = 1183603038378456300L;

	public Weibo tweet;// 评论
	public Weibo retweet;// 转发

	public static Comment json2Comment(Activity activity, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			return null;
		}

		Comment item = new Comment();
		Weibo tweet = Weibo.json2Weibo(activity, jo);
		item.tweet = tweet;

		// isNull is true both when the key is absent and when it holds JSON null, so retweet stays
		// null in either case.
		if (!jo.isNull("retweeted")) {
			item.retweet = Weibo.json2Weibo(activity,
					jo.getJSONObject("retweeted"));
		}

		return item;
	}
}
