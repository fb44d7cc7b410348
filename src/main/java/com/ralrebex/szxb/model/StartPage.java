/*
 * Holds a start page's display window, as start and end time strings, and its URL, parsed from a
 * JSON object.
 */
package com.ralrebex.szxb.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPage extends BaseObject {

    private static final long serialVersionUID = 1L;
    public String startTime;
    public String endTime;
    public String url;

    /**
     * A null object gives null; the starttime, endtime and url keys are all required, so a missing
     * one throws JSONException before anything is returned. The context argument is not read.
     */
    public static StartPage json2StartPage(Context activity, JSONObject jo)
            throws JSONException {
        StartPage startPage = null;
        if (jo == null)
            return null;
        else {
            startPage = new StartPage();
            startPage.startTime = jo.getString("starttime");
            startPage.endTime = jo.getString("endtime");
            startPage.url = jo.getString("url");
        }
        return startPage;
    }
}
