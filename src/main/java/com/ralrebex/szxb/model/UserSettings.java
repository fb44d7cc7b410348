package com.ralrebex.szxb.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSettings extends BaseObject {
    private static final long       serialVersionUID = -8202986055181887590L;
    public List<UserSettingItem>    historyList      = new ArrayList<UserSettingItem>();

    public static UserSettings json2UserSettingList(Context context, JSONObject jo) {
        if (jo == null) {
            return null;
        }

        UserSettings item = new UserSettings();
        JSONArray jsonArray = jo.optJSONArray("setting_list");
        if (jsonArray != null && jsonArray.length() > 0) {
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                UserSettingItem historyItem = UserSettingItem.json2UserSettingItem(context,
                        (JSONObject) jsonArray.opt(i));
                item.historyList.add(historyItem);
            }
        }

        return item;
    }

}
