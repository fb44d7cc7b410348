/*
 * Fetches start-image data from the EPG host on a worker thread. When the reply's Response
 * result-code is "0", it turns the data into a StartPage and hands it to the StartPageManager.
 * getServiceResult builds the query and returns the raw reply or null, and run parses that reply
 * and saves it. Nothing is reported back to a caller: a null reply, a non-zero code and an
 * exception each just end the run.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.model.StartPage;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.StartPageManager;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StartPageRunnable implements Runnable {

    private Context mContext = null;
    private StartPageManager mStartPageManager = null;

    public StartPageRunnable(Context context, StartPageManager startPageManager) {
        this.mContext = context;
        mStartPageManager = startPageManager;
    }

    @Override
    public void run() {
        try {
            // Null here covers both an empty reply and any exception from httpGet, because
            // getServiceResult swallows those.
            String ret = getServiceResult();
            if(null != ret) {
                Console.print(ret);
                JSONObject jo = new JSONObject(ret);
                // getJSONObject and getString throw JSONException when their key is absent, so a
                // reply without Response or result-code ends in the catch below without saving
                // anything.
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        StartPage s = StartPage.json2StartPage(mContext, response);
                        mStartPageManager.savePageMessage(s);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private String getServiceResult() {
        List<Parameter> params = new ArrayList<Parameter>();
        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("EPG");
        params.add(pAction);
        Parameter pCmd = new Parameter();
        pCmd.setName("cmd");
        pCmd.setValue("getStartImage");
        params.add(pCmd);
        // Action is added before cmd, and URLHelper turns the list into the query string that is
        // sent to HOST_EPG.
        String paramsString = URLHelper.getParamsString(mContext, params, true);
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            ret = client.httpGet(URLHelper.HOST_EPG, paramsString);
        } catch (Exception e) {}
        return ret;
    }
}
