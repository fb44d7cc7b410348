package com.ralrebex.szxb.model;

import android.content.Context;

import org.json.JSONObject;

public class UnReadCount extends BaseObject {

    private static final long serialVersionUID = 6193732285332597625L;

    public String           userId;
    
    public String           count;
    public String           time;

    public static UnReadCount json2UnReadCount(Context context, JSONObject jo) {
        if (jo == null)
            return null;

        UnReadCount item = new UnReadCount();
        item.count = jo.optString("count", "0");
        item.userId = jo.optString("user_id");
        item.time = jo.optString("TimeStamp");

        return item;
    }
}
