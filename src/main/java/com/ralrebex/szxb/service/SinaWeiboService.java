/*
 * Handles the Sina Weibo OAuth callback and turns a valid access token into either a server login
 * or an account bind, chosen by the type given at construction. onComplete checks the token and
 * starts LoginWeiboTask or BindWeiboTask. Each task calls UserService on a worker thread and
 * parses the JSON "Response" object. Back on the main thread, it writes the outcome into the
 * Application's Account and into PreferenceUtil. Both tasks resolve their Application from the
 * weak context when they are created, so the callback must arrive while that context is still a
 * live Activity; the three error callbacks only log.
 */
package com.ralrebex.szxb.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener handed to the Weibo SDK auth flow; one instance serves one login or bind attempt, since
 * mType is fixed when it is built.
 */
public class SinaWeiboService implements WeiboAuthListener {

    final static private String TAG = "SINAWEIBOSERVICE";
    public static final int LOGIN_TYPE = 1;
    public static final int BIND_TYPE = 2;
    /**
     * LOGIN_TYPE runs a login; any other value, BIND_TYPE included, runs a bind (see onComplete).
     */
    private int mType = LOGIN_TYPE;

    /**
     * Held weakly so the listener does not keep a finished screen alive; the referenced object
     * must be an Activity still alive when onComplete runs, because each task casts get() to
     * Activity as it is created.
     */
    private WeakReference<? extends Context> mContextReference;

    public SinaWeiboService(WeakReference<? extends Context> ctxWeakReference, int type) {
        mContextReference = ctxWeakReference;
        mType = type;
    }

    @Override
    public void onComplete(Bundle values) {
        // The SDK delivers the token and its lifetime as strings in the Bundle under these keys.
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
        Console.e("jxj: loginweibo ", accessToken.toString());
        // A token that is not valid starts no task and shows no toast, so the user gets no
        // feedback in that case.
        if (accessToken.isSessionValid()) {
            // Only the raw token string is passed to the task; the expiry is not sent to the
            // server.
            if (mType == LOGIN_TYPE) {
                LoginWeiboTask task = new LoginWeiboTask();
                task.execute(token);
            } else {
                BindWeiboTask task = new BindWeiboTask();
                task.execute(token);
            }
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String time = df.format(new Date(accessToken.getExpiresTime()));
            try {
                Class<?> sdkClass = Class.forName("com.weibo.sdk.android.api.WeiboAPI");
            } catch (ClassNotFoundException e) {
                Console.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
            }
        }
    }

    @Override
    public void onError(WeiboDialogError e) {
        Console.e("jxj: loginweibo ", e.getMessage());
    }

    @Override
    public void onCancel() {
        Console.e("jxj: loginweibo cancel", "");
    }

    @Override
    public void onWeiboException(WeiboException e) {
        Console.e("jxj: loginweibo ", e.getMessage());
    }

    /**
     * Binds the Sina account to the current user, yielding 1 when the server answers result-code
     * "0" and -1 for every other outcome.
     */
    class BindWeiboTask extends AsyncTask<String, Void, Integer> {

        /**
         * Outcome code handed from doInBackground to onPostExecute through the return value; -1
         * means failure.
         */
        int typeInt = -1;

