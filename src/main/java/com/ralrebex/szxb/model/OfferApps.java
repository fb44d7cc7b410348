/*
 * Parses the "app_list" array of a JSON object into OfferApp objects in array order. Any failure
 * in the list or in one entry ends the whole parse with JSONException.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OfferApps
 * 
 * 
 */
public class OfferApps extends BaseObject {
    private static final long serialVersionUID = -2299685180259156247L;
    public List<OfferApp> offerList = new ArrayList<OfferApp>();

    /**
     * 根据json对象创建OfferApps
     * 
     * @param activity
     * @param jsonObject
     */
    public static OfferApps json2OfferApps(Activity activity, JSONObject jsonObject) throws JSONException {
        // Returns null for null input; an empty "app_list" gives an empty offerList.
        OfferApps item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new OfferApps();
            init(activity, jsonObject);
            // getJSONArray throws JSONException when "app_list" is missing or is not an array.
            // getJSONObject(i) throws when an element is not an object. Either exception
            // propagates, and no Orders-style partial result is returned.
            JSONArray offerArray = jsonObject.getJSONArray("app_list");
            int length = offerArray.length();
            for (int i = 0; i < length; i++) {
                item.offerList.add(OfferApp.json2OfferApp(activity, offerArray.getJSONObject(i)));
            }
        }
        return item;
    }
}
