/*
 * Parses a category with a required numeric id and a name. An id string such as "7" becomes the
 * int 7, and a non-numeric id throws NumberFormatException.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class EPGType extends BaseObject {
	private static final long serialVersionUID = -1097965140607253394L;
	
	public int id;
	public String name;

	public static EPGType json2EPGType(Activity activity, JSONObject jo)
			throws NumberFormatException, JSONException {
		if (jo == null) {
			return null;
		}

		EPGType epgType = new EPGType();
		init(activity, jo);
		
		epgType.id = Integer.valueOf(jo.getString("id"));
		epgType.name = jo.getString("name");
		
		return epgType;
	}
}
