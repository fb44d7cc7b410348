/*
 * Shows the user's favorites in two columns, loaded page by page. FavoriteTask asks
 * UserService.getMyFavorite for a page, using the id of the last item already loaded as the cursor
 * (null for the first page), marks every fetched item as a favorite, and appends it to
 * favoriteItems. onPostExecute then draws the list through InfomationStream. Background threads
 * change the UI only by posting numbered messages to the handler, which shows the waiting view,
 * the error view and the "more" footer. A watchdog thread turns a load that runs too long into the
 * error view. Items unfavorited on the detail screen are gathered in two parallel lists, and
 * finish() sends them as one batch delete.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.FavoriteItem;
import com.ralrebex.szxb.model.FavoriteItems;
import com.ralrebex.szxb.model.InfomationStreamModel;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.runnable.FavRequestRunnable;
import com.ralrebex.szxb.service.UserService;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.widget.DownAnimationLinearLayout;
import com.ralrebex.szxb.widget.InfomationStream;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFavoriteActivity extends BaseActivity implements
		View.OnClickListener {

	private static String TAG = "MyFavoriteActivity";
	private ImageView imageViewBack;
	private RelativeLayout relativeLayoutNoData;
	private DownAnimationLinearLayout linearLayoutLeft;
	private DownAnimationLinearLayout linearLayoutRight;

	private View viewWaiting;
	private View viewErrorInfo;
	
	/**
	 * Watchdog for the waiting view; startLoadingChecker allows at most one live thread at a time.
	 */
	private Thread loadingCheckerThread;
	/**
	 * Set in onDestroy so that messages still arriving from background threads are ignored.
	 */
	private boolean destroyed;
	
	/**
	 * A page of 30 or more items turns on the "more" footer; a shorter page means the end of the
	 * list has been reached.
	 */
	private final static int MAX_NUM_ADDING_LIST = 30;
	
	private LinearLayout linearlayoutMore;
	
	private InfomationStream mInfomationStream;
	private InfomationStreamModel infomationStreamModel;
	private FavoriteItems favoriteItems;
	
	/**
	 * True while a "more" request is running; it blocks repeated taps and selects the spinner
	 * layout for the footer.
	 */
	private boolean bAdding;
	private boolean bMore;

	/**
	 * Kept parallel to deleteGitIds: index i in both lists refers to the same item, so entries are
	 * always added and removed together.
	 */
	private List<String> deleteList = new ArrayList<String>();
	private List<String> deleteGitIds = new ArrayList<String>();
	
	
	/**
	 * Built as a field during construction on the main thread, so it handles messages there and
	 * any thread can post UI changes through it.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}

			switch (msg.what) {
			case 1: // start loading
				viewWaiting.setVisibility(View.VISIBLE);
				// Starts the timeout; if a watchdog is already alive, no second one is started.
				startLoadingChecker(WAITING_TIME);
				break;
			case 2: // stop loading
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;
			case 40: // show error info
				viewErrorInfo.setVisibility(View.VISIBLE);
				break;
			case 41: // hide error info
				viewErrorInfo.setVisibility(View.GONE);
				break;
				
			// Rebuilt on each message: hidden when bMore is false, otherwise the old child is
			// replaced with the spinner or the clickable layout, depending on bAdding.
			case 44: // refresh the "more" footer
				if(bMore){
					linearlayoutMore.setVisibility(View.VISIBLE);
					View view;
					if(bAdding){
						view = LayoutInflater.from(MyFavoriteActivity.this).inflate(R.layout.list_more, null);
					}else{
						view = LayoutInflater.from(MyFavoriteActivity.this).inflate(R.layout.list_more_click, null);
					}
					linearlayoutMore.removeAllViews();
					linearlayoutMore.addView(view);
				}else{
					linearlayoutMore.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fav);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		linearlayoutMore = (LinearLayout) findViewById(R.id.linearlayout_my_fav_more);
		imageViewBack = (ImageView) findViewById(R.id.imageview_my_fav_back);
		
		relativeLayoutNoData = (RelativeLayout) findViewById(R.id.relatviewlayout_my_fav_no_data);
		
		linearLayoutLeft = (DownAnimationLinearLayout) findViewById(R.id.linearlayout_my_fav_left);
		linearLayoutRight =  (DownAnimationLinearLayout) findViewById(R.id.linearlayout_my_fav_right);
		
		viewWaiting = findViewById(R.id.view_my_fav_waiting);
		viewErrorInfo = findViewById(R.id.view_my_fav_error_info);
	}

	@Override
	public void setListener() {
		imageViewBack.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
		linearlayoutMore.setOnClickListener(this);
	}

	@Override
	public void init() {
		mInfomationStream = new InfomationStream(MyFavoriteActivity.this, handler);
		
		infomationStreamModel = new InfomationStreamModel();
		
		viewWaiting.setVisibility(View.GONE);
		viewErrorInfo.setVisibility(View.GONE);
		
		bAdding = false;
		bMore = false;
		linearlayoutMore.setVisibility(View.GONE);
		
		// favoriteItems is still null here, so this first task requests the first page with a null
		// cursor.
		startLoading();
		FavoriteTask rankTask = new FavoriteTask();
		rankTask.execute();
	}
	
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.imageview_my_fav_back: {
				finish();
				break;
			}
			case R.id.linearlayout_my_fav_more: {
				// Ignores taps while a page is loading, so the same cursor is never requested
				// twice.
				if(!bAdding){
					bAdding = true;
	                handler.sendEmptyMessage(44);
					FavoriteTask rankTask = new FavoriteTask();
					rankTask.execute();
				}
				break;
			}
			
			default:
				break;
		}
	}
	
	@Override
	public void finish() {
		
		StringBuilder sb = new StringBuilder();
		for(String id : deleteList){
			sb.append(id).append(",");
		}
		
		StringBuilder giftIdsBuilder = new StringBuilder();
		for(String id : deleteGitIds){
			giftIdsBuilder.append(id).append(",");
		}
		String ids = sb.toString();
		String giftIds = giftIdsBuilder.toString();
		Console.d(TAG,"ids "+ids +" gift ids " + giftIds);
		// The ids get a trailing comma that substring strips, e.g. ["a","b"] gives "a,b," and then
		// "a,b". Because the lists are parallel, both are empty or both are not. The request runs
		// on its own thread so that closing the screen does not wait for it.
		if(ids.length() > 0 && giftIds.length() > 0){
			Thread changeFavThread = new Thread(new FavRequestRunnable(this, "batch_del", 
					null, -1, ids.substring(0,ids.length()-1),
					giftIds.substring(0,giftIds.length()-1)));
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
	 * After sleeping for time, the watchdog stops loading and shows the error. If it is
	 * interrupted by stopLoadingChecker first, it only stops loading.
	 */
	private void startLoadingChecker(final long time) {

		Runnable runnable = new Runnable() {

			public void run() {
				try {
					Thread.sleep(time);
					stopLoading();
					showErrorInfo();
				} catch (InterruptedException ie) {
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
		// destroyed is set first, so that a stop message posted by the interrupted watchdog after
		// the queue is cleared is still ignored.
		destroyed = true;
		stopLoadingChecker();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	class ErrorInfoListener implements View.OnClickListener {

		public void onClick(View v) {
			// Retries from the current cursor: the first page if nothing has loaded yet, otherwise
			// the page after the last loaded item.
			startLoading();
			
			FavoriteTask rankTask = new FavoriteTask();
			rankTask.execute();
			
			v.setVisibility(View.GONE);
		}
	}
	
	private class FavoriteTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			UserService us = UserService.getService();
			String id = null;
			// Cursor for paging: the id of the last loaded item, or null when nothing is loaded,
			// which also marks a first-page request.
			if(favoriteItems != null && favoriteItems.favList.size() > 0){
				id = favoriteItems.favList.get(favoriteItems.favList.size() -1).id;
			}
			
			try {
	        	String ret = us.getMyFavorite(MyFavoriteActivity.this,id);
				if(ret != null){
					Console.print(ret);
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					if (response != null) {
						String nresult = response.getString("result-code");
						if ((nresult != null) && ("0".equals(nresult))) {
							FavoriteItems favItems = FavoriteItems.json2FavoriteItems(getActivity(), response);
							
							if(favItems != null){
								
								for(FavoriteItem fi : favItems.favList){
									fi.isFav = true;
								}
							}
							
							// The first page replaces the list; later pages are appended after
							// what is already loaded.
							if(favoriteItems != null && favoriteItems.favList.size() > 0){
								favoriteItems.favList.addAll(favItems.favList);
							}else{
								favoriteItems = favItems;
							}
							
							if(favItems.favList.size() >= MAX_NUM_ADDING_LIST){
								bMore = true;
							}else{
								bMore = false;
							}
						}else{
							stopLoading();
							// The error view appears only when the first page fails; a failed
							// "more" page keeps the items already shown.
							if(id == null){
								showErrorInfo();
							}
						}
					}else{
						stopLoading();
						if(id == null){
							showErrorInfo();
						}
					}
				}else{
					stopLoading();
					if(id == null){
						showErrorInfo();
					}
				}
			} catch (Exception e) {
				bAdding = false;
                handler.sendEmptyMessage(44);
				stopLoading();
				if(id == null){
					showErrorInfo();
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void row) {
			// Runs after failures too, so loading is always stopped and bAdding is always reset
			// here.
			stopLoading();
			
			bAdding = false;
            handler.sendEmptyMessage(44);
			
			if(favoriteItems!=null){
				viewErrorInfo.setVisibility(View.GONE);
				mInfomationStream.drawInfoStreamFav(favoriteItems,linearLayoutLeft,linearLayoutRight,deleteList,deleteGitIds,
						infomationStreamModel);
				// An empty result still reaches this point and shows the no-data view.
				if(favoriteItems.favList.size() < 1){
					relativeLayoutNoData.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// An item that came back unfavorited is queued once for deletion. One that was favorited
		// again is removed from both lists at the same index, e.g. with deleteList ["7"],
		// refavoriting item 7 removes index 0 from both.
		if (resultCode == Constants.RESULT_CODE_IMAGE_SHOW) {
			TVColumnInfoTag item = (TVColumnInfoTag) data.getSerializableExtra("intent_name_tag_info_item");
			if(!item.isFav){
				if(!deleteList.contains(item.id)){
					deleteList.add(item.id);
					deleteGitIds.add(item.goodGiftId);
				}
			}else{
				int index = deleteList.indexOf(item.id);
				if(index >= 0){
					deleteList.remove(index);
					deleteGitIds.remove(index);
				}
			}
			
			refresh(item);
		}
	}
	
	/**
	 * Scans every child of both columns and reads the TVColumnInfoTag stored as the tag of its
	 * favorite icon. It copies the new state into the entry whose id matches, then redraws each
	 * icon from its own tag, skipping children that lack the image root.
	 */
	private void refresh(TVColumnInfoTag item) {

		int leftSize = linearLayoutLeft.getChildCount();

		for (int i = 0; i < leftSize; i++) {

			View parent = linearLayoutLeft.getChildAt(i);

			RelativeLayout root = (RelativeLayout) parent
					.findViewById(R.id.relativelayout_column_live_image_main);
			if (root != null) {
				ImageView imageView = (ImageView) root
						.findViewById(R.id.imageview_column_live_image_favorite);
				TVColumnInfoTag infoItem = (TVColumnInfoTag) imageView.getTag();

				if (item.id.equals(infoItem.id)) {
					infoItem.isFav = item.isFav;
				}

				if (infoItem.isFav) {
					imageView
							.setImageResource(R.drawable.bt_column_fav_yes);
				} else {
					imageView
							.setImageResource(R.drawable.bt_column_fav_no);
				}
			}
		}

		int rightSize = linearLayoutRight.getChildCount();

		for (int i = 0; i < rightSize; i++) {

			View parent = linearLayoutRight.getChildAt(i);

			RelativeLayout root = (RelativeLayout) parent
					.findViewById(R.id.relativelayout_column_live_image_main);
			if (root != null) {
				ImageView imageView = (ImageView) root
						.findViewById(R.id.imageview_column_live_image_favorite);
				TVColumnInfoTag infoItem = (TVColumnInfoTag) imageView.getTag();

				if (item.id.equals(infoItem.id)) {
					infoItem.isFav = item.isFav;
				}

				if (infoItem.isFav) {
					imageView
							.setImageResource(R.drawable.bt_column_fav_yes);
				} else {
					imageView
							.setImageResource(R.drawable.bt_column_fav_no);
				}
			}
		}
	}
}
