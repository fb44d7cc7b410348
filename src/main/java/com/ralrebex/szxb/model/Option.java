/*
 * Maps one answer-option JSON object onto four strings: id, content, score and url. Each is set to
 * "" when its key is absent, so none of them is ever null after parsing.
 */
package com.ralrebex.szxb.model;

import com.ralrebex.szxb.debug.Console;

import org.json.JSONException;
import org.json.JSONObject;

public class Option extends BaseObject {
    private static final long serialVersionUID = 2514772637873909801L;
    private static final String TAG = "Option";
    /**
     * 选项ID
     */
    public String option_id;
    /**
     * 选项内容
     */
    public String content;
    /**
     * 分数
     */
    public String score;
    /**
     * url
     */
    public String url;

    /**
     * Returns null for null input. Each key is checked with has() first, so getString runs only
     * for keys that are present and a missing key never throws.
     */
    public static Option json2Option(JSONObject jsonObject) throws JSONException {
        Option option = null;
        if (jsonObject == null) {
            return null;
        } else {
            option = new Option();
            if (jsonObject.has("option_id")) {
                option.option_id = jsonObject.getString("option_id");
                // The parsed id is passed to Console.e with the "Option" tag, and only when the
                // key is present.
                Console.e(TAG, "option.option_id=" + option.option_id);
            } else {
                // An empty string rather than null, so a missing id and an id sent as "" look the
                // same to callers.
                option.option_id = "";
            }
            if (jsonObject.has("content")) {
                option.content = jsonObject.getString("content");
            } else {
                option.content = "";
            }
            if (jsonObject.has("score")) {
                option.score = jsonObject.getString("score");
            } else {
                option.score = "";
            }
            if (jsonObject.has("url")) {
                option.url = jsonObject.getString("url");
            } else {
                option.url = "";
            }
        }
        return option;
    }
}
