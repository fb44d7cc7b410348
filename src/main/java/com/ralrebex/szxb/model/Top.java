package com.ralrebex.szxb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Top extends BaseObject {
	private static final long serialVersionUID = -7584344709039622549L;
	
	public String user_id;
	public String nickname;
	public String score;
	public String rank_name;
	
	public static Top json2Top(JSONObject jo) throws JSONException {
		if(jo == null)
			return null;
		
		Top top = new Top();
		if (jo.has("user_id")) {
			top.user_id = jo.getString("user_id");
		} else {
			top.user_id = "";
		}
		
		if (jo.has("nickname")) {
			top.nickname = jo.getString("nickname");
		} else {
			top.nickname = "";
		}
		
		if (jo.has("score")) {
			top.score = jo.getString("score");
		} else {
			top.score = "";
		}
		
		if (jo.has("rank_name")) {
			top.rank_name = jo.getString("rank_name");
		} else {
			top.rank_name = "";
		}
		
		
		return top;
	}
}
