/*
 * Parses the "order_list" array of a JSON object into Order objects in array order. A missing
 * list, a non-object element or any incomplete order ends the parse with JSONException.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders
 * 
 * 
 */
public class Orders extends BaseObject {
    private static final long serialVersionUID = -8834058403646221681L;
    public List<Order> orderList = new ArrayList<Order>();

    /**
     * 根据json对象创建Orders
     * 
     * @param activity
     * @param jsonObject
     */
    public static Orders json2Orders(Activity activity, JSONObject jsonObject) throws JSONException {
        // Returns null for null input; an empty "order_list" gives an empty orderList.
        Orders item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new Orders();
            init(activity, jsonObject);
            // getJSONArray throws JSONException when "order_list" is missing or is not an array,
            // and getJSONObject(i) throws for a non-object element.
            JSONArray attentionArray = jsonObject.getJSONArray("order_list");
            int length = attentionArray.length();
            for (int i = 0; i < length; i++) {
                item.orderList.add(Order.json2Order(activity, attentionArray.getJSONObject(i)));
            }
        }
        return item;
    }
}
