/*
 * Shows one piece of tag content in a scrolling page and records how long and how far it was read.
 * The Content_Channel either arrives ready-made in the launching intent or is fetched by a
 * GetResourceRunnable on a worker thread, which reports back through the handler; message 11
 * delivers the channel, and init then fills the title, time, source and body. While loading, a
 * checker thread swaps the waiting view for a tappable error view if WAITING_TIME passes first,
 * and tapping that view restarts the load. Leaving by the back button or the back key logs the
 * reading time and scroll fraction for the feed.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Content_Channel;
import com.ralrebex.szxb.runnable.GetResourceRunnable;
import com.ralrebex.szxb.util.Dates;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.widget.ScrollerControlScrollView;
import com.ralrebex.szxb.widget.TypeSettingRelativeLayout;

/**
 * 标签内容获取页
 */
public class TagContentActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "TagContentActivity";
	
	private TextView title;
	private TextView time;
	private TextView source;
	private ImageButton back;
	private LinearLayout content;	//布局文件
	private RelativeLayout topLayout;
	private TypeSettingRelativeLayout layout;
	private ScrollerControlScrollView scrollView;
	private ImageView sourceIcon;
	private View viewWaiting;
	private View viewErrorInfo;
	/**
	 * Null until content is available; every assignment of a channel is followed by init, so
	 * startTime is set whenever channel is non-null.
	 */
	private Content_Channel channel;
	/**
	 * Holds the latest load thread; a retry replaces the reference, and onDestroy interrupts only
	 * that latest thread.
	 */
	private Thread loadThread;
	private Thread loadingCheckerThread;
	/**
	 * Set in init, so reading time counts from when the content is shown, not from when the page
	 * opened.
	 */
	private long startTime = 0;
	private String tagName = "";
	/**
	 * Set first in onDestroy so the handler drops any message a worker thread posts after
	 * teardown.
	 */
	private boolean destroyed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_content);
		findView();
		setListener();
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			channel = (Content_Channel)bundle.getSerializable("intent_url");
			tagName = bundle.getString("intent_name_tag");
			// A channel passed in is shown at once; without one, the content is fetched by the
			// channel id and feed id extras.
			if(channel != null){
				init();
			}else{
				// Shows the waiting view and arms the timeout before the fetch starts, so a fetch
				// that never answers ends in the error view.
				startLoading();
				String channelId = intent.getStringExtra("intent_name_channel_id");
				String feedId = intent.getStringExtra("intent_name_feed_id");
				loadThread = new Thread(new GetResourceRunnable(this, handler, channelId, feedId));
				loadThread.start();
			}
		}
	}

	/*** 
	 * 获取页面控件
	 */
	@Override
	public void findView() {
		title = (TextView)findViewById(R.id.tag_content_title);
		time = (TextView)findViewById(R.id.tag_content_time);
		source = (TextView)findViewById(R.id.tag_content_source);
		back = (ImageButton)findViewById(R.id.tag_content_back);
		content = (LinearLayout)findViewById(R.id.tag_content_layout);
		scrollView = (ScrollerControlScrollView)findViewById(R.id.tag_content_scrollview);
		topLayout = (RelativeLayout)findViewById(R.id.tag_content_top);
		sourceIcon = (ImageView)findViewById(R.id.tag_content_icon);
		viewWaiting = findViewById(R.id.view_tag_content_waiting);
		viewErrorInfo = findViewById(R.id.view_tag_content_error_info);
	}

	@Override
	public void setListener() {
		back.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
	}

	/** 
	 * 初始化
	 */
	@Override
	public void init() {
		startTime = System.currentTimeMillis();
		getContentViewByType(content, channel);
		title.setText(channel.title);
		Dates.setTimeType(time, channel.time, null);
		source.setText(channel.source_name);
		ImageUtil.getInstance().setImage(this, null, sourceIcon, channel.source_image_id);
	}

	/**
	 * 点击{@link R.id.tag_content_back}按钮，返回上一页
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tag_content_back:
			if(channel != null && !"".equals(channel.feed_id)){
				// Action "9" carries the whole seconds read, the feed id, the read fraction and
				// the tag name; a blank feed id skips the log.
				LogRecord.getInstance(this).setLogData(
						this, "9", "", String.valueOf(getReadTime()), 
						channel.feed_id, "", "", "", String.valueOf(getReadPer()), tagName);
			}
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 添加新闻内容页面
	 * @param viewGroup 布局文件
	 * @param channel 新闻内容信息
	 */
	private void getContentViewByType(final ViewGroup viewGroup, final Content_Channel channel){
		// Clears any earlier body; only feed types "0" and "5" get a body view, and every other
		// type leaves the container empty.
		viewGroup.removeAllViews();
		final String type = channel.feed_type;
		if("0".equals(type) || "5".equals(type)){
			// Created once per activity and reused on later calls.
			if(layout == null){
				layout = new TypeSettingRelativeLayout(this);
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			viewGroup.addView(layout, params);
			// The header is measured by hand because init can run inside onCreate, before any
			// layout pass, when its measured height is still zero; that height becomes the body's
			// top offset.
			measureView(topLayout);
			layout.setTopOffset(topLayout.getMeasuredHeight());
			layout.setScrollY(scrollView.getScrollY());
			layout.setContent(channel);
		}
		
		// Scroll events drive the body only for type "0": while scrolling it follows the position
		// and redraws with picture loading paused, and picture loading resumes when scrolling
		// stops. Type "5" keeps the offset taken when the body was added.
		scrollView.setOnScrollerListener(new ScrollerControlScrollView.OnScrollerListener() {
			
			/**
			 * 停止滑动后调用
			 */
			@Override
			public void stopScroll(final int scrollY) {
				if("0".equals(type)){
					Console.e(TAG, "stopScroll: " + scrollY);
					layout.setPausePicLoad(false);
				}
			}
			
			/**
			 * 滑动时调用
			 */
			@Override
			public void scroll(final int scrollY) {
				if("0".equals(type)){
					Console.e(TAG, "scroll: " + scrollY);
					layout.setScrollY(scrollY);
					layout.refreshView();
					layout.setPausePicLoad(true);
				}
			}
		});
	}
	
	/**
	 * 调整布局文件
	 * @param child 需要调整的布局文件
	 */
	private void measureView(final View child){
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With a zero, unspecified parent spec, MATCH_PARENT or WRAP_CONTENT leaves the width
		// unconstrained, while a fixed width stays exact.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		// A fixed positive height is kept exactly; MATCH_PARENT, WRAP_CONTENT or zero fall back to
		// unspecified, so the view reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * 获取新闻的阅读百分比
	 * @return 阅读百分比
	 */
	private float getReadPer(){
		int height;
		View view = scrollView.getChildAt(0);
		if(view != null){
			// The scrollable range is the content height minus the visible height: content of 3000
			// px in a 1000 px view gives 2000, and scrollY 500 then yields 0.25.
			height = view.getMeasuredHeight() - scrollView.getHeight();
		}else{
			// Without a child, the scroll view's own measured height is the divisor.
			height = scrollView.getMeasuredHeight();
		}
		// Content that fits on screen has nothing to scroll and counts as fully read.
		if(height <= 0){
			return 1f;
		}
		float per = (float) scrollView.getScrollY() / (float) height;
		return per;
	}
	
	/**
	 * 获取阅读时间
	 * @return 阅读时间
	 */
	private long getReadTime(){
		long time = System.currentTimeMillis();
		// Whole seconds since init, truncated: 2500 ms gives 2.
		long length = (time - startTime) / 1000;
		return length;
	}

	/**
	 * 关闭页面调用
	 */
	@Override
	public void onBackPressed() {
		// Same log as the back button, so leaving by the system back key is recorded too.
		if(channel != null && !"".equals(channel.feed_id)){
			LogRecord.getInstance(this).setLogData(
					this, "9", "", String.valueOf(getReadTime()), 
					channel.feed_id, "", "", "", String.valueOf(getReadPer()), tagName);
		}
		super.onBackPressed();
	}

	/**
	 * 显示错误提示
	 */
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
	
	/**
	 * 结束加载
	 */
	protected void stopLoading(){
		// Posted rather than done directly, because the checker thread calls this off the main
		// thread.
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * 开启线程，一段时间后关闭loading图标
	 * @param time 时间
	 */
	private void startLoadingChecker(final long time){
		// After sleeping the given time, the runnable posts message 2 and then message 12, so the
		// waiting view gives way to the error view; an interrupt from stopLoadingChecker posts
		// only message 2.
		final Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					stopLoading();
					Message msg = new Message();
					msg.what = 12;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					stopLoading();
				}
			}
		};
		
		// A checker that is still running is kept, so a second startLoading does not restart the
		// timeout.
		if((loadingCheckerThread == null) ||  !loadingCheckerThread.isAlive()){
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		}
	}
	
	/**
	 * 关闭loading线程
	 */
	private void stopLoadingChecker(){
		if((loadingCheckerThread != null) &&  loadingCheckerThread.isAlive()){
			loadingCheckerThread.interrupt();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The flag is set first, then both threads are stopped and queued messages dropped, so
		// nothing touches views after teardown.
		destroyed = true;
		stopLoadingChecker();
		if(loadThread != null){
			loadThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 点击错误提示后，重新加载
	 */
	class ErrorInfoListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Retries with the same channel id and feed id extras the activity was opened with;
			// loadThread now points at the new thread.
			Intent intent = getIntent();
			startLoading();
			String channelId = intent.getStringExtra("intent_name_channel_id");
			String feedId = intent.getStringExtra("intent_name_feed_id");
			loadThread = new Thread(new GetResourceRunnable(TagContentActivity.this, handler, channelId, feedId));
			loadThread.start();
			v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views. Message 1 starts waiting, 2 stops waiting, 12 means the wait timed out, and 11 brings
	 * the channel in msg.obj.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(destroyed){
				return;
			}
			switch(msg.what){
			case 1:
				viewErrorInfo.setVisibility(View.GONE);
				viewWaiting.setVisibility(View.VISIBLE);
				startLoadingChecker(WAITING_TIME);
				break;
				
			case 2:
				// Cancelling the timeout here means a successful load never turns into the error
				// view.
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;
				
			case 12:
				stopLoadingChecker();
		    	viewWaiting.setVisibility(View.GONE);
				viewErrorInfo.setVisibility(View.VISIBLE);
		    	break;
		    	
			case 11:
				channel = (Content_Channel)msg.obj;
				init();
				// Called after init, it hides the waiting view and cancels the timeout through
				// message 2.
				stopLoading();
				break;
			}
		}
	};
}
