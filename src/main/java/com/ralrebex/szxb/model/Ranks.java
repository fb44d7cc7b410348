/*
 * Parses the "rank_list" array of a JSON object into Rank objects in array order, after running
 * init with the activity and the JSON.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ranks
 * 
 * 
 */
public class Ranks extends BaseObject {
    private static final long serialVersionUID = 8223394470071898912L;
    public List<Rank> rankList = new ArrayList<Rank>();

    /**
     * 根据json对象创建Ranks
     * 
     * @param activity
     * @param jsonObject
     */
    public static Ranks json2Ranks(Activity activity, JSONObject jsonObject) throws JSONException {
        // Returns null for null input; an empty "rank_list" gives an empty rankList.
        Ranks item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new Ranks();
            init(activity, jsonObject);
            // getJSONArray throws JSONException when "rank_list" is missing or is not an array,
            // and getJSONObject(i) throws for a non-object element. Either ends the parse.
            JSONArray attentionArray = jsonObject.getJSONArray("rank_list");
            int length = attentionArray.length();
            for (int i = 0; i < length; i++) {
                item.rankList.add(Rank.json2Rank(activity, attentionArray.getJSONObject(i)));
            }
        }
        return item;
    }
}
