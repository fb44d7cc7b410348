/*
 * Reads the two keys of a rule response into ActionRule, using "" for any absent key, so both
 * fields are non-null on any non-null result.
 */
package com.ralrebex.szxb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionRule extends BaseObject {

    private static final String TAG              = "ActionRule";
    private static final long   serialVersionUID = -3793924478860260726L;
    // 游戏规则
    public String               activity_status;
    public String               description;

    public static ActionRule json2ActionRule(JSONObject json) throws JSONException {

        ActionRule actionRule = null;

        // A null object yields null rather than an empty ActionRule, so callers must check before
        // reading description.
        if (json != null) {

            actionRule = new ActionRule();

            if (json.has("activity_status")) {

                actionRule.activity_status = json.getString("activity_status");
            } else {

                actionRule.activity_status = "";
            }

            if (json.has("description")) {

                actionRule.description = json.getString("description");
            } else {

                actionRule.description = "";
            }
        }

        return actionRule;
    }
}
