/*
 * Parses a ranking response into ActionRank: five string keys, each defaulting to "" when absent,
 * plus a top list of Top entries built in array order. Returns null only for null input.
 */
package com.ralrebex.szxb.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionRank extends BaseObject {

    private static final String TAG              = "ActionRank";
    private static final long   serialVersionUID = -3630144305683815037L;
    // 排行榜
    public String               activity_status;
    public String               activity_score;
    public String               avatar;
    public String               item_score;
    public String               rate;
    /**
     * Non-null from construction; stays empty when the JSON has no top key.
     */
    public List<Top>            top              = new ArrayList<Top>();

    public static ActionRank json2ActionRank(JSONObject json) throws JSONException {

        ActionRank actionRank = null;

        if (json != null) {

            actionRank = new ActionRank();

            // has() guards getString, so a missing key leaves "" rather than throwing; getString
            // also turns a JSON number such as 80 into "80".
            if (json.has("activity_status")) {

                actionRank.activity_status = json.getString("activity_status");
            } else {

                actionRank.activity_status = "";
            }

            if (json.has("activity_score")) {

                actionRank.activity_score = json.getString("activity_score");
            } else {

                actionRank.activity_score = "";
            }

            if (json.has("avatar")) {

                actionRank.avatar = json.getString("avatar");
            } else {

                actionRank.avatar = "";
            }

            if (json.has("item_score")) {

                actionRank.item_score = json.getString("item_score");
            } else {

                actionRank.item_score = "";
            }

            if (json.has("rate")) {

                actionRank.rate = json.getString("rate");
            } else {

                actionRank.rate = "";
            }

            // When present, top must be an array of objects, or getJSONArray or getJSONObject
            // throws JSONException and no ActionRank is returned.
            if (json.has("top")) {

                JSONArray topArray = json.getJSONArray("top");

                int length = topArray.length();

                for (int i = 0; i < length; ++i) {

                    // Top.json2Top builds each element; two array entries give top.size() == 2, in
                    // the same order.
                    Top data = Top.json2Top(topArray.getJSONObject(i));

                    actionRank.top.add(data);
                }
            }
        }

        return actionRank;
    }
}
