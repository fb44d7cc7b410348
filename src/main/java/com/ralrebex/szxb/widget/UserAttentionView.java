/*
 * Builds a vertical layout that holds a no-data notice and a list of attention items for the
 * personal center. UserAttentionAdapter supplies the rows and also receives item clicks. update
 * appends each page of results, chooses the adapter's more mode from the page size, and switches
 * the notice by whether both the page and the adapter are empty. removeItem keeps the notice in
 * step after deletions. The scroll callback writes a window of visible row indexes, padded by one
 * row on each side, into fields on the application object.
 */
package com.ralrebex.szxb.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.PersonalCenterActivity;
import com.ralrebex.szxb.adapter.UserAttentionAdapter;
import com.ralrebex.szxb.model.Attentions;
import com.ralrebex.szxb.model.ListViewCursor;

public class UserAttentionView implements AbsListView.OnScrollListener{
	private PersonalCenterActivity activity;
	private RalreBexApplication application;
	private NoBackListView attentionList;
	private UserAttentionAdapter mAdapter;
	private LinearLayout linearlayout;
	private View viewNoData;
	/**
	 * A page of 50 or more items is taken as a sign that more may follow; a smaller page ends the
	 * more state.
	 */
	private final int MAX_NUM_ADDING_LIST = 50;
	
	private ListViewCursor cursorListView=new ListViewCursor();
	
	public UserAttentionView(PersonalCenterActivity activity) {
		this.activity = activity;
		application = (RalreBexApplication)activity.getApplication();
		
		initUI();
	}
	
	private void initUI() {
		
		linearlayout = new LinearLayout(activity);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// 无数据提醒显示
		viewNoData = LayoutInflater.from(activity).inflate(R.layout.info_no_data_textview_imageview, null);
		TextView tv1 = (TextView)viewNoData.findViewById(R.id.textview_info_no_data_tviv_1);
		TextView tv2 = (TextView)viewNoData.findViewById(R.id.textview_info_no_data_tviv_2);
		TextView tv3 = (TextView)viewNoData.findViewById(R.id.textview_info_no_data_tviv_3);
		ImageView imv = (ImageView)viewNoData.findViewById(R.id.imageview_info_no_data_tviv);
		tv1.setText(activity.getResources().getString(R.string.info_no_data_attention1));
		tv2.setText(activity.getResources().getString(R.string.info_no_data_attention2));
		tv3.setVisibility(View.GONE);
		imv.setVisibility(View.GONE);
		linearlayout.addView(viewNoData,params);
		
		
		
		attentionList = new NoBackListView(activity);
		// A zero cache color hint and a transparent selector keep the list from painting its own
		// background or press highlight.
		attentionList.setCacheColorHint(0);
		attentionList.setSelector(android.R.color.transparent);
		mAdapter = new UserAttentionAdapter(activity);
		attentionList.setAdapter(mAdapter);
		// The adapter doubles as the click listener, so row clicks are handled where the row data
		// lives.
		attentionList.setOnItemClickListener(mAdapter);
		attentionList.setOnScrollListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearlayout.addView(attentionList, lp);
		
	}

	public View getView() {
		return linearlayout;
	}

	public void update(Attentions attentions) {
		// The loading flag is cleared on every page, including an empty one, before the more state
		// is chosen.
		mAdapter.bAdding = false;
		// Example: a page of 50 switches the adapter to more mode, and a page of 49 switches it
		// out.
		if(attentions.attentionList.size() >= MAX_NUM_ADDING_LIST) {
			mAdapter.addMore();
		} else {
			mAdapter.removeMore();
		}
		
		// An empty page shows the no-data view only while the adapter holds no items; the
		// existing adapter items are left unchanged.
		if(attentions.attentionList.size()==0 && mAdapter.getCount()==0){
			viewNoData.setVisibility(View.VISIBLE);
		}else{
			viewNoData.setVisibility(View.GONE);
			mAdapter.addAllItem(attentions.attentionList);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the loading flag without adding data, for example when a request ends with nothing;
	 * the null check lets it run before initUI has set the adapter.
	 */
	public void stopAdding() {
		if(mAdapter != null) {
			mAdapter.bAdding = false;
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * After a removal, the no-data notice appears only when the adapter is left with no items.
	 */
	public void removeItem(int position) {
		mAdapter.removeItem(position);
		if(mAdapter.getCount()==0){
			viewNoData.setVisibility(View.VISIBLE);
		}else{
			viewNoData.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 10 and visibleItemCount 5 give lastItem 14; with 40 items
		// total the application gets start 9 and end 15.
		cursorListView.lastItem=firstVisibleItem + visibleItemCount - 1;  
		
		// At the top of the list there is no row above to include, so the start is not padded.
		if(firstVisibleItem == 0) {
			application.listViewIndexStart=firstVisibleItem;  
		} else {
			application.listViewIndexStart=firstVisibleItem - 1;
		}
		
		// When the last visible row is the final row, the end stays on it rather than going one
		// past the data.
		if(cursorListView.lastItem == totalItemCount - 1) {
			application.listViewIndexEnd=cursorListView.lastItem;  
		} else {
			application.listViewIndexEnd=cursorListView.lastItem + 1;  
		}
		
		cursorListView.totalItemCount=totalItemCount;
	}

}
