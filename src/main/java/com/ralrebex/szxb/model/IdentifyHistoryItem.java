/*
 * Maps one scan-history JSON object onto a flat item: name, thumbnail, link, time, and an id and
 * type pair.
 */
package com.ralrebex.szxb.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * 扫码历史结果列表项
 */
public class IdentifyHistoryItem extends BaseObject {
    private static final long serialVersionUID = -6357417913673036874L;
    // 名称
    public String name;
    // 商品缩略图
    public String img;
    // 商品地址
    public String url;
    // 识别时间
    public String time;
    // 广告/优惠券id
    public String ad_gift_id;
    // 1为优惠券 2为广告
    public int ad_gift_type;

    /**
     * Returns null for null input. name, url, img and time are null when their keys are absent.
     */
    public static IdentifyHistoryItem json2IdentifyHistoryItem(Context context, JSONObject jsonObject) {
        IdentifyHistoryItem item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new IdentifyHistoryItem();
            item.name = jsonObject.optString("name", null);
            item.url = jsonObject.optString("url", null);
            item.img = jsonObject.optString("img", null);
            item.time = jsonObject.optString("time", null);
            // optString without a fallback gives "" for a missing "goods_gift_id", unlike the null
            // used for the fields above.
            item.ad_gift_id = jsonObject.optString("goods_gift_id");
            // 1为优惠券 2为广告
            item.ad_gift_type = jsonObject.optInt("goods_type", 2);
        }
        return item;
    }
}
