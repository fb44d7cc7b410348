/*
 * Maps a recommendation page format JSON object onto an id and a name.
 */
package com.ralrebex.szxb.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * 推荐页格式
 * 
 */
//{
//    id: 页面格式id,
//    name: 页面格式名称,
//}
public class RecommendPageFormat extends BaseObject {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    /**
     * Returns null for null input. A missing id becomes "0" while a missing name stays null; for
     * example, {"name":"x"} gives id "0" and name "x".
     */
    public static RecommendPageFormat json2RecommendPageFormat(Context context, JSONObject jsonObject) {
        RecommendPageFormat recommendPageFormat = null;
        if (jsonObject == null) {
            return null;
        } else {
            recommendPageFormat = new RecommendPageFormat();
            recommendPageFormat.id = jsonObject.optString("id", "0");
            recommendPageFormat.name = jsonObject.optString("name", null);
        }
        return recommendPageFormat;
    }
}
