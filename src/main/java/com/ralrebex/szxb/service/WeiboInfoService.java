/*
 * Fetches the message list of one Weibo account through a lazily created singleton. getWeiboInfo
 * sends Action "userWeibo" with cmd "msg_list" plus the weibo id and type, converts them with
 * URLHelper and issues a GET; it returns the raw reply and lets request errors reach the caller.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class WeiboInfoService {
    public final static String TAG = "WeiboInfoService";

    private static WeiboInfoService instance = null;

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public static synchronized WeiboInfoService getService() {
        if (instance == null) {
            instance = new WeiboInfoService();
        }
        return instance;
    }

    private WeiboInfoService() {
    }

    public String getWeiboInfo(Context ctx, String weiboId, String weiboType) throws Exception {
        List<Parameter> pList = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("userWeibo");
        pList.add(pAction);

        Parameter p = new Parameter();
        p.setName("cmd");
        p.setValue("msg_list");
        pList.add(p);

        Parameter pWeiboId = new Parameter();
        pWeiboId.setName("weibo_id");
        // Id and type are sent as given, with no null or empty check.
        pWeiboId.setValue(weiboId);
        pList.add(pWeiboId);

        Parameter pWeiboType = new Parameter();
        pWeiboType.setName("weibo_type");
        pWeiboType.setValue(weiboType);
        pList.add(pWeiboType);

        String sParam = URLHelper.getParamsString(ctx, pList, true);

        HttpClient http = new HttpClient();
        // The request goes to HOST_COLUMN, the same host TVColumnService uses, not HOST_USER.
        String response = http.httpGet(URLHelper.HOST_COLUMN, sParam);
        return response;
    }
}
