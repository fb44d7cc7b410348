/*
 * Shows two tabs, followed items and orders, in one container, and loads each tab's data on a
 * background thread the first time the tab is opened. All results, timeouts and errors arrive as
 * messages on handler, which keeps a count of loaded pages per tab, builds each tab's view once
 * and reuses it, and attaches a view only while its tab is selected. Each load also starts a
 * watchdog thread that posts a timeout after 20 seconds unless loading stops first. If the tab has
 * no page yet when that happens, an error view is shown, and tapping it retries. After onDestroy
 * the destroyed flag and the cleared queue keep late messages from touching the views.
 */
package com.ralrebex.szxb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.model.Attentions;
import com.ralrebex.szxb.model.Orders;
import com.ralrebex.szxb.runnable.GetAttentionRunnable;
import com.ralrebex.szxb.runnable.GetOrderRunnable;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.UserAttentionView;
import com.ralrebex.szxb.widget.UserOrderView;

public class PersonalCenterActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ImageButton back;

	/** 用来显示选中的条目 */
	private RadioGroup rg_layout;
	/** 定义两个不同的页面. */
	private UserAttentionView mAttentionView;
	private UserOrderView mOrderView;

	// 正在加载页面
	private View viewWaiting;
	private View viewErrorInfo;

	// 容器
	private LinearLayout layout;

	/**
	 * These constants serve as tab ids, as indices into pages and as arg1 of the loading and
	 * timeout messages. The handler matches them with the literals 0 and 1.
	 */
	public static final int PAGE_ATTENTION = 0;
	public static final int PAGE_ORDER = 1;

	// 标识当前正在显示的是哪个页面
	private int page;
	// 标识每个页面当前页号
	private int[] pages;

	private RalrebexToast toast;
	// 异步请求线程
	private Thread aThread;
	private Thread oThread;
	private volatile Thread loadingCheckerThread;
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		back = (ImageButton) findViewById(R.id.personal_center_back);
		layout = (LinearLayout) findViewById(R.id.personal_center_layout);
		rg_layout = (RadioGroup) findViewById(R.id.personal_center_radiogroup);
		viewWaiting = findViewById(R.id.view_personal_center_waiting);
		viewErrorInfo = findViewById(R.id.view_personal_center_error_info);
	}

	@Override
	public void setListener() {
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
		back.setOnClickListener(this);

		rg_layout.setOnCheckedChangeListener(this);
	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);
		viewWaiting.setVisibility(View.GONE);
		viewErrorInfo.setVisibility(View.GONE);

		page = PAGE_ATTENTION;
		pages = new int[3];
		initPageDate(page);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 当选中项发生改变的时候，页面要跟着改变
		switch (checkedId) {
		// 我的关注
		case R.id.personal_attention:
			if (page != PAGE_ATTENTION) {
				LogRecord.getInstance(PersonalCenterActivity.this)
				.setLogData(PersonalCenterActivity.this, "40", "", "", "", "",
						"", "", "", "");

				// Stops and drops the watchdog of the tab being left, so its timeout cannot hide or
				// replace the new tab's content, and the new tab gets its own.
				stopLoadingChecker();
				loadingCheckerThread = null;
				viewWaiting.setVisibility(View.GONE);
				viewErrorInfo.setVisibility(View.GONE);

				// A tab's view that was already built is reattached without reloading. Only a tab
				// that has never received data triggers a new load.
				layout.removeAllViews();
				if (mAttentionView == null) {
					initPageDate(PAGE_ATTENTION);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					layout.addView(mAttentionView.getView(), params);
				}
				page = PAGE_ATTENTION;
			}
			break;

		// 我的预约
		case R.id.personal_order:
			if (page != PAGE_ORDER) {
				LogRecord.getInstance(PersonalCenterActivity.this)
						.setLogData(PersonalCenterActivity.this, "42", "", "",
								"", "", "", "", "", "");

				stopLoadingChecker();
				loadingCheckerThread = null;
				viewWaiting.setVisibility(View.GONE);
				viewErrorInfo.setVisibility(View.GONE);

				layout.removeAllViews();
				if (mOrderView == null) {
					initPageDate(PAGE_ORDER);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					layout.addView(mOrderView.getView(), params);
				}
				page = PAGE_ORDER;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.personal_center_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the loading message first, so the spinner and watchdog are set up on the main thread,
	 * and then starts the fetch. A fetch thread for the same tab that is still alive is not
	 * duplicated, so repeated retries while one is running start nothing new. After one loaded
	 * page, for example, the request is for page 2.
	 */
	public void initPageDate(int pageType) {
		startLoading(pageType);
		switch (pageType) {
		case PAGE_ATTENTION:
			if (aThread == null || !aThread.isAlive()) {
				aThread = new Thread(new GetAttentionRunnable(this,
						pages[PAGE_ATTENTION] + 1 ));
				aThread.start();
			}
			break;
		case PAGE_ORDER:
			if (oThread == null || !oThread.isAlive()) {
				oThread = new Thread(new GetOrderRunnable(this,
						pages[PAGE_ORDER] + 1));
				oThread.start();
			}
			break;
		}
	}

	class ErrorInfoListener implements View.OnClickListener {
		/**
		 * Retries whichever tab is currently selected, then hides the error view that was tapped.
		 */
		public void onClick(View v) {
			initPageDate(page);
			v.setVisibility(View.GONE);
		}
	}

	// 主线程消息队列
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops messages that arrive after onDestroy, when the views may no longer be usable.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 24:
				// Counts one more loaded page, then builds the view on first use. The view is
				// attached, and the loading stopped, only if this tab is still selected, since the
				// user may have switched tabs during the load.
				pages[0]++;
				Attentions mAttentions = (Attentions) msg.obj;
				if (mAttentionView == null) {
					mAttentionView = new UserAttentionView(PersonalCenterActivity.this);
				}

				mAttentionView.update(mAttentions);

				if (page == 0) {
					layout.removeAllViews();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					layout.addView(mAttentionView.getView(), params);
					stopLoading();
				}
				break;
			case 25:
				pages[1]++;
				Orders mOrders = (Orders) msg.obj;
				if (mOrderView == null) {
					mOrderView = new UserOrderView(PersonalCenterActivity.this);
				}

				mOrderView.update(mOrders);
				if (page == 1) {
					layout.removeAllViews();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					layout.addView(mOrderView.getView(), params);
					stopLoading();
				}
				break;
			// arg1 is the tab being loaded; the watchdog will report a timeout for that tab after
			// 20000 ms.
			case 1:
				viewErrorInfo.setVisibility(View.GONE);
				viewWaiting.setVisibility(View.VISIBLE);
				startLoadingChecker(
						20000L,
						msg.arg1
				);
				break;
			// Sent when a tab's content is attached; interrupting the watchdog stops its timeout.
			case 2:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;
			// Timeout or failure. For tabs 0 and 1 the error view replaces the content only if
			// that tab is selected and has no page yet, so data already shown stays. Codes 1001
			// and 1002 report a failed cancellation instead.
			case 12:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				switch (msg.arg1) {
				case 0:
					if (mAttentionView != null) {
						mAttentionView.stopAdding();
					}
					if (msg.arg1 == page) {
						if (pages[msg.arg1] == 0) {
							layout.removeAllViews();
							viewErrorInfo.setVisibility(View.VISIBLE);
						}
					}
					break;
				case 1:
					if (mOrderView != null) {
						mOrderView.stopAdding();
					}
					if (msg.arg1 == page) {
						if (pages[msg.arg1] == 0) {
							layout.removeAllViews();
							viewErrorInfo.setVisibility(View.VISIBLE);
						}
					}
					break;
				case 1001:
					// 取消关注失败
					toast.cancel();
					toast.showToast(getResources().getString(
							R.string.info_attention_cancel_failed));
					break;
				case 1002:
					// 取消预约失败
					toast.cancel();
					toast.showToast(getResources().getString(
							R.string.info_order_cancel_failed));
					break;
				default:
					break;
				}
				break;
			// Posted by showErrorInfo and hideErrorInfo, so those can be called from any thread.
			case 40:
				viewErrorInfo.setVisibility(View.VISIBLE);
				break;
			case 41:
				viewErrorInfo.setVisibility(View.GONE);
				break;
			// A successful cancellation, with arg2 as the position of the item to remove. This
			// assumes the matching view has already been built.
			case 11:
				switch (msg.arg1) {
				case 1001:
					// 取消关注成功
					toast.cancel();
					toast.showToast(getResources().getString(
							R.string.info_attention_cancel_in_list));
					mAttentionView.removeItem(msg.arg2);
					break;
				case 1002:
					// 取消预约成功
					toast.cancel();
					toast.showToast(getResources().getString(
							R.string.info_order_cancel_in_list));
					mOrderView.removeItem(msg.arg2);
					break;
				default:
					break;
				}
				break;

			}
		}
	};

	protected void showErrorInfo() {
		handler.sendEmptyMessage(40);
	}

	protected void hideErrorInfo() {
		handler.sendEmptyMessage(41);
	}

	/**
	 * Goes through handler so that view changes happen on the main thread whatever thread calls
	 * this.
	 */
	protected void startLoading(int p) {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = p;
		handler.sendMessage(msg);
	}

	protected void stopLoading() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * Sleeps for time ms, then posts 12 with the page. An interrupt ends the wait early and posts
	 * 2 instead of the timeout message, unless a tab switch has dropped this watchdog.
	 */
	private void startLoadingChecker(long time, final int page) {
		final long t = time;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(t);
					
					Message msg = new Message();
					msg.what = 12;
					msg.arg1 = page;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					// A watchdog dropped by a tab switch leaves the new tab's loading alone.
					if (loadingCheckerThread == Thread.currentThread()) {
						stopLoading();
					}
				}
			}
		};
		
		// At most one watchdog runs at a time; a call while one is alive is ignored. A tab switch
		// clears the field, so the new tab can start its own watchdog even if the old one has not
		// finished.
		if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		}
	}

	/**
	 * Only interrupts; the interrupted thread itself decides whether to post the stop message.
	 */
	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
			loadingCheckerThread.interrupt();
		}
	}

	@Override
	protected void onDestroy() {
		// Set before anything else so that any message already on its way is ignored. The worker
		// threads are interrupted, and the queued messages are removed.
		destroyed = true;
		stopLoadingChecker();
		if (aThread != null) {
			aThread.interrupt();
		}
		if (oThread != null) {
			oThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
