/*
 * Collects the EPGColumn entries of the required epg array into one list, keeping array order and
 * skipping any entry the parser returns null for.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPGColumns extends BaseObject {

	private static final long serialVersionUID = -887249324613111987L;

	public List<EPGColumn> columns = new ArrayList<EPGColumn>();

	public static EPGColumns json2EPGColumns(Activity activity, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			return null;
		}

		EPGColumns columns = new EPGColumns();
		init(activity, jo);

		// A missing epg key throws JSONException, and because EPGTV passes its whole object here,
		// every TV entry must carry this array.
		JSONArray epgList = jo.getJSONArray("epg");

		int length = epgList.length();
		for (int i = 0; i < length; i++) {
			JSONObject joColumn = epgList.getJSONObject(i);
			EPGColumn column = EPGColumn.json2EPGColumn(activity, joColumn);
			if (column != null) {
				columns.columns.add(column);
			}
		}

		return columns;
	}
}
