/*
 * Parses one page of a ranking: the current user's standing (out flag, id, nickname, avatar,
 * rank), the week, the total number of ranked users, the status, the page count, and that page's
 * Rank2 entries from "ranking_list".
 */
package com.ralrebex.szxb.model;

import android.content.Context;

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
public class Ranks2 extends BaseObject {
    private static final long serialVersionUID = 8223394470071898912L;
    public List<Rank2> rankList = new ArrayList<Rank2>();
    // 是否被淘汰
    public int isOut;
    // 用户Id
    public String userId;
    // 用户昵称
    public String nickname;
    // 头像
    public String avatar;
    // 排名
    public int userRank;
    // 周
    public int week;
    // 总排行人数
    public int total;
    // 活动状态
    public int status;
    // 排行榜数据总共页数
    public int totalpage;

    /**
     * 根据json对象创建Ranks
     * 
     * @param context
     * @param jsonObject
     */
    public static Ranks2 json2Ranks(Context context, JSONObject jsonObject) throws JSONException {
        // Returns null for null input. Every scalar is lenient: an int becomes 0 and a string
        // becomes "" when its key is absent. A userRank or totalpage of 0 can therefore mean the
        // value was absent.
        Ranks2 item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new Ranks2();
            item.isOut = jsonObject.optInt("is_out");
            item.userId = jsonObject.optString("user_id");
            item.nickname = jsonObject.optString("nickname");
            item.avatar = jsonObject.optString("avatar");
            item.userRank = jsonObject.optInt("user_rank");
            item.week = jsonObject.optInt("week");
            item.total = jsonObject.optInt("total");
            item.status = jsonObject.optInt("status");
            item.totalpage = jsonObject.optInt("totalpage"); //排行榜总页数
            // The list is optional: when it is missing, rankList stays empty. When it is present,
            // every element must be an object, because getJSONObject throws JSONException
            // otherwise and the method passes that exception on.
            JSONArray attentionArray = jsonObject.optJSONArray("ranking_list");
            if (attentionArray != null) {
                int length = attentionArray.length();
                for (int i = 0; i < length; i++) {
                    // Every entry receives the same context and is appended in array order.
                    item.rankList.add(Rank2.json2Rank(context, attentionArray.getJSONObject(i)));
                }
            }
        }
        return item;
    }
}
