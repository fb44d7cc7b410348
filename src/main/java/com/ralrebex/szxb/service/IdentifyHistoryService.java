/*
 * Requests the userAudioHistory action with one HTTP GET to URLHelper.HOST_PAGE_FORMAT through a
 * lazily created singleton.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class IdentifyHistoryService {
    public static final String TAG = "IdentifyHistoryService";

    private static IdentifyHistoryService mInstance;

    private IdentifyHistoryService() {
    }

    public static synchronized IdentifyHistoryService getService() {
        if (mInstance == null) {
            mInstance = new IdentifyHistoryService();
        }
        return mInstance;
    }

    /**
     * Sends the three fixed parameters Action=userAudioHistory, cmd=get and test=tenfen. Only the
     * context varies between calls, so every call builds the same parameter list. Returns the raw
     * response, and exceptions from the request reach the caller.
     */
    public String getIdentifyHistoryString(Context context) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();
        {
            Parameter action = new Parameter();
            action.setName("Action");
            action.setValue("userAudioHistory");
            params.add(action);

            Parameter cmd = new Parameter();
            cmd.setName("cmd");
            cmd.setValue("get");
            params.add(cmd);

            Parameter test = new Parameter();
            test.setName("test");
            test.setValue("tenfen");
            params.add(test);
        }

        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();
        String ret = client.httpGet(URLHelper.HOST_PAGE_FORMAT, paramsString);
        return ret;
    }

}
