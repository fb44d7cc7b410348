/*
 * Binds a phone number to the user's account with a verification code and hands the server's
 * answer to PersonSettingPhoneActivity. run calls loadServer, which sends both values through
 * UserService.bindPhone and reads the "Response" object. Any result-code that is present goes back
 * as message 11, so the activity decides whether the bind worked.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.PersonSettingPhoneActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneRunnable implements BaseRunnable {

    private PersonSettingPhoneActivity activity;
    
    private String phoneNum;
    
    private String vCode;
    
    public BindPhoneRunnable(PersonSettingPhoneActivity activity, String phoneNum, String vCode) {
        this.activity = activity;
        this.phoneNum = phoneNum;
        this.vCode = vCode;
    }
    
    @Override
    public void run() {
        this.loadServer();
    }

    @Override
    public void loadLocal() {
        
    }

    @Override
    public void loadServer() {
        UserService userService = UserService.getService();
        String ret = null;
        // An exception, a null reply or bad JSON sends 12, so the caller's wait always ends.
        try {
            ret = userService.bindPhone(activity, phoneNum, vCode);
            Console.e("BP", ret);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(12);
            return;
        }
        if (ret != null) {
            try {
                JSONObject jr = new JSONObject(ret).getJSONObject("Response");
                if (jr != null) {
                    String returnCode = jr.getString("result-code");
                    // The code is forwarded whatever its value. For example, "0" and "3" both
                    // arrive as what=11 with that string in obj, so the handler must compare it
                    // itself.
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
    public void save() {
        
    }

}
