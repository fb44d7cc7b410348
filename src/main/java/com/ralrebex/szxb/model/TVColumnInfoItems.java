/*
 * Collects a column's comments and info tags from one JSON object, passing the caller's group
 * cache on to tag parsing so that grouped tags collect in it.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TVColumnInfoItems extends BaseObject{

	private static final long serialVersionUID = 1983009375170263245L;
	public String timeStamp;
	//comment
	public Comments comments;
	//tags
	public TVColumnInfoTags tags;
	
	
	public static TVColumnInfoItems json2TVColumnInfoItems(Activity activity, List<GroupColumnInfoTag> groupCache, JSONObject jo) 
			throws JSONException {
		TVColumnInfoItems items = null;
		if(jo == null)
			return null;
		else {
			
			items = new TVColumnInfoItems();
			init(activity, jo);

			//comment
			items.comments = Comments.json2Comments(activity, jo, "comment_list");
			//tags
			items.tags = TVColumnInfoTags.json2TVColumnInfoTags(activity, groupCache, jo);
			
			// TimeStamp stays null when the key is absent or holds a JSON null.
			if(!jo.isNull("TimeStamp")){
				items.timeStamp = jo.getString("TimeStamp");
			}
			
		}
	
		return items;
	}
	
}
