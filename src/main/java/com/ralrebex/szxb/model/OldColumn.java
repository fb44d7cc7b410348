/*
 * Builds one past-column record (id, start time, title) from a JSON object using strict getters.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OldColumn
 * 
 * 
 */
public class OldColumn extends BaseObject {
    private static final long serialVersionUID = -1328186313453045348L;
    // id
    public String id;
    // 开始时间
    public String begin;
    // 栏目名称
    public String title;

    /**
     * 根据json对象创建OldColumn
     * 
     * @param activity
     * @param jsonObject
     */
    public static OldColumn json2OldColumn(Activity activity, JSONObject jsonObject) throws JSONException {
        // Returns null for null input. init is run with the activity and the JSON first. id, begin
        // and title are all required: getString throws JSONException on the first one that is
        // missing.
        OldColumn item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new OldColumn();
            init(activity, jsonObject);
            item.id = jsonObject.getString("id");
            item.begin = jsonObject.getString("begin");
            item.title = jsonObject.getString("title");
        }
        return item;
    }
}
