/*
 * Maps a playback entry (name, url, numeric type) from a JSON object and exposes the fields
 * through getters as well.
 */
package com.ralrebex.szxb.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放数据
 * 
 */
public class PlayData extends BaseObject {
    private static final long serialVersionUID = 2181345359837568198L;
    private static final String TAG = "PlayData";

    public String name;
    public String url;
    public int type;

    /**
     * Returns null for null input. A missing name or url becomes "", and a missing type becomes 1.
     */
    public static PlayData json2PlayData(JSONObject jsonObject) throws JSONException {
        PlayData playData = null;
        if (jsonObject == null) {
            return null;
        } else {
            playData = new PlayData();
            if (jsonObject.has("name")) {
                playData.name = jsonObject.getString("name");
            } else {
                playData.name = "";
            }
            if (jsonObject.has("url")) {
                playData.url = jsonObject.getString("url");
            } else {
                playData.url = "";
            }
            if (jsonObject.has("type")) {
                // Runs only when "type" is present. getInt accepts a number or a numeric string
                // such as "2", and throws JSONException for anything else, such as "abc".
                playData.type = jsonObject.getInt("type");
            } else {
                playData.type = 1;
            }
        }
        return playData;
    }
    
    
    /**
     * These accessors return the public fields directly and match reading name, url and type.
     */
    public String getName(){
        return name;
    }
    
    public String getUrl(){
        return url;
    }
    
    public int getType (){
        return type;
    }
}
