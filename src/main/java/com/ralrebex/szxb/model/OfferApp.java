/*
 * Builds one offer entry (name, logo, store link, description) from a JSON object using strict
 * getters.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OfferApp
 * 
 * 
 */
public class OfferApp extends BaseObject {
    private static final long serialVersionUID = -7414250491840603747L;
    // 广告商名称
    public String name;
    // 广告商Logo（小）
    public String appLogo;
    // AppStore下载地址
    public String appstoreURL;
    // 描述
    public String description;

    /**
     * 根据json对象创建OfferApp
     * 
     * @param activity
     * @param jsonObject
     */
    public static OfferApp json2OfferApp(Activity activity, JSONObject jsonObject) throws JSONException {
        // Returns null for null input. All four keys are required: getString throws JSONException
        // on the first missing one, so a partly filled object is never returned. Unlike OfferApps,
        // init is not called here.
        OfferApp item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new OfferApp();
            item.name = jsonObject.getString("name");
            item.appLogo = jsonObject.getString("appLogo");
            item.appstoreURL = jsonObject.getString("appstoreURL");
            item.description = jsonObject.getString("description");
        }
        return item;
    }
}
