/*
 * Reads baike_sum and baike_url into a Baike, each defaulting to "" when absent, after passing the
 * same object to init for its user_id.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class Baike extends BaseObject {

    private static final long serialVersionUID = 3702974886455497999L;

    public String baikeSum;
    public String baikeUrl;

    public static Baike json2Baike(Activity activity, JSONObject json) throws JSONException {

        Baike baike = null;

        // Null input returns null; any non-null object yields a Baike even if both keys are
        // missing.
        if (json != null) {

            baike = new Baike();

            init(activity, json);

            if (json.has("baike_sum")) {

                baike.baikeSum = json.getString("baike_sum");
            } else {

                baike.baikeSum = "";
            }

            if (json.has("baike_url")) {

                baike.baikeUrl = json.getString("baike_url");
            } else {

                baike.baikeUrl = "";
            }
        }

        return baike;
    }
}
