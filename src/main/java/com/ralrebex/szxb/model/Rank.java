/*
 * Maps one ranking JSON object onto eight string fields. Unlike the parsers that default to "", an
 * absent key here leaves the field null.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rank
 * 
 * 
 */
public class Rank extends BaseObject {
    private static final long serialVersionUID = -2929834313208653748L;
    // TV台名称
    public String tvName;
    // 用户名
    public String name;
    // TV栏目名称
    public String columnName;
    // 栏目图片
    public String imageUrl;
    // 分数
    public String score;
    // 用户排名
    public String rank;
    // item_id
    public String item_id;
    // 时间
    public String time;

    /**
     * 根据json对象创建Rank
     * 
     * @param activity
     * @param jsonObject
     */
    public static Rank json2Rank(Activity activity, JSONObject jsonObject) throws JSONException {
        // Returns null for null input; the activity argument is not read. Each has() guard means a
        // missing key neither throws nor overwrites the null default.
        Rank item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new Rank();
            if (jsonObject.has("tv_name")) {
                item.tvName = jsonObject.getString("tv_name");
            }
            if (jsonObject.has("name")) {
                item.name = jsonObject.getString("name");
            }
            // The keys differ from the field names: tv_column_name fills columnName and
            // tv_column_img fills imageUrl.
            if (jsonObject.has("tv_column_name")) {
                item.columnName = jsonObject.getString("tv_column_name");
            }
            if (jsonObject.has("tv_column_img")) {
                item.imageUrl = jsonObject.getString("tv_column_img");
            }
            if (jsonObject.has("score")) {
                // score and rank stay strings. On Android getString converts a JSON number, so a
                // rank sent as 3 is stored as "3".
                item.score = jsonObject.getString("score");
            }
            if (jsonObject.has("rank")) {
                item.rank = jsonObject.getString("rank");
            }
            if (jsonObject.has("item_id")) {
                item.item_id = jsonObject.getString("item_id");
            }
            if (jsonObject.has("time")) {
                item.time = jsonObject.getString("time");
            }
        }
        return item;
    }
}
