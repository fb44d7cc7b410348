/*
 * Parses one programme column from JSON and logs the raw object first. Every string field uses
 * optString, so absent keys become empty strings instead of throwing, and active_status is also
 * converted to the int activeStatus.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import com.ralrebex.szxb.debug.Console;

import org.json.JSONException;
import org.json.JSONObject;

public class EPGColumn extends BaseObject {

	private static final long serialVersionUID = 5815261691304161764L;

	public String id;
	public String name;
	public String img;
	/**
	 * The parser never fills imgTV or tvId.
	 */
	public String imgTV;
	public String begin;
	public String end;
	public String active_status;
	public String active_id;
	public String active_domain;
	public String active_type;
	
	public String tvId;
	public int activeStatus;
	

	public static EPGColumn json2EPGColumn(Activity activity, JSONObject jo)
			throws JSONException {
		if (jo == null) {
			return null;
		}

		EPGColumn tvColumn = new EPGColumn();
		Console.e("jxj: json2EPGColumn" , jo.toString());
		tvColumn.id = jo.optString("id");
		tvColumn.name = jo.optString("name");
		tvColumn.img = jo.optString("img");
		tvColumn.begin = jo.optString("begin");
		tvColumn.end = jo.optString("end");
		tvColumn.active_status = jo.optString("active_status");
		
		tvColumn.active_id = jo.optString("active_id");
		tvColumn.active_domain = jo.optString("active_domain");
		tvColumn.active_type = jo.optString("active_type");
		
		// An absent or non-numeric active_status leaves activeStatus at 0.
		// For example, "1" yields 1.
		tvColumn.activeStatus = jo.optInt("active_status");

		return tvColumn;
	}
}
