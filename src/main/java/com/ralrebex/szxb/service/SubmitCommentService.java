/*
 * Builds and sends the request that posts a user comment on a TV column, through a lazily created
 * singleton. getResult collects name/value Parameters, lets URLHelper turn them into a query
 * string and issues a GET to HOST_USER, returning the raw reply; any exception from the request
 * reaches the caller.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class SubmitCommentService {
    public final static String TAG = "SubmitCommentService";

    private static SubmitCommentService instance = null;

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized SubmitCommentService getService() {
        if (instance == null) {
            instance = new SubmitCommentService();
        }
        return instance;
    }

    private SubmitCommentService() {
    }

    public String getResult(Context ctx, String id, String content, boolean sina_binded, boolean qq_binded)
            throws Exception {
        List<Parameter> pList = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("userComment");
        pList.add(pAction);

        // A null or empty id leaves tv_column_id out rather than sending it empty.
        if (id != null && id.length() > 0) {
            Parameter pId = new Parameter();
            pId.setName("tv_column_id");
            pId.setValue(id);
            pList.add(pId);
        }

        // Null content is sent as an empty string.
        String c = content == null ? "" : content;

        Parameter pc = new Parameter();
        pc.setName("content");
        pc.setValue(c);
        pList.add(pc);

        Parameter ps = new Parameter();
        ps.setName("to_weibo");
        // "1" when either account is bound, e.g. sina false and qq true gives "1"; only both false
        // gives "0".
        ps.setValue(sina_binded || qq_binded ? "1" : "0");
        pList.add(ps);

        String sParam = URLHelper.getParamsString(ctx, pList, true);
        HttpClient hc = new HttpClient();
        String response = hc.httpGet(URLHelper.HOST_USER, sParam);
        return response;
    }
}
