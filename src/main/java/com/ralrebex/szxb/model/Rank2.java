/*
 * Maps one weekly ranking entry (order, avatar, week, nickname, user id) from a JSON object with
 * lenient getters that never fail on missing keys.
 */
package com.ralrebex.szxb.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rank
 * 
 * 
 */
public class Rank2 extends BaseObject {
    private static final long serialVersionUID = -2929834313208653748L;
    // 排名
    public String order;
    // 头像
    public String avatar;
    // 周
    public int week;
    // 用户名
    public String nikename;
    // 用户Id
    public String userId;

    /**
     * 根据json对象创建Rank
     */
    public static Rank2 json2Rank(Context context, JSONObject jsonObject) throws JSONException {
        // Returns null for null input. optString without a fallback gives "" for a missing string
        // key, and optInt gives 0 for a missing or non-numeric "week".
        Rank2 item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new Rank2();
            item.order = jsonObject.optString("order");
            item.avatar = jsonObject.optString("avatar");
            item.week = jsonObject.optInt("week");
            // Reads the JSON key "nickname" into the field spelled nikename.
            item.nikename = jsonObject.optString("nickname");
            item.userId = jsonObject.optString("user_id");
        }
        return item;
    }
}
