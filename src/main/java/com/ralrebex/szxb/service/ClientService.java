/*
 * Sends one client-verification request (Action=clientVerify) to URLHelper.HOST_ADMIN through a
 * lazily created singleton, logs the response and returns it.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class ClientService {
    private static ClientService instance;

    private ClientService() {
    }

    /**
     * Synchronized so concurrent first calls end up sharing one instance.
     */
    public static synchronized ClientService getService() {
        if (instance == null) {
            instance = new ClientService();
        }
        return instance;
    }

    /**
     * Returns the raw response body, or null when the request throws; the exception is discarded,
     * so null is the only sign of failure.
     */
    public String clientVerify(Context context) {
        List<Parameter> params = new ArrayList<Parameter>();
        {
            Parameter pAction = new Parameter();
            pAction.setName("Action");
            pAction.setValue("clientVerify");
            params.add(pAction);
        }
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();
        String ret = null;
        try {
            ret = client.httpGet(URLHelper.HOST_ADMIN, paramsString);
            Console.print("ret " + ret);
        } catch (Exception e) {
        }

        return ret;
    }

}
