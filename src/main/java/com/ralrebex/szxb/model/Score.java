/*
 * Maps a score entry (name, score, url) from a JSON object onto strings, each "" when its key is
 * absent.
 */
package com.ralrebex.szxb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Score extends BaseObject {
    private static final long serialVersionUID = -6205848002584580269L;
    public String name;
    public String score;
    public String url;

    /**
     * Returns null for null input. has() guards every getString, so missing keys never throw and
     * no field is left null.
     */
    public static Score json2Score(JSONObject jsonObject) throws JSONException {
        Score tempScore = null;
        if (jsonObject == null) {
            return null;
        } else {
            tempScore = new Score();
            if (jsonObject.has("name")) {
                tempScore.name = jsonObject.getString("name");
            } else {
                tempScore.name = "";
            }
            if (jsonObject.has("score")) {
                tempScore.score = jsonObject.getString("score");
            } else {
                tempScore.score = "";
            }
            if (jsonObject.has("url")) {
                tempScore.url = jsonObject.getString("url");
            } else {
                tempScore.url = "";
            }
        }
        return tempScore;
    }
}
