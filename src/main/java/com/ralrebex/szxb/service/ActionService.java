/*
 * Builds query-parameter lists for activity-related server commands and sends each as an HTTP GET
 * to one activity endpoint. Every public request method starts its list with Action=activity and a
 * cmd value, appends its own fields, turns the list into a string with URLHelper.getParamsString
 * and calls HttpClient.httpGet against getActionHostUrl(). The host comes from the static
 * mActionHostUrl, which setmActionHostUrl and clearmActionHostUrl change for every caller at once.
 * All request methods except getUserRank catch any exception and return null, so callers must
 * treat null as a failed request.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class ActionService {

    private static final String TAG = "ActionService";

    /**
     * Base host shared by all callers and read again on each request; null or empty makes
     * getActionHostUrl fall back to URLHelper.HOST_ACTIVITY.
     */
    private static String mActionHostUrl;

    private static ActionService instance;

    private ActionService() {

    }

    /**
     * Lazily creates the single instance, synchronized so two first calls at once cannot each
     * build one; the instance keeps no per-request fields, since each call builds its own list and
     * HttpClient.
     */
    public static synchronized ActionService getService() {
        if (instance == null) {
            instance = new ActionService();
        }
        return instance;
    }

    /**
     * Asks for the user's state in an activity (cmd=getUState). Each of id, link_id, option_id,
     * act and risk is added only when non-null and non-empty, so "" behaves like null; e.g. id="5"
     * with everything else null sends just Action, cmd and id.
     */
    public String getActionStatus(Context context, String id, String link_id, String option_id, String act, String risk) {
        List<Parameter> params = new ArrayList<Parameter>();
        {
            Parameter pAction = new Parameter();
            pAction.setName("Action");
            pAction.setValue("activity");
            params.add(pAction);
        }
        {
            Parameter pCmd = new Parameter();
            pCmd.setName("cmd");
            pCmd.setValue("getUState");
            params.add(pCmd);
        }
        if (id != null && id.length() > 0) {
            Parameter pId = new Parameter();
            pId.setName("id");
            pId.setValue(id);
            params.add(pId);
        }
        if (link_id != null && link_id.length() > 0) {
            Parameter pLinkId = new Parameter();
            pLinkId.setName("link_id");
            pLinkId.setValue(link_id);
            params.add(pLinkId);
        }
        if (option_id != null && option_id.length() > 0) {
            Parameter pOptionId = new Parameter();
            pOptionId.setName("option_id");
            pOptionId.setValue(option_id);
            params.add(pOptionId);
        }
        if (act != null && act.length() > 0) {
            Parameter pAct = new Parameter();
            pAct.setName("act");
            pAct.setValue(act);
            params.add(pAct);
        }

        if (risk != null && risk.length() > 0) {
            Parameter pRisk = new Parameter();
            pRisk.setName("risk");
            pRisk.setValue(risk);
            params.add(pRisk);
        }

        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();
        String ret = null;
        // Any exception from the request is caught and dropped here, leaving ret null.
        try {
            ret = client.httpGet(getActionHostUrl(), paramsString);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Fetches an activity's rules (cmd=getActivityRule), adding id only when non-empty; returns
     * null if the request throws.
     */
    public String getActionRule(Context context, String id) {
        List<Parameter> params = new ArrayList<Parameter>();
        {
            Parameter pAction = new Parameter();
            pAction.setName("Action");
            pAction.setValue("activity");
            params.add(pAction);
        }
        {
            Parameter pCmd = new Parameter();
            pCmd.setName("cmd");
            pCmd.setValue("getActivityRule");
            params.add(pCmd);
        }
        if (id != null && id.length() > 0) {
            Parameter pId = new Parameter();
            pId.setName("id");
            pId.setValue(id);
            params.add(pId);
        }
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            ret = client.httpGet(getActionHostUrl(), paramsString);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Fetches an activity's ranking (cmd=getRank) with the same optional id and null-on-failure
     * result.
     */
    public String getActionRank(Context context, String id) {
        List<Parameter> params = new ArrayList<Parameter>();
        {
            Parameter pAction = new Parameter();
            pAction.setName("Action");
            pAction.setValue("activity");
            params.add(pAction);
        }
        {
            Parameter pCmd = new Parameter();
            pCmd.setName("cmd");
            pCmd.setValue("getRank");
            params.add(pCmd);
        }
        if (id != null && id.length() > 0) {
            Parameter pId = new Parameter();
            pId.setName("id");
            pId.setValue(id);
            params.add(pId);
        }
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            ret = client.httpGet(getActionHostUrl(), paramsString);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Reports a share (cmd=share), adding id, link_id and page only when each is non-empty;
     * returns the response body or null.
     */
    public String ActionShare(Context context, String id, String link_id, String page) {

        List<Parameter> params = new ArrayList<Parameter>();
        {
            Parameter pAction = new Parameter();
            pAction.setName("Action");
            pAction.setValue("activity");
            params.add(pAction);
        }
        {
            Parameter pCmd = new Parameter();
            pCmd.setName("cmd");
            pCmd.setValue("share");
            params.add(pCmd);
        }
        if (id != null && id.length() > 0) {
            Parameter pId = new Parameter();
            pId.setName("id");
            pId.setValue(id);
            params.add(pId);
        }
        if (link_id != null && link_id.length() > 0) {
            Parameter pLinkId = new Parameter();
            pLinkId.setName("link_id");
            pLinkId.setValue(link_id);
            params.add(pLinkId);
        }
        if (page != null && page.length() > 0) {
            Parameter pPage = new Parameter();
            pPage.setName("page");
            pPage.setValue(page);
            params.add(pPage);
        }
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            ret = client.httpGet(getActionHostUrl(), paramsString);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Requests one page of the user item ranking (cmd=userItemRank). This method alone catches
     * nothing, so any exception from httpGet reaches the caller.
     */
    public String getUserRank(Context context, int page) throws Exception {
        String ret;
        List<Parameter> params = new ArrayList<Parameter>();
        {
            Parameter pAction = new Parameter();
            pAction.setName("Action");
            pAction.setValue("activity");
            params.add(pAction);
        }
        {
            Parameter pCmd = new Parameter();
            pCmd.setName("cmd");
            pCmd.setValue("userItemRank");
            params.add(pCmd);
        }
        {
            Parameter pPage = new Parameter();
            pPage.setName("page");
            // page is always sent, turned into text by concatenation: 0 becomes "0" and a negative
            // number keeps its minus sign.
            pPage.setValue(page + "");
            params.add(pPage);
        }
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();
        ret = client.httpGet(getActionHostUrl(), paramsString);
        return ret;
    }

    /**
     * Requests one page of the user's ranking for an item (cmd=userActivityRank). item_id is added
     * without any check, so null or "" is passed on as it is; page is always sent. Returns null if
     * the request throws.
     */
    public String getUserActivityRank(Context context, String item_id, int page) {
        List<Parameter> params = new ArrayList<Parameter>();
        {
            Parameter pAction = new Parameter();
            pAction.setName("Action");
            pAction.setValue("activity");
            params.add(pAction);
        }
        {
            Parameter pCmd = new Parameter();
            pCmd.setName("cmd");
            pCmd.setValue("userActivityRank");
            params.add(pCmd);
        }
        {
            Parameter pIemId = new Parameter();
            pIemId.setName("item_id");
            pIemId.setValue(item_id);
            params.add(pIemId);
        }
        {
            Parameter pPage = new Parameter();
            pPage.setName("page");
            pPage.setValue(page + "");
            params.add(pPage);
        }
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            ret = client.httpGet(getActionHostUrl(), paramsString);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Appends the activity API path to mActionHostUrl, adding a slash only when the host lacks a
     * trailing one: both "host" and "host/" give "host/tv_api/api/activity/". An unset or empty
     * host yields URLHelper.HOST_ACTIVITY.
     */
    private String getActionHostUrl() {
        String url = "";
        if (mActionHostUrl != null && mActionHostUrl.length() != 0) {
            if (mActionHostUrl.charAt(mActionHostUrl.length() - 1) == '/') {
                url = mActionHostUrl + "tv_api/api/activity/";
            } else {
                url = mActionHostUrl + "/tv_api/api/activity/";
            }
        } else {
            url = URLHelper.HOST_ACTIVITY;// default
        }
        return url;
    }

    /**
     * Takes effect for every later request from any caller.
     */
    public static void setmActionHostUrl(String url) {
        mActionHostUrl = url;
    }

    public static void clearmActionHostUrl() {
        mActionHostUrl = null;
    }

}
