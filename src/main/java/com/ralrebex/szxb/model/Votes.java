package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Votes extends BaseObject {
	private static final long serialVersionUID = 7863104110832201987L;
	public List<Vote> voteList = new ArrayList<Vote>();
	
	public static Votes json2Votes(Activity act, JSONObject jo, String key) throws JSONException {
		if(jo == null)
			return null;
		
		Votes votes = new Votes();
		if(jo.has(key)) {
			JSONArray jsonArray = jo.getJSONArray(key);
			int count = jsonArray.length(); 
			for (int i = 0; i < count; i++) {
				Vote v = Vote.json2Vote(act, jsonArray.getJSONObject(i));
				votes.voteList.add(v);
			}
		}
		return votes;
	}
}
