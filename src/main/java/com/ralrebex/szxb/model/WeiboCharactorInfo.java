package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboCharactorInfo extends BaseObject {
	private static final long serialVersionUID = -3222618062680528284L;
	public String name;
	public String img;
	public int followers;
	public int friends;
	public int weiboNum;
	public String info;
	public String intro;
	public Comments comments;
	
	public static WeiboCharactorInfo json2WeiboInfo(Activity act, JSONObject jo) throws JSONException {
		if(jo == null)
			return null;
		
		WeiboCharactorInfo wi = new WeiboCharactorInfo();
		init(act, jo);
		
		wi.name = jo.getString("name");
		wi.img = jo.getString("img");
		
		String temp;
		temp = jo.getString("followers");
		if(temp!=null && temp.length()>0) {
			wi.followers = Integer.parseInt(temp);
		}
		
		temp = jo.getString("friends");
		if(temp!=null && temp.length()>0) {
			wi.friends = Integer.parseInt(temp);
		}
		
		temp = jo.getString("weibo_num");
		if(temp!=null && temp.length()>0) {
			wi.weiboNum = Integer.parseInt(temp);
		}
		
		wi.info = jo.getString("info");
		wi.intro = jo.getString("intro");
		
		wi.comments = Comments.json2Comments(act, jo, "weibo_list");
		return wi;
	}
}
