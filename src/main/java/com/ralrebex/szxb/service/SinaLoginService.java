/*
 * onComplete turns the OAuth result bundle into a token and, when the session is valid, starts
 * LoginWeiboTask with the raw token string. The task calls UserService off the main thread and
 * parses the JSON reply into a LoginResponse. Back on the main thread, it copies the result into
 * the application Account, the static URLHelper.USER_ID and preferences, or shows a failure toast.
 * The error and cancel callbacks only log.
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
 * Weibo OAuth callback. After a valid token it logs in to the app server and stores the account.
 * The context is held weakly so the callback does not keep an Activity alive; a running login task
 * holds it until the task finishes.
 */
public class SinaLoginService implements WeiboAuthListener {
	private WeakReference<Context> mContextReference;
	private static final String TAG = "LOGINSINA";
	public SinaLoginService(WeakReference<Context> ctxWeakReference) {
		mContextReference = ctxWeakReference;
	}
	
	@Override
	public void onComplete(Bundle values) {
		// Both values are read from the bundle as strings; the expiry is passed unparsed to
		// Oauth2AccessToken.
		String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
        Console.e("dev: loginweibo ",accessToken.toString());
        if (accessToken.isSessionValid()) {
        	LoginWeiboTask launchTask = new LoginWeiboTask();
        	// Only the access token string is passed; the task reads it as params[0].
        	launchTask.execute(token);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String date = sdf.format(new Date(accessToken
                            .getExpiresTime()));
            try {
                    Class<?> clazz = Class
                                    .forName("com.weibo.sdk.android.api.WeiboAPI");
            } catch (ClassNotFoundException e) {
                    Console.i("LOGINSINA",
                                    "com.weibo.sdk.android.api.WeiboAPI not found");
            }
        }
        
		
	}

	@Override
	public void onError(WeiboDialogError e) {
		Console.e("dev: loginweibo ",e.getMessage());
		
	}

	@Override
	public void onCancel() {
		Console.e("dev: loginweibo cancel","");	
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Console.e("dev: loginweibo ",e.getMessage());
		
	}

	class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse>{
		/**
		 * Read once when the task is constructed in onComplete, so it is null if the context was
		 * already collected; onPostExecute uses this value.
		 */
		private final Context mContext = mContextReference.get();
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected LoginResponse doInBackground(String... params) {
			String token = params[0];
			LoginResponse lr = null;
			Console.d(TAG, "response token received");
			// Called with the fixed argument "1" and two nulls. A null reply skips parsing, so the
			// task returns null.
			String ret = UserService.getService().loginWeibo(mContextReference.get(), "1", token, null,null);
			Console.e("dev: loginweibo ",ret);	
			if (ret != null) {
				Console.d(TAG, "login weibo ret" + ret);
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					if (response != null) {
						String returnCode = response.getString("result-code");
						// Only result-code 0 counts as success; any other code leaves lr null.
						if (returnCode != null && "0".equals(returnCode)) {
							// lr exists before its fields are read. A missing nick_name or user_id
							// key throws after this point and returns an object with a null
							// userId, which onPostExecute treats as failure.
							lr = new LoginResponse();
							lr.nickName = response.getString("nick_name");
							lr.userId = response.getString("user_id");
							
							String sw = response.getString("is_sweibo_check");
							String qw = response.getString("is_qweibo_check");
							String qz = response.getString("is_qzweibo_check");

							// Each flag is false only for the exact string 0; any other value,
							// such as 1, sets it true.
							if ("0".equals(sw)) {
								lr.isSweiboCheck = false;
							} else {
								lr.isSweiboCheck  = true;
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
		protected void onPostExecute(LoginResponse result) {
			if (result != null && result.userId != null) {
				Console.d("LOGINSINA","user id " + result.userId);
				// mContext must be an Activity whose application is a RalreBexApplication;
				// otherwise the cast throws.
				Account account = ((RalreBexApplication)((Activity) mContext).getApplication()).account;
				account.userId = result.userId;
				account.nickName = result.nickName;
				account.isSweiboCheck = result.isSweiboCheck;
				account.isQweibocheck = result.isQweibocheck;
				account.isQZonecheck = result.isQZonecheck;
				// Besides the in-memory Account, the ID goes into the static URLHelper.USER_ID,
				// and all five values are stored in preferences.
				URLHelper.USER_ID=account.userId;
				PreferenceUtil.getInstance(mContext).putString("key_uid",account.userId);
				PreferenceUtil.getInstance(mContext).putString("key_nickname",account.nickName);
				PreferenceUtil.getInstance(mContext).putBoolean("key_is_sweibo_check",account.isSweiboCheck);
				PreferenceUtil.getInstance(mContext).putBoolean("key_is_qweibo_check",account.isQweibocheck);
				PreferenceUtil.getInstance(mContext).putBoolean("key_is_qzweibo_check",account.isQZonecheck);
			} else {
				new RalrebexToast(mContext).showToast("登录失败");
			}
		}	
		
	}
	
	/**
	 * Carries the parsed login fields from doInBackground to onPostExecute.
	 */
	class LoginResponse {
		public String nickName;
		public String userId;
		public boolean isSweiboCheck;
		public boolean isQweibocheck;
		public boolean isQZonecheck;
	}


}
