/*
 * Parses one TV channel entry, reading id, name and img leniently with optString. Its column
 * schedule is then read from the same JSON object through EPGColumns, which requires an epg array
 * and throws without one.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class EPGTV extends BaseObject {

	private static final long serialVersionUID = 592058939070920054L;

	public String id;
	public String name;
	public String img;

	public EPGColumns columns;
	
	public static EPGTV json2EPGTV(Activity activity, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			return null;
		}

		EPGTV epgTV = new EPGTV();
		epgTV.id = jo.optString("id");
		epgTV.name = jo.optString("name");
		epgTV.img = jo.optString("img");
		
		// level two
		epgTV.columns = EPGColumns.json2EPGColumns(activity, jo);

		return epgTV;
	}
}
