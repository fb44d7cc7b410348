/*
 * Fetches comments for a TV column with one HTTP GET to URLHelper.HOST_COLUMN, through a lazily
 * created singleton.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class CommentService {

    public static final String TAG = "CommentService";

    private static CommentService instance;

    private CommentService() {

    }

    public static synchronized CommentService getService() {
        if (instance == null) {
            instance = new CommentService();
        }
        return instance;
    }

    /**
     * Sends Action=tvColumnComments and adds tv_column_id only when it is non-null and non-empty,
     * so an empty id sends the action alone. Returns the raw response; exceptions from the request
     * reach the caller.
     */
    public String getCommend(Context context, String tvColumnID) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter action = new Parameter();
        action.setName("Action");
        action.setValue("tvColumnComments");
        params.add(action);

        if (tvColumnID != null && tvColumnID.length() > 0) {
            Parameter pColumnId = new Parameter();
            pColumnId.setName("tv_column_id");
            pColumnId.setValue(tvColumnID);
            params.add(pColumnId);
        }

        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();
        String ret = client.httpGet(URLHelper.HOST_COLUMN, paramsString);
        return ret;
    }

}
