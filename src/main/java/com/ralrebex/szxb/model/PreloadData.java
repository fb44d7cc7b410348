/*
 * Maps a preload descriptor (template id, file name, zip url, real time, activity name) from a
 * JSON object onto strings, each "" when its key is absent.
 */
package com.ralrebex.szxb.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预加载
 * 
 * 
 */
public class PreloadData extends BaseObject {

    private static final long serialVersionUID = -7674314281033326405L;

    public String templet_id;

    public String file_name;

    public String zip_url;

    public String real_time;

    public String activity_name;

    public static PreloadData json2PreloadData(JSONObject jsonObject) throws JSONException {

        // Returns null for null input. Each of the five keys is checked with has() before
        // getString, so missing keys never throw, and the result never has a null field.
        PreloadData preloadData = null;
        if (jsonObject == null) {
            return null;
        } else {
            preloadData = new PreloadData();
            if (jsonObject.has("templet_id")) {
                preloadData.templet_id = jsonObject.getString("templet_id");
            } else {
                preloadData.templet_id = "";
            }
            if (jsonObject.has("file_name")) {
                preloadData.file_name = jsonObject.getString("file_name");
            } else {
                preloadData.file_name = "";
            }
            if (jsonObject.has("zip_url")) {
                // A missing zip_url gives "", so a caller checking whether there is something to
                // download must test for an empty string, not for null.
                preloadData.zip_url = jsonObject.getString("zip_url");
            } else {
                preloadData.zip_url = "";
            }
            if (jsonObject.has("real_time")) {
                preloadData.real_time = jsonObject.getString("real_time");
            } else {
                preloadData.real_time = "";
            }
            if (jsonObject.has("activity_name")) {
                preloadData.activity_name = jsonObject.getString("activity_name");
            } else {
                preloadData.activity_name = "";
            }
        }

        return preloadData;
    }

}
