/*
 * Maps a JSON object onto the weibo_img, weibo_name, weibo_type and weibo_id strings of a
 * ColumnInfoWeibo. A null input returns null, and every key is required because getString throws
 * JSONException when one is absent.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnInfoWeibo extends BaseObject {
	private static final long serialVersionUID = 4047829906878576829L;

	public String weiboImg;
	public String weiboName;
	public String weiboType;
	public String weiboId;

	public static ColumnInfoWeibo json2Weibo(Activity activity, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			return null;
		}

		ColumnInfoWeibo weibo = new ColumnInfoWeibo();
		init(activity, jo);
		weibo.weiboImg = jo.getString("weibo_img");
		weibo.weiboName = jo.getString("weibo_name");
		weibo.weiboType = jo.getString("weibo_type");
		weibo.weiboId = jo.getString("weibo_id");

		return weibo;
	}
}
