/*
 * Lists the user's identification history in two columns, loading pages on background threads and
 * collecting ids for a batch delete. init, the "more" footer and the error view each start an
 * IdentifyHistoryRunnable thread that posts its page to handler, where what 16 draws it through
 * InfomationStream. Messages 1 and 2 show and hide the waiting view and start or stop a timeout
 * thread that raises the error view if loading runs too long. Background threads in this class
 * change views only by sending messages to handler. finish joins deleteList and deleteGitIds into
 * comma-separated strings and fires one batch_del request before closing.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.IdentifyHistories;
import com.ralrebex.szxb.model.InfomationStreamModel;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.runnable.FavRequestRunnable;
import com.ralrebex.szxb.runnable.IdentifyHistoryRunnable;
import com.ralrebex.szxb.widget.DownAnimationLinearLayout;
import com.ralrebex.szxb.widget.InfomationStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IdentifyHistoriesActivity extends BaseActivity implements View.OnClickListener {

	private static String TAG = "IdentifyHistorysActivity";

	/**
	 * A page with at least this many entries counts as full, so more may follow: 30 entries set
	 * bMore true, 29 set it false.
	 */
	private static final int MAX_NUM_ADDING_LIST = 30;

	private RelativeLayout relativeLayoutNoData;
	private ImageView imageViewBack;
	private DownAnimationLinearLayout linearLayoutLeft;
	private DownAnimationLinearLayout linearLayoutRight;
	private LinearLayout linearlayoutMore;

	private View viewWaiting;
	private View viewErrorInfo;

	/**
	 * Handed to drawInfoStreamIH with each page and read in finish; the batch request goes out
	 * only if both lists are non-empty.
	 */
	private List<String> deleteList = new ArrayList<String>();
	private List<String> deleteGitIds = new ArrayList<String>();

	private InfomationStream mInfomationStream;
	private InfomationStreamModel infomationStreamModel;

	private Thread loadingCheckerThread;
	/**
	 * Set in onDestroy so handler drops any message that arrives after the views are gone.
	 */
	private boolean destroyed;

	private IdentifyHistories identifyHistories; // 物品鉴定历史记录
	/**
	 * True while a "more" load is in flight; it blocks a second request and picks which footer
	 * layout message 44 inflates.
	 */
	private boolean bAdding;
	private boolean bMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fav);
		findView();
		setListener();
		init();
	}

	@Override
	protected void onDestroy() {
		// destroyed is set first, so the message 2 sent by the interrupted checker thread is
		// ignored even if it arrives after the queue is cleared below.
		destroyed = true;
		stopLoadingChecker();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void findView() {
		linearlayoutMore = (LinearLayout) findViewById(R.id.linearlayout_my_fav_more);
		imageViewBack = (ImageView) findViewById(R.id.imageview_my_fav_back);
		relativeLayoutNoData = (RelativeLayout) findViewById(R.id.relatviewlayout_my_fav_no_data);
		// The layout's own children are replaced by one TextView built here, holding the no-data
		// text.
		relativeLayoutNoData.removeAllViews();
		TextView textView = new TextView(this);
		textView.setText(getString(R.string.info_no_data_identify_info));
		textView.setTextColor(getResources().getColor(R.color.bg_column_content_textcolor_near_white));
		textView.setTextSize(14.0f);
		relativeLayoutNoData.addView(textView);

		linearLayoutLeft = (DownAnimationLinearLayout) findViewById(R.id.linearlayout_my_fav_left);
		linearLayoutRight = (DownAnimationLinearLayout) findViewById(R.id.linearlayout_my_fav_right);
		viewWaiting = findViewById(R.id.view_my_fav_waiting);
		viewErrorInfo = findViewById(R.id.view_my_fav_error_info);

		TextView textViewTitle = (TextView) findViewById(R.id.textview_title);
		textViewTitle.setText(getString(R.string.identify_history));
	}

	@Override
	public void setListener() {
		imageViewBack.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
		linearlayoutMore.setOnClickListener(this);
	}

	@Override
	public void init() {
		mInfomationStream = new InfomationStream(this, handler);
		infomationStreamModel = new InfomationStreamModel();

		viewWaiting.setVisibility(View.GONE);
		viewErrorInfo.setVisibility(View.GONE);
		bAdding = false;

		bMore = false;
		linearlayoutMore.setVisibility(View.GONE);

		// The waiting view and its timeout start before the first fetch thread, so a request that
		// never answers still ends in the error view.
		startLoading();

		Thread getIdentifyHistorys = new Thread(new IdentifyHistoryRunnable(this, handler));
		getIdentifyHistorys.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Thread getIdentifyHistorys;

		switch (id) {
		case R.id.imageview_my_fav_back:
			finish();
			break;

		case R.id.linearlayout_my_fav_more:
			// bAdding is set before message 44 is sent, so the footer shows the loading layout;
			// message 16 clears it when the page arrives.
			if (!bAdding) {
				bAdding = true;
				handler.sendEmptyMessage(44);
				getIdentifyHistorys = new Thread(new IdentifyHistoryRunnable(this, handler));
				getIdentifyHistorys.start();
			}
			break;
		}
	}

	@Override
	public void finish() {
		// Each id gets a trailing comma that substring removes below: ["a","b"] becomes "a,b," and
		// then "a,b".
		StringBuilder sb = new StringBuilder();
		for (String str : deleteList) {
			sb.append(str).append(",");
		}
		
		StringBuilder gift = new StringBuilder();
		for (String str : deleteGitIds) {
			gift.append(str).append(",");
		}

		String ids = sb.toString();
		String giftIds = gift.toString();
		Console.d(TAG, "ids " + ids + " gift ids " + giftIds);
		
		// The request runs on its own thread, and the activity finishes without waiting for it.
		if (ids.length() > 0 && giftIds.length() > 0) {
			Thread changeFavThread = new Thread(new FavRequestRunnable(this, "batch_del", null, -1,
					ids.substring(0, ids.length() - 1), giftIds.substring(0, giftIds.length() - 1)));
			changeFavThread.start();
		}
		
		super.finish();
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
	 * Sleeps for time ms and then hides the waiting view and shows the error view. If it is
	 * interrupted by stopLoadingChecker, it only hides the waiting view. A new checker starts only
	 * when none is alive, so repeated message 1 keeps the first deadline.
	 */
	private void startLoadingChecker(final long time) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(time);
					stopLoading();
					showErrorInfo();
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

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Works like the column walk in GroupActivity, but looks up the item root first and skips
	 * children without one. Each root found must hold a favourite ImageView with a TVColumnInfoTag
	 * tag, since neither is null-checked.
	 */
	private void refresh(TVColumnInfoTag item) {
		int i;
		TVColumnInfoTag infoItem;
		View parent;
		RelativeLayout root;
		ImageView imageView;

		int leftSize = linearLayoutLeft.getChildCount();
		for (i = 0; i < leftSize; i++) {
			parent = linearLayoutLeft.getChildAt(i);
			root = (RelativeLayout) parent.findViewById(R.id.relativelayout_column_live_image_main);
			if (root != null) {
				imageView = (ImageView) root.findViewById(R.id.imageview_column_live_image_favorite);
				infoItem = (TVColumnInfoTag) imageView.getTag();

				if (item.id.equals(infoItem.id)) {
					infoItem.isFav = item.isFav;
				}
				if (infoItem.isFav) {
					imageView.setImageResource(R.drawable.bt_column_fav_yes);
				} else {
					imageView.setImageResource(R.drawable.bt_column_fav_no);
				}
			}
		}

		int rightSize = linearLayoutRight.getChildCount();
		for (i = 0; i < rightSize; i++) {
			parent = linearLayoutRight.getChildAt(i);
			root = (RelativeLayout) parent.findViewById(R.id.relativelayout_column_live_image_main);
			if (root != null) {
				imageView = (ImageView) root.findViewById(R.id.imageview_column_live_image_favorite);
				infoItem = (TVColumnInfoTag) imageView.getTag();

				if (item.id.equals(infoItem.id)) {
					infoItem.isFav = item.isFav;
				}
				if (infoItem.isFav) {
					imageView.setImageResource(R.drawable.bt_column_fav_yes);
				} else {
					imageView.setImageResource(R.drawable.bt_column_fav_no);
				}
			}
		}
	}

	/**
	 * Retry after a failed load: it shows the waiting view, starts a fresh fetch and hides the
	 * error view it was tapped on.
	 */
	class ErrorInfoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startLoading();
			Thread getIdentifyHistorys = new Thread(new IdentifyHistoryRunnable(IdentifyHistoriesActivity.this, handler));
			getIdentifyHistorys.start();
			v.setVisibility(View.GONE);
		}
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages queued before onDestroy would otherwise touch views of a destroyed
			// activity.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 1:
				viewWaiting.setVisibility(View.VISIBLE);
				startLoadingChecker(WAITING_TIME);
				break;

			case 2:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;

			case 40:
				viewErrorInfo.setVisibility(View.VISIBLE);
				break;

			case 41:
				viewErrorInfo.setVisibility(View.GONE);
				break;
			
			// msg.obj must be an IdentifyHistories. This ends the loading and any in-flight "more"
			// request, then sets bMore from the page size before drawing. The no-data view is only
			// ever shown here, never hidden, and only when the page is empty.
			case 16:
				stopLoading();
				viewErrorInfo.setVisibility(View.GONE);
				bAdding = false;
				IdentifyHistories identifyHistories = (IdentifyHistories) msg.obj;
				if (identifyHistories.historyList.size() >= MAX_NUM_ADDING_LIST) {
					bMore = true;
				} else {
					bMore = false;
				}

				mInfomationStream.drawInfoStreamIH(identifyHistories,
						linearLayoutLeft, linearLayoutRight, deleteList,
						deleteGitIds, infomationStreamModel);

				int identifyHistorySize = identifyHistories.historyList.size();
				if (identifyHistorySize < 1) {
					relativeLayoutNoData.setVisibility(View.VISIBLE);
				}
				break;
			// The footer is visible only while bMore is true. Its content is rebuilt each time:
			// list_more while a load runs, list_more_click otherwise.
			case 44:
				if (bMore) {
					linearlayoutMore.setVisibility(View.VISIBLE);
					View view = null;
					if (bAdding) {
						view = LayoutInflater.from(IdentifyHistoriesActivity.this).inflate(R.layout.list_more, null);
					} else {
						view = LayoutInflater.from(IdentifyHistoriesActivity.this).inflate(R.layout.list_more_click, null);
					}
					linearlayoutMore.removeAllViews();
					linearlayoutMore.addView(view);
				} else {
					linearlayoutMore.setVisibility(View.GONE);
				}
				break;
			
			default:
				break;
			}
		}

	};
}
