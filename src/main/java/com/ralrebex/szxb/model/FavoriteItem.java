/*
 * Parses one favourite entry. Most keys are required and read with getString, while
 * video_copy_right and goods_type are optional. type and goods_type are parsed as integers, and
 * multipart_type is parsed only when it is non-empty.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteItem extends BaseObject {

	private static final long serialVersionUID = -6842894468069298340L;

	public String id;
	public int type;
	public String resId;
	public String resTitle;
	public String resContent;
	public String name;
	public String goodsGiftId;
	public String price;
	public String advLink;
	public int multipleType;
	public String multipart;
	public String img;
	public String video_copy_right;
	/**
	 * The parser never sets this flag, so it stays false.
	 */
	public boolean isFav;
	
	/**
	 * Defaults to 1 and keeps that value when the JSON has no goods_type key.
	 */
	public int goods_type =1;
	
	
	public static FavoriteItem json2FavoriteItem(Activity activity, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			return null;
		}

		FavoriteItem item = new FavoriteItem();

		item.id = jo.getString("id");
		item.type = Integer.valueOf(jo.getString("type"));
		item.resId = jo.getString("res_id");
		item.resTitle = jo.getString("res_title");
		item.resContent = jo.getString("res_content");
		item.name = jo.getString("name");
		item.goodsGiftId = jo.getString("goods_gift_id");
		item.price = jo.getString("price");
		item.advLink = jo.getString("adv_link");
		String mType = jo.getString("multipart_type");
		// An empty multipart_type leaves multipleType at 0 instead of reaching Integer.valueOf,
		// while "3" gives 3. A non-numeric value still throws NumberFormatException.
		if(mType!=null && !"".equals(mType)){
			item.multipleType = Integer.valueOf(mType);
		}
		item.multipart = jo.getString("multipart");
		item.img = jo.getString("img");
		if(jo.has("video_copy_right")){
			item.video_copy_right = jo.getString("video_copy_right");
		}
		if (jo.has("goods_type")) {
			item.goods_type = Integer.valueOf(jo.getString("goods_type"));
		}
		return item;
	}
}
