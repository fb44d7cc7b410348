/*
 * Shows the comment list for one column and lets the user post a new comment or share the column's
 * topic. Loading and submitting run on background threads built from CommentRunnable and
 * SubmitCommentRunnable, which report back through the public handler. The handler's message codes
 * drive the view changes, from the waiting spinner to toasts and account login or binding screens.
 * A separate checker thread turns a load that outlasts WAITING_TIME into the error view, which the
 * user taps to retry. Binding and login screens are started for a result, and onActivityResult
 * passes those results to the SSO handler, the comment dialog and the share dialog.
 */
package com.ralrebex.szxb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.CommentAdapter;
import com.ralrebex.szxb.model.Comments;
import com.ralrebex.szxb.model.ListViewCursor;
import com.ralrebex.szxb.runnable.CommentRunnable;
import com.ralrebex.szxb.runnable.SubmitCommentRunnable;
import com.ralrebex.szxb.service.SinaWeiboService;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.StringUtil;
import com.ralrebex.szxb.util.URLHelper;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.ShareDialog;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.lang.ref.WeakReference;

public class CommentActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "CommentActivity";

	/**
	 * Upper limit for a comment. Submit compares it with String.length(), while the live warning
	 * in createTextWatcher compares it with StringUtil.getStringSize.
	 */
	private static final int MAX_COMMENT_TEXT_NUM = 140;

	private ImageButton imageviewBack;
	private ImageButton imageviewAdd;
	private ListView listviewComment;
	private Button buttonSubmit;
	private View viewNoData;
	private View viewWaiting;
	private View viewErrorInfo;

	/**
	 * Created on the first tap of the add button and reused afterwards, so onActivityResult can
	 * pass auth results to it while it is showing.
	 */
	private ShareDialog mShareDialog;

	private String columnID;
	/**
	 * Filled from the first successful load (message 11). It is null until then, and the dialogs
	 * then get empty text.
	 */
	private String topic;

	/**
	 * Comment dialog built once by creatDialog and kept; later calls only reset its text.
	 */
	private Dialog dialog;

	private RalreBexApplication application;
	/**
	 * Holds the last visible row and the row count recorded by onScroll.
	 */
	private ListViewCursor cursorListView = new ListViewCursor();

	private RalrebexToast toast;

	/**
	 * Each thread field lets its start method skip a new start while the previous thread is still
	 * alive.
	 */
	private Thread loadCommentThread;
	private Thread submitCommentThread;

	private Thread loadingCheckerThread;
	 /**
	  * Kept after authorize so onActivityResult can pass the login result to it; it is cleared
	  * after one use.
	  */
	 private SsoHandler mSsoHandler;
	/**
	 * Lets the handler ignore any message delivered after onDestroy has begun.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		findView();
		init();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Set before interrupting the checker, because the checker's catch block posts message 2,
		// which may arrive after removeCallbacksAndMessages and must then find destroyed true.
		destroyed = true;
		stopLoadingChecker();
		if (loadCommentThread != null) {
			loadCommentThread.interrupt();
		}
		// Drops queued messages and the delayed keyboard runnable so none of them touches views
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void findView() {
		imageviewBack = (ImageButton) findViewById(R.id.imageview_comment_back);
		imageviewAdd = (ImageButton) findViewById(R.id.imageview_comment_add);
		listviewComment = (ListView) findViewById(R.id.listView_comment_content);
		viewWaiting = findViewById(R.id.view_comment_waiting);
		viewErrorInfo = findViewById(R.id.view_comment_error_info);
		viewNoData = findViewById(R.id.view_comment_no_data);
	}

	@Override
	public void setListener() {
		imageviewBack.setOnClickListener(this);
		imageviewAdd.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
	}

	@Override
	public void init() {
		application = (RalreBexApplication) getApplication();
		toast = new RalrebexToast(this);

		viewWaiting.setVisibility(View.GONE);
		viewErrorInfo.setVisibility(View.GONE);
		// The add button stays disabled until message 11 delivers the topic.
		imageviewAdd.setEnabled(false);
		// Only queues message 1, so the spinner and timeout checker start on a later pass of the
		// main loop, after onCreate returns.
		startLoading();

		columnID = getIntent().getStringExtra("intent_name_comment_column_id");
		// Without a column id nothing can be loaded, so the screen closes.
		if (columnID == null || columnID.length() <= 0) {
			finish();
		} else {
			loadComment(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.imageview_comment_back:
				finish();
				break;
			// Wraps the topic in '#' unless it already starts and ends with one: "News" becomes
			// "#News#", and "#News#" stays as is. A one-character topic "#" also counts as
			// wrapped, because its first and last characters are the same.
			case R.id.imageview_comment_add:
				String text = "";
				if(topic != null && topic.length() > 0){
					if (topic.charAt(0) == '#'
						&& topic.charAt(topic.length() - 1) == '#') {
						text = topic;
					} else {
						text = "#" + topic + "#";
					}
				}
				if(mShareDialog == null){
					mShareDialog = new ShareDialog(this);
				}
				 mShareDialog.show();
				 mShareDialog.refreshDialog(text);
				break;

			default:
				break;
		}
	}

	/**
	 * At most one load runs, and a call made while the previous thread is alive is dropped, so a
	 * retry tap during a running load starts nothing new. Both callers pass fromLocal as false.
	 */
	private void loadComment(boolean fromLocal) {
		if (loadCommentThread == null || !loadCommentThread.isAlive()) {
			loadCommentThread = new Thread(new CommentRunnable(this, fromLocal, columnID));
			loadCommentThread.start();
		}
	}

	/**
	 * True only for a non-null, non-empty nick name on the shared account.
	 */
	private boolean isLogin() {
		String nickName = application.account.nickName;
		return (nickName == null || "".equals(nickName)) ? false : true;
	}

	/**
	 * Each binding check reads the application-wide account on every call rather than caching the
	 * flag.
	 */
	private boolean isSinaWeboBinding() {
		return application.account.isSweiboCheck;
	}

	private boolean isQQWeboBinding() {
		return application.account.isQweibocheck;
	}

	private boolean isQZoneBinding() {
		return application.account.isQZonecheck;
	}

	/**
	 * Handles the clickable views of the comment dialog. A network icon only gets this listener
	 * when its account was unbound at creation, and a tap starts BindWeiboActivity for
	 * Constants.REQUEST_CODE_BIND_WEIBO with that network's login path. Submit validates and
	 * posts, and close cancels the dialog.
	 */
	class CommentSubmitDialogOnClickListener implements View.OnClickListener {
		Dialog dialog;
		EditText edittext;

		public CommentSubmitDialogOnClickListener(Dialog dialog, EditText edittext) {
			this.dialog = dialog;
			this.edittext = edittext;
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
				case R.id.imageView_comment_send_sina:
					if (!isSinaWeboBinding()) {
						Intent intent = new Intent(getActivity(), BindWeiboActivity.class);
						intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginSina?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
						startActivityForResult(intent, Constants.REQUEST_CODE_BIND_WEIBO);
					}
					break;
				case R.id.imageView_comment_send_qq:
					if (!isQQWeboBinding()) {
						Intent intent = new Intent(getActivity(), BindWeiboActivity.class);
						intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
						startActivityForResult(intent, Constants.REQUEST_CODE_BIND_WEIBO);
					}
					break;
				case R.id.imageView_comment_send_qq_zone:
					if (!isQZoneBinding()) {
						Intent intent = new Intent(getActivity(), BindWeiboActivity.class);
						intent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
						startActivityForResult(intent, Constants.REQUEST_CODE_BIND_WEIBO);
					}
					break;
				case R.id.button_comment_send_submit: {
					String content = edittext.getText().toString();
					// Empty text gives a toast and keeps the dialog open. So does text over the
					// limit: 141 characters is rejected while exactly 140 is sent.
					if (content == null || "".equals(content)) {
						toast.showToast("请输入评论信息");
					} else if (content.length() > MAX_COMMENT_TEXT_NUM) {
						toast.showToast(getResources().getString(R.string.info_comment_text_num_out));
					} else {
						// Only the Sina and QQ binding flags are passed; the QZone flag is not
						// part of the submit call. The dialog is cancelled right after the thread
						// starts, and submitComment drops a further submit while the previous
						// thread is alive.
						submitComment(false, content, isSinaWeboBinding(), isQQWeboBinding());
						dialog.cancel();
					}
				}
					break;
				case R.id.imageView_comment_send_close:
					dialog.cancel();
					break;
				default:
					break;
			}

		}
	};

	private Dialog creatDialog() {
		// On the reuse path an existing dialog only gets its text reset from the topic. Icons and
		// listeners stay as first built, so onActivityResult repaints the icons itself.
		if (dialog != null) {
			EditText editTextContent = (EditText) dialog.findViewById(R.id.editText_comment_send_content);
			if(topic != null && topic.length() > 0){
				if (topic.charAt(0) == '#'
						&& topic.charAt(topic.length() - 1) == '#') {
					editTextContent.setText(topic);
				} else {
					editTextContent.setText("#" + topic + "#");
				}
			}
			return dialog;
		}
		dialog = new Dialog(this, R.style.comment_send_dialog);
		dialog.setContentView(R.layout.comment_send);
		EditText editTextContent = (EditText) dialog.findViewById(R.id.editText_comment_send_content);
		ImageView imageviewSina = (ImageView) dialog.findViewById(R.id.imageView_comment_send_sina);
		ImageView imageviewQQ = (ImageView) dialog.findViewById(R.id.imageView_comment_send_qq);
		ImageView imageviewQQZone = (ImageView) dialog.findViewById(R.id.imageView_comment_send_qq_zone);
		ImageView imageviewClose = (ImageView) dialog.findViewById(R.id.imageView_comment_send_close);

		buttonSubmit = (Button) dialog.findViewById(R.id.button_comment_send_submit);
		// Cursor position at the end of the inserted text: topic "News" gives "#News#" and index 4
		// + 2 = 6. With no topic it stays 0.
		int index = 0;
		if(topic != null && topic.length() > 0){
			if (topic.charAt(0) == '#'
					&& topic.charAt(topic.length() - 1) == '#') {
				editTextContent.setText(topic);
				index = topic.length();
			} else {
				editTextContent.setText("#" + topic + "#");
				index = topic.length() + 2;
			}
			
		}
		editTextContent.setSelection(index);

		// The watcher reports through the activity's handler.
		editTextContent.addTextChangedListener(createTextWatcher(handler));
		CommentSubmitDialogOnClickListener listener = new CommentSubmitDialogOnClickListener(dialog, editTextContent);
		// An unbound network gets a gray icon and the bind listener; a bound one keeps the
		// layout's icon and gets no listener.
		if (!isSinaWeboBinding()) {
			imageviewSina.setImageResource(R.drawable.bt_share_sina_gray);
			imageviewSina.setOnClickListener(listener);
		}
		if (!isQQWeboBinding()) {
			imageviewQQ.setImageResource(R.drawable.bt_share_qq_gray);
			imageviewQQ.setOnClickListener(listener);
		}
		if (!isQZoneBinding()) {
			imageviewQQZone.setImageResource(R.drawable.bt_share_qq_zone_grey);
			imageviewQQZone.setOnClickListener(listener);
		}

		imageviewClose.setOnClickListener(listener);
		buttonSubmit.setOnClickListener(listener);

		return dialog;
	}

	/**
	 * Counts the whole text after each edit with StringUtil.getStringSize. It sends 22 when the
	 * count is at most 140 and 23 otherwise. The handler has no case for 22, so only an overflow
	 * shows a toast, and it does so again on each further edit while the text stays over the
	 * limit.
	 */
	public TextWatcher createTextWatcher(final Handler handler) {
		return new TextWatcher() {
			// 编辑框正在变化
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// 编辑框改变之前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// 编辑框改变后
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int result = StringUtil.getStringSize(str);
				if (result <= MAX_COMMENT_TEXT_NUM) {
					handler.sendEmptyMessage(22);
				} else {
					handler.sendEmptyMessage(23);
				}
			}
		};
	};

	/**
	 * Retry from the error view: it restarts the spinner and checker, starts a new load and hides
	 * the error view.
	 */
	class ErrorInfoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startLoading();
			loadComment(false);
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors loadComment: only one submit thread runs at a time.
	 */
	private void submitComment(boolean fromLocal, String content, boolean bSinaBinding, boolean bQQBinding) {
		if (submitCommentThread == null || !submitCommentThread.isAlive()) {
			submitCommentThread = new Thread(new SubmitCommentRunnable(this, fromLocal, columnID, content,
					bSinaBinding, bQQBinding));
			submitCommentThread.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A pending SSO login gets the result first and is then cleared; a bind result (3006)
		// always opens the comment dialog.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			mSsoHandler = null;
		}
		// After a bind result the dialog is shown (built if needed) and the keyboard is raised.
		// Each network icon is then repainted colored or gray from the current binding flags.
		if (resultCode == Constants.RESULT_CODE_SYS_BIND_WEIBO) {
			Dialog dialog = creatDialog();
			dialog.show();
			showInputMethod();
			ImageView imageviewSina = (ImageView) dialog.findViewById(R.id.imageView_comment_send_sina);
			ImageView imageviewQQ = (ImageView) dialog.findViewById(R.id.imageView_comment_send_qq);
			ImageView imageviewQQZone = (ImageView) dialog.findViewById(R.id.imageView_comment_send_qq_zone);

			if (!isSinaWeboBinding()) {
				imageviewSina.setImageResource(R.drawable.bt_share_sina_gray);
			} else {
				imageviewSina.setImageResource(R.drawable.bt_share_sina);
			}
			if (!isQQWeboBinding()) {
				imageviewQQ.setImageResource(R.drawable.bt_share_qq_gray);
			} else {
				imageviewQQ.setImageResource(R.drawable.bt_share_qq);
			}
			if (!isQZoneBinding()) {
				imageviewQQZone.setImageResource(R.drawable.bt_share_qq_zone_grey);
			} else {
				imageviewQQZone.setImageResource(R.drawable.bt_share_qq_zone);
			}
		}
		// The share dialog receives every result while it is showing, whatever the request code.
		if(mShareDialog != null && mShareDialog.isShowing()){
			mShareDialog.authResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Waits 500 ms before toggling the soft keyboard. toggleSoftInput shows the keyboard if it is
	 * hidden and hides it if it is showing.
	 */
	private void showInputMethod() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				
			}
		}, 500);
	}

	/**
	 * startLoading and stopLoading only post messages, so the checker's background thread can call
	 * them as well.
	 */
	protected void startLoading() {
		handler.sendEmptyMessage(1);
	}

	protected void stopLoading() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * Created with no Looper argument during the activity's construction on the main thread, so
	 * each case runs on the UI thread whatever thread sent the message. Codes: 1 starts waiting, 2
	 * stops it, 12 shows the error, 11 delivers data, 21 and 45 are submit toasts, 23 means text
	 * too long, 56, 60, 1001 and 1004 are login or binding flows, and 300 and 301 are repost
	 * toasts.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed) {
				return;
			}
			switch (msg.what) {
				case 1:
					viewErrorInfo.setVisibility(View.GONE);
					viewWaiting.setVisibility(View.VISIBLE);
					// startLoadingChecker ignores this call if a checker is already alive, so a
					// second message 1 does not extend the timeout.
					startLoadingChecker(WAITING_TIME);
					break;
				case 2:
					stopLoadingChecker();
					viewWaiting.setVisibility(View.GONE);
					break;
				case 12:
					stopLoadingChecker();
					viewWaiting.setVisibility(View.GONE);
					viewErrorInfo.setVisibility(View.VISIBLE);
					break;
				case 11:
					// msg.obj must be a Comments with a non-null commentList.
					Comments comments = (Comments) msg.obj;
					topic = comments.topic;
					imageviewAdd.setEnabled(true);
					// An empty list shows the no-data view with only its first text line, set to
					// the comment-specific message.
					if (comments.commentList.size() == 0) {
						viewNoData.setVisibility(View.VISIBLE);
						TextView tv1 = (TextView) viewNoData.findViewById(R.id.textview_info_no_data_tviv_1);
						TextView tv2 = (TextView) viewNoData.findViewById(R.id.textview_info_no_data_tviv_2);
						TextView tv3 = (TextView) viewNoData.findViewById(R.id.textview_info_no_data_tviv_3);
						ImageView imv = (ImageView) viewNoData.findViewById(R.id.imageview_info_no_data_tviv);

						tv1.setText(getResources().getString(R.string.info_no_data_comment));
						tv2.setVisibility(View.GONE);
						tv3.setVisibility(View.GONE);
						imv.setVisibility(View.GONE);
					} else {
						viewNoData.setVisibility(View.GONE);
						CommentAdapter adapter = new CommentAdapter(CommentActivity.this, handler,
								comments, true);
						listviewComment.setAdapter(adapter);
						listviewComment.setClickable(true);
					}
					// Scroll tracking starts only once data has arrived.
					listviewComment.setOnScrollListener(CommentActivity.this);
					// Routes through message 2 rather than hiding the spinner directly, so the
					// checker is interrupted too.
					stopLoading();
					break;
				case 21:
					toast.showToast(getResources().getString(R.string.info_comment_sucess));
					break;
				case 45:
					toast.showToast(getResources().getString(R.string.info_comment_failed));
					break;
				case 23:
					toast.showToast(getResources().getString(R.string.info_comment_text_num_out));
					break;
				case 56:
					// For 56 and 60, msg.obj is compared with the strings "sina" and "qq". Any
					// other value does nothing here, and in 60 it shows only the toast.
					if (msg.obj.equals("sina")) {
						Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
						intent.putExtra("intent_url_weibo_bind",
							URLHelper.HOST_TV_API + "loginSina?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
						startActivityForResult(intent, 1004);
					} else if (msg.obj.equals("qq")) {
						Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
						intent.putExtra("intent_url_weibo_bind",
							URLHelper.HOST_TV_API + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
						startActivityForResult(intent, 1004);
					}
					break;
				case 60:
					toast.showToast(getResources().getString(R.string.auth_out_of_time));
					if (msg.obj.equals("sina")) {
						Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
				        // Stored in mSsoHandler so onActivityResult can pass on the login result.
				        // The WeakReference lets the service reach the activity without keeping it
				        // from being collected.
				        mSsoHandler = new SsoHandler(CommentActivity.this, mWeibo);
				        mSsoHandler.authorize(new SinaWeiboService(new WeakReference<CommentActivity>(CommentActivity.this), 1));
					} else if (msg.obj.equals("qq")) {
						Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
						intent.putExtra("intent_url_weibo_bind",
							URLHelper.HOST_TV_API + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
						startActivityForResult(intent, 3001);
					}
					break;
				case 1001:
					toast.showToast(getResources().getString(R.string.account_login));
					// For 1001 and 1004, equals(1) autoboxes the literal to Integer, so only an
					// Integer 1 or 2 matches; a String "1" falls through.
					if (msg.obj.equals(1)) {
						Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
				        mSsoHandler = new SsoHandler(CommentActivity.this, mWeibo);
				        mSsoHandler.authorize(new SinaWeiboService(new WeakReference<CommentActivity>(CommentActivity.this), 1));
					} else if (msg.obj.equals(2)) {
						Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
						intent.putExtra("intent_url_weibo_bind",
								URLHelper.HOST_TV_API + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
						startActivityForResult(intent, 3001);
					}
					break;
				case 1004:
					toast.showToast(getResources().getString(R.string.account_notbind));
					if (msg.obj.equals(1)) {
						Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
				        mSsoHandler = new SsoHandler(CommentActivity.this, mWeibo);
				        mSsoHandler.authorize(new SinaWeiboService(new WeakReference<CommentActivity>(CommentActivity.this), 2));
						
					} else if (msg.obj.equals(2)) {
						// The second branch opens BindWeiboActivity with
						// Constants.REQUEST_CODE_BIND_WEIBO, the same request the dialog's bind
						// icons use, rather than WebViewLoginActivity as in 1001.
						Intent intent = new Intent(getActivity(), BindWeiboActivity.class);
						intent.putExtra("intent_url_weibo_bind",
								URLHelper.HOST_TV_API + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
						startActivityForResult(intent, Constants.REQUEST_CODE_BIND_WEIBO);
					}
					break;
					
					//内容转发
				case 300:
					toast.showToast(getResources().getString(R.string.info_repost_sucess));
					break;
				case 301:
					toast.showToast(getResources().getString(R.string.info_repost_failed));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Sleeps for time ms and then posts 12 to show the error view; an interrupt from
	 * stopLoadingChecker makes it post 2 instead. Only one checker runs: if one is alive, the new
	 * runnable is discarded and the old deadline stands.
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

	/**
	 * Only interrupts; the sleeping thread ends through its own catch block.
	 */
	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
			loadingCheckerThread.interrupt();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 5, 4 visible and 20 total give lastItem 8, start 4 and end 9, one
		// row beyond each edge of the screen. At the top (first 0) start stays 0. When the last
		// row is visible, for example first 16 giving lastItem 19 = 20 - 1, end stays 19.
		if (view.getId() == R.id.listView_comment_content) {
			cursorListView.lastItem = firstVisibleItem + visibleItemCount - 1;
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
	}

	/**
	 * No work on state changes; all tracking happens in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
