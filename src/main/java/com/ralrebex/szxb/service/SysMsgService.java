/*
 * Queries the notice endpoint through a lazily created singleton. Each method builds a parameter
 * list with Action "notice" and a cmd naming the query, turns it into a query string with
 * URLHelper and sends a GET to HOST_NOTICE. Each returns the raw reply text; getOutNotices
 * swallows request errors and returns null, while the other three let the exception reach the
 * caller.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class SysMsgService {
    public final static String TAG = "SysMsgService";
    private static SysMsgService instance = null;

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public static synchronized SysMsgService getService() {
        if (instance == null) {
            instance = new SysMsgService();
        }
        return instance;
    }

    private SysMsgService() {
    }

    /**
     * Column id, client status and last notice id are added exactly as given, with no null or
     * empty check here, unlike the optional id in SubmitCommentService.
     */
    public String getLatestNotices(Context ctx, String id, String noticeId, String clientStatus) throws Exception {
        List<Parameter> pList = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("notice");
        pList.add(pAction);

        Parameter pid = new Parameter();
        pid.setName("tv_column_id");
        pid.setValue(id);
        pList.add(pid);

        Parameter pClientStatus = new Parameter();
        pClientStatus.setName("client_status");
        pClientStatus.setValue(clientStatus);
        pList.add(pClientStatus);

        Parameter pNoticeId = new Parameter();
        pNoticeId.setName("notice_id");
        pNoticeId.setValue(noticeId);
        pList.add(pNoticeId);

        Parameter pCmd = new Parameter();
        pCmd.setName("cmd");
        pCmd.setValue("getLatestNotices");
        pList.add(pCmd);

        String sParam = URLHelper.getParamsString(ctx, pList, true);
        HttpClient http = new HttpClient();
        String response = http.httpGet(URLHelper.HOST_NOTICE, sParam);
        return response;
    }

    /**
     * Sends no caller values beyond the context handed to URLHelper; only the action and command
     * identify the query.
     */
    public String getUnreadCount(Context ctx) throws Exception {
        List<Parameter> pList = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("notice");
        pList.add(pAction);

        Parameter pCmd = new Parameter();
        pCmd.setName("cmd");
        pCmd.setValue("getUnreadCount");
        pList.add(pCmd);

        String sParam = URLHelper.getParamsString(ctx, pList, true);

        HttpClient http = new HttpClient();
        String response = http.httpGet(URLHelper.HOST_NOTICE, sParam);
        return response;
    }

    /**
     * Unlike its siblings, catches every exception from the request, so a failure shows up as a
     * null return instead of an exception.
     */
    public String getOutNotices(Context ctx) {
        List<Parameter> pList = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("notice");
        pList.add(pAction);

        Parameter pCmd = new Parameter();
        pCmd.setName("cmd");
        pCmd.setValue("getOutNotices");
        pList.add(pCmd);

        String sParam = URLHelper.getParamsString(ctx, pList, true);

        HttpClient http = new HttpClient();
        String response = null;
        try {
            response = http.httpGet(URLHelper.HOST_NOTICE, sParam);
        } catch (Exception e) {
        }
        return response;
    }

    /**
     * page is passed through as a string, e.g. "2", with no parsing or range check.
     */
    public String getNotices(Context ctx, String page) throws Exception {
        List<Parameter> pList = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("notice");
        pList.add(pAction);

        Parameter pCmd = new Parameter();
        pCmd.setName("cmd");
        pCmd.setValue("getNotices");
        pList.add(pCmd);

        Parameter ppage = new Parameter();
        ppage.setName("page");
        ppage.setValue(page);
        pList.add(ppage);

        String sParam = URLHelper.getParamsString(ctx, pList, true);

        HttpClient http = new HttpClient();
        String response = http.httpGet(URLHelper.HOST_NOTICE, sParam);
        return response;
    }
}
