/*
 * Fetches the offered-app list for SettingAppOfferActivity off the main thread and posts the
 * outcome to the activity's handler. run goes straight to loadServer, which calls
 * UserService.getOfferApp, reads the "Response" object and builds an OfferApps model with
 * OfferApps.json2OfferApps. Success sends 11 with the model and a null model sends 43. A null
 * reply, a non-zero result-code or bad JSON sends 12.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.SettingAppOfferActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.OfferApps;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOfferRunnable implements BaseRunnable {

    private SettingAppOfferActivity activity;
    
    public AppOfferRunnable(SettingAppOfferActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // run always takes the server path; loadLocal and save are never called from here.
        this.loadServer();
    }

    @Override
    public void loadLocal() {
        
    }

    @Override
    public void loadServer() {
        UserService userService = UserService.getService();
        String ret = null;
        try {
            // A thrown exception sends 12 here and returns, so the null branch below is not reached.
            ret = userService.getOfferApp(activity);
            Console.e("AOR", ret);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(12);
            return;
        }
        if (ret != null) {
            try {
                JSONObject jr = new JSONObject(ret)
                        .getJSONObject("Response");
                if (jr != null) {
                    String returnCode = jr.getString("result-code");
                    // Only result-code "0" reaches json2OfferApps. For example, a code of "1"
                    // sends 12 without building a model.
                    if (returnCode != null && "0".equals(returnCode)) {
                        OfferApps offerApps = OfferApps.json2OfferApps(activity, jr);
                        if (offerApps != null) {
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = offerApps;
                            activity.handler.sendMessage(msg);
                        } else {
                            // 43 separates a reply that parsed but gave no model from the network
                            // and parse failures, which are reported as 12.
                            activity.handler
                                    .sendEmptyMessage(43);
                        }
                    } else {
                        activity.handler.sendEmptyMessage(12);
                    }
                } else {
                    activity.handler.sendEmptyMessage(12);
                }
            } catch (JSONException e) {
                activity.handler.sendEmptyMessage(12);
            }
        } else {
            activity.handler.sendEmptyMessage(12);
        }

    }

    @Override
    public void save() {
       
    }
}
