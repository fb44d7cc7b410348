/*
 * Lays out content in a single TypeSettingView child and redraws only the vertical range currently
 * on screen. The child starts at full screen height with side margins, and TextFormWork is built
 * with the screen width and a TypeSettingHandler. Each message to that handler carries a height in
 * `what`. The handler resizes the child to that height, recomputes the visible range from the
 * stored scroll offset and top offset, invalidates the child, and resumes picture loading. The
 * setters only store values, so nothing changes on screen until the next refreshView.
 */
package com.ralrebex.szxb.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.model.Content_Channel;

public class TypeSettingRelativeLayout extends RelativeLayout {

	private Content_Channel mContent;

	private int mScrollY=0;
	/**
	 * Holds the last positive height from the handler; mathTextViewVisable uses it as the bottom
	 * limit of the visible range.
	 */
	private int mViewHeight = 0;//请求数据之前为0,后为具体数值
	private Context mContext;
	private int mTopOffset;//赋值：setTopOffset
	private TypeSettingView view ;
	private int mTopoffsetTitle;
	private TextFormWork mFormWork;
	private int mWdith;
	private int mHeight;

	public TypeSettingRelativeLayout(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	/**
	 * 初始化view
	 */
	private void init() {
		
		// The context must be an Activity, or this cast throws; index 0 is the width, which is
		// passed to TextFormWork.
		int[] p = getScreenWH((Activity)mContext);
		mWdith = p[0];
		mHeight = p[1];
		
		view= new TypeSettingView(mContext);
		int outOffset = getResources().getDimensionPixelSize(R.dimen.type_setting_outoffset_leftright);
		mTopoffsetTitle = getResources().getDimensionPixelSize(R.dimen.top_height);
		// Full screen height is only the starting size; TypeSettingHandler replaces it with the
		// height it receives.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				mHeight);
		layoutParams.leftMargin = outOffset;
		layoutParams.rightMargin = outOffset;
		addView(view, layoutParams);
		
		mFormWork = new TextFormWork(mWdith,mContext,new TypeSettingHandler());
		view.setFormWork(mFormWork);
		
	}

	public class TypeSettingHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			// A height of zero or less is still applied to the layout params, but mViewHeight
			// keeps its previous positive value.
			int h = msg.what;
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = h;
			view.setLayoutParams(layoutParams);
			if(h>0){
				mViewHeight = h;
			}
			refreshView();
			// Picture loading is unpaused after every height update, after the redraw has been
			// requested.
			setPausePicLoad(false);
		}
	}

	/**
	 * 设置内容
	 * @param content
	 */
	public void setContent(Content_Channel content){
		this.mContent = content;
        // Extra children are removed before the new content reaches the form work.
        clearPic();
		mFormWork.setContent(content);
	}

	/**
	 * 设置标题和广告部分到弹出框上边缘的距离
	 * @param topOffset
	 */
	public void setTopOffset(int topOffset){
		this.mTopOffset = topOffset;
	}

	/**
	 * 设置滑动距离
	 * @param scrollY
	 */
	@Override
	public void setScrollY(int scrollY) {
		// Overrides View.setScrollY without calling super, so the layout itself does not scroll;
		// the value is only used by the next refreshView.
		this.mScrollY = scrollY;
	}

	//开始测量才进行
	private void measureScroll() {
		int[] visibleNums = mathTextViewVisable(mScrollY );
		mFormWork.setScrollY(visibleNums);
	}

	public void refreshView() {
		measureScroll();
		view.invalidate();
	}

	public void setPausePicLoad(boolean isPause) {
		mFormWork.setOnPausePicLoad(isPause);
	}

	/**
	 * 计算当前第一个和最后一个TextView的位置
	 * @param scrollY
	 * @return
	 */
	private int[] mathTextViewVisable(int scrollY) {
		// The start of the text sits below the top offset plus twice the title height. For
		// example, mTopOffset 100 and title 50 give 200.
		int tempOffset = mTopOffset + mTopoffsetTitle*2;//还需要考虑标题的高度

		int bottomOffset = mViewHeight;
		int[] loopTextViewPosition = new int[2];
		int height = getVisibleHigh((Activity)mContext);
		int visableHeight = height-tempOffset;
		// With tempOffset 200, visible height 1000 and mViewHeight 3000: scrollY 500 gives
		// [300,1300]; scrollY 2500 is capped to [2300,3000]; scrollY 100 gives [0,900].
		if(scrollY>=tempOffset){
			int addHeight = scrollY-tempOffset;
			if(addHeight+height<bottomOffset){
				loopTextViewPosition[0] = addHeight;
				loopTextViewPosition[1] = addHeight+height;
			}else{
				loopTextViewPosition[0] = addHeight;
				loopTextViewPosition[1] = bottomOffset;
			}
		}else{
			loopTextViewPosition[0] = 0;
			loopTextViewPosition[1] = scrollY+visableHeight;
		}
		return loopTextViewPosition;
	}
	
	private void clearPic() {
		// Keeps the TypeSettingView at index 0 and removes every later child; with only that child
		// the count is 0 and nothing is removed.
		removeViews(1, getChildCount()-1);
	}
	
	public static int getVisibleHigh(final Activity activity) {

		// The visible display frame leaves out screen areas covered by system decorations, so the
		// height can be smaller than the screen height.
		final Rect rect = new Rect();
		/** 取得可见屏幕高度 */
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.height();
	}
    public static int[] getScreenWH(Activity context) {
    	int[] wh = new int[2];
    	wh[0] = context.getWindowManager().getDefaultDisplay().getWidth();
    	wh[1] = context.getWindowManager().getDefaultDisplay().getHeight();
    	return wh;
    }
}
