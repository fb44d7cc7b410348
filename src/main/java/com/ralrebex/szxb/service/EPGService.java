/*
 * Requests EPG data with one HTTP GET to URLHelper.HOST_EPG through a lazily created singleton;
 * the caller gets the raw response, or any exception the request throws.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class EPGService {
    public static final String TAG = "EPGService";

    private static EPGService instance;

    private EPGService() {

    }

    public static synchronized EPGService getService() {
        if (instance == null) {
            instance = new EPGService();
        }
        return instance;
    }

    /**
     * time is always sent, even when null; tv_id is added only when non-null and non-empty.
     */
    public String getEPG(Context context, String time, String tvId, String column_type_id) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter action = new Parameter();
        action.setName("Action");
        action.setValue("EPG");
        params.add(action);

        Parameter pTime = new Parameter();
        pTime.setName("time");
        pTime.setValue(time);
        params.add(pTime);

        if (tvId != null && !"".equals(tvId)) {
            Parameter pTVId = new Parameter();
            pTVId.setName("tv_id");
            pTVId.setValue(tvId);
            params.add(pTVId);
        }

        // column_type_id is also skipped when it is "0", so "0", "" and null all produce the same
        // request, while "3" is added as a column_type_id parameter.
        if (column_type_id != null && !"".equals(column_type_id) && !"0".equals(column_type_id)) {
            Parameter pColumnTypeId = new Parameter();
            pColumnTypeId.setName("column_type_id");
            pColumnTypeId.setValue(column_type_id);
            params.add(pColumnTypeId);
        }

        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();
        String ret = client.httpGet(URLHelper.HOST_EPG, paramsString);
        return ret;
    }

}
