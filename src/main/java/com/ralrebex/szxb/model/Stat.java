/*
 * Holds one option's statistics as strings (option id, content, answer, count, rate and URL),
 * parsed from a JSON object.
 */
package com.ralrebex.szxb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Stat extends BaseObject {

    private static final long serialVersionUID = -2048698097650986050L;
    public String option_id;
    public String content;
    public String answer;
    public String num;
    public String rate;
    public String url;

    /**
     * Each of the six keys is optional: an absent key is stored as an empty string instead of
     * null, so callers can read every field without null checks. A null object gives null rather
     * than an empty Stat.
     */
    public static Stat json2Stat(JSONObject jo) throws JSONException {
        Stat stat = null;
        if (jo == null) {
            stat = null;
        } else {
            stat = new Stat();
            if (jo.has("option_id"))
                stat.option_id = jo.getString("option_id");
            else
                stat.option_id = "";
            if (jo.has("content"))
                stat.content = jo.getString("content");
            else
                stat.content = "";
            if (jo.has("url"))
                stat.url = jo.getString("url");
            else
                stat.url = "";
            if (jo.has("answer"))
                stat.answer = jo.getString("answer");
            else
                stat.answer = "";
            if (jo.has("num"))
                stat.num = jo.getString("num");
            else
                stat.num = "";
            if (jo.has("rate"))
                stat.rate = jo.getString("rate");
            else
                stat.rate = "";
        }

        return stat;
    }

}
