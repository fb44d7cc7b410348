package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weibo extends BaseObject {
	private static final long serialVersionUID = -259799402117648787L;
	public String weiboImg;
	public String weiboName;
	public String weiboText;
	public String weiboTime;
	public String weiboSource;
	public List<String> picList = new ArrayList<String>();
	public String video;
	public String img;
	
	public int weiboType;
	
	
	public String weiboId;
	
	public static Weibo json2Weibo(Activity act, JSONObject jo) throws JSONException {
		if(jo == null)
			return null;
		
		Weibo wb = new Weibo();
		init(act, jo);
		wb.weiboName = jo.getString("weibo_name");
		
		if(jo.has("weibo_img"))
			wb.weiboImg = jo.getString("weibo_img");
		wb.weiboText = jo.getString("weibo_text");
		if(jo.has("weibo_time"))
			wb.weiboTime = jo.getString("weibo_time");
		wb.weiboSource = jo.getString("weibo_source");
		if(wb.weiboSource.indexOf("新浪")!=-1) {
			wb.weiboType = 1;
		} else {
			wb.weiboType = 2;
		}
		
		if(jo.has("img")) {
			wb.img = jo.getString("img");
		}  if(jo.has("pic_list")) {
			JSONArray jsonArray = jo.getJSONArray("pic_list");
			int count = jsonArray.length(); 
			for (int i = 0; i < count; i++) {
				wb.picList.add(jsonArray.getString(i));
			}
		}
		
		if(jo.has("video")) {
			wb.video = jo.getString("video");
		}
		
		if(jo.has("weibo_id")) {
			wb.weiboId = jo.getString("weibo_id");
		}
			
		return wb;
	}
}
