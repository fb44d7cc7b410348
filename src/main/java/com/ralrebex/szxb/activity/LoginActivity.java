/*
 * Runs the sign-in screen, with one Sina Weibo option through the Weibo SDK's single sign-on and
 * two QQ options that each open WebViewLoginActivity on a server login page. For Sina,
 * SsoHandler.authorize hands a token to AuthDialogListener, which starts LoginWeiboTask. That task
 * sends the token through UserService.loginWeibo off the main thread, then stores the returned
 * user id, nickname and three bind flags in the application's Account, URLHelper.USER_ID and
 * preferences. snsType decides whether onActivityResult forwards a result to the SSO handler or
 * treats it as the web login's answer; both successful paths finish with RESULT_CODE_LOGIN_WEIBO.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.service.UserService;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "LoginActivity";

	private ImageView imageButtonBack;
	
	private TextView textViewLoginSina;
	private TextView textViewLoginQQ;
	private TextView textViewLoginQQZone;
	
	private RalrebexToast toast;
	private Weibo mWeibo;
	/**
	 * Static, so the last Sina token is shared by every instance of this screen and outlives it.
	 */
	public static Oauth2AccessToken accessToken;
	
	public static final String INTENT_WEIBO_LOGIN = "wei_login";

	
	public static final int WEIBO_LOGIN_MENU = 1; 
	public static final int WEIBO_LOGIN_COMMENTS = 2; 
	/**
	 * Read from the caller's intent; the default 0 matches neither constant above, so no log entry
	 * is written on success.
	 */
	private int loginType = 0; 
	/********************************
	 * PARAS for weibo SDK start
	 ********************************/
	private int snsType;

	SsoHandler mSsoHandler;

	/********************************
	 * PARAS for weibo SDK end
	 ********************************/
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findView();
		// findView must run first, because setListener uses the views it looks up.
		setListener();
		init();
	}

	@Override
	public void findView() {
		imageButtonBack = (ImageView) findViewById(R.id.imagebutton_login_back);
		
		textViewLoginSina = (TextView) findViewById(R.id.textview_login_sina);
		textViewLoginQQ = (TextView) findViewById(R.id.textview_login_qq);
		textViewLoginQQZone = (TextView) findViewById(R.id.textview_login_qq_zone);
		
	}

	@Override
	public void setListener() {
		imageButtonBack.setOnClickListener(this);
		textViewLoginSina.setOnClickListener(this);
		textViewLoginQQ.setOnClickListener(this);
		textViewLoginQQZone.setOnClickListener(this);
	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://tvapi.example/tv_api/loginSina");
		loginType = getIntent().getIntExtra(INTENT_WEIBO_LOGIN, 0);
	}

	@Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.imagebutton_login_back:
                this.finish();
                break;
            case R.id.textview_login_sina:
            	LogRecord.getInstance(this).setLogData(this,"58","","","","","","","","");
                snsType = 1;
                // A new handler is made on each tap and kept in the field so that onActivityResult
                // can hand it the SSO result.
                mSsoHandler = new SsoHandler(LoginActivity.this, mWeibo);
                mSsoHandler.authorize(new AuthDialogListener());
            	break;
            case R.id.textview_login_qq:
            	LogRecord.getInstance(this).setLogData(this,"59","","","","","","","","");
            	Intent loginQQIntent = new Intent(getActivity(), WebViewLoginActivity.class);
            	// Both QQ options use the same extra key and request code 1004 and differ only in
            	// the endpoint path appended to the host.
            	loginQQIntent.putExtra("intent_url_weibo_bind",
                        		URLHelper.HOST_TV_API + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                startActivityForResult(loginQQIntent, 1004);
            	break;
            case R.id.textview_login_qq_zone:
            	LogRecord.getInstance(this).setLogData(this,"60","","","","","","","","");
            	Intent loginQzoneIntent = new Intent(getActivity(), WebViewLoginActivity.class);
            	loginQzoneIntent.putExtra("intent_url_weibo_bind",
                        		URLHelper.HOST_TV_API + "loginQQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                startActivityForResult(loginQzoneIntent, 1004);
            	break;
            default:
                break;
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Routes the result by how the login was started, not by requestCode, which is never
		// checked here.
		if (snsType == 1) {
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}else{
			// Only this result code from the web login counts as success; any other code leaves
			// the screen open.
			if(resultCode == Constants.RESULT_CODE_LOGIN_WEIBO){
				String logNo = "";
				// Maps the caller's mode to a log code: WEIBO_LOGIN_COMMENTS gives "18",
				// WEIBO_LOGIN_MENU gives "16", and any other value leaves it empty.
				switch(loginType){
				case WEIBO_LOGIN_COMMENTS:
					logNo = "18";
					break;
				case WEIBO_LOGIN_MENU:
					logNo = "16";
					break;
				default:
					break;
				}
				// logNo is never null at this point, so the empty check is what skips logging for
				// an unknown mode.
				if(logNo != null && !"".equals(logNo)){
					LogRecord.getInstance(this).setLogData(this,logNo,"","","","","","","","");
				}
				
				setResult(Constants.RESULT_CODE_LOGIN_WEIBO);
				finish();
			}
		}
	}

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// expires_in stays a string here, as it came from the bundle; the token object works
			// out the expiry time from it.
			accessToken = new Oauth2AccessToken(token, expires_in);

			// When the session is not valid nothing else happens, and the user gets no message.
			if (accessToken.isSessionValid()) {
				LoginWeiboTask task = new LoginWeiboTask();
				task.execute(token);
				
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date(accessToken.getExpiresTime()));

				try {
					Class sso = Class
							.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					Console.i(TAG,"com.weibo.sdk.android.api.WeiboAPI not found");
				}
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}
	
	/**
	 * Plain holder that carries the parsed reply from doInBackground to onPostExecute.
	 */
	class LoginResponse {
		public String nickName;
		public String userId;
		public boolean isSweiboCheck;
		public boolean isQweibocheck;
		public boolean isQZonecheck;
	}
	
	class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected LoginResponse doInBackground(String... params) {
			String token = params[0];
			Console.d(TAG, "response token received");
			
			LoginResponse lr = null;
			
			UserService us = UserService.getService();
			// all parameter for weibo sdk is null
			String ret = us.loginWeibo(LoginActivity.this, "1", token, null, null);
			if(ret != null){
				Console.d(TAG,"login weibo ret" + ret);
				try {
					// If "Response" or any field read below is missing, org.json throws
					// JSONException, which is caught and leaves lr null.
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					if (response != null) {
						String nresult = response.getString("result-code");
						// Only result-code "0" creates a response; any other code returns null,
						// which leads to the failure toast.
						if ((nresult != null) && "0".equals(nresult)) {
							lr = new LoginResponse();
							lr.nickName = response.getString("nick_name");
							lr.userId = response.getString("user_id");
							String isSinaCheck = response.getString("is_sweibo_check");
							String isQCheck = response.getString("is_qweibo_check");
							String isQzoneCheck = response.getString("is_qzweibo_check");
							// Each flag is false only for the exact string "0"; any other value,
							// such as "1", makes it true.
							if("0".equals(isSinaCheck)){
								lr.isSweiboCheck = false;
							}else{
								lr.isSweiboCheck = true;
							}
							
							if("0".equals(isQCheck)){
								lr.isQweibocheck = false;
							}else{
								lr.isQweibocheck = true;
							}
							
							if("0".equals(isQzoneCheck)){
								lr.isQZonecheck = false;
							}else{
								lr.isQZonecheck = true;
							}
						}
					}
				} catch (JSONException e) {
				}
			}
			
			// Null when the service returned null, the code was not "0", or parsing failed.
			return lr;
		}

		@Override
		protected void onPostExecute(LoginResponse result) {
			// Runs on the main thread, so it can update views and the application's shared Account
			// object.
			if(result != null && result.userId != null){
				Console.d(TAG,"user id " + result.userId);
				// save user info
				RalreBexApplication kyApp = (RalreBexApplication) getApplication();
				Account account = kyApp.account;
				// save account info
				account.userId = result.userId;
				account.nickName = result.nickName;
				account.isSweiboCheck = result.isSweiboCheck;
				account.isQweibocheck = result.isQweibocheck;
				account.isQZonecheck = result.isQZonecheck;
				
				// Also written to this static field, so code that reads URLHelper.USER_ID sees the
				// new user.
				URLHelper.USER_ID = account.userId;
				
				PreferenceUtil.getInstance(getActivity()).putString(
						"key_uid", account.userId);
				PreferenceUtil.getInstance(getActivity()).putString(
						"key_nickname", account.nickName);
				PreferenceUtil.getInstance(getActivity()).putBoolean(
						"key_is_sweibo_check", account.isSweiboCheck);
				PreferenceUtil.getInstance(getActivity()).putBoolean(
						"key_is_qweibo_check", account.isQweibocheck);
				PreferenceUtil.getInstance(getActivity()).putBoolean(
						"key_is_qzweibo_check", account.isQZonecheck);
				
				// Same result code as the QQ path, so the caller handles both login routes alike.
				setResult(Constants.RESULT_CODE_LOGIN_WEIBO);
    			finish();
			}else{
				// On failure the screen stays open and the user can pick a login option again.
				toast.showToast("\u767b\u5f55\u5931\u8d25");
			}
		}
		
	}
}
