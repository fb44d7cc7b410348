/*
 * Builds a ColumnInfoDetail from a JSON object holding a text and a logo string. A null object
 * yields null, and if either key is missing getString throws JSONException.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnInfoDetail extends BaseObject {

	private static final long serialVersionUID = 8845308428264084654L;
	
	public String text;
	public String logo;
	
	public static ColumnInfoDetail json2ColumnInfoDetail(Activity activity , JSONObject jo) throws JSONException{
		if(jo==null){
			return null;
		}
		ColumnInfoDetail detail = new ColumnInfoDetail();
		init(activity, jo);
		detail.text = jo.getString("text");
		detail.logo = jo.getString("logo");
		
		return detail;
	}

}
