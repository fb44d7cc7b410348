/*
 * Shows the details of a tag that arrives in the launching intent as a serialized TVColumnInfoTag,
 * under "intent_url". It builds up to four tabs (a news list, encyclopedia web pages, weibo
 * comments and one extra web page), each only when the matching tag field is filled. onCreate runs
 * findView, then init, which reads the intent, builds the tab views and may start background
 * loads, then setListener. Worker threads post their results to handler as message 11. Messages 1
 * and 2 show and hide the waiting view, and a timed checker thread posts 2 and 12. Loading ends
 * only when both isNewsLoaded and isWeiboLoaded are true again.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.CommentAdapter;
import com.ralrebex.szxb.adapter.InfoListAdapter;
import com.ralrebex.szxb.adapter.PagedAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Baike;
import com.ralrebex.szxb.model.ContentChannels;
import com.ralrebex.szxb.model.ListViewCursor;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.model.WeiboCharactorInfo;
import com.ralrebex.szxb.runnable.GetChannelRunnable;
import com.ralrebex.szxb.runnable.WeiboInfoRunnable;
import com.ralrebex.szxb.service.SinaWeiboService;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.NoBackListView;
import com.ralrebex.szxb.widget.PagedView;
import com.ralrebex.szxb.widget.TabsLayout;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the scroll listener for the news list, which feeds visible-range indexes into the
 * application object.
 */
