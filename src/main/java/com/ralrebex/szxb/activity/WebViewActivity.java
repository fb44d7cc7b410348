/*
 * Opens a URL from the intent inside a WebView with its own back, forward, refresh and close
 * buttons. init reads the url, origin type and item id, configures the WebView and loads the page;
 * the first load and each followed link are logged with action "20". The back and forward buttons
 * are matched to the WebView history after each finished page. On close or the back key, the
 * origin decides an extra step: goods log a close with the item id, and the points mall reopens
 * the main screen.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.LogRecord;

import java.io.Serializable;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of the "url_from_type" extra; any other value, including the default 0, closes with
	 * no extra step.
	 */
	public static final int URL_FROM_GOODS = 0x01;

	public static final int URL_FROM_MALL = 0x04;

	private static String TAG = "WebViewActivity";

	private ImageButton imageButtonBack;

	private ImageButton imageButtonNext;

	private ImageButton imageButtonRefresh;

	private ImageButton imageButtonClose;

	private ProgressBar progressBar;

	private WebView webView;

	private String url;

	/**
	 * 从哪来的商品
	 */
	private int fromType = 0;

	/**
	 * Item id from the "url_from_type_id" extra, logged on close for goods.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		findView();
		init();
		setListener();
	}

	@Override
	public void findView() {
		imageButtonBack = (ImageButton) findViewById(R.id.imagebutton_webview_back);
		imageButtonNext = (ImageButton) findViewById(R.id.imagebutton_webview_next);
		imageButtonRefresh = (ImageButton) findViewById(R.id.imagebutton_webview_refresh);
		imageButtonClose = (ImageButton) findViewById(R.id.imagebutton_webview_close);
		progressBar = (ProgressBar) findViewById(R.id.progresspar_webview);
		webView = (WebView) findViewById(R.id.webview_webview);
		// Runs before any page loads, so both history buttons start disabled.
		setButtonSate();
	}

	@Override
	public void setListener() {
		imageButtonBack.setOnClickListener(this);
		imageButtonNext.setOnClickListener(this);
		imageButtonRefresh.setOnClickListener(this);
		imageButtonClose.setOnClickListener(this);
	}

	@Override
	public void init() {
		Intent intent = getIntent();

		url = intent.getStringExtra("intent_url");
		// 根据来源，点击完毕商品详细页面时要进行点击行为记录
		fromType = intent.getIntExtra("url_from_type", 0);
		id = intent.getStringExtra("url_from_type_id");

		// Settings and clients are set before loadUrl, so the first load already uses them.
		webViewSetting();
		loadUrl();
	}

	/**
	 * 设置按钮的有效性
	 */
	public void setButtonSate() {
		if (webView.canGoBack()) {
			imageButtonBack.setEnabled(true);
			ImageUtil.makeMeEnable(imageButtonBack.getDrawable());
		} else {
			imageButtonBack.setEnabled(false);
			ImageUtil.makeMeDisable(imageButtonBack.getDrawable());
		}
		if (webView.canGoForward()) {
			imageButtonNext.setEnabled(true);
			ImageUtil.makeMeEnable(imageButtonNext.getDrawable());
		} else {
			imageButtonNext.setEnabled(false);
			ImageUtil.makeMeDisable(imageButtonNext.getDrawable());
		}
	}

	/**
	 * 设置webview支持页面及js支持
	 */
	private void webViewSetting() {
		WebSettings webSettings = webView.getSettings();
		// 设置是否支持脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Cookies are cleared on each open, so every page starts without stored cookies.
		cookieManager.removeAllCookie();

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is visible while progress is below 100 and hidden at 100.
				if (progress == 100) {
					if ((progressBar != null) && progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);
					}
				} else {
					if ((progressBar != null) && !progressBar.isShown()) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// 设置链接转跳打开页面
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				Console.d(TAG, "url " + url);
				// Each followed link is logged with action "20" and its URL, then loaded in this
				// same WebView; returning true stops the default handling.
				LogRecord.getInstance(getActivity()).setLogData(getActivity(), 
						"20", "", "", "", "", "", "", "", url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// History changes after each finished page, so the buttons are refreshed here.
				setButtonSate();
			}
		});
		// 添加下载支持
		webView.setDownloadListener(new MyWebViewDownLoadListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	/**
	 * 加载URL
	 */
	private void loadUrl() {
		// 点击外跳链接就记一条数据
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The first visit is logged on a separate thread while the page starts loading.
				LogRecord.getInstance(getActivity()).setLogData(
						getActivity(), "20", "", "", 
						"", "", "", "", "", url);
			}
		}).start();
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_webview_back:
			webView.goBack();
			break;

		case R.id.imagebutton_webview_next:
			webView.goForward();
			break;

		case R.id.imagebutton_webview_refresh:
			webView.reload();
			break;

		case R.id.imagebutton_webview_close:
			// Close always finishes the page after the origin-specific step.
			switch (fromType) {
			// 商品缩略图：关闭时要记录关闭的当前点击行为
			case URL_FROM_GOODS:
				if (!"".equals(id)) {
					LogRecord.getInstance(this).setLogData(this,
							"4", "", "", "", "", "", "2", "",
							id);
				}

				break;

			case URL_FROM_MALL:// 积分商城外跳链接要回首页
				openMainActivity();
				break;

			default:
				break;
			}
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Unlike the back button, the back key ends the page instead of stepping back through web
		// history, after the same origin step as close.
		switch (fromType) {
		// 商品缩略图：关闭时要记录关闭的当前点击行为
		case URL_FROM_GOODS:
			if (!"".equals(id)) {
				LogRecord.getInstance(this).setLogData(this,
						"4", "", "", "", "", "", "2", "",
						id);
			}
			break;
		case URL_FROM_MALL:// 积分商城外跳链接要回首页
			openMainActivity();
			break;

		default:
			break;
		}
		super.onBackPressed();
	}

	/**
	 * 进入首页
	 */
	private void openMainActivity() {
		// The "key" extra (a SysMessage) is passed on unchanged to the main screen.
		Serializable key = getIntent().getSerializableExtra("key");
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("key", key);
		startActivity(intent);
	}

	/**
	 * 本类主要解决webview不能下载文件问题的。 这只是其中一种方式。
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Console.i("tag", "url=" + url);
			Console.i("tag", "userAgent=" + userAgent);
			Console.i("tag", "contentDisposition=" + contentDisposition);
			Console.i("tag", "mimetype=" + mimetype);
			Console.i("tag", "contentLength=" + contentLength);

			// Downloads are handed to whichever app handles ACTION_VIEW for the URL; the WebView
			// itself does not save the file.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
}
