/*
 * Runs a web-based account-binding flow inside a WebView and records the result. The bind URL
 * comes from the launching intent, and the back, forward, refresh and close buttons drive the
 * WebView. After each finished page, the URL is checked for "ralrebex:". When it matches, the view
 * is hidden and BindWeiboTask parses that URL on a background thread, calls UserService.bindWeibo
 * and reads the JSON reply. On success the matching Account flag is set and saved to preferences,
 * the result RESULT_CODE_SYS_BIND_WEIBO is set and the activity finishes; on failure a toast is
 * shown before finishing.
 */
package com.ralrebex.szxb.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.widget.RalrebexToast;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWeiboActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Takes the callback URL as params[0] and returns the bind type (1, 2 or 5) on success, or -1
	 * on any failure.
	 */
	class BindWeiboTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Stays -1 unless the URL's result code is 0.
		 */
		int typeInt = -1;
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... params) {

			String bindUrl = params[0];
			if (bindUrl.lastIndexOf("resultcode=") < 0) {
				return -1;
			}
			// Only the single character after "resultcode=" (11 characters) is read, so
			// "resultcode=0&type=2" gives 0, and "resultcode=12" would read as 1.
			int result_Code = Integer.valueOf(String.valueOf(bindUrl.charAt(bindUrl.lastIndexOf("resultcode=")+11)));
			String ret = null;

			if (result_Code == 0) {
				// As with the result code, only one character after "type=" (5 characters) is
				// taken.
				String type = String.valueOf(bindUrl.charAt(bindUrl.lastIndexOf("type=")+5));
				typeInt = Integer.valueOf(type);
				if (typeInt == 1) {
					// For type 1 the token runs from "weibo_token=" to the end of the URL, so it
					// must be the last parameter.
					String weibo_Token = bindUrl.substring(bindUrl.lastIndexOf("weibo_token=")+12);
					ret = UserService.getService().bindWeibo(BindWeiboActivity.this, type, weibo_Token, null, null);
				} else if (typeInt == 2) {
					// For type 2 only the oauth id is sent, taken from "oauth_id=" to the end of
					// the URL; the token fields are null.
					String oauth_Id = bindUrl.substring(bindUrl.lastIndexOf("oauth_id=")+9);
					ret = UserService.getService().bindWeibo(BindWeiboActivity.this, type, null, null, oauth_Id);
				} else if (typeInt == 5) {
					// For type 5 the token lies between "weibo_token=" and "&weibo_tokenSecret=",
					// and the secret runs to the end. For example,
					// "weibo_token=abc&weibo_tokenSecret=xyz" yields "abc" and "xyz".
					String weibo_Token = bindUrl.substring(bindUrl.lastIndexOf("weibo_token=")+12,bindUrl.lastIndexOf("&weibo_tokenSecret="));
					String weibo_TokenSecret = bindUrl.substring(bindUrl.lastIndexOf("weibo_tokenSecret=")+18);
					ret = UserService.getService().bindWeibo(BindWeiboActivity.this, type, weibo_Token, weibo_TokenSecret, null);
				}
				// ret stays null for any other type, which ends in -1.
				if (ret != null) {
					Console.d("jxj:","bind weibo ret" + ret);
					try {
						// Success needs a "Response" object whose "result-code" is the string "0".
						// A missing key makes getJSONObject or getString throw JSONException,
						// which is mapped to -1.
						JSONObject rootResponse = new JSONObject(ret);
						JSONObject response  = rootResponse.getJSONObject("Response");
						if (response != null) {
							String returnCode = response.getString("result-code");
							if (returnCode != null && "0".equals(returnCode)) {
								return typeInt;
							}

						}
						return -1;
					} catch (JSONException e) {
						return -1;
					}
				}
				return -1;
			} else {
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			Console.d("jxj:","绑定 result " + result);

			if (result == -1) {
				toast.showToast("绑定失败");
				finish();
			} else {
				// The flag is set on the application-wide Account so other screens see it at once,
				// and it is also persisted under a per-type preference key.
				Account account = ((RalreBexApplication) getApplication()).account;
				if (result == 1) {
					account.isSweiboCheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
				} else if (result == 2) {
					account.isQweibocheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check", account.isQweibocheck);
				} else if (result == 5) {
					account.isQZonecheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check", account.isQZonecheck);
				}
				setResult(Constants.RESULT_CODE_SYS_BIND_WEIBO);
				finish();
			}
		}
	}

	private static final String TAG = "BindWeiboActivity";
	private LinearLayout linearLayout;
	private RelativeLayout relativeLayout;
	private ImageButton btnBack;
	private ImageButton btnClose;
	private ImageButton imageButtonBack;
	private ImageButton imageButtonNext;
	private ImageButton imageButtonRefresh;
	private ImageButton imageButtonClose;
	private ProgressBar progressBar;
	private WebView webView;
	private RalrebexToast toast;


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

		setButtonSate();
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

	/**
	 * Mirrors the WebView's back and forward history into each button's enabled state and drawable
	 * look. It runs once at setup and again after every finished page.
	 */
	public void setButtonSate(){
		if(webView.canGoBack()){
			imageButtonBack.setEnabled(true);
			ImageUtil.makeMeEnable(imageButtonBack.getDrawable());
		}else{
			imageButtonBack.setEnabled(false);
			ImageUtil.makeMeDisable(imageButtonBack.getDrawable());
		}
		if(webView.canGoForward()){
			imageButtonNext.setEnabled(true);
			ImageUtil.makeMeEnable(imageButtonNext.getDrawable());
		}else{
			imageButtonNext.setEnabled(false);
			ImageUtil.makeMeDisable(imageButtonNext.getDrawable());
		}
	}

	@Override
	public void init() {
		toast  = new RalrebexToast(this);
		WebViewClient webViewClient = new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				Console.d(TAG, "onPageFinished url " + url);
				setButtonSate();
				// Binding is finished once the web flow lands on a "ralrebex:" URL; the WebView is
				// hidden and that URL is handed to BindWeiboTask for parsing.
				if (url != null && url.contains("ralrebex:")) {
					webView.setVisibility(View.GONE);
					BindWeiboTask task = new BindWeiboTask();
					task.execute(url);
				}
			}
		};
		// CookieSyncManager is created before CookieManager is used, and all cookies are cleared
		// so the authorization page starts without earlier session cookies.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		webView.setWebViewClient(webViewClient);
		WebSettings webSet = webView.getSettings();
		webSet.setJavaScriptEnabled(true);
		webSet.setSavePassword(false);
		webSet.setSaveFormData(false);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The isShown check hides the bar only on the first time progress reaches 100.
				if (progress == 100 && progressBar != null && progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});


		//请求绑定/////////////////////////////
		String submitBindWeibo = getIntent().getStringExtra("intent_name_from");
		// Any non-null "intent_name_from" value swaps the visible layout; its content is not
		// inspected.
		if (submitBindWeibo != null) {
			linearLayout.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);
		}
		String weibo_Bind_Url = getIntent().getStringExtra("intent_url_weibo_bind");

		// A missing or empty URL shows a toast and finishes without setting a result.
		if (weibo_Bind_Url != null && !"".equals(weibo_Bind_Url)) {//如果绑定链接正常
			webView.requestFocus();
			webView.loadUrl(weibo_Bind_Url);
		} else {
			toast.showToast("授权链接错误, 授权失败");
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after super.onDestroy, once the activity is being torn down.
		webView.destroy();
	}

	@Override
	public void onClick(View view) {
		// The two back ids share one action, as do the two close ids. Closing finishes without
		// setResult, so the caller gets the default result.
		switch (view.getId()) {
			case R.id.imagebutton_bind_weibo_back:
			case R.id.imagebutton_back:
				webView.goBack();
				break;
			case R.id.imagebutton_bind_weibo_next:
				webView.goForward();
				break;
			case R.id.imagebutton_bind_weibo_refresh:
				webView.reload();
				break;
			case R.id.imagebutton_close:
			case R.id.imagebutton_bind_weibo_close:
				finish();
				break;

			default:
				break;
		}
	}

}