public class TagInfoActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	/** 显示tag详情 */
	private static final String TAG = "TagInfoActivity";
	/** Tab title最大行数 */
	private static final int TITLE_MAX_LINENUM = 5;
	/** 页面导航前缀id */
	private static final int PREFIX_POINT_ID = 14;

	/** 分页显示2 */
	private LinearLayout mPagedView;
	/** 分页显示 */
	private TagInfoPageAdapter mPageAdapter;
	/** 后退 */
	private ImageButton back;
	/** news列表 */
	private ListView lvNews;
	/** 微博列表 */
	private ListView lvWeibo;
	/** 标题 */
	private TextView title;
	/** comment list adapter */
	private CommentAdapter mCommentAdapter;
	/** news adapter */
	private InfoListAdapter mNewAdapter;
	/** weibo comment adapter */
	private CommentAdapter mWeiboCommentAdapter;
	/** GetChannelRunnable, 获取 news 数据 */
	private Thread loadThread;
	/** 检测获取WeiboInfoList数据检测线程 */
	private Thread loadingCheckerThread;
	/**
	 * Waiting indicator: message 1 shows it, and messages 2 and 12 hide it.
	 */
	private View viewWaiting;
	/**
	 * Error view: message 12 shows it when no news page ever arrived; clicking it retries through
	 * ErrorInfoListener.
	 */
	private View viewErrorInfo;
	/** tag传过来的Item */
	private TVColumnInfoTag item;
	/** 翻页标记 */
	public int page;
	/** 新闻分页时间戳 */
	public String timeStamp;
	/** 刷新消息数据 */
	protected final static int MSG_HANDLER_SUCCESS_GET_WEIBO_DATA = 0;
	/** 最大添加数据 userList30条 */
	private static final int MAX_NUM_ADDING_LIST = 30;
	/** tab 标签 */
	private TabsLayout mTabsLayout;
	/** tab 名称 */
	private ArrayList<String> mTitleList;
	/** webview */
	private WebView mWebView;
	/** ralrebex application */
	private RalreBexApplication application;
	/** 新闻listview 的游标 */
	private ListViewCursor cursorListView = new ListViewCursor();
	/** news是否load完成 */
	private boolean isNewsLoaded = true;
	/** weibo是否load完成 */
	private boolean isWeiboLoaded = true;
	/** sina weibo */
	private SsoHandler mSsoHandler;

	/** toast 提示 */
	private RalrebexToast toast;
	/** 页面指示点 */
	private List<ImageView> points = new ArrayList<ImageView>();
	/** 标记是否进入该页面时需要loading */
	private boolean mShouldLoading = false;

	/**
	 * Tab views, kept in the same order as mTitleList. The checked-change listener indexes this
	 * list with checkedId, so tab ids are used directly as positions here.
	 */
	private List<View> mTabViews = new ArrayList<View>();
	/**
	 * One web page view per Baike entry, in list order; BaikePageAdapter and the page-change
	 * listener both read it by position.
	 */
	private List<View> viewList = new ArrayList<View>();

	/**
	 * Set first thing in onDestroy. Messages that worker threads post after
	 * removeCallbacksAndMessages are then dropped at the top of handleMessage instead of touching
	 * views.
	 */
	private boolean destroyed;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the activity, normally the main one. Every view change requested by worker threads goes
	 * through here.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed) {
				return;
			}

			switch (msg.what) {
			// Hides any earlier error and starts the timeout checker; a checker already running
			// keeps its own deadline.
			case 1://
				viewErrorInfo.setVisibility(View.GONE);
				viewWaiting.setVisibility(View.VISIBLE);

				// 开启轮询检测器
				startLoadingChecker(WAITING_TIME);
				break;
			// Ends the wait; interrupting the checker makes it post another 2, which only repeats
			// these harmless steps.
			case 2://
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;
			// msg.obj is either a ContentChannels (news) or a WeiboCharactorInfo. For weibo the
			// cast just below throws ClassCastException, and the catch block handles that case. A
			// null obj casts fine and is treated as an empty news result.
			case 11:
				try {
					// 显示新闻
					ContentChannels chs = (ContentChannels) msg.obj;
					// Counts every news reply, empty ones too.
					page++;
					// The no-news placeholder replaces the list adapter only when nothing has been
					// shown yet. If a later page comes back empty, the items already listed stay.
					if (chs == null || chs.contentChannelList.size() <= 0) {
						if (mNewAdapter.getCount() <= 0
								&& (chs == null || chs.contentChannelList.size() == 0)) {
							// 新闻为空
							String infoNews = getResources().getString(
									R.string.info_no_data_news_info);
							String[] s = { infoNews };
							ArrayAdapter<String> adapterQuickInfo = new ArrayAdapter<String>(
									TagInfoActivity.this,
									R.layout.info_no_data_textview, s);
							lvNews.setAdapter(adapterQuickInfo);
						}
					} else {
						// The stored timestamp is passed to the next GetChannelRunnable. Case 12
						// also uses it to tell whether any news page ever arrived.
						timeStamp = chs.timeStamp;
						mNewAdapter.addAllItem(chs.contentChannelList);
					}
					mNewAdapter.bAdding = false;
					// A full page (originalLength of 30 or more) is taken to mean more items may
					// follow, so the "more" row is shown; a shorter page ends paging. A null
					// result also ends paging.
					if (chs != null && chs.originalLength >= MAX_NUM_ADDING_LIST) {
						mNewAdapter.addMore();
					} else {
						mNewAdapter.removeMore();
					}
					mNewAdapter.notifyDataSetChanged();
					isNewsLoaded = true;
				} catch (ClassCastException e) {
					// 显示微博
					WeiboCharactorInfo wci = (WeiboCharactorInfo) msg.obj;
					// The weibo adapter is rebuilt on each result, so a retry replaces the old
					// comments rather than appending to them.
					if (wci.comments == null || wci.comments.commentList.size() == 0) {
						// 微博为空
						String s1 = getResources().getString(
								R.string.info_no_data_charactor_info);
						String[] s = { s1 };
						ArrayAdapter<String> adapterQuickInfo = new ArrayAdapter<String>(
								TagInfoActivity.this,
								R.layout.info_no_data_textview, s);
						lvWeibo.setAdapter(adapterQuickInfo);
					} else {
						mWeiboCommentAdapter = new CommentAdapter(TagInfoActivity.this, handler, wci.comments,true);
						lvWeibo.setAdapter(mWeiboCommentAdapter);
					}
					isWeiboLoaded = true;
				}
				// Both flags start true and are cleared only when their load is started. A tag
				// with only news, or only weibo, therefore stops loading on its single reply.
				if(isNewsLoaded&&isWeiboLoaded){
					stopLoading();
				}
				break;
			// Posted by the checker thread when its wait runs out.
			case 12:
				stopLoadingChecker();

				viewWaiting.setVisibility(View.GONE);

				// 当前新闻加载完毕
				if (mNewAdapter != null) {
					mNewAdapter.bAdding = false;
					mNewAdapter.notifyDataSetChanged();
				}

				// 显示提示
				if (timeStamp == null && mShouldLoading) {
					viewErrorInfo.setVisibility(View.VISIBLE);
				}
				break;
			// Cases 21 and 45 report the result of posting a comment.
			case 21:
				toast.showToast(getResources().getString(
						R.string.info_comment_sucess));
				break;
			case 45:
				toast.showToast(getResources().getString(
						R.string.info_comment_failed));
				break;

			// msg.obj is compared with equals against boxed Integers 1 (Sina) and 2 (QQ); any
			// other object, such as the string "1", matches neither branch.
			case 1001://
				/**登录失败，需要重新登录*/
				toast.showToast(getResources().getString(
						R.string.account_login));
				if (msg.obj.equals(1)) {
					/** 新浪微博登录 */
					Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY",
							"http://api.example/tv_api/loginSina");
					// The SSO handler is kept in a field so onActivityResult can pass the
					// authorization result back to it.
					mSsoHandler = new SsoHandler(TagInfoActivity.this, mWeibo);
					SinaWeiboService mSinaWeiboService = new SinaWeiboService(
							new WeakReference<TagInfoActivity>(
									TagInfoActivity.this),
							1);
					mSsoHandler.authorize(mSinaWeiboService);
				} else if (msg.obj.equals(2)) {
					/** qq 登录 */
					Activity a = getActivity();
					Intent intent = new Intent(a, WebViewLoginActivity.class);
					intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API
							+ "loginQ" + "?" + URLHelper.KEY_COPYRIGHT_ID + "="
							+ URLHelper.COPYRIGHT_ID);
					TagInfoActivity.this.startActivityForResult(intent, 3001);
				}
				break;

			// Same flow as 1001, except that SinaWeiboService gets mode 2 and QQ opens
			// BindWeiboActivity with request code 1004.
			case 1004://
				/**登录失败，需要重新绑定*/
				toast.showToast(getResources().getString(
						R.string.account_notbind));
				if (msg.obj.equals(1)) {
					/** 新浪微博绑定 */
					Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY",
							"http://api.example/tv_api/loginSina");
					mSsoHandler = new SsoHandler(TagInfoActivity.this, mWeibo);
					SinaWeiboService mSinaWeiboService = new SinaWeiboService(
							new WeakReference<TagInfoActivity>(
									TagInfoActivity.this),
							2);
					mSsoHandler.authorize(mSinaWeiboService);
				} else if (msg.obj.equals(2)) {
					/** qq 绑定 */
					Activity a = getActivity();
					Intent intent = new Intent(a, BindWeiboActivity.class);
					intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API
							+ "loginQ" + "?" + URLHelper.KEY_COPYRIGHT_ID + "="
							+ URLHelper.COPYRIGHT_ID);
					TagInfoActivity.this.startActivityForResult(intent, 1004);
				}
				break;

			// Here msg.obj is the string "sina" or "qq", not an Integer. After the toast it runs
			// the same steps as case 1001.
			case 60:
				toast.showToast(getResources().getString(
						R.string.auth_out_of_time));
				if (msg.obj.equals("sina")) {
					/** 新浪微博绑定 */
					Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY",
							"http://api.example/tv_api/loginSina");
					mSsoHandler = new SsoHandler(TagInfoActivity.this, mWeibo);
					SinaWeiboService mSinaWeiboService = new SinaWeiboService(
							new WeakReference<TagInfoActivity>(
									TagInfoActivity.this),
							1);
					mSsoHandler.authorize(mSinaWeiboService);
				} else if (msg.obj.equals("qq")) {
					/** qq 绑定 */
					Activity a = getActivity();
					Intent intent = new Intent(a, WebViewLoginActivity.class);
					intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API
							+ "loginQ" + "?" + URLHelper.KEY_COPYRIGHT_ID + "="
							+ URLHelper.COPYRIGHT_ID);
					TagInfoActivity.this.startActivityForResult(intent, 3001);
				}
				break;
			// Cases 300 and 301 report the result of a repost.
			case 300:
				toast.showToast(getResources().getString(
						R.string.info_repost_sucess));
				break;
			case 301:
				toast.showToast(getResources().getString(
						R.string.info_repost_failed));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * findView must run before init, because init writes into mPagedView, mTabsLayout and title.
	 * setListener runs last, so the initial setCheckedByIndex(0) in initData happens before the
	 * tab listener is attached; initData adds the first tab view itself.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_info);
		findView();

		init();

		setListener();

	}

	@Override
	public void findView() {
		// The toast helper is created here too, before any handler message can call showToast.
		back = (ImageButton) findViewById(R.id.tag_info_back);
		title = (TextView) findViewById(R.id.tag_info_title);
		viewWaiting = (View) findViewById(R.id.view_tag_info_waiting);
		viewErrorInfo = (View) findViewById(R.id.view_tag_info_error_info);
		mTabsLayout = (TabsLayout) findViewById(R.id.personal_center_radiogroup);
		mPagedView = (LinearLayout) findViewById(R.id.ll_tag_infos);
		toast = new RalrebexToast(this);

	}

	/**
	 * 显示TAg Info 的详细信息
	 * 
	 * @param tag
	 */
	private void intiTagInfoView(TVColumnInfoTag tag) {
		// Each tab adds its title and its view in the same step, so mTitleList and mTabViews keep
		// matching indexes. The tab order is news, encyclopedia, weibo, then web.
		mTitleList = new ArrayList<String>();
		// 新闻
		if (!TextUtils.isEmpty(tag.tagId)) {
			mTitleList.add(getString(R.string.news));
			mTabViews.add(initNews(tag));
		}
		// 百科
		if (tag.baikeList.size() > 0) {
			mTitleList.add(getString(R.string.baike));
			mTabViews.add(initBaike(tag.baikeList));
		}
		// 微博
		if (!TextUtils.isEmpty(tag.weiboName)) {
			mTitleList.add(getString(R.string.weibo));
			mTabViews.add(initWeibo(tag.weiboName, tag.weiboType));
		}

		// 其他tab
		if (!TextUtils.isEmpty(tag.webUrl)) {
			// The extra web tab uses tag.webName as its title and loads its page at once.
			mTitleList.add(tag.webName);
			mTabViews.add(initWeb(tag.webUrl, true));
		}
		mTabsLayout.initView(mTitleList);

	}

	/**
	 * 初始化news一页
	 * 
	 * @param item
	 * @return
	 */
	private View initNews(TVColumnInfoTag item) {
		// The news list is created even when item is null; the adapter and scroll listener are
		// attached only when it is not.
		lvNews = new NoBackListView(TagInfoActivity.this);
		// 去除listvie 底色
		lvNews.setDividerHeight(0);
		// A cache color hint of 0 is transparent, which drops the list's own background while
		// scrolling.
		lvNews.setCacheColorHint(0);
		if (item != null) {
			mNewAdapter = new InfoListAdapter(TagInfoActivity.this, false, item);
			lvNews.setAdapter(mNewAdapter);
			lvNews.setOnItemClickListener(mNewAdapter);
			lvNews.setOnScrollListener(this);
		}

		// 开启异步线程去获得频道的信息
		isNewsLoaded = false;
		// On first load timeStamp is still null, because init resets it before initData.
		loadThread = new Thread(new GetChannelRunnable(this, item.tagId,
				timeStamp, null));
		loadThread.start();
		// Tells init to call startLoading after the tabs are built.
		mShouldLoading = true;
		return lvNews;

	}

	/**
	 * Inflates the indicator layout and puts a PagedView at index 0, above the indicator row. The
	 * PagedView gets height 0 and weight 1, so it fills the remaining height. Only the first page
	 * loads right away; the others load when the user pages to them.
	 */
	private View initBaike(List<Baike> list) {
		int size = list.size();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		LinearLayout ll = (LinearLayout) inflater.inflate(
				R.layout.tag_info_page_indicator, null);
		if (size > 0) {
			// webview

			PagedView baikePagedView = new PagedView(TagInfoActivity.this);

			for (int i = 0; i < size; i++) {
				Baike baike = list.get(i);
				viewList.add(initWeb(baike.baikeUrl, i == 0 ? true : false));
			}

			PagedAdapter baikePageAdapter = new BaikePageAdapter();

			RelativeLayout rl = (RelativeLayout) ll
					.findViewById(R.id.relativelayout_tag_info_page_indicator_2);

			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
			ll.addView(baikePagedView, 0, layoutParam);
			baikePagedView.setAdapter(baikePageAdapter);

			for (int i = 0; size > 0 && i < size; i++) {
				ImageView imageView = new ImageView(TagInfoActivity.this);
				// Dot i gets id PREFIX_POINT_ID + i and sits to the right of the id one lower, so
				// the dots form a chain. For example, the third dot has id 16 and is placed right
				// of 15.
				imageView.setId(i + PREFIX_POINT_ID);
				imageView.setImageResource(R.drawable.bt_page_indicator_unselected);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.RIGHT_OF, (i + PREFIX_POINT_ID)
						- 1);
				params.setMargins(10, 0, 0, 0);
				rl.addView(imageView, params);
				points.add(imageView);

				if (i == 0) {
					imageView
							.setImageResource(R.drawable.bt_page_indicator_selected);
				} else {
					imageView
							.setImageResource(R.drawable.bt_page_indicator_unselected);
				}
			}
			// The indicator row is made visible only when there is more than one page.
			if (size > 1) {
				rl.setVisibility(View.VISIBLE);
			}
			if (baikePagedView != null) {
				baikePagedView.smoothScrollToPage(0);
				baikePagedView
						.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {

							public void onStartTracking(PagedView pagedView) {
							}

							public void onStopTracking(PagedView pagedView) {
							}

							// Each time a page is shown, its WebView loads again from the URL
							// stored in its tag. The dot at newPage is then marked selected, and
							// every other dot is marked unselected.
							public void onPageChanged(PagedView pagedView,
									int previousPage, int newPage) {

								int num = points.size();
								mWebView = (WebView) viewList.get(newPage)
										.findViewById(R.id.webview);
								mWebView.loadUrl((String) mWebView.getTag());
								Console.e("dbg:", "previousPage " + previousPage
										+ ", newPage " + newPage
										+ (String) mWebView.getTag());
								for (int i = 0; i < num; i++) {
									if (i == newPage) {
										points.get(i).setImageResource(
												R.drawable.bt_page_indicator_selected);
									} else {
										points.get(i).setImageResource(
												R.drawable.bt_page_indicator_unselected);
									}
								}
							}
						});
			}
		}

		return ll;
	}

	/**
	 * WeiboInfoRunnable gets the activity's handler and posts its result there as message 11.
	 */
	private View initWeibo(String weiboid, String weitype) {
		lvWeibo = new NoBackListView(TagInfoActivity.this);
		lvWeibo.setCacheColorHint(0);
		// A transparent selector keeps rows from highlighting when pressed.
		lvWeibo.setSelector(android.R.color.transparent);
		// 开始loading
		isWeiboLoaded = false;
		Thread loadWeiboInfoThread = new Thread(new WeiboInfoRunnable(this,
				handler, false, weiboid, weitype));
		loadWeiboInfoThread.start();
		mShouldLoading = true;

		return lvWeibo;
	}

	/**
	 * 初始化网页页面
	 * 
	 * @param url
	 * @param shouldLoad 是否立即加载
	 * @return
	 */
	private View initWeb(String url, boolean shouldLoad) {
		// The URL is stored as the WebView's tag, so page changes and tab switches can load it
		// later. With shouldLoad false, nothing is fetched until then.
		RelativeLayout rLayout = (RelativeLayout) LinearLayout.inflate(this,
				R.layout.webview_content, null);
		WebView wv = (WebView) rLayout.findViewById(R.id.webview);
		ProgressBar progressBar = (ProgressBar) rLayout
				.findViewById(R.id.progresspar);
		webViewSetting(wv, progressBar);
		if (shouldLoad) {
			loadUrl(wv, url);
		}
		wv.setTag(url);

		return rLayout;
	}

	/**
	 * Each call clears every cookie in the app-wide CookieManager, so setting up a new page also
	 * drops cookies left by earlier pages.
	 */
	private void webViewSetting(WebView wv, final ProgressBar progressBar) {
		wv.getSettings().setJavaScriptEnabled(true);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Console.e("dbg: ", "web loading " + newProgress);
				// The progress bar hides once progress reaches 90, before the page completes;
				// onPageStarted shows it again for the next navigation.
				if (newProgress >= 90) {
					if (progressBar != null && progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}

		});

		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Console.d(TAG, "url " + url);
				LogRecord.getInstance(getActivity()).setLogData(getActivity(),
						"20", "", "", "", "", "", "", "", url);
				// This loads the URL itself and returns true, so the WebView does not load it a
				// second time. Every navigation is logged with the action code "20".
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView ivew, String url) {
				super.onPageFinished(ivew, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		// Downloads are not handled inside the WebView; MyWebViewDownLoadListener passes them on.
		wv.setDownloadListener(new MyWebViewDownLoadListener());
	}

	private void loadUrl(WebView wv, final String url) {
		// The log call runs on its own thread, so the WebView load below does not wait for it; the
		// log and the load happen in no fixed order.
		new Thread(new Runnable() {

			@Override
			public void run() {
				LogRecord.getInstance(getActivity()).setLogData(getActivity(),
						"20", "", "", "", "", "", "", "", url);
			}
		}).start();
		wv.loadUrl(url);
	}

	@Override
	public void setListener() {
		back.setOnClickListener(this);
		/** radio group 的点击的侦听获取 */
		mTabsLayout
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						mPagedView.removeAllViews();
						View v = mTabViews.get(checkedId);
						mPagedView.addView(v);
						// initBaike returns a LinearLayout and initWeb returns a RelativeLayout,
						// which is how the two web tabs are told apart. The encyclopedia tab
						// always reloads its first page's URL, whatever page the PagedView was
						// showing.
						if (v instanceof LinearLayout) {
							mWebView = (WebView) viewList.get(0).findViewById(
									R.id.webview);
							mWebView.loadUrl((String) mWebView.getTag());

						} else if (v instanceof RelativeLayout) {
							mWebView = (WebView) v.findViewById(R.id.webview);
							mWebView.loadUrl((String) mWebView.getTag());
						}

					}
				});
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
	}

	/**
	 * timeStamp and page are reset before initData, because initNews reads timeStamp when it
	 * starts the first news load.
	 */
	public void init() {
		application = (RalreBexApplication) getApplication();

		timeStamp = null;
		page = 1;

		initData();

		if (mShouldLoading) {
			startLoading();
		} else if (viewList.size() >= 1) {
		}

		initUI();

	}

	/**
	 * 获得在该页面需要显示的数据
	 */
	private void initData() {
		// Without extras, no tab is built and the title stays as it is.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			item = (TVColumnInfoTag) bundle.getSerializable("intent_url");
			intiTagInfoView(item);
			mPagedView.removeAllViews();
			mPagedView.addView(mTabViews.get(0));
			if(mTitleList.size()>=1){
				// Checks the first tab so the tab bar matches the view that was just added by
				// hand.
				mTabsLayout.setCheckedByIndex(0);
			}
			
		}
	}

	/**
	 * 初始化界面控件
	 */
	private void initUI() {
		if (item != null) {
			title.setText(item.name);
		}

	}

	@Override
	public void onClick(View view) {
		// Only the back button is handled; it closes the activity.
		int id = view.getId();

		switch (id) {
		case R.id.tag_info_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 处理登录授权的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/** 微博SSO回调 */
		if (mSsoHandler != null) {
			// A handler exists only after a Sina login or bind flow has started; other results go
			// straight to the superclass.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The news thread is interrupted, but the weibo threads are not kept in a field; their
		// late messages are dropped through the destroyed flag instead.
		destroyed = true;
		stopLoadingChecker();
		if (loadThread != null) {
			loadThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void showErrorInfo() {
		handler.sendEmptyMessage(40);
	}

	protected void hideErrorInfo() {
		handler.sendEmptyMessage(41);
	}

	/**
	 * startLoading and stopLoading post to handler rather than touching views, so worker threads
	 * such as the checker can call them.
	 */
	protected void startLoading() {
		handler.sendEmptyMessage(1);
	}

	protected void stopLoading() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * 开始网络连接轮询检测器
	 */
	private void startLoadingChecker(final long time) {
		// After sleeping for time milliseconds, the checker posts 2 and then 12. If interrupted
		// first, it posts only 2, so the timeout handling in case 12 does not run.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					stopLoading();

					Message msg = new Message();
					msg.what = 12;
					handler.sendMessage(msg);
				} catch (InterruptedException ex) {
					stopLoading();
				}
			}
		};

		// Only one checker runs at a time. A start request while one is alive is ignored, so it
		// does not extend the deadline.
		if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
			loadingCheckerThread = new Thread(run);
			loadingCheckerThread.start();
		}
	}

	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
			loadingCheckerThread.interrupt();
		}
	}

	/**
	 * listview滚到方法
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the visible row range, widened by one row on each side, in the application
		// object. For example, with first 5, visible 4 and total 20: lastItem is 8, start is 4 and
		// end is 9. At the bottom (first 16, visible 4, total 20) lastItem is 19, and end stays 19
		// because there is no next row.
		view.getId();

		cursorListView.lastItem = firstVisibleItem + visibleItemCount - 1;
		// 修改Listview查看的区域
		if (firstVisibleItem == 0) {
			application.listViewIndexStart = firstVisibleItem;
		} else {
			application.listViewIndexStart = firstVisibleItem - 1;
		}
		if (cursorListView.lastItem == totalItemCount - 1) {
			application.listViewIndexEnd = cursorListView.lastItem;
		} else {
			application.listViewIndexEnd = cursorListView.lastItem + 1;
		}
		cursorListView.totalItemCount = totalItemCount;

	}

	/** 划动停止时调用 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the news list uses this listener. Its adapter is told the scroll state and
		// refreshed once scrolling goes idle.
		Console.i(TAG, "scrollState = " + scrollState);
		if (mNewAdapter != null) {
			mNewAdapter.setScrollState(scrollState);
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			mNewAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * 错误监听器
	 */
	class ErrorInfoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			// 重新获取数据
			if (item != null) {
				// 获得CMS的数据
				if (!TextUtils.isEmpty(item.tagId)) {
					isNewsLoaded = false;
					loadThread = new Thread(new GetChannelRunnable(
							TagInfoActivity.this, item.tagId, timeStamp, null));
					loadThread.start();
					mShouldLoading = true;
				}
				// 微博
				if (!TextUtils.isEmpty(item.weiboName)) {
					isWeiboLoaded = false;
					Thread loadWeiboInfoThread = new Thread(
							new WeiboInfoRunnable(TagInfoActivity.this,
									handler, false, item.weiboName,
									item.weiboType));
					loadWeiboInfoThread.start();
					mShouldLoading = true;
				}
			}
			startLoading();
		}

	}

	/** 自定义分页 */
	class BaikePageAdapter extends PagedAdapter {

		public BaikePageAdapter() {
			if (item == null) {
				return;
			}
		}

		@Override
		public int getCount() {
			return viewList == null ? 0 : viewList.size();
		}

		@Override
		public Object getItem(int position) {
			return viewList == null ? null : viewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (viewList == null || viewList.size() == 0
					|| position >= viewList.size()) {
				convertView = new View(TagInfoActivity.this);
			} else {
				if (convertView == null
						|| !convertView.equals(viewList.get(position))) {
					parent.removeView(viewList.get(position));
					convertView = viewList.get(position);
				}
			}
			return convertView;
		}
	}

	/**
	 * Same paging pattern as BaikePageAdapter, but over a list passed in. getItemId returns 0 for
	 * every position.
	 */
	class TagInfoPageAdapter extends PagedAdapter {

		private List<View> views;

		public TagInfoPageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object getItem(int position) {
			return views.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (views == null || views.size() == 0 || position >= views.size()) {
				convertView = new View(TagInfoActivity.this);
			} else {
				if (convertView == null
						|| !convertView.equals(views.get(position))) {
					parent.removeView(views.get(position));
					convertView = views.get(position);
				}
			}
			return convertView;
		}
	}

	/**
	 * Logs the download details, then sends the URL out as an ACTION_VIEW intent so another app
	 * can handle it.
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
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
