package com.ralrebex.szxb.model;

import android.content.Context;

import org.json.JSONObject;

public class UserSettingItem extends BaseObject {

    public static final String CLOSE_STATE        = "0";
    public static final String OPEN_STATE         = "1";

    public static final String SLPIT_STRING       = "_";

    public static final String ACT_TYPE_NOTIFICATION = "1";
    public static final String ACT_TYPE_ORDER     = "2";

    private static final long serialVersionUID = -2454761349183547178L;

    public String             act;

    public String             status;

    public static UserSettingItem json2UserSettingItem(Context context, JSONObject jo) {
        if (jo == null)
            return null;

        UserSettingItem item = new UserSettingItem();
        item.act = jo.optString("act", null);
        item.status = jo.optString("status", null);

        return item;
    }
}
