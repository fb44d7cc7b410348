package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.model.ActionNeededData;
import com.ralrebex.szxb.model.ActionPreloadData;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.model.PreloadData;
import com.ralrebex.szxb.service.PreloadService;
import com.ralrebex.szxb.service.UserService;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.PreferenceUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.MarqueeText;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterActionActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "InterActionActivity";
	/**
	 * Page path appended to the event host URL by getActionHostUrl. The trailing "?" lets
	 * InitWebView append the query parameters directly.
	 */
	private static final String INTERACTION_URL = "tv_api/cntv/html/interaction.htm?";

	private MarqueeText mMarqueeText;
	private ImageButton mImageButtonBack;
	private ImageButton mImageButtonReport;// 实时数据
	private ImageButton mImageButtonRule;
	private ImageButton mImageButtonRank;// 当前排行
	private View mActionErrorInfo;
	private View mActionWaiting;
	private WebView mWebView;

	private Vibrator mVibrator;
	private String mActiveId;
	/**
	 * URL of the real-time data page, taken from preload data. It enables the report button only
	 * when it is longer than one character, and that button opens it in WebViewActivity.
	 */
	private String real_time;
	/**
	 * Holds the base page URL until InitWebView appends the query string. The full URL is then
	 * reused when the error view is tapped to retry. reloadWithAccount resets it to the base first
	 * so parameters are not appended twice.
	 */
	private String currentInterActionUrl;
	/**
	 * Set when a non-command page load fails, so onPageFinished leaves the error view in place.
	 * Tapping the error view clears it.
	 */
	private boolean isReceivedError;

	private String activity_name;
	private String outputDirectory;
	private PreloadData mData;

	/**
	 * The page sends commands to the app as URLs with this prefix. handleUrlBack needs an exact
	 * match for close, but openauth may appear anywhere in the URL.
	 */
	private static final String HTTP_URL_HEAD = "ralrebex://";
	private static final String HTTP_URL_CLOSE = "close";
	private static final String HTTP_URL_AUTH = "openauth";

	private Weibo mWeibo;
	/**
	 * Share type codes. The openauth URL's type parameter is parsed into one of these, and the
	 * same numbers 1, 2 and 5 build the weibo_binded parameter.
	 */
	public static final int SHARE_SINA = 1;
	public static final int SHARE_TENCENT = 2;
	public static final int SHARE_QQZONE = 5;
	public static final int SHARE_WEIXIN = 10;

	/**
	 * Last type passed to schemeAuth. authResult forwards activity results to the SSO handler only
	 * when this is SHARE_SINA.
	 */
	private int snsType;

	private RalrebexToast mToast;

	private SsoHandler mSsoHandler;
	private boolean isNeedFinish = true;

	/**
	 * Handler built on the main thread that creates the activity, so both the cache path in
	 * InitDate and the background preload thread can update views through it. Only 205 changes
	 * anything. When InitDate sends 205 from the cache, the message is handled after onCreate
	 * returns, by which time InitUI has looked up the views.
	 */
	private Handler H = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Console.e(TAG, "msg.what=" + msg.what);
			switch (msg.what) {
			case 205:
				mMarqueeText.setText(activity_name);
				// A real_time of zero or one characters leaves the report button disabled, as
				// InitUI set it.
				if (real_time.length() > 1) {
					mImageButtonReport.setImageDrawable(getResources().getDrawable(R.drawable.bt_realdata));
					mImageButtonReport.setClickable(true);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// InitDate must run before InitWebView, because it sets mActiveId and the base URL that
		// InitWebView extends.
		InitDate();
		InitUI();
		InitWebView();
	}

	private void InitUI() {
		setContentView(R.layout.interaction);

		mWebView = (WebView) findViewById(R.id.webview);
		mImageButtonBack = (ImageButton) findViewById(R.id.activity_ib_back);
		mImageButtonReport = (ImageButton) findViewById(R.id.activity_ib_realdata);
		mImageButtonRule = (ImageButton) findViewById(R.id.activity_ib_rule);
		mMarqueeText = (MarqueeText) findViewById(R.id.action_tv_name);
		mImageButtonRank = (ImageButton) findViewById(R.id.activity_ib_rank);
		mActionErrorInfo = findViewById(R.id.view_action_error_info);
		mActionWaiting = findViewById(R.id.view_action_waiting);

		mImageButtonBack.setOnClickListener(this);
		mImageButtonReport.setOnClickListener(this);
		mImageButtonRule.setOnClickListener(this);
		mImageButtonRank.setOnClickListener(this);
		mActionErrorInfo.setOnClickListener(this);
		
		// The report button stays disabled and unclickable until message 205 brings a usable
		// real-time URL.
		mImageButtonReport.setImageDrawable(getResources().getDrawable(R.drawable.bt_realdata_disable));
		mImageButtonReport.setClickable(false);

		mToast = new RalrebexToast(this);
		// The spinner covers the hidden WebView until onPageFinished shows a real page.
		mActionWaiting.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.INVISIBLE);

	}

	private void InitWebView() {
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setFocusable(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new InterActionWebClient());

		// reloadWithAccount also calls InitWebView, so every load, reloads included, starts with
		// all cookies removed.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.removeAllCookie();

		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		List<Parameter> params = new ArrayList<Parameter>();

		// id and tv_id both carry the event id, and from is always "2".
		Parameter id = new Parameter();
		id.setName("id");
		id.setValue(mActiveId);
		params.add(id);

		Parameter tvId = new Parameter();
		tvId.setName("tv_id");
		tvId.setValue(mActiveId);
		params.add(tvId);

		Parameter fromParameter = new Parameter();
		fromParameter.setName("from");
		fromParameter.setValue("2");
		params.add(fromParameter);

		// Builds the list of bound account types from the application Account, joined by
		// underscores. With all three bound it is "1_2_5". With only 1 and 2 it is "1_2_", and the
		// trailing underscore is trimmed to "1_2". With none bound it is empty.
		StringBuffer sb = new StringBuffer();
		if (((RalreBexApplication) getApplication()).account.isSweiboCheck) {
			sb.append("1_");
		}
		if (((RalreBexApplication) getApplication()).account.isQweibocheck) {
			sb.append("2_");
		}
		if (((RalreBexApplication) getApplication()).account.isQZonecheck) {
			sb.append("5");
		}
		if (sb.lastIndexOf("_") != -1 && sb.lastIndexOf("_") == sb.length() - 1) {
			sb.delete(sb.length() - 1, sb.length());
		}
		Parameter accoutBinder = new Parameter();
		accoutBinder.setName("weibo_binded");
		accoutBinder.setValue(sb.toString());
		params.add(accoutBinder);

		// Appends URLHelper's parameter string to currentInterActionUrl, so that field must hold
		// only the base URL when this runs.
		currentInterActionUrl = currentInterActionUrl + URLHelper.getParamsString(this, params, true);
		mWebView.loadUrl(currentInterActionUrl);
		Console.e(TAG, currentInterActionUrl);
	}

	/**
	 * data from intent.
	 */
	private void InitDate() {
		// The intent must carry ActionNeededData under this key; if it is absent, data is null and
		// reading mActionId throws NullPointerException.
		ActionNeededData data = (ActionNeededData) getIntent().getSerializableExtra("data_sent_by_intent");
		mActiveId = data.mActionId;
		currentInterActionUrl = getActionHostUrl(data.mActionHostUrl);
		outputDirectory = "" + getFilesDir().getAbsolutePath();
		// SsoHandler reuses this Weibo instance when the page requests type 1 authorization.
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://api.example/tv_api/loginSina");

		// On a cache miss, a background thread fetches the preload data so the network call does
		// not block the main thread. procPreloadData then fills the cache for later visits.
		mData = ActionPreloadData.getInstance().getData(mActiveId);
		if (mData == null) {
			Thread t = new Thread() {
				@Override
				public void run() {
					procPreloadData(PreloadService.getService().getPreload(InterActionActivity.this, mActiveId));
				}
			};
			t.start();
		} else {
			activity_name = mData.activity_name;
			real_time = mData.real_time;
			H.sendEmptyMessage(205);
		}
	}

	private String getActionHostUrl(String mActionHostUrl) {
		String interactionUrl = null;
		if (mActionHostUrl.charAt(mActionHostUrl.length() - 1) == '/') {
			interactionUrl = mActionHostUrl + INTERACTION_URL;
		} else {
			interactionUrl = mActionHostUrl + "/" + INTERACTION_URL;
		}
		return interactionUrl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_ib_back:
			backOperation();
			break;
		case R.id.activity_ib_rule:
			// The rule and rank screens need an event id, so the tap is ignored when there is
			// none.
			if (mActiveId == null || mActiveId.length() == 0) {
				break;
			}
			// Cleared so onStop does not finish this activity while the child screen covers it.
			// onResume sets it again.
			isNeedFinish = false;
			Intent i = new Intent(this, ActionRuleActivity.class);
			i.putExtra("id", mActiveId);
			i.putExtra("name", activity_name);
			i.putExtra("data", mData);
			startActivity(i);
			break;
		case R.id.view_action_error_info:
			// Retries the full URL with parameters and swaps the error view for the spinner until
			// onPageFinished runs.
			isReceivedError = false;
			mWebView.loadUrl(currentInterActionUrl);
			mActionWaiting.setVisibility(View.VISIBLE);
			v.setVisibility(View.INVISIBLE);
			break;
		case R.id.activity_ib_realdata:
			isNeedFinish = false;
			Intent i2 = new Intent(this, WebViewActivity.class);
			i2.putExtra("intent_url", real_time);
			startActivity(i2);
			break;
		case R.id.activity_ib_rank:
			if (mActiveId == null || mActiveId.length() == 0) {
				break;
			}
			isNeedFinish = false;
			Intent i3 = new Intent(this, CurrentRankActivity.class);
			i3.putExtra("id", mActiveId);
			i3.putExtra("name", activity_name);
			i3.putExtra("data", mData);
			startActivity(i3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Console.e(TAG, "onDestory");
		mWebView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to this screen re-arms finish-on-stop. Launching rule, rank, real-time, login
		// or bind screens clears it first, so going to them keeps this activity alive.
		isNeedFinish = true;
	}

	/**
	 * When the user leaves by any route other than a child screen, such as pressing Home, the
	 * activity sets the same result code as backOperation and finishes.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (isNeedFinish) {
			setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		authResult(requestCode, resultCode, data);
		if (requestCode == 1004) {
			reloadWithAccount();
		}
	}

	/**
	 * After a sign-in or bind the page is loaded again with the current user and bound accounts;
	 * onPageFinished then shows it in place of the spinner.
	 */
	private void reloadWithAccount() {
		// Re-reads the base URL from the intent instead of the field, which dropping the query
		// string added by the previous load.
		currentInterActionUrl = getActionHostUrl(((ActionNeededData) getIntent().getSerializableExtra("data_sent_by_intent")).mActionHostUrl);
		InitWebView();
	}

	class InterActionWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			Console.e(TAG, "onPageFinished Url = " + url);
			if (!isReceivedError) {
				if (url != null && url.startsWith("ralrebex://")) {
					mActionWaiting.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.INVISIBLE);
					mActionErrorInfo.setVisibility(View.INVISIBLE);
					handleUrlBack(url);
				} else {
					mActionWaiting.setVisibility(View.INVISIBLE);
					mWebView.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(view, url);
			}
		}

		/**
		 * Give the host application a chance to handle the errors in the
		 * loading of the page.
		 * 
		 * @param errorCode
		 *            - the error code corresponding to the an ERROR_* value.
		 * @param description
		 *            - a String describing the error.
		 * @param failingUrl
		 *            - the url that failed to load.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Console.e(TAG, "onReceivedError");
			Console.e(TAG, "errorCode" + errorCode);
			Console.e(TAG, "description" + description);
			Console.e(TAG, "failingUrl" + failingUrl);
			// Command URLs are excluded so that a page sending a command does not switch to the
			// error view.
			if (failingUrl == null || !failingUrl.startsWith("ralrebex://")) {
				isReceivedError = true;
				mWebView.setVisibility(View.INVISIBLE);
				mActionWaiting.setVisibility(View.INVISIBLE);
				mActionErrorInfo.setVisibility(View.VISIBLE);
			}
		}

	}

	void vibrate(int time) {
		// time is the vibration length in milliseconds.
		mVibrator.vibrate(time);
	}

	void playSound() {

		// When external storage is not mounted, getSDPath returns null and string concatenation
		// makes this path start with "null". The player is released on completion, or at once if
		// any setup step throws.
		String fileName = getSDPath() + "/download/2-1.mp4";
		MediaPlayer mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		try {
			mp.reset();
			mp.setDataSource(fileName); // 设置数据源
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e) {
			mp.release();
		} catch (IllegalStateException e) {
			mp.release();
		} catch (IOException e) {
			mp.release();
		}

	}

	/**
	 * 获取SD卡的根目录
	 * 
	 * @return
	 */
	String getSDPath() {
		File sdDir = null;
		// Returns null unless external storage is mounted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir == null ? null : sdDir.toString();
	}

	Bitmap screenShot() {
		// Captures the window's decor view through its drawing cache and crops off the status bar
		// using the top of the visible frame. On a 1280-pixel-high display with a 50-pixel status
		// bar, the result is 1230 rows taken from y = 50.
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Console.e("TAG", "" + statusBarHeight);

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		// 去掉状态栏
		Bitmap bitmap = Bitmap.createBitmap(b, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		return bitmap;

	}

	void savePic(Bitmap b, String strFileName) {
		// PNG is lossless, so Android ignores the quality value 90. File and write errors are
		// swallowed, and the finally block closes the stream again.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Runs on the background preload thread. It expects a "Response" object whose "result-code" is
	 * "0". For null input or any other code nothing is stored and 205 is not sent. A missing key
	 * makes getJSONObject or getString throw, and the catch swallows it. handlePreloadData then
	 * runs on this same thread, so the zip download also stays off the main thread.
	 */
	private void procPreloadData(String ret) {
		if (ret != null) {
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						PreloadData data = PreloadData.json2PreloadData(response);
						if (data != null) {
							mData = data;
							ActionPreloadData.getInstance().setData(mActiveId, data);
							activity_name = data.activity_name;
							real_time = data.real_time;
							Message msg = Message.obtain();
							msg.what = 205;
							H.sendMessage(msg);
							handlePreloadData(data);
						}
					}
				}
			} catch (JSONException e) {

			}
		}
	}

	private void handlePreloadData(PreloadData data) {

		Console.e(TAG, "data.file_name=" + data.file_name);
		Console.e(TAG, "data.templet_id=" + data.templet_id);
		Console.e(TAG, "data.zip_url=" + data.zip_url);

		if (data.templet_id.length() > 0) {
			if (data.file_name.length() > 0) {
				if (data.zip_url.length() > 0) {
					boolean result = PreloadService.getService().downloadZipFile(outputDirectory, data.templet_id,
							data.file_name, data.zip_url);
					if (result) {
						Message msg = new Message();
						msg.what = 20;
						H.sendMessage(msg);
					}
				}
			}
		}
	}

	private void handleUrlBack(String url) {
		if (url.equals(HTTP_URL_HEAD + HTTP_URL_CLOSE)) {
			backOperation();
		} else if (url.contains(HTTP_URL_HEAD + HTTP_URL_AUTH)) {
			String type = getParamValue(url, "type");
			try {
				schemeAuth(Integer.parseInt(type));
			} catch (Exception e) {
				Console.e(TAG, "type param error");
			}
		}
	}

	private String getParamValue(String url, String name) {

		int start = url.indexOf("&" + name + "=");
		int end = -1;
		if (url.indexOf("&", start + 1) == -1) {
			end = url.length();
		} else {
			end = url.indexOf("&", start + 1);
		}
		String s = "";
		if (start != -1 && end != -1) {
			Console.e(TAG, "name=" + name + " value = " + url.substring(name.length() + start + 2, end));
			s = url.substring(name.length() + start + 2, end);
		}
		return s;
	}

	private void backOperation() {
		// Uses the same result code as the finish in onStop.
		setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
		finish();
	}

	public void schemeAuth(int type) {

		snsType = type;
		Intent intent = null;
		if (((RalreBexApplication) getApplication()).account.nickName.equals("")) {
			intent = new Intent(this, WebViewLoginActivity.class);
		} else {
			intent = new Intent(this, BindWeiboActivity.class);
		}

		switch (type) {
		case SHARE_SINA:
			mSsoHandler = new SsoHandler(this, mWeibo);
			mSsoHandler.authorize(new AuthDialogListener());
			break;
		case SHARE_TENCENT:
			intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?"
					+ URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
			isNeedFinish = false;
			startActivityForResult(intent, 1004);
			break;
		default:
			break;

		case SHARE_QQZONE:
	
			intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQQ?"
			+ URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
			isNeedFinish = false;
			startActivityForResult(intent, 1004);
		}
	}

	/**
	 * Static, so every instance of this activity shares the last token obtained.
	 */
	public static Oauth2AccessToken accessToken;

	/**
	 * After a valid token is returned, runs a login when no user is signed in and a bind
	 * otherwise; both tasks reload the page when they finish. Errors and cancellation do nothing.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		private static final String TAG = "AuthDialogListener";

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);

			if (accessToken.isSessionValid()) {
				if (((RalreBexApplication) getApplication()).account.nickName.equals("")) {
					LoginWeiboTask task = new LoginWeiboTask();
					task.execute(new String[] { token });
				} else {
					BindWeiboTask task = new BindWeiboTask();
					task.execute(new String[] { token });
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date date = new Date(accessToken.getExpiresTime());
				format.format(date);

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

	class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {
		/**
		 * Sends the token to the login service off the main thread. Each bound flag is false only
		 * for "0", so any other value counts as bound. A JSONException thrown after lr is created
		 * returns it partly filled.
		 */
		private static final String TAG = "LoginWeiboTask";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected LoginResponse doInBackground(String... params) {
			String token = params[0];
			LoginResponse lr = null;
			Console.d(TAG, "response token received");
			String ret = UserService.getService().loginWeibo(InterActionActivity.this, "1", token, null, null);
			if (ret != null) {
				Console.d(TAG, "login weibo ret" + ret);
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					if (response != null) {
						String returnCode = response.getString("result-code");
						if (returnCode != null && "0".equals(returnCode)) {
							lr = new LoginResponse();
							lr.nickName = response.getString("nick_name");
							lr.userId = response.getString("user_id");
							String sw = response.getString("is_sweibo_check");
							String qw = response.getString("is_qweibo_check");
							String qz = response.getString("is_qzweibo_check");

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
		protected void onPostExecute(LoginResponse result) {
			// Only a response that set userId counts as a signed-in user. The user is then stored
			// in the shared Account, in URLHelper.USER_ID and in preferences. The page reloads
			// whether or not sign-in succeeded.
			if (result != null && result.userId != null) {
				Console.d(TAG, "user id " + result.userId);
				Account account = ((RalreBexApplication) getApplication()).account;
				account.userId = result.userId;
				account.nickName = result.nickName;
				account.isSweiboCheck = result.isSweiboCheck;
				account.isQweibocheck = result.isQweibocheck;
				account.isQZonecheck = result.isQZonecheck;

				URLHelper.USER_ID = account.userId;
				PreferenceUtil.getInstance(InterActionActivity.this).putString("key_uid", account.userId);
				PreferenceUtil.getInstance(InterActionActivity.this).putString("key_nickname", account.nickName);
				PreferenceUtil.getInstance(InterActionActivity.this).putBoolean("key_is_sweibo_check",
						account.isSweiboCheck);
				PreferenceUtil.getInstance(InterActionActivity.this).putBoolean("key_is_qweibo_check",
						account.isQweibocheck);
				PreferenceUtil.getInstance(InterActionActivity.this).putBoolean("key_is_qzweibo_check",
						account.isQZonecheck);
			} else {
				mToast.showToast("登录失败");
			}
			reloadWithAccount();

		}
	}

	/**
	 * Sends the token to the bind service off the main thread. It returns the result code, or an
	 * empty string when there is no response or the JSON is bad.
	 */
	class BindWeiboTask extends AsyncTask<String, Void, String> {
		private static final String TAG = "BindWeiboTask";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String token = params[0];
			String lr = "";
			Console.d(TAG, "response token received");
			String ret = UserService.getService().bindWeibo(InterActionActivity.this, "1", token, null, null);
			if (ret != null) {
				Console.d(TAG, "bind weibo ret" + ret);
				Console.e(TAG, "bind weibo ret " + ret);
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					if (response != null) {
						lr = response.getString("result-code");
					}
				} catch (JSONException e) {
				}
			}
			return lr;
		}

		@Override
		protected void onPostExecute(String result) {
			// This task only runs after type 1 SSO, so success marks only that account type as
			// bound, in Account and in preferences.
			if (result != null && "0".equals(result)) {
				Account account = ((RalreBexApplication) getApplication()).account;
				account.isSweiboCheck = true;
				PreferenceUtil.getInstance(InterActionActivity.this).putBoolean("key_is_sweibo_check",
						account.isSweiboCheck);
			} else {
				mToast.showToast("绑定新浪微博失败");
			}
			reloadWithAccount();

		}
	}

	/**
	 * 使用SSO授权必须添加如下代码
	 * */
	public void authResult(int requestCode, int resultCode, Intent data) {
		// Only the SSO flow started for type 1 gets this callback, and only once schemeAuth has
		// created mSsoHandler.
		if (snsType == SHARE_SINA) {
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}

	}

	/**
	 * Carries the login result from the background thread to onPostExecute, which copies it into
	 * the shared Account.
	 */
	class LoginResponse {
		public String userId;
		public String nickName;
		public boolean isSweiboCheck;
		public boolean isQweibocheck;
		public boolean isQZonecheck;
	}
}
