/*
 * Wraps the required fav_list array as a list of FavoriteItem objects in array order.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteItems extends BaseObject {

	private static final long serialVersionUID = -3318918869188336227L;

	public List<FavoriteItem> favList = new ArrayList<FavoriteItem>();

	public static FavoriteItems json2FavoriteItems(Activity activity,
			JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}

		FavoriteItems item = new FavoriteItems();
		init(activity, jo);

		JSONArray favArray = jo.getJSONArray("fav_list");

		int length = favArray.length();

		for (int i = 0; i < length; i++) {
			// Entries are not filtered, so every element must be a JSON object, and one bad entry
			// throws and aborts the whole list.
			item.favList.add(FavoriteItem.json2FavoriteItem(activity,
					favArray.getJSONObject(i)));
		}

		return item;
	}
}
