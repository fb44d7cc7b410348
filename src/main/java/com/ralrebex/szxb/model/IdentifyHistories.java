/*
 * Parses a JSON object's "list" array into IdentifyHistoryItem objects, one per element in array
 * order, passing the caller's context to each.
 */
package com.ralrebex.szxb.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentifyHistories extends BaseObject {
    private static final long serialVersionUID = 477567391509036910L;
    public List<IdentifyHistoryItem> historyList = new ArrayList<IdentifyHistoryItem>();

    /**
     * Returns null for null input. A missing or empty "list" gives an empty historyList, not null.
     * A non-object element throws ClassCastException at the cast below.
     */
    public static IdentifyHistories json2IdentifyHistoryList(Context context, JSONObject jsonObject) {
        IdentifyHistories item = null;
        if (jsonObject == null) {
            return null;
        } else {
            item = new IdentifyHistories();
            // list
            JSONArray historyJA = jsonObject.optJSONArray("list");
            if (historyJA != null && historyJA.length() > 0) {
                int psize = historyJA.length();
                for (int s = 0; s < psize; s++) {
                    JSONObject optJO = (JSONObject) historyJA.opt(s);
                    IdentifyHistoryItem itemHistory = IdentifyHistoryItem.json2IdentifyHistoryItem(context, optJO);
                    item.historyList.add(itemHistory);
                }
            }
        }
        return item;
    }
}
