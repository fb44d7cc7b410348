package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.model.Advertising;
import com.ralrebex.szxb.model.EPGIdentify;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.service.UserService;
import com.ralrebex.szxb.util.Constants;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************************
 * 广告网页，处理网页发出的 ralrebex:// 回调（关闭页面、第三方账号授权）
 ******************************************************************/
public class AdWebActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AdWebActivity";
	public static final int RESULT_CODE_AUTH = 1;
	private WebView mWebView;
	/**
	 * True when schemeAuth chose the login path because no nickname was set. appendShareUrl then
	 * judges success by whether a nickname exists now, rather than by the bind flags.
	 */
	private boolean isLogin = false;
	private ProgressBar mProgressBar;
	private ImageButton mBtnClose;
	private ImageButton mBtnBack;

	private EPGIdentify mEpgIdentify = new EPGIdentify();
	/**
	 * Replaced in init by the advertising link before anything is loaded.
	 */
	private String mLoadUrl = "http://203.0.113.10:8081/tv_api/anmei/share.htm";
	/**
	 * The back_url from the last openauth callback. loginOrBindedOk loads it with type and
	 * resultcode appended, and it stays empty until such a callback arrives.
	 */
	private String mBackUrl = "";
	private RalrebexToast mToast;
	/**
	 * Type from the last openauth callback (1, 2 or 5). onActivityResult uses it to decide whether
	 * a result belongs to the SSO handler, and loginOrBindedOk reports it back to the page.
	 */
	private int snsType;
	/**
	 * The close callback must match the whole URL, while the openauth callback only needs to
	 * appear in it, because it carries query parameters.
	 */
	private final static String HTTP_URL_HEAD = "ralrebex://";
	private final static String HTTP_URL_CLOSE = "close";
	private final static String HTTP_URL_AUTH = "openauth";
	/**
	 * Read from intent_name_adv_flag; 1 means the identify extra holds an Advertising alone rather
	 * than a full EPGIdentify.
	 */
	private int mFrom = -1;
	
	private Weibo mWeibo;
	/**
	 * Static, so the last Sina token outlives this activity instance and is shared by every
	 * instance.
	 */
	public static Oauth2AccessToken accessToken;
	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adweb);
		findView();
		init();
		setListener();
	}
	
	@Override
	public void findView() {
		mWebView = (WebView) findViewById(R.id.webview_ad);
		mProgressBar = (ProgressBar) findViewById(R.id.progresspar_webview);
		mBtnBack = (ImageButton) findViewById(R.id.imagebutton_webview_back);
		mBtnClose = (ImageButton) findViewById(R.id.imagebutton_webview_close);
	}

	@Override
	public void setListener() {
		mBtnClose.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}
	
	@Override
	public void init() {
		Intent intent = getIntent();
		if (intent != null) {
			mFrom = intent.getIntExtra("intent_name_adv_flag", -1);
			// With flag 1 the advertising object goes into the default EPGIdentify; otherwise the
			// whole object is replaced, so either path must leave adv non-null for the link lookup
			// below.
			if(mFrom == 1)
				mEpgIdentify.adv = (Advertising) intent.getSerializableExtra("intent_name_identify");
			else
				mEpgIdentify = (EPGIdentify) intent.getSerializableExtra("intent_name_identify");
			
			mLoadUrl = mEpgIdentify.adv.adv_link;// 取得需要显示的网页
			mToast = new RalrebexToast(this);
			webViewSetting();
			mWebView.loadUrl(mLoadUrl + "?" + appendBaseUrlParam());
			mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://tvapi.example/tv_api/loginSina");
		} else {
			finish();
		}
		
	}

	private void webViewSetting() {
		mWebView.getSettings().setJavaScriptEnabled(true);// 可用JS

		// Cookies are cleared before the first load, so the page starts without cookies from an
		// earlier session.
		CookieSyncManager.createInstance(AdWebActivity.this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		WebViewClient wvc = new WebViewClient() {// 设置加载页面的客户端，而不是调用手机上的浏览器
			@Override
			public void onPageFinished(WebView view, String url) {

				Console.e("jxj onPageFinished:", url);

				// A ralrebex: URL is a callback from the page, not content. After it is handled,
				// goBack() returns the view to the page that issued it.
				if (url != null && url.contains("ralrebex:")) {
					handleUrlBack(url);
					view.goBack();
				}
				
				super.onPageFinished(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				// Hiding the view here keeps the ralrebex: page from being seen; ableWebView() shows
				// it again after the auth request is handled.
				if (url != null && url.contains("ralrebex:")) {
					unableWebView();
				}
				
				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {// 证书校验失败时取消加载
				handler.cancel();
			}

		};
		mWebView.setWebViewClient(wvc);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress)// 获取加载进度，更新进度条
			{

				// Progress 100 hides the bar and any lower value shows it again, so each new
				// navigation brings the bar back.
				if (newProgress == 100) {
					if (null != mProgressBar && mProgressBar.isShown())
						mProgressBar.setVisibility(View.GONE);
				} else {
					if (null != mProgressBar && !mProgressBar.isShown())
						mProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	@Override
	public void onBackPressed() {
			backOperation();
			super.onBackPressed();
	}

	/**
	 * Builds the common query: from=1, the advertising gift id, and weibo_binded listing the bound
	 * account types joined by underscores. URLHelper.getParamsString turns the list into the final
	 * string.
	 */
	private String appendBaseUrlParam() {
		List<Parameter> params = new ArrayList<Parameter>();

		Parameter pSource = new Parameter();
		pSource.setName("from");
		pSource.setValue("1");
		params.add(pSource);
		
		Parameter pId = new Parameter();
		pId.setName("gift_id");
		pId.setValue(mEpgIdentify.adv.goods_gift_id);
		params.add(pId);
		
		StringBuffer sb = new StringBuffer();
		if(application.account.isSweiboCheck)
			sb.append("1_");
		if(application.account.isQweibocheck)
			sb.append("2_");
		if(application.account.isQZonecheck)
			sb.append("5");
		
		// Sina and Tencent append a trailing underscore and QZone none, so only a final underscore
		// is trimmed: 1_ becomes 1, 1_2_ becomes 1_2, and 1_2_5 is left as is. On an empty buffer
		// lastIndexOf gives -1, so nothing is deleted and weibo_binded is empty.
		if(sb.lastIndexOf("_") != -1 && sb.lastIndexOf("_") == sb.length()-1)
			sb.delete(sb.length()-1, sb.length());
			
		Parameter accoutBinder =  new Parameter();
		accoutBinder.setName("weibo_binded");
		accoutBinder.setValue(sb.toString());
		params.add(accoutBinder);
		
		return URLHelper.getParamsString(this, params, true);
	}

	/**
	 * 处理消息 ralrebex://close
	 * 
	 * @param url
	 */
	private void handleUrlBack(String url) {
		// Other ralrebex URLs are ignored. In the openauth branch, the finally block shows the
		// hidden WebView again even when type is missing or not a number; in that case
		// getParamValue returns an empty string, parseInt throws, and the error is logged.
		if ((HTTP_URL_HEAD + HTTP_URL_CLOSE).equals(url)) {
			backOperation();
		} else if (url.contains(HTTP_URL_HEAD + HTTP_URL_AUTH)) {
			mBackUrl = getParamValue(url, "back_url");
			String type = getParamValue(url, "type");
			try {
				schemeAuth(Integer.parseInt(type));
			} catch (Exception e) {
				Console.e(TAG, "type param error");
			} finally {
				ableWebView();
			}
		}
	}

	/**
	 * 1:新浪，2:腾讯，5:qzone
	 * 
	 * @param type
	 */
	private void schemeAuth(int type) {

		// Set first because onActivityResult and loginOrBindedOk read it later.
		this.snsType = type;

		Intent intent;
		// An empty nickname means no user is logged in, so the login page is prepared instead of
		// the bind page.
		if (application.account.nickName.equals("")) {
			intent = new Intent(getActivity(), WebViewLoginActivity.class);
			isLogin = true;
		} else {
			intent = new Intent(getActivity(), BindWeiboActivity.class);
			isLogin = false;
		}

		// Type 1 skips the prepared intent and authorizes through the Sina SSO handler; its result
		// comes back via onActivityResult and AuthDialogListener. Types 2 and 5 open the prepared
		// page with the Tencent or QZone login address and request code 1004. Any other type does
		// nothing.
		switch (type) {
		case 1:
			// 使用SSO授权, 通过in本地应用的形式回调
			mSsoHandler = new SsoHandler(this, mWeibo);
			mSsoHandler.authorize(new AuthDialogListener());
			break;
		case 2:
			intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ" + "?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
			intent.putExtra("intent_name_from", "");
			startActivityForResult(intent, 1004);
			break;
		case 5:
			intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQQ" + "?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
			intent.putExtra("intent_name_from", "");
			startActivityForResult(intent, 1004);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 微博认证授权回调类。 1. SSO授权时，需要在{@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2.
	 * 非SSO授权时，当授权结束后，该回调就会被执行。
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// The session token goes to the server as a Sina ("1") login, or as a bind when a
			// user is logged in.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// When the token is not valid for its expiry, nothing is sent to the server and
			// back_url is not loaded.
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				if (application.account.nickName.equals("")) {
					LoginWeiboTask task = new LoginWeiboTask();
					task.execute(token);
				} else {
					// The bind request is passed as a query-like string that BindWeiboTask parses
					// by position; resultcode=0 and type=1 select its Sina branch.
					new BindWeiboTask().execute("resultcode=0&type=1&weibo_token=" + token);
				}
				
				new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date(accessToken.getExpiresTime()));
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI"); 
				} catch (ClassNotFoundException e) {
					Console.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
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
	 * 拼接返回URL
	 * 
	 * @param authType
	 * @return
	 */
	private String appendShareUrl(int authType) {
		// resultcode is 0 for success and 1 for failure. Example: bind path, authType 2 with the
		// Tencent flag set gives mBackUrl?type=2&resultcode=0& followed by the base parameters.
		String resultcode = null;
		if (isLogin) {
			if (!application.account.nickName.equals("")) {
				resultcode = "0";
			} else {
				resultcode = "1";
			}
		} else
			resultcode = resultBinded(authType);

		StringBuffer sb = new StringBuffer();
		sb.append(mBackUrl);
		sb.append("?");
		sb.append("type=" + authType + "&");
		sb.append("resultcode=" + resultcode + "&");

		sb.append(appendBaseUrlParam());

		return sb.toString();
	}

	/**
	 * 檢查是否成功绑定
	 * 
	 * @param authType
	 * @return
	 */
	private String resultBinded(int authType) {

		// Unknown types leave isBinded false and so report 1.
		boolean isBinded = false;
		
		switch (authType) {
		case 1:
			isBinded = application.account.isSweiboCheck;
			break;
		case 2:
			isBinded = application.account.isQweibocheck;
			break;
		case 5:
			isBinded = application.account.isQZonecheck;
			break;
		default:
			break;
		}

		return isBinded ? "0" : "1";
	}

	/**
	 * Returns the text between &name= and the next ampersand, or the end of the URL. The name must
	 * follow an ampersand, so a parameter placed first after the question mark is not matched, and
	 * a missing name gives an empty string. Example: for ...&type=2&back_url=x and name type, the
	 * value starts name.length()+2 = 6 characters past the ampersand and ends at the next one,
	 * giving 2.
	 */
	private String getParamValue(String url, String name) {
		int firstIndex = url.indexOf("&" + name + "=");
		int secondIndex = 0;

		String value = "";
		if (url.indexOf("&", firstIndex + 1) == -1)
			secondIndex = url.length();
		else
			secondIndex = url.indexOf("&", firstIndex + 1);
		if (firstIndex != -1 && secondIndex != -1) {
			Console.e(TAG, "name=" + name + " value = "
					+ url.substring(firstIndex + name.length() + 2, secondIndex));
			value = url.substring(firstIndex + name.length() + 2, secondIndex);
		}
		return value;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only snsType picks the branch. For other types the request code is not checked, and only
		// the login or bind result codes from Constants lead to the callback to the page.
		if (snsType == 1) {
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} else {
			if (resultCode == Constants.RESULT_CODE_LOGIN_WEIBO || resultCode == Constants.RESULT_CODE_SYS_BIND_WEIBO) {
				loginOrBindedOk();
			}
		}
	}

	/**
	 * Shows the WebView one second later through the base class handler, and only if it is hidden
	 * now.
	 */
	private void ableWebView() {
		if (!mWebView.isShown()) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Console.e("jxj ableWebView", " true");
					mWebView.setVisibility(View.VISIBLE);
				}
			}, 1000);
			
		}
	}

	private void unableWebView() {
		mWebView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 具体处理后退事件
	 */
	private void backOperation() {
			finish();
	}

	private void webGoBack() {
		WebBackForwardList list = mWebView.copyBackForwardList();// 初始了一个list
		int curIndex = list.getCurrentIndex();// 获取当前页所在的index，第一个页面的index是0

		for (int i = curIndex - 1; i >= 0; i--) {// 从当前页的前一页的index开始遍历查找符合要求的url
			WebHistoryItem item = list.getItemAtIndex(i);
			String url = item.getUrl();
			Console.e(TAG, url);
			if (!url.contains(HTTP_URL_HEAD)) {
				mWebView.goBackOrForward(i - curIndex);// 如果已获得这样的url就直接转过去加载
				break;// 结束循环
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_webview_back:
			webGoBack();
			break;
		case R.id.imagebutton_webview_close:
			backOperation();
			break;
		}
	}
	
	/**
	 * Returns the bound type (1, 2 or 5) on success and -1 on any failure; a non-zero resultcode
	 * skips the request and returns -1.
	 */
	class BindWeiboTask extends AsyncTask<String, Void, Integer> {
		int typeInt = -1;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			String url = params[0];
			// Reads only the one character after resultcode= (11 characters long), so the code
			// must be a single digit; type= is read the same way, 5 characters on.
			String resultcode = String.valueOf(url.charAt(url.lastIndexOf("resultcode=") + 11));
			if (Integer.valueOf(resultcode) == 0) {
				String type = String.valueOf(url.charAt(url.lastIndexOf("type=") + 5));
				typeInt = Integer.valueOf(type);

				String ret = null;
				
				if (typeInt == 1) {
					// For resultcode=0&type=1&weibo_token=abc this reads 0, then 1, then the token
					// abc from after weibo_token= to the end of the string.
					String token = url.substring(url.lastIndexOf("weibo_token=") + 12);
					
					ret = UserService.getService().bindWeibo(AdWebActivity.this, type, token, null, null);
				} else if (typeInt == 2) {
					
					String oauthid = url.substring(url.lastIndexOf("oauth_id=") + 9);
					
					ret = UserService.getService().bindWeibo(AdWebActivity.this, type, null, null, oauthid);
					
				} else if (typeInt == 5) {
					// QZone expects weibo_token directly followed by &weibo_tokenSecret=. The
					// token is the text between them and the secret runs to the end; type 2
					// instead reads oauth_id to the end.
					String oauthtoken = url.substring(url.lastIndexOf("weibo_token=") + 12, url.lastIndexOf("&weibo_tokenSecret="));
					String oauthsecret = url.substring(url.lastIndexOf("weibo_tokenSecret=") + 18);
					ret = UserService.getService().bindWeibo(AdWebActivity.this, type, oauthtoken, oauthsecret, null);
				}
				if (ret != null) {
					Console.d(TAG, "bind weibo ret" + ret);
					try {
						// Success requires Response.result-code to be the string 0. A missing
						// object or key throws JSONException, which also sets -1.
						JSONObject jResult = new JSONObject(ret);
						JSONObject jResponse = jResult.getJSONObject("Response");
						if (jResponse != null) {
							String code = jResponse.getString("result-code");
							if (code == null || !"0".equals(code)) {
								typeInt = -1;
							}
						} else {
							typeInt = -1;
						}
					} catch (JSONException e) {
						typeInt = -1;
					}
				} else
					typeInt = -1;
			}
			return Integer.valueOf(typeInt);
		}

		@Override
		protected void onPostExecute(Integer result) {
			Console.d(TAG, "绑定 result " + result);
			// Failure shows a toast and closes the page without loading back_url. Success sets and
			// stores the flag for that type before loginOrBindedOk, so resultBinded sees it as
			// bound.
			if (result.intValue() == -1) {
				mToast.showToast("绑定失败");
				finish();
			} else {
				RalreBexApplication app = (RalreBexApplication) getApplication();
				Account account = app.account;
				if (result.intValue() == 1) {
					account.isSweiboCheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check",
							account.isSweiboCheck);
				} 
				else if (result.intValue() == 2) {
					account.isQweibocheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check",
							account.isQweibocheck);
				} 
				else if (result.intValue() == 5) {
					account.isQZonecheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check",
							account.isQZonecheck);
				} 
				loginOrBindedOk();
			}
		}
	}
	
	/**
	 * Fields parsed from a successful login; LoginWeiboTask returns null instead when the login
	 * fails.
	 */
	class LoginResponse {
		public String userId;
		public String nickName;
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
			LoginResponse lr = null;
			
			Console.d(TAG, "response token received");
			// Logs in as type 1 (Sina) with the SSO token.
			String ret = UserService.getService().loginWeibo(AdWebActivity.this, "1", token, null, null);
			
			if (ret != null) {
				Console.d(TAG, "login weibo ret" + ret);
				try {
					JSONObject jResult = new JSONObject(ret);
					JSONObject jResponse = jResult.getJSONObject("Response");
					if (jResponse != null) {
						String code = jResponse.getString("result-code");
						if (code != null && "0".equals(code)) {
							lr = new LoginResponse();
							lr.nickName = jResponse.getString("nick_name");
							lr.userId = jResponse.getString("user_id");
							
							
							String sw = jResponse.getString("is_sweibo_check");
							String qw = jResponse.getString("is_qweibo_check");
							String qz = jResponse.getString("is_qzweibo_check");
							
							// Each flag is true for any value other than the string 0, including
							// an empty one.
							if("0".equals(sw))
								lr.isSweiboCheck = false;
							else
								lr.isSweiboCheck = true;
							if("0".equals(qw))
								lr.isQweibocheck = false;
							else
								lr.isQweibocheck = true;
							if("0".equals(qz))
								lr.isQZonecheck = false;
							else
								lr.isQZonecheck = true;
						}
					}
				} catch (JSONException e) {
					
				}
			}
			return lr;
		}

		@Override
		protected void onPostExecute(final LoginResponse result) {
			// Failure only shows a toast, and back_url is not loaded. On success the account,
			// URLHelper.USER_ID and the stored preferences are updated before loginOrBindedOk,
			// because appendShareUrl checks the new nickname to report success.
			if (result == null || result.userId == null) {
				mToast.showToast("登录失败");
			} else {
				Console.d(TAG, "user id " + result.userId);
				RalreBexApplication app = (RalreBexApplication) getApplication();
				Account account = app.account;
				account.userId = result.userId;
				account.nickName = result.nickName;
				account.isSweiboCheck = result.isSweiboCheck;
				account.isQweibocheck = result.isQweibocheck;
				account.isQZonecheck = result.isQZonecheck;

				URLHelper.USER_ID = account.userId;
				PreferenceUtil.getInstance(getActivity()).putString("key_uid", account.userId);
				PreferenceUtil.getInstance(getActivity()).putString("key_nickname", account.nickName);
				PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
				PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check", account.isQweibocheck);
				PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check", account.isQZonecheck);
				loginOrBindedOk();
			}
			
		}
	}
	
	/**
	 * 登陆或绑定成功
	 */
	private void loginOrBindedOk() {
		// Announces the change with the action.user.binded broadcast, then loads back_url with
		// type and resultcode; this is how the page learns the outcome.
		sendUserBindBroadcast();
		String result = appendShareUrl(snsType);
		Console.e(TAG, "result url = " + result);
		mWebView.loadUrl(result);
	}

	/**
	 * 发送绑定广播
	 */
	public void sendUserBindBroadcast() {
		Intent localIntent = new Intent();
		localIntent.setAction("action.user.binded");
		sendBroadcast(localIntent);
	}
}
