/*
 * Copies nine string keys from a flat JSON object into an Attention; every key is required, and a
 * missing one throws JSONException. Unlike the other parsers it does not call init, so no user id
 * is recorded.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class Attention extends BaseObject {

    private static final long serialVersionUID = -4319387671913724286L;

    public String             tv_id;
    public String             tv_name;
    public String             tv_img;

    public String             tv_column_id;
    public String             tv_column_name;
    public String             tv_column_img;

    public String             begin;
    public String             end;
    public String             active_status;

    public static Attention json2Attention(Activity activity, JSONObject json) throws JSONException {

        // The local variable shares the class's name, so Attention.tv_id and the like below refer
        // to this instance, not to static members.
        Attention Attention = null;

        if (json != null) {

            Attention = new Attention();

            Attention.tv_id = json.getString("tv_id");
            Attention.tv_name = json.getString("tv_name");
            Attention.tv_img = json.getString("tv_img");

            Attention.tv_column_id = json.getString("tv_column_id");
            Attention.tv_column_name = json.getString("tv_column_name");
            Attention.tv_column_img = json.getString("tv_column_img");

            Attention.begin = json.getString("begin");
            Attention.end = json.getString("end");
            Attention.active_status = json.getString("active_status");
        }

        return Attention;
    }
}
