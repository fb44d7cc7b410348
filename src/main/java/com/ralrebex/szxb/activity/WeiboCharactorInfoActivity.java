/*
 * Shows one Weibo account's profile (name, avatar, follow, fan and post counts, basic info,
 * introduction) in a list header, with the account's comments as the list rows. init reads the
 * account id and type from the launching Intent and starts a background WeiboInfoRunnable thread
 * that reports back through handler. A separate checker thread sleeps for WAITING_TIME once
 * loading starts; if it is not interrupted first, it posts a timeout that swaps the waiting view
 * for a tappable error view, and tapping that view retries init. The destroyed flag, thread
 * interrupts and removal of pending messages in onDestroy keep late messages from touching views
 * after destruction. Other message codes show comment and repost toasts, or start a Weibo SSO
 * authorization or a login screen whose results come back through onActivityResult.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.CommentAdapter;
import com.ralrebex.szxb.model.WeiboCharactorInfo;
import com.ralrebex.szxb.runnable.WeiboInfoRunnable;
import com.ralrebex.szxb.service.SinaWeiboService;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.lang.ref.WeakReference;

public class WeiboCharactorInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = WeiboCharactorInfoActivity.class
			.getSimpleName();

	private ImageButton imageviewCharactorBack;

	private TextView textviewCharactorName;
	private ListView listWeibo;
	private ImageView imageviewCharactorHead;
	private TextView textviewCharactorFollow;
	private TextView textviewCharactorFan;
	private TextView textviewCharactorWeibo;
	private TextView textviewCharactorBasic;
	private TextView textviewCharactorIntroduction;

	private LinearLayout linearLayoutWeiboCharactoInfoContent;

	/**
	 * Background loader thread; loadWeiboInfo starts a new one only when none is alive, so
	 * repeated retries never run two loads at once.
	 */
	private Thread loadWeiboInfoThread;
	/**
	 * Timeout thread; interrupting it while it sleeps cancels the timeout and sends a stop-loading
	 * message instead.
	 */
	private Thread loadingCheckerThread;
	/**
	 * Set first in onDestroy; once it is true, handleMessage ignores messages that worker threads
	 * queued earlier.
	 */
	private boolean destroyed;

	private View viewWaiting;

	private View viewErrorInfo;
	private RalrebexToast toast;
	private SsoHandler mSsoHandler;


	/**
	 * Created without a Looper while the activity is constructed, so messages run on the main
	 * thread; worker threads and CommentAdapter post their codes here.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			// weibo charactor info loaded
			case 11:
				// The header's content block stays hidden until the account data arrives.
				linearLayoutWeiboCharactoInfoContent.setVisibility(View.VISIBLE);
				WeiboCharactorInfo info = (WeiboCharactorInfo) msg.obj;
				textviewCharactorName.setText(info.name);
				ImageUtil.getInstance().setAvatar(WeiboCharactorInfoActivity.this, this,
						imageviewCharactorHead, info.img, getResources().getDimensionPixelSize(R.dimen.weibo_charactor_info_head_width), getResources().getDimensionPixelSize(R.dimen.weibo_charactor_info_head_width));
				textviewCharactorFollow.setText(intToStringFiniteLength(info.friends));
				textviewCharactorFan.setText(intToStringFiniteLength(info.followers));
				textviewCharactorWeibo.setText(intToStringFiniteLength(info.weiboNum));
				textviewCharactorBasic.setText(info.info);
				textviewCharactorIntroduction.setText(info.intro);
				
				// A null or empty comment list gets a one-row ArrayAdapter holding a no-data
				// message, so the area below the header is never blank.
				if (info.comments != null && info.comments.commentList.size() != 0) {
					CommentAdapter adapter = new CommentAdapter(
							WeiboCharactorInfoActivity.this,handler,info.comments,true);
					listWeibo.setAdapter(adapter);
				} else {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(WeiboCharactorInfoActivity.this,R.layout.info_no_data_textview,
							new String[]{getResources().getString(R.string.info_no_data_charactor_info)});
					listWeibo.setAdapter(adapter);
				}
				// Sends code 2, which interrupts the timeout checker so a finished load cannot
				// later flip to the error view.
				stopLoading();
				break;
			// loading started
			case 1:
				viewErrorInfo.setVisibility(View.GONE);
				viewWaiting.setVisibility(View.VISIBLE);
				// If a checker thread is still alive, no second one is started and the earlier
				// deadline stands.
				startLoadingChecker(WAITING_TIME);
				break;
			// loading timed out
			case 12:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				viewErrorInfo.setVisibility(View.VISIBLE);
				break;
			// loading stopped
			case 2:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;
			case 21:
				toast.showToast(getResources().getString(R.string.info_comment_sucess));
				break;
			case 45:
				toast.showToast(getResources().getString(R.string.info_comment_failed));
				break;
			case 300:
				toast.showToast(getResources().getString(R.string.info_repost_sucess));
				break;
			case 301:
				toast.showToast(getResources().getString(R.string.info_repost_failed));
				break;
			// authorization expired
			case 60:
				toast.showToast(getResources().getString(R.string.auth_out_of_time));
				// Here msg.obj is a provider name string; any other value only shows the toast.
				if(msg.obj.equals("sina")){
					Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
					mSsoHandler = new SsoHandler(WeiboCharactorInfoActivity.this, mWeibo);
					mSsoHandler.authorize(new SinaWeiboService(new WeakReference<WeiboCharactorInfoActivity>(WeiboCharactorInfoActivity.this), 1));
				}else if(msg.obj.equals("qq")){
					Intent intent = new Intent(getActivity(),
							WebViewLoginActivity.class);
					intent.putExtra("intent_url_weibo_bind",
							URLHelper.HOST_TV_API + "loginQ"
									+ "?" + URLHelper.KEY_COPYRIGHT_ID + "="
									+ URLHelper.COPYRIGHT_ID);
					startActivityForResult(intent, 3001);
				}
				break;
			// account not logged in
			case 1001:
				toast.showToast(getResources().getString(R.string.account_login));
				// Here msg.obj is compared with the boxed Integers 1 and 2, so a String value
				// would match neither branch and only the toast appears.
				if(msg.obj.equals(1)){
					Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
					mSsoHandler = new SsoHandler(WeiboCharactorInfoActivity.this, mWeibo);
					mSsoHandler.authorize(new SinaWeiboService(new WeakReference<WeiboCharactorInfoActivity>(WeiboCharactorInfoActivity.this), 1));
				}else if(msg.obj.equals(2)){
					Intent intent = new Intent(getActivity(),
							WebViewLoginActivity.class);
					intent.putExtra("intent_url_weibo_bind",
							URLHelper.HOST_TV_API + "loginQ"
									+ "?" + URLHelper.KEY_COPYRIGHT_ID + "="
									+ URLHelper.COPYRIGHT_ID);
					startActivityForResult(intent, 3001);
				}
				break;
			// account not bound
			case 1004:
				toast.showToast(getResources().getString(R.string.account_notbind));
				if(msg.obj.equals(1)){
					Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
					mSsoHandler = new SsoHandler(WeiboCharactorInfoActivity.this, mWeibo);
					mSsoHandler.authorize(new SinaWeiboService(
							new WeakReference<WeiboCharactorInfoActivity>(WeiboCharactorInfoActivity.this), 2));
				}else if(msg.obj.equals(2)){
					Intent intent = new Intent(getActivity(),
							BindWeiboActivity.class);
					intent.putExtra("intent_url_weibo_bind",
							URLHelper.HOST_TV_API + "loginQ"
									+ "?" + URLHelper.KEY_COPYRIGHT_ID + "="
									+ URLHelper.COPYRIGHT_ID);
					// onActivityResult forwards every result to mSsoHandler when one exists,
					// whatever the request code.
					startActivityForResult(intent, 1004);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_charactor_info);

		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		imageviewCharactorBack = (ImageButton) findViewById(R.id.imageview_weibo_charactor_info_back);
		textviewCharactorName = (TextView) findViewById(R.id.textView_weibo_charactor_info_name);
		listWeibo = (ListView) findViewById(R.id.listview_weibo_charactor_info_list);

		viewWaiting = findViewById(R.id.view_weibo_charactor_info_waiting);
		viewErrorInfo = findViewById(R.id.view_weibo_charactor_info_error_info);

		View header = LayoutInflater.from(this).inflate(
				R.layout.weibo_charactor_info_header, null);
		imageviewCharactorHead = (ImageView) header
				.findViewById(R.id.imageView_weibo_charactor_info_header_head_large);
		textviewCharactorFollow = (TextView) header
				.findViewById(R.id.textView_weibo_charactor_info_header_follow_num);
		textviewCharactorFan = (TextView) header
				.findViewById(R.id.textView_weibo_charactor_info_header_fan_num);
		textviewCharactorWeibo = (TextView) header
				.findViewById(R.id.textView_weibo_charactor_info_header_weibo_num);
		textviewCharactorBasic = (TextView) header
				.findViewById(R.id.textView_weibo_charactor_info_header_basic_content);
		textviewCharactorIntroduction = (TextView) header
				.findViewById(R.id.textView_weibo_charactor_info_header_introduction_content);
		linearLayoutWeiboCharactoInfoContent = (LinearLayout) header
				.findViewById(R.id.linearLayout__weibo_characto_info_header_content);
		// Added as non-selectable and before any adapter is set, which happens only later in
		// handleMessage, so the header stays above the rows.
		listWeibo.addHeaderView(header, null, false);
	}


	@Override
	public void setListener() {
		imageviewCharactorBack.setOnClickListener(this);
		// Tapping the error view reruns init, which queues code 1 and starts a new load.
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);
		startLoading();
		Intent intent = getIntent();
		String weiboID = intent
				.getStringExtra("intent_name_column_info_weibo_id");
		String weiboType = intent
				.getStringExtra("intent_name_column_info_weibo_type");

		// A missing or empty id or type closes the activity without starting a load.
		if (weiboID != null && weiboID.length() > 0 && weiboType != null
				&& weiboType.length() > 0) {

			loadWeiboInfo(false, weiboID, weiboType);
		} else {
			finish();
		}
	}

	private void loadWeiboInfo(boolean fromLocal, String weiboID, String weiboType) {
		// A null field or a finished thread allows a new load; while a load is running, the call
		// does nothing.
		if (null == loadWeiboInfoThread || !loadWeiboInfoThread.isAlive()) {
			loadWeiboInfoThread = new Thread(new WeiboInfoRunnable(this,
					handler, fromLocal, weiboID, weiboType));
			loadWeiboInfoThread.start();
		}
	}

	/**
	 * Caps a count for display: negatives show 0 and values above 9999 show "9999+". For example,
	 * 12000 gives "9999+", 350 gives "350" and -3 gives "0".
	 */
	private String intToStringFiniteLength(int num) {
		String str;
		if (num < 0) {
			str = "0";
		} else if (num > 9999) {
			str = "9999+";
		} else {
			str = Integer.toString(num);
		}
		return str;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageview_weibo_charactor_info_back:
			finish();
			break;

		default:
			break;
		}
	}

	class ErrorInfoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// init also creates a new toast and queues code 1 again, which hides the error view
			// and restarts the timeout.
			init();
			v.setVisibility(View.GONE);
		}
	}

	protected void showErrorInfo() {
		handler.sendEmptyMessage(40);
	}

	protected void hideErrorInfo() {
		handler.sendEmptyMessage(41);
	}

	protected void startLoading() {
		handler.sendEmptyMessage(1);
	}

	protected void stopLoading() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * The runnable sleeps for time milliseconds and then sends code 12. Only one checker runs at a
	 * time because of the isAlive guard below.
	 */
	private void startLoadingChecker(final long time) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					Message msg = new Message();
					msg.what = 12;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					stopLoading();
				}
			}
		};

		if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		}
	}

	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
			loadingCheckerThread.interrupt();
		}
	}

	@Override
	protected void onDestroy() {
		// Set before the interrupts so that any message already queued is ignored by
		// handleMessage.
		destroyed = true;
		stopLoadingChecker();
		if (loadWeiboInfoThread != null) {
			loadWeiboInfoThread.interrupt();
		}
		// A null token removes every pending message and callback for this handler.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mSsoHandler != null){
			// Lets the SSO handler complete authorization when one was started by the expired,
			// not-logged-in or not-bound branches.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
