/*
 * Requests a verification code for phoneNum from UserService.getVerification and reports to
 * PersonSettingPhoneActivity's handler. Whatever result-code the reply carries, non-zero ones
 * included, is sent as obj of message 11, and the activity interprets it. 12 covers the failure
 * cases, and run only calls loadServer.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.PersonSettingPhoneActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationRunnable implements BaseRunnable {

    private PersonSettingPhoneActivity activity;
    private String phoneNum;
    
    public VerificationRunnable(PersonSettingPhoneActivity activity, String phoneNum) {
        this.activity = activity;
        this.phoneNum = phoneNum;
    }
    
    @Override
    public void run() {
        loadServer();
    }
    
    @Override
    public void loadLocal() {}
    
    @Override
    public void loadServer() {
        UserService service = UserService.getService();
        String ret = null;
        try {
            ret = service.getVerification(activity, phoneNum);
            Console.e("VR",ret);
        } catch(Exception e) {
            // Returning here keeps the null branch below from sending a second 12.
            activity.handler.sendEmptyMessage(12);
            return;
        }
        
        if (ret != null) { // parse the result
            try {
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");
                
                if (response != null) {
                    // getString throws JSONException when result-code is absent, so a missing code
                    // ends in 12 rather than 11.
                    String returnCode = response.getString("result-code");
                    // A missing response sends nothing; 12 is sent on a network or JSON error
                    // and on a null reply.
                    if (returnCode != null) {
                        Message msg = new Message();
                        msg.what = 11;
                        msg.obj = returnCode;
                        activity.handler.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                activity.handler.sendEmptyMessage(12);
            }
        } else {
            activity.handler.sendEmptyMessage(12);
        }
    }
    
    @Override
    public void save() {}
}
