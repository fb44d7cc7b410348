/*
 * Shows one column's detail page: it reads the column id from the launching intent, runs
 * ColumnInfoRunnable on a background thread, and renders the ColumnInfo that arrives on the public
 * handler as message 11. Loading state is driven through the same handler. Message 1 shows the
 * waiting view and starts a timeout thread, message 2 hides the waiting view and stops that
 * thread, and message 12 shows a tappable error view that retries the load. Weibo character heads
 * are laid out as one row, two rows, or swipeable two-row pages with dot indicators, depending on
 * how many there are. The destroyed flag and the handler queue purge stop late messages from
 * touching views after the activity is gone.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.ColumnInfoPreviousListAdapter;
import com.ralrebex.szxb.adapter.PagedAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.ColumnInfo;
import com.ralrebex.szxb.model.ColumnInfoDetail;
import com.ralrebex.szxb.model.ColumnInfoWeibo;
import com.ralrebex.szxb.runnable.ColumnInfoRunnable;
import com.ralrebex.szxb.util.ContextUtil;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.widget.NoScrollerList;
import com.ralrebex.szxb.widget.PagedView;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目专区
 */
public class ColumnInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton imageviewBack;
	private ImageView imageviewColumnInfoPoster;
	private TextView textviewColumnInfoName;
	private TextView textviewColumnInfoActor;
	private TextView textviewColumnInfoTime;
	private TextView textviewColumnInfoCount;
	private TextView textviewColumnInfoClassification;
	private ImageView imageviewColumnInfoActor;
	private ImageView imageviewColumnInfoTime;
	private ImageView imageviewColumnInfoCount;
	private ImageView imageviewColumnInfoClassification;
	private NoScrollerList listColumnInfo;
	private LinearLayout linearlayoutColumnInfoWeiboCharactor;
	private TextView textviewColumnIntroduction;
	private View viewWaiting;
	private View viewErrorInfo;
	private PagedView pageview;
	
	private RelativeLayout relativeLayoutPageIndicator;
	
	private String columnId;
	
	private ImageView imageviewColumnInfoPosterMaster;
	private TextView textViewColumnInfoListTitle;
	
	/**
	 * At most one timeout thread is alive at a time; startLoadingChecker starts a new one only
	 * when this one has finished.
	 */
	private Thread loadingCheckerThread;
	private Thread loadColumnInfoThread;
	/**
	 * Set in onDestroy and checked first in handleMessage, because background threads can still
	 * post after the queue has been cleared.
	 */
	private boolean destroyed;
	
	
	/**
	 * Heads per row; a page of the paged layout holds two rows, i.e. 2 * MAX = 10 heads.
	 */
	private final int MAX=5;
	/**
	 * Prebuilt page views, one per page, filled by the ColumnInfoWeiboPageAdapter constructor and
	 * indexed by position in getItem and getView.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Rows and indicator dots added at runtime, so that removeAddedViews can take them out again
	 * before a re-render and avoid duplicates.
	 */
	private List<View> addedViews = new ArrayList<View>();
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.column_info);
		findView();
		setListener();
		init();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the checker is interrupted, because the interrupted checker sends
		// message 2 and handleMessage must ignore it.
		destroyed = true;
		stopLoadingChecker();
		if(loadColumnInfoThread != null){
			loadColumnInfoThread.interrupt();
		}
		// Drops queued messages, including the one sent by startLoading; anything posted later is
		// filtered by the destroyed flag.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void findView() {
		imageviewBack = (ImageButton)findViewById(R.id.imageview_column_info_back);
		imageviewColumnInfoPoster = (ImageView)findViewById(R.id.imageview_column_info_poster);
		textviewColumnInfoName = (TextView)findViewById(R.id.textView_column_info_name);
		textviewColumnInfoActor = (TextView)findViewById(R.id.textView_column_info_actor);
		textviewColumnInfoTime = (TextView)findViewById(R.id.textView_column_info_time);
		textviewColumnInfoCount = (TextView)findViewById(R.id.textView_column_info_count);
		textviewColumnInfoClassification = (TextView)findViewById(R.id.textView_column_info_classification);
		imageviewColumnInfoActor = (ImageView)findViewById(R.id.imageview_column_info_actor_logo);
		imageviewColumnInfoTime = (ImageView)findViewById(R.id.imageview_column_info_time_logo);
		imageviewColumnInfoCount = (ImageView)findViewById(R.id.imageview_column_info_count_logo);
		imageviewColumnInfoClassification = (ImageView)findViewById(R.id.imageview_column_info_classification_logo);
		linearlayoutColumnInfoWeiboCharactor = (LinearLayout)findViewById(R.id.linearLayout_column_info_charactor);
		textviewColumnIntroduction = (TextView)findViewById(R.id.textView_column_info_introduce);
		listColumnInfo = (NoScrollerList)findViewById(R.id.noscrollerlist_column_info_list);
		pageview = (PagedView)findViewById(R.id.pageView_column_info_charactor_weibo);
		relativeLayoutPageIndicator = (RelativeLayout)findViewById(R.id.relativelayout_column_info_charactor_page_indicator);
		imageviewColumnInfoPosterMaster = (ImageView)findViewById(R.id.imageview_column_info_poster_master);
		textViewColumnInfoListTitle = (TextView)findViewById(R.id.textView_column_info_list_title);
		
		viewWaiting = findViewById(R.id.view_column_info_waiting);
		viewErrorInfo = findViewById(R.id.view_column_info_error_info);
		
	}

	@Override
	public void setListener() {
		imageviewBack.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
	}

	@Override
	public void init() {
		// A null or empty id finishes the activity straight away instead of loading.
		columnId = getIntent().getStringExtra("intent_name_comment_column_id");
		startLoading();
		if(columnId != null && columnId.length() > 0){
			loadColumnInfo(false, columnId);
		}else{
			finish();
		}
		
	} 
	
	private void loadColumnInfo(boolean local, String columnID){
		// A load already in progress is not restarted, so repeated retry taps do not stack up
		// worker threads.
		if(loadColumnInfoThread == null || !loadColumnInfoThread.isAlive()){
			loadColumnInfoThread = new Thread(new ColumnInfoRunnable(this, false, columnID));
			loadColumnInfoThread.start();
		}
	}
	
	/**
	 * 当点击错误框时。
	 */
	class ErrorInfoListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			startLoading();
			if(columnId != null && columnId.length() > 0){
				loadColumnInfo(false, columnId);
			}else{
				finish();
			}
			// The error view is also hidden by message 1; this hides it immediately on the tap.
			v.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Runs on the thread that created the activity, so every view change happens here and
	 * background threads only post message codes to it.
	 */
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			if(destroyed){
				return;
			}
			switch(msg.what){
				// Hides any earlier error and shows the waiting view. The timeout thread then
				// shows the error view if message 2 or 11 does not come first.
				case 1://开始加载数据
					/**
					 * 注意：此处需要在读取图片的时候添加进度框，并且要设置读取图片超时检查，防止线程阻塞。
					 */
					viewErrorInfo.setVisibility(View.GONE);
					viewWaiting.setVisibility(View.VISIBLE);
					//设置读取图片的超时检测。
					startLoadingChecker(WAITING_TIME);
					break;
				// Sent by stopLoading, and also sent by the timeout thread both when it expires
				// and when it is interrupted.
				case 2:
					stopLoadingChecker();
					viewWaiting.setVisibility(View.GONE);
					break;
					
		        // These sections are made visible first, because doCharactorView may then hide the
		        // weibo section again when the list is empty.
		        case 11:
		        	imageviewColumnInfoPosterMaster.setVisibility(View.VISIBLE);
		        	linearlayoutColumnInfoWeiboCharactor.setVisibility(View.VISIBLE);
		        	textViewColumnInfoListTitle.setVisibility(View.VISIBLE);
		        	ColumnInfo info = (ColumnInfo)msg.obj;
		        	
					// The poster is sized to the full display width and the column_poster_height
					// dimension.
					ImageUtil.getInstance().setImage(ColumnInfoActivity.this, this, imageviewColumnInfoPoster, 
		        			info.img, 
		        			getWindowManager().getDefaultDisplay().getWidth(), 
		        			getResources().getDimensionPixelSize(R.dimen.column_poster_height));
					
					textviewColumnInfoName.setText(info.title);
					
		        	doDetailList(info);
		        	doCharactorView(info);
		        	//设置方案介绍
					if(info.info != null && info.info.length() > 0){
						textviewColumnIntroduction.setText(info.info);
					}else{
						textviewColumnIntroduction.setVisibility(View.GONE);
					}
					
					//设置往期回顾
		        	if(info.oldList.size() == 0){
		        		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
		        				ColumnInfoActivity.this, 
		        				R.layout.info_no_data_textview, 
		        				new String[]{getResources().getString(R.string.info_no_data_old_column)});
	        			listColumnInfo.setAdapter(adapter);
	        			listColumnInfo.setClickable(false);
	        		}else{
	        			ColumnInfoPreviousListAdapter adapter = new ColumnInfoPreviousListAdapter(
	        					ColumnInfoActivity.this, 
	        					R.layout.column_info_list_item, 
	        					info.oldList);
	        			
	        			listColumnInfo.setAdapter(adapter);
	        			//设置点击
	        			listColumnInfo.setOnItemClickListener(adapter);
	        		} 
		        	
		        	

					// Sends message 2, which stops the timeout thread so the error view does not
					// appear after a successful load.
					stopLoading();
					
		        	break;
		        	
		        // Sent by the timeout thread after WAITING_TIME has passed; it swaps the waiting
		        // view for the error view.
		        case 12:
		        	stopLoadingChecker();
					viewWaiting.setVisibility(View.GONE);
					viewErrorInfo.setVisibility(View.VISIBLE);
					break;
			}
		}
	}; 
	
	/**
	 * 嘉宾信息等
	 */
	private void doDetailList(ColumnInfo info){
		// The first four detail entries fill fixed slots in order: actor, time, count and
		// classification. A slot's text or icon is hidden when its entry is missing or its field
		// is null or empty. For example, two entries fill the actor and time slots and hide the
		// other two. Hidden views are never made visible again here.
		List<ColumnInfoDetail> detailList = info.detailList;
		int size = info.detailList.size();
		if(size > 0){
			if(detailList.get(0).text != null && !detailList.get(0).text.equals("")){
				textviewColumnInfoActor.setText(detailList.get(0).text);
			}else{
				textviewColumnInfoActor.setVisibility(View.GONE);
			}
			if(detailList.get(0).logo != null && !detailList.get(0).logo.equals("")){
				ImageUtil.getInstance().setImage(ColumnInfoActivity.this, handler, imageviewColumnInfoActor, detailList.get(0).logo);
			}else{
				imageviewColumnInfoActor.setVisibility(View.GONE);
			}
		}else{
			textviewColumnInfoActor.setVisibility(View.GONE);
			imageviewColumnInfoActor.setVisibility(View.GONE);
		}
		
		if(size > 1){
			if(detailList.get(1).text != null && !detailList.get(1).text.equals("")){
				textviewColumnInfoTime.setText(detailList.get(1).text);
			}else{
				textviewColumnInfoTime.setVisibility(View.GONE);
			}
			if(detailList.get(1).logo != null && !detailList.get(1).logo.equals("")){
				ImageUtil.getInstance().setImage(ColumnInfoActivity.this, handler, imageviewColumnInfoTime, detailList.get(1).logo);
			}else{
				imageviewColumnInfoTime.setVisibility(View.GONE);
			}
		}else{
			textviewColumnInfoTime.setVisibility(View.GONE);
			imageviewColumnInfoTime.setVisibility(View.GONE);
		}
		if(size > 2){
			if(detailList.get(2).text != null && !detailList.get(2).text.equals("")){
				textviewColumnInfoCount.setText(detailList.get(2).text);
			}else{
				textviewColumnInfoCount.setVisibility(View.GONE);
			}
			if(detailList.get(2).logo != null && !detailList.get(2).logo.equals("")){
				ImageUtil.getInstance().setImage(ColumnInfoActivity.this, handler, imageviewColumnInfoCount, detailList.get(2).logo);
			}else{
				imageviewColumnInfoCount.setVisibility(View.GONE);
			}
		}else{
			textviewColumnInfoCount.setVisibility(View.GONE);
			imageviewColumnInfoCount.setVisibility(View.GONE);
		}
		if(size > 3){
			if(detailList.get(3).text != null && !detailList.get(3).text.equals("")){
				textviewColumnInfoClassification.setText(detailList.get(3).text);
			}else{
				textviewColumnInfoClassification.setVisibility(View.GONE);
			}
			if(detailList.get(3).logo != null && !detailList.get(3).logo.equals("")){
				ImageUtil.getInstance().setImage(ColumnInfoActivity.this, handler, imageviewColumnInfoClassification, detailList.get(3).logo);
			}else{
				imageviewColumnInfoClassification.setVisibility(View.GONE);
			}
		}else{
			textviewColumnInfoClassification.setVisibility(View.GONE);
			imageviewColumnInfoClassification.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Chooses among three layouts by weibo count: up to 5 heads in one row, 6 to 10 in two rows (5
	 * heads and then the rest), or more than 10 in the pager with dots.
	 */
	private void doCharactorView(ColumnInfo info){
		int sw = ContextUtil.getDisplayWidth(this);
		int interval = getResources().getDimensionPixelSize(R.dimen.column_info_charactor_interval);
		// Leaves a gap of interval on both sides of every head, which is 2 * (MAX + 1) intervals
		// across. For example, a 720px display with a 10px interval gives (720 - 120) / 5 = 120px
		// square heads.
		int imgWidth = (sw - interval * 2 * (MAX + 1)) / MAX;
		
		
		Console.print("sw:"+sw);
		Console.print("interval:"+interval);
		Console.print("imgWidth:"+imgWidth);
		// Clears rows and dots from any earlier render before new ones are added.
		removeAddedViews();
		
		if(info.weiboList != null && info.weiboList.size() > 0){
			pageview.setVisibility(View.GONE);
			relativeLayoutPageIndicator.setVisibility(View.GONE);
			int size = info.weiboList.size();
			// A row is inclusive of both ends, so size 3 gives indices 0 to 2.
			if(size<=5){
				LinearLayout linearLayout1 = getLinearLayoutHead(info.weiboList, 0, size-1, imgWidth, imgWidth);
				linearlayoutColumnInfoWeiboCharactor.addView(linearLayout1);
				addedViews.add(linearLayout1);
			}else if(size<=10){
				LinearLayout linearLayout1 = getLinearLayoutHead(info.weiboList, 0, 4, imgWidth, imgWidth);
				linearlayoutColumnInfoWeiboCharactor.addView(linearLayout1);
				addedViews.add(linearLayout1);
				LinearLayout linearLayout2 = getLinearLayoutHead(info.weiboList, 5, size-1, imgWidth, imgWidth);
				linearlayoutColumnInfoWeiboCharactor.addView(linearLayout2);
				addedViews.add(linearLayout2);
			}
			else{
				// Only reached with more than 10 heads, so the adapter has at least two pages.
				pageview.setVisibility(View.VISIBLE);
				relativeLayoutPageIndicator.setVisibility(View.VISIBLE);
				
				ColumnInfoWeiboPageAdapter pageAdapter = new ColumnInfoWeiboPageAdapter(info.weiboList, imgWidth);
				pageview.setAdapter(pageAdapter);
				//岛，页面指示器
				List<ImageView> points = initPageIndicator(pageAdapter);

				pageview.setOnPageChangeListener(new WeiboCharactorOnPageChangeListener(points));
				
				
			}
			
		}else{
			linearlayoutColumnInfoWeiboCharactor.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each view is detached from its current parent, then the list is emptied.
	 */
	private void removeAddedViews(){
		for(View added : addedViews){
			if(added.getParent() instanceof ViewGroup){
				((ViewGroup)added.getParent()).removeView(added);
			}
		}
		addedViews.clear();
	}
	
	/**
	 * Builds one dot per page and marks the first dot selected, because the pager starts on page
	 * 0. Every dot is also recorded in addedViews so a re-render removes it.
	 */
	private List<ImageView> initPageIndicator(ColumnInfoWeiboPageAdapter pageAdapter){
		List<ImageView> points = new ArrayList<ImageView>();
		//岛，页面指示器
		for(int i=0;i<pageAdapter.getCount();i++){
			ImageView indexImageView = new ImageView(this);
			// Ids start at 103, so each dot can anchor RIGHT_OF the id of the dot before it and
			// form a horizontal chain.
			indexImageView.setId(i+103);
			indexImageView.setImageResource(R.drawable.bt_page_indicator_unselected);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, i+103-1);
		    lp.setMargins(10, 0, 0, 0);
			relativeLayoutPageIndicator.addView(indexImageView,lp);
			addedViews.add(indexImageView);
			
			points.add(indexImageView);
		}
		// Safe to index 0 here, because the pager path always has at least two pages.
		points.get(0).setImageResource(R.drawable.bt_page_indicator_selected);
		return points;
	}
	
	/**
	 * Inflates one head view for each index from start to end inclusive, with the image forced to
	 * w by h, and returns them in a horizontal row.
	 */
	private LinearLayout getLinearLayoutHead(List<ColumnInfoWeibo> list, int start, int end, int w, int h){
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		LinearLayout linearLayout1 = new LinearLayout(this);
		// The side padding of interval on each edge matches the gap budget used when imgWidth was
		// computed.
		linearLayout1.setPadding(getResources().getDimensionPixelSize(R.dimen.column_info_charactor_interval), 0,
				getResources().getDimensionPixelSize(R.dimen.column_info_charactor_interval), 0);
		
		//使用View显示模式
		for(int i=start;i<=end;i++){
			View viewHead = mInflater.inflate(R.layout.column_info_charactor_head, null);
			ImageView imageviewHead = (ImageView)viewHead.findViewById(R.id.imageView_column_info_charactor_head);
			ViewGroup.LayoutParams params = imageviewHead.getLayoutParams();
			params.width = w;
			params.height = h;
			imageviewHead.setLayoutParams(params);
			TextView textviewHead = (TextView)viewHead.findViewById(R.id.textView_column_info_charactor_head_name);
			
			ImageUtil.getInstance().setImage(this, handler, imageviewHead, list.get(i).weiboImg, w, h);
			textviewHead.setText(list.get(i).weiboName);
			// Each head opens WeiboCharactorInfoActivity with that entry's weibo id and type.
			viewHead.setOnClickListener(new weiboHeadOnClickListener(this, list.get(i).weiboId, list.get(i).weiboType));
			linearLayout1.addView(viewHead);
		}
		
		return linearLayout1;
	}

	/**
	 * Keeps the indicator dots in step with the pager.
	 */
	class WeiboCharactorOnPageChangeListener implements PagedView.OnPagedViewChangeListener{
		
		List<ImageView> points;
		public WeiboCharactorOnPageChangeListener(List<ImageView> points){
			this.points = points;
		}
		
		
		@Override
		public void onStopTracking(PagedView pagedView) {
		}

		@Override
		public void onStartTracking(PagedView pagedView) {
		}

		@Override
		public void onPageChanged(PagedView pagedView, int previousPage,
				int newPage) {
			// Exactly one dot, the one at newPage, shows the selected image; all others are reset.
			int pageNum = points.size();
			for(int i=0;i<pageNum;i++){
				if(i==newPage){
					points.get(i).setImageResource(R.drawable.bt_page_indicator_selected);
				}else{
					points.get(i).setImageResource(R.drawable.bt_page_indicator_unselected);
				}
			}
		}
	}
	
	/**
	 * Holds one head's id and type so the click can pass them as intent extras.
	 */
	class weiboHeadOnClickListener implements View.OnClickListener{

		String weiboID;
		String weiboType;
		ColumnInfoActivity activity;
		
		public weiboHeadOnClickListener(ColumnInfoActivity activity, String weiboID, String weiboType){
			this.activity = activity;
			this.weiboID = weiboID;
			this.weiboType = weiboType;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, WeiboCharactorInfoActivity.class);
			intent.putExtra("intent_name_column_info_weibo_id", weiboID);
			intent.putExtra("intent_name_column_info_weibo_type", weiboType);
			activity.startActivity(intent);
		}
		
	}
	
	
    /**
     * Builds every page at construction time into the activity's viewList, so getView only hands
     * out views that already exist.
     */
    class ColumnInfoWeiboPageAdapter extends PagedAdapter{
    	List<ColumnInfoWeibo> weiboList;
    	int imgWidth;

		public ColumnInfoWeiboPageAdapter(List<ColumnInfoWeibo> weiboList, int imgWidth){
			super();
			this.weiboList = weiboList;
			this.imgWidth = imgWidth;
			
            // Every page view is built up front and stored in the activity's viewList, which
            // getItem and getView then index by page.
            viewList.clear();
            int count = getCount();
            Console.print("count:"+count);
            for(int i=0;i<count;i++){
            	Console.print("i:"+i);
            	viewList.add(getPageView(weiboList, i, imgWidth));
            }
            
		}

		@Override
		public int getCount() {
			int temp = 0;
			if(weiboList != null){
				// This is the ceiling of size / 10. For example, 23 heads give 2 + 1 = 3 pages and
				// 20 heads give 2 pages.
				temp = ((weiboList.size()/(MAX*2))+(weiboList.size()%(MAX*2)==0?0:1));
			}
			return temp;
		}

		@Override
		public Object getItem(int position) {
			if(viewList == null || viewList.size() == 0)
				return null;
			return viewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the prebuilt page for a position, or an empty placeholder View when that
		 * position has no page.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Console.print(position+"!@#$%");
            if(viewList == null || 
            		viewList.size() == 0 || 
            		position >= viewList.size()){
            	convertView = new View(ColumnInfoActivity.this);
            }else{
                // A view can have only one parent, so the prebuilt page is detached from the
                // container before it is returned.
                if(convertView == null || !convertView.equals(viewList.get(position))){
                	parent.removeView(viewList.get(position));
                	convertView = viewList.get(position);
                }
            }
            
            return convertView;
		}
    	
    }
    
    /**
     * Builds one vertical page of two rows for page number position, covering heads position*10 up
     * to the end of that page.
     */
    private View getPageView(List<ColumnInfoWeibo> weiboList, int position, int imgWidth){
//    	如果不够5个，显示一行
//    	如果介值5个到10之间，显示两行
//    	超过10个，分页显示，每页两行，默认显示第一页，左右滑动
    	LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
    	
		// For example, with 23 heads page 2 starts at 20, leaving num = 3 heads for that page.
		int start = position * (MAX * 2);
		int num = weiboList.size() - start;
		//取出每页显示的元素的下标，小于（MAX*2）
		//由当前数字判断本页需要显示一行还是两行
		if(num <= MAX){
			LinearLayout linearLayout1 = getLinearLayoutHead(weiboList, start, weiboList.size()-1, imgWidth, imgWidth);
			linearLayout.addView(linearLayout1);
			
			LinearLayout linearLayout2 = getLinearLayoutHead(weiboList, start, weiboList.size()-1, imgWidth, imgWidth);
			// The second row is INVISIBLE rather than GONE, so it still takes up space. A one-row
			// last page then has the same height as two-row pages.
			linearLayout2.setVisibility(View.INVISIBLE);
			linearLayout.addView(linearLayout2);
		}else if(num <= 2*MAX){
			LinearLayout linearLayout1 = getLinearLayoutHead(weiboList, start, start + MAX - 1, imgWidth, imgWidth);
			linearLayout.addView(linearLayout1);

			LinearLayout linearLayout2 = getLinearLayoutHead(weiboList, start + MAX, weiboList.size()-1, imgWidth, imgWidth);
			linearLayout.addView(linearLayout2);
		}else{
			LinearLayout linearLayout1 = getLinearLayoutHead(weiboList, start, start + MAX - 1, imgWidth, imgWidth);
			linearLayout.addView(linearLayout1);

			LinearLayout linearLayout2 = getLinearLayoutHead(weiboList, start + MAX, start + 2*MAX - 1, imgWidth, imgWidth);
			linearLayout.addView(linearLayout2);
		}
		
		return linearLayout;
	}
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.imageview_column_info_back:
				finish();
				break;
	
			default:
				break;
		}
		
	}

	
	protected void showErrorInfo(){
		handler.sendEmptyMessage(40);
	}
	
	protected void hideErrorInfo(){
		handler.sendEmptyMessage(41);
	}
	
	/**
	 * 开始加载
	 */
	protected void startLoading(){
		handler.sendEmptyMessage(1);
	}
	
	protected void stopLoading(){
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * 该方法会启动一个线程用户计时，当超过时间限制时，就会显示出现错误的提示框。
	 */
	private void startLoadingChecker(final long time){
		// After sleeping for time ms, it sends message 2 and then message 12 so the error view
		// appears. If it is interrupted first, it sends only message 2.
		Runnable loadingChecker = new Runnable(){
			@Override
			public void run() {
				try{
					Thread.sleep(time);
					stopLoading();
					Message msg = new Message();
					msg.what = 12;
					handler.sendMessage(msg);
				}catch(InterruptedException e){
					stopLoading();
				}
			}
		};
		// A checker that is still running is not replaced, so a second startLoading does not reset
		// its timer.
		if(loadingCheckerThread == null || !loadingCheckerThread.isAlive()){
			loadingCheckerThread = new Thread(loadingChecker);
			loadingCheckerThread.start();
		}
	}
	
	/**
	 * Interruption ends the sleep early, and the catch branch then sends message 2.
	 */
	private void stopLoadingChecker(){
		if(loadingCheckerThread != null && loadingCheckerThread.isAlive()){
			loadingCheckerThread.interrupt();
		}
	}
}
