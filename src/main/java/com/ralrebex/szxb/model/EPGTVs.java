/*
 * Parses a list response of TV channels and categories: optional TimeStamp and sleep_second, then
 * the required epgs array through EPGTV and the required type_list array through EPGType. Both
 * lists keep array order and skip null results. Unlike EPGIdentify, any exception from a single
 * entry aborts the whole parse.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPGTVs extends BaseObject {

	private static final long serialVersionUID = 7180541874637440102L;

	public String timeStamp;
	public String sleepSecond;
	public List<EPGTV> tvList = new ArrayList<EPGTV>();
	public List<EPGType> typeList = new ArrayList<EPGType>();

	public static EPGTVs json2EPGTVs(Activity activity,
			JSONObject jo) throws NumberFormatException, JSONException {
		if (jo == null) {
			return null;
		}

		EPGTVs epgTVs = new EPGTVs();
		init(activity, jo);

		if(!jo.isNull("TimeStamp")) {
			epgTVs.timeStamp = jo.getString("TimeStamp");
		}
		
		if (!jo.isNull("sleep_second")) {
			epgTVs.sleepSecond = jo.getString("sleep_second");
		}
				
		// Both epgs and type_list must be present, since a missing one throws JSONException; empty
		// arrays give empty lists.
		JSONArray epgList = jo.getJSONArray("epgs");

		int length = epgList.length();
		for (int i = 0; i < length; i++) {
			JSONObject joColumn = epgList.getJSONObject(i);
			EPGTV epgTV = EPGTV.json2EPGTV(activity, joColumn);
			if (epgTV != null) {
				epgTVs.tvList.add(epgTV);
			}
		}

		JSONArray typeList = jo.getJSONArray("type_list");

		int typeLength = typeList.length();
		for (int i = 0; i < typeLength; i++) {
			JSONObject joType = typeList.getJSONObject(i);
			// A type whose id is not numeric makes this method throw NumberFormatException.
			EPGType epgType = EPGType.json2EPGType(activity, joType);
			if (epgType != null) {
				epgTVs.typeList.add(epgType);
			}
		}
		
		return epgTVs;
	}
}
