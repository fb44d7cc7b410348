/*
 * Runs a web-based sign-in inside a WebView, then turns the callback URL the page lands on into a
 * signed-in account. init clears cookies and loads the URL passed in the intent, and the chrome
 * client watches each fully loaded page for a "ralrebex:" URL. The first such URL is handed to
 * LoginWeiboTask, which reads the result code, login type and token from it off the UI thread and
 * calls UserService to log in. On success, onPostExecute copies the parsed fields into the
 * application's Account, URLHelper and preferences, broadcasts the change and sets a result; the
 * activity finishes whether or not login succeeded.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.service.UserService;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.RalrebexToast;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WebViewLoginActivity";
	private ImageButton imageButtonBack;
	private ImageButton imageButtonNext;
	private ImageButton imageButtonRefresh;
	private ImageButton imageButtonClose;
	private ProgressBar progressBar;
	private WebView webView;
	private LinearLayout linearLayout;

	private ImageButton btnBack;
	private ImageButton btnClose;
	private RelativeLayout relativeLayout;
	private RalrebexToast toast;
	/**
	 * Set once the callback URL has been seen, so a repeated 100% progress event for the same page
	 * cannot start a second login task.
	 */
	private boolean loginStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_weibo);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		imageButtonBack = (ImageButton) findViewById(R.id.imagebutton_bind_weibo_back);
		imageButtonNext = (ImageButton) findViewById(R.id.imagebutton_bind_weibo_next);
		imageButtonRefresh = (ImageButton) findViewById(R.id.imagebutton_bind_weibo_refresh);
		imageButtonClose = (ImageButton) findViewById(R.id.imagebutton_bind_weibo_close);
		progressBar = (ProgressBar) findViewById(R.id.progresspar_bind_weibo);
		webView = (WebView) findViewById(R.id.webview_bind_weibo);
		linearLayout = (LinearLayout) findViewById(R.id.linearlayout_bind_weibo);
		relativeLayout = (RelativeLayout) findViewById(R.id.relative_webview);

		btnBack = (ImageButton) findViewById(R.id.imagebutton_back);
		btnClose = (ImageButton) findViewById(R.id.imagebutton_close);
	}

	@Override
	public void setListener() {
		imageButtonBack.setOnClickListener(this);
		imageButtonNext.setOnClickListener(this);
		imageButtonRefresh.setOnClickListener(this);
		imageButtonClose.setOnClickListener(this);

		btnBack.setOnClickListener(this);
		btnClose.setOnClickListener(this);

	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Console.e(TAG, "onPageFinished url " + url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so a page with a certificate problem is not
				// shown.
				handler.cancel();
			}
		};
		// The cookie sync manager is created before CookieManager is used, and all cookies are
		// cleared so each sign-in starts without an earlier web session.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		webView.setWebViewClient(webViewClient);

		// 启用支持javascript
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress reaching 100 is treated as the page having finished; the URL check
				// below runs only at that point.
				if (newProgress == 100) {
					Console.d(TAG, "onPageFinished url > " + view.getUrl());
					if (null != progressBar && progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);
					}
					String url = view.getUrl();
					// the login callback redirects to a ralrebex: url carrying the result
					if (url != null && url.contains("ralrebex:") && !loginStarted) {
						loginStarted = true;
						// The WebView is hidden so the callback page is not visible while the
						// background login runs.
						webView.setVisibility(View.GONE);
						LoginWeiboTask task = new LoginWeiboTask();
						task.execute(new String[] { url });
					}
				}
			}
		});

		String bindUrl = getIntent().getStringExtra("intent_url_weibo_bind");
		String from = getIntent().getStringExtra("intent_name_from");
		// Any non-null "intent_name_from" extra swaps the toolbar: the linear bar is hidden and
		// the relative layout with its own back and close buttons is shown; onClick handles both
		// sets.
		if (from != null) {
			linearLayout.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);
		}
		// A null or empty URL shows an error toast and finishes, so nothing is loaded.
		if (bindUrl == null || "".equals(bindUrl)) {
			toast.showToast("\u6388\u6743\u94fe\u63a5\u9519\u8bef, \u6388\u6743\u5931\u8d25");
			finish();
		} else {
			Console.e(TAG, "登录url " + bindUrl);
			webView.requestFocus();
			webView.loadUrl(bindUrl);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the superclass cleanup so its resources are released with
		// the activity.
		webView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_bind_weibo_back:
			webView.goBack();
			break;
		case R.id.imagebutton_bind_weibo_next:
			webView.goForward();
			break;
		case R.id.imagebutton_bind_weibo_refresh:
			webView.reload();
			break;
		case R.id.imagebutton_bind_weibo_close:
			finish();
			break;
		case R.id.imagebutton_close:
			finish();
			break;
		case R.id.imagebutton_back:
			webView.goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the callback URL as its single parameter and returns null for any failed or
	 * unrecognised result, which onPostExecute reports as a login failure.
	 */
	class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {

		@Override
		protected LoginResponse doInBackground(String... params) {
			Console.e(TAG, "doInBackground");
			String url = params[0];

			LoginResponse response = null;

			// result code and login type are single digits read from the callback url
			if (url.lastIndexOf("resultcode=") < 0) {
				return null;
			}
			// The digit just past "resultcode=" (11 characters) is the code, e.g.
			// "...resultcode=0&type=1..." gives "0"; only one character is read.
			String resultCode = String.valueOf(url.charAt(url.lastIndexOf("resultcode=") + 11));
			int code = Integer.valueOf(resultCode);
			if (code == 0) {
				// The type is the single digit after "type=" (5 characters); 1, 2 and 5 each pass
				// a different token slot to loginWeibo, and any other type leaves ret null.
				String type = String.valueOf(url.charAt(url.lastIndexOf("type=") + 5));
				String ret = null;
				Console.e(TAG, "response url > " + url);
				int ntype = Integer.valueOf(type).intValue();
				if (ntype == 1) {
					// Takes everything after "weibo_token=" to the end of the URL, so
					// "weibo_token=abc" gives "abc".
					String sinaToken = url.substring(url.lastIndexOf("weibo_token=") + 12);
					ret = UserService.getService().loginWeibo(WebViewLoginActivity.this, type, sinaToken, null, null);

				} else if (ntype == 2) {
					// Takes everything after "oauth_id=" to the end of the URL and passes it as
					// the last argument.
					String qqToken = url.substring(url.lastIndexOf("oauth_id=") + 9);
					ret = UserService.getService().loginWeibo(WebViewLoginActivity.this, type, null, null, qqToken);
				} else if (ntype == 5) {
					// The token lies between "weibo_token=" and "&weibo_tokenSecret=", and the
					// secret runs from after "weibo_tokenSecret=" to the end, e.g.
					// "weibo_token=a&weibo_tokenSecret=b" gives "a" and "b".
					String wxToken = url.substring(url.lastIndexOf("weibo_token=") + 12, url.lastIndexOf("&weibo_tokenSecret="));
					String wxTokensecret = url.substring(url.lastIndexOf("weibo_tokenSecret=") + 18);
					ret = UserService.getService().loginWeibo(WebViewLoginActivity.this, type, wxToken, wxTokensecret, null);
				}

				if (ret != null) {
					Console.e(TAG, "login weibo ret" + ret);
					Console.d(TAG, "owen > 1");
					JSONObject resultEntity;
					try {
						// The reply is expected as a JSON object with a "Response" object whose
						// "result-code" must be "0"; a parse error is swallowed and the task
						// returns whatever response holds at that point.
						resultEntity = new JSONObject(ret);
						JSONObject response1 = resultEntity.getJSONObject("Response");
						if (response1 != null) {
							String returnCode = response1.getString("result-code");
							Console.d(TAG, "owen > 2 " + returnCode);
							if (returnCode != null && "0".equals(returnCode)) {
								Console.d(TAG, "owen > 3");
								response = new LoginResponse();
								response.nickName = response1.getString("nick_name");
								response.userId = response1.getString("user_id");
								String s = response1.getString("is_sweibo_check");
								String q = response1.getString("is_qweibo_check");
								String qz = response1.getString("is_qzweibo_check");
								// Each check flag is false only for the exact string "0"; any
								// other value, e.g. "1" or "2", counts as true.
								if ("0".equals(s)) {
									response.isSweiboCheck = false;
								} else {
									response.isSweiboCheck = true;
								}

								if ("0".equals(q)) {
									response.isQweibocheck = false;
								} else {
									response.isQweibocheck = true;
								}

								if ("0".equals(qz)) {
									response.isQZonecheck = false;
								} else {
									response.isQZonecheck = true;
								}
							}
						} else {
							Console.d(TAG, "owen > 4");
						}
					} catch (JSONException e) {

					}

				} else {
					Console.d(TAG, "owen >5");
				}
			} else {
				Console.d(TAG, "owen url > " + url);
			}

			return response;
		}

		@Override
		protected void onPostExecute(LoginResponse response) {
			// Runs on the UI thread; success needs both a response and a user id.
			if (response != null && response.userId != null) {
				Console.e(TAG + " jxj:", "user id " + response.userId);
				// The parsed fields overwrite the shared application account, and the user id is
				// also copied into URLHelper.USER_ID and preferences so later requests and
				// restarts see the same user.
				Account ac = ((RalreBexApplication) getApplication()).account;
				ac.userId = response.userId;
				ac.nickName = response.nickName;
				ac.isSweiboCheck = response.isSweiboCheck;
				ac.isQweibocheck = response.isQweibocheck;
				ac.isQZonecheck = response.isQZonecheck;
				URLHelper.USER_ID = ac.userId;
				PreferenceUtil.getInstance(getActivity()).putString("key_uid", ac.userId);
				PreferenceUtil.getInstance(getActivity()).putString("key_nickname", ac.nickName);
				PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check", ac.isSweiboCheck);
				PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check", ac.isQweibocheck);
				PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check", ac.isQZonecheck);
				// Broadcasts "action.user.binded" and sets RESULT_CODE_LOGIN_WEIBO so both
				// listeners and the calling activity learn of the new login.
				sendUserBindBroadcast();
				setResult(Constants.RESULT_CODE_LOGIN_WEIBO);
			} else {
				toast.showToast("\u767b\u5f55\u5931\u8d25");
			}

			// Finishes in both branches, so a failed login closes the page after the toast instead
			// of letting the user retry here.
			finish();
		}

		@Override
		protected void onPreExecute() {

		}
	}

	/**
	 * Plain holder the background task fills from the JSON reply and onPostExecute copies into the
	 * Account.
	 */
	class LoginResponse {
		public String userId;
		public String nickName;
		public boolean isSweiboCheck;
		public boolean isQweibocheck;
		public boolean isQZonecheck;
	}

	/**
	 * Sends an intent with only the action set and no extras; receivers must read the new user
	 * from the account or preferences.
	 */
	public void sendUserBindBroadcast() {
		Intent intent = new Intent();
		intent.setAction("action.user.binded");
		sendBroadcast(intent);
	}
}