        /**
         * Taken when the task is made; the Application outlives the Activity, so a bind that the
         * server accepted is saved even after the screen is gone.
         */
        private final RalreBexApplication mApp = (RalreBexApplication) ((Activity) mContextReference.get()).getApplication();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... args) {
            String token = args[0];
            String type = "1";
            // Starts from the bind type (1) and drops to -1 on any failure below; e.g. a reply
            // {"Response":{"result-code":"0"}} keeps 1 and counts as success.
            typeInt = Integer.valueOf(type);
            // Runs on the worker thread; a null reply is treated as a failed bind.
            String ret = UserService.getService().bindWeibo((Activity) mContextReference.get(), type, token, null, null);
            if (ret != null) {
                Console.d("jxj:", "bind weibo ret" + ret);
                try {
                    // get Response
                    JSONObject json = new JSONObject(ret);
                    // org.json's getJSONObject and getString throw JSONException when the key is
                    // missing, so a reply without "Response" or "result-code" ends in the catch
                    // below with -1.
                    JSONObject jsonResponse = json.getJSONObject("Response");
                    if (jsonResponse != null) {
                        String returnCode = jsonResponse.getString("result-code");
                        // Any code other than the exact string "0", such as "1" or "-5", counts as
                        // failure.
                        if (returnCode == null || !"0".equals(returnCode)) {
                            typeInt = -1;
                        }
                    } else {
                        typeInt = -1;
                    }
                } catch (JSONException e) {
                    typeInt = -1;
                }
            } else {
                typeInt = -1;
            }
            return typeInt;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Console.d(TAG + "  jxj :", "绑定 result " + result);
            // Runs on the main thread; only -1 is failure, and any other value marks the account
            // bound.
            if (result == -1) {
                // Built on the Application context, so the toast does not depend on the Activity
                // still existing.
                RalrebexToast toast = new RalrebexToast(mApp);
                toast.showToast("绑定失败");
            } else {
                // Sina is marked bound, then the three check flags are saved.
                Account account = mApp.account;
                account.isSweiboCheck = true;
                PreferenceUtil.getInstance(mApp).putBoolean(
                        "key_is_sweibo_check",
                        account.isSweiboCheck);
                PreferenceUtil.getInstance(mApp).putBoolean(
                        "key_is_qweibo_check",
                        account.isQweibocheck);
                PreferenceUtil.getInstance(mApp).putBoolean(
                        "key_is_qzweibo_check",
                        account.isQZonecheck);
            }
        }
    }

    /**
     * Logs the user in with the Sina token and returns the server's user fields, or null when the
     * reply is missing, unparsable or not result-code "0".
     */
    class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {
        /** As in BindWeiboTask: the login is saved even after the Activity is gone. */
        private final RalreBexApplication mApp = (RalreBexApplication) ((Activity) mContextReference.get()).getApplication();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SinaWeiboService.LoginResponse doInBackground(String... args) {
            String token = args[0];
            // Stays null unless result-code is "0"; onPostExecute treats null as failure.
            SinaWeiboService.LoginResponse lr = null;
            Console.d(TAG, "response token received");
            String ret = UserService.getService().loginWeibo((Context) mContextReference.get(), "1", token, null, null);
            Console.e("jxj: loginweibo ", ret);
            if (ret != null) {
                Console.d(TAG, "login weibo ret" + ret);
                try {
                    // get Response
                    JSONObject json = new JSONObject(ret);
                    JSONObject jsonResponse = json.getJSONObject("Response");
                    if (jsonResponse != null) {
                        String returnCode = jsonResponse.getString("result-code");
                        if (returnCode != null)
                            if ("0".equals(returnCode)) {
                                // Created before the fields are read, so a JSONException part way
                                // leaves a partly filled object. A missing "user_id" leaves userId
                                // null, which onPostExecute also treats as failure. A missing
                                // check flag leaves all three flags false, since they are assigned
                                // only after all three strings are read, yet the login still
                                // counts as success.
                                lr = new LoginResponse();
                                lr.nickName = jsonResponse.getString("nick_name");
                                lr.userId = jsonResponse.getString("user_id");
                                String sw = jsonResponse.getString("is_sweibo_check");
                                String qw = jsonResponse.getString("is_qweibo_check");
                                String qz = jsonResponse.getString("is_qzweibo_check");
                                // Only the exact string "0" means not checked; any other value,
                                // such as "1", sets the flag true.
                                if ("0".equals(sw)) {
                                    lr.isSweiboCheck = false;
                                } else {
                                    lr.isSweiboCheck = true;
                                }
                                if ("0".equals(qw)) {
                                    lr.isQweibocheck = false;
                                } else {
                                    lr.isQweibocheck = true;
                                }
                                if ("0".equals(qz)) {
                                    lr.isQZonecheck = false;
                                } else {
                                    lr.isQZonecheck = true;
                                }
                            }
                    }
                } catch (JSONException e) {
                }
            }
            return lr;

        }

        @Override
        protected void onPostExecute(SinaWeiboService.LoginResponse result) {
            // The userId null test also catches the partly parsed response described above.
            if (result == null || result.userId == null) {
                RalrebexToast toast = new RalrebexToast(mApp);
                toast.showToast("登录失败");
            } else {
                Console.d(TAG, "user id " + result.userId);
                // The Application's shared Account is updated in memory first, then the same five
                // values are written to preferences so they survive a restart.
                Account account = mApp.account;
                account.userId = result.userId;
                account.nickName = result.nickName;
                account.isSweiboCheck = result.isSweiboCheck;
                account.isQweibocheck = result.isQweibocheck;
                account.isQZonecheck = result.isQZonecheck;
                // Also published through the static URLHelper.USER_ID, so the new id is visible
                // process-wide.
                URLHelper.USER_ID = account.userId;
                PreferenceUtil.getInstance(mApp).putString(
                        "key_uid",
                        account.userId);
                PreferenceUtil.getInstance(mApp).putString(
                        "key_nickname",
                        account.nickName);
                PreferenceUtil.getInstance(mApp).putBoolean(
                        "key_is_sweibo_check",
                        account.isSweiboCheck);
                PreferenceUtil.getInstance(mApp).putBoolean(
                        "key_is_qweibo_check",
                        account.isQweibocheck);
                PreferenceUtil.getInstance(mApp).putBoolean(
                        "key_is_qzweibo_check",
                        account.isQZonecheck);
            }

        }
    }

    /**
     * Plain holder passed from doInBackground to onPostExecute; the flags stay false until set.
     */
    class LoginResponse {
        public String userId;
        public String nickName;
        public boolean isSweiboCheck;
        public boolean isQweibocheck;
        public boolean isQZonecheck;
    }

}
