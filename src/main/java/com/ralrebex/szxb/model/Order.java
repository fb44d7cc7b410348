/*
 * Maps a JSON object describing a booked TV column onto eight string fields read with strict
 * getters. The field names equal the JSON keys.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order
 * 
 * 
 */
public class Order extends BaseObject {
    private static final long serialVersionUID = -4319387671913724286L;
    // TV台名称
    public String tv_name;
    // TV台图标
    public String tv_img;
    // 栏目id
    public String tv_column_id;
    // 栏目名称
    public String tv_column_name;
    // 栏目图片
    public String tv_column_img;
    // 开始时间
    public String begin;
    // 结束时间
    public String end;
    // 活动状态
    public String active_status;

    /**
     * 根据json对象创建Order
     * 
     * @param activity
     * @param jsonObject
     */
    public static Order json2Order(Activity activity, JSONObject jsonObject) throws JSONException {
        // Returns null for null input. All eight keys are required: getString throws JSONException
        // on the first missing one, and nothing partial is returned. init is not called here,
        // unlike in Orders.
        Order item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new Order();
            item.tv_name = jsonObject.getString("tv_name");
            item.tv_img = jsonObject.getString("tv_img");
            item.tv_column_id = jsonObject.getString("tv_column_id");
            item.tv_column_name = jsonObject.getString("tv_column_name");
            item.tv_column_img = jsonObject.getString("tv_column_img");
            item.begin = jsonObject.getString("begin");
            item.end = jsonObject.getString("end");
            item.active_status = jsonObject.getString("active_status");
        }
        return item;
    }
}
