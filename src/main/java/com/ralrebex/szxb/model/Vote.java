package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vote extends BaseObject {
	private static final long serialVersionUID = -8992404351221957782L;
	public String voteId;
	public int voteType;
	public String title;
	public int voteLimitNum;
	public String userVoteIds;
	public String startTime;
	public String endTime;
	public List<VoteOption> optionList = new ArrayList<VoteOption>();
	
	public static Vote json2Vote(Activity act, JSONObject jo) throws JSONException {
		if(jo == null)
			return null;
		
		Vote vote = new Vote();
		if (jo.has("vote_id")) {
			vote.voteId = jo.getString("vote_id");
		} else {
			vote.voteId = "";
		}
		
		if (jo.has("vote_type")) {
			vote.voteType = jo.getInt("vote_type");
		}
		
		if (jo.has("title")) {
			vote.title = jo.getString("title");
		} else {
			vote.title = "";
		}
		
		if (jo.has("vote_limit")) {
			String temp = jo.getString("vote_limit");
			vote.voteLimitNum = Integer.parseInt(temp);
		} else {
			vote.voteLimitNum = 0;
		}
		
		if (jo.has("user_vote")) {
			vote.userVoteIds = jo.getString("user_vote");
		} else {
			vote.userVoteIds = "";
		}
		
		if (jo.has("starttime")) {
			vote.startTime = jo.getString("starttime");
		} else {
			vote.startTime = "";
		}
		
		if (jo.has("endtime")) {
			vote.endTime = jo.getString("endtime");
		} else {
			vote.endTime = "";
		}
		
		if(jo.has("option_list")) {
			JSONArray jsonArray = jo.getJSONArray("option_list");
			int count = jsonArray.length(); 
			for (int i = 0; i < count; i++) {
				VoteOption voteOption = VoteOption.json2VoteOption(act, jsonArray.getJSONObject(i));
				vote.optionList.add(voteOption);
			}
		}
		return vote;
	}
	
	
}
