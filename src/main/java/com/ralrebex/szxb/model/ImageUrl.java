/*
 * Reads the "img_url" value of a JSON object into a model with a single field.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONObject;

/**
 * ImageUrl
 * 
 * 
 */
public class ImageUrl extends BaseObject {
    private static final long serialVersionUID = 3270375469836307602L;
    // img_url
    public String imageUrl;

    /**
     * 根据json对象创建ImageUrl
     * 
     * @param activity
     * @param jsonObject
     */
    public static ImageUrl json2ImageUrl(Activity activity, JSONObject jsonObject) {
        ImageUrl item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new ImageUrl();
            // init is run with the activity and the JSON before the field is read; its return
            // value is not kept.
            init(activity, jsonObject);
            // A missing key gives an empty string here, not null.
            item.imageUrl = jsonObject.optString("img_url", "");
        }
        return item;
    }
}
