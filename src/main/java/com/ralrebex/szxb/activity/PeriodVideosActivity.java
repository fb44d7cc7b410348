/*
 * Shows a list whose adapter is built from a serializable extra in the starting intent, and tracks
 * which rows are on screen while the list scrolls. onCreate runs findView, setListener and init in
 * that order, because init sets the adapter on the list that findView looks up. Each scroll event
 * turns the visible range into a start and end index, widened by one row on each side where
 * possible, and stores both on the shared application object.
 */
package com.ralrebex.szxb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.PeriodVideosAdapter;
import com.ralrebex.szxb.model.GroupColumnInfoTagIntent;
import com.ralrebex.szxb.model.ListViewCursor;

public class PeriodVideosActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private static String TAG = PeriodVideosActivity.class.getSimpleName();
	private RalreBexApplication application;

	/**
	 * 返回按键
	 */
	private ImageView imageViewBack;
	
	/**
	 * 全部列表
	 */
	private ListView listview;

	/**
	 * Keeps the last visible position and the item total seen by the most recent scroll event.
	 */
	private ListViewCursor cursorListView = new ListViewCursor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.period_videos);

		application = (RalreBexApplication) getApplication();
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		this.imageViewBack = (ImageView) this.findViewById(R.id.imageview_period_videos_back);
		this.listview = (ListView) this.findViewById(R.id.listview_period_videos);
		this.listview.setOnScrollListener(this);
	}

	@Override
	public void setListener() {
		this.imageViewBack.setOnClickListener(this);
	}

	@Override
	public void init() {
		application = (RalreBexApplication) getApplication();

		// Without the "intent_name_group_goods" extra no adapter is set, so the list stays empty.
		GroupColumnInfoTagIntent intent = (GroupColumnInfoTagIntent)getIntent().getSerializableExtra("intent_name_group_goods");
		if (intent != null) {
			this.listview.setAdapter(new PeriodVideosAdapter(this, intent));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_period_videos_back:
			finish();
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first=5, visible=4, total=20 gives lastItem=8, start 4 and end 9. At the top
		// (first=0) the start is not lowered to -1, and when the last visible row is the final
		// item the end is not raised past total-1.
		if(view.getId() == R.id.listview_period_videos){
			cursorListView.lastItem = firstVisibleItem + visibleItemCount - 1;
			if(firstVisibleItem == 0){
				application.listViewIndexStart = firstVisibleItem;
			}else{
				application.listViewIndexStart = firstVisibleItem - 1;
			}
			if(cursorListView.lastItem == totalItemCount - 1){
				application.listViewIndexEnd = cursorListView.lastItem;
			}else{
				application.listViewIndexEnd = cursorListView.lastItem + 1;
			}
			cursorListView.totalItemCount = totalItemCount;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
