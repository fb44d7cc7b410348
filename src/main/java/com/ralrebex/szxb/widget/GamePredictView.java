/*
 * Shows a two-option vote as a progress bar plus a row of counts. update(Vote) reads the first two
 * options and marks the ones the user already chose through the support images and their tags. It
 * then parses the counts and passes them to update(p1, p2). That method redraws only when the
 * total has grown; it sets the bar to option one's percentage and rebuilds the ll row as left
 * image, option-one count, option-two count and right image, with the two counts weighted like the
 * bar. The child views are looked up in onFinishInflate, so both update methods and
 * setVoteListener need inflation to have finished.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Vote;
import com.ralrebex.szxb.model.VoteOption;
import com.ralrebex.szxb.util.StringUtil;

import java.util.ArrayList;

public class GamePredictView extends FrameLayout {
    public ImageView mIvP1Support;
    public ImageView mIvP2Support;
    private ProgressBar mProcessBar;
    private TextView   mTxtP1Support;
    private TextView   mTxtP2Support;
    /**
     * Both start at -1, so the stored total is -2 and the first update with any non-negative
     * counts, even 0 and 0, passes the growth check.
     */
    public int p1Support = -1;//上一次的选的值
    public int p2Support = -1;
    public int mTxtPaddingLeft;
    public int mTxtPaddingRight;
    public LinearLayout ll ;
    public int mScreenWidth ;
    public int mTxtLayoutMargin ;
    public int mTxtWidth;

    private Context mContext;
    public GamePredictView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvP1Support = (ImageView) findViewById(R.id.iv_p1_support);
        mIvP2Support = (ImageView) findViewById(R.id.iv_p2_support);
        mProcessBar = (ProgressBar) findViewById(R.id.seekBar_support);
        ll = (LinearLayout) findViewById(R.id.ll_txt_support);
        // A maximum of 100 makes the progress a percentage.
        mProcessBar.setMax(100);
        mTxtPaddingLeft = getContext().getResources().getDimensionPixelSize(R.dimen.game_predict_txt_paddingLeft);
        mTxtPaddingRight = getContext().getResources().getDimensionPixelSize(R.dimen.game_predict_txt_paddingRight);
        mTxtLayoutMargin = getContext().getResources().getDimensionPixelSize(R.dimen.game_predict_txt_layoutmargin);
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }
    
    /**
     * Both images share one listener, which can tell them apart by the tags that update(Vote)
     * sets.
     */
    public void setVoteListener(OnClickListener voteClickListener) {
    	mIvP1Support.setOnClickListener(voteClickListener);
    	mIvP2Support.setOnClickListener(voteClickListener);
	}

    private TextView getTxtP1Support() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        textView.setTextSize(8.0f);
        textView.setPadding(0, 0, mTxtPaddingRight, 0);
        return textView;
    }
    private TextView getTxtP2Support() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        textView.setTextSize(8.0f);
        textView.setPadding(mTxtPaddingLeft, 0, 0, 0);
        return textView;
    }

    private ImageView getLeftImageView() {
        ImageView image=new ImageView (getContext());
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        image.setImageResource(R.drawable.left_progress_bar);
        image.setLayoutParams(layoutParams);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setVisibility(View.INVISIBLE);
        return image;
    }
    private ImageView getRightImageView() {
        ImageView image=new ImageView (getContext());
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        image.setImageResource(R.drawable.right_progress_bar);
        image.setLayoutParams(layoutParams);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setVisibility(View.INVISIBLE);
        return image;
    }

    /**
     * 给定人数，更新view  注意  更新规则：只有数据增加了 才能更新视图
     * @param p1
     * @param p2
     */
    public synchronized void update(int p1, int p2) {
    	Console.e("jxj game predict:", p1Support+"--"+p2Support + "--" + p1 + "--" + p2); 
        // Only a strictly larger total causes a redraw. After 3 and 2, a new 2 and 3 also totals 5
        // and is ignored.
        if (p1+p2 > p1Support + p2Support) {
            p1Support = p1;
            p2Support = p2;
            invalidate();
            ll.removeAllViews();
            // Both end images are invisible and only frame the row.
            ll.addView(getLeftImageView());
            // With no votes the bar is split evenly, which also keeps the division below from
            // running on a zero total.
            if (p1 == 0 && p2 == 0) {
                p1 = 50;
            } else {
                try {
                	// This is the integer percentage for option one: 3 and 1 give 100 * 3 / 4 =
                	// 75. If the division throws, p1 keeps its raw count.
                	p1 = mProcessBar.getMax()*p1/(p1+p2);  // 更新view 只涉及P1的人数和progress
                } catch (Exception e) {
                	Console.e("jxj 投票数 有问题:", e.getMessage()); 
                }
            }
            mProcessBar.setProgress(p1);
            mProcessBar.invalidate();
            TextView mTxtP1Support = getTxtP1Support() ;
            // The text shows the raw vote count, because p1 now holds the percentage.
            mTxtP1Support.setText(String.valueOf(p1Support));
            // Weight p1 here and 100 - p1 for the second text split the row in the same ratio as
            // the bar, so each count sits over its own side.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-mTxtLayoutMargin, LayoutParams.MATCH_PARENT, p1);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.leftMargin = mTxtLayoutMargin;
            ll.addView(mTxtP1Support,layoutParams);
            TextView mTxtP2Support = getTxtP2Support();
            mTxtP2Support.setText(String.valueOf(p2Support));
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-mTxtLayoutMargin, LayoutParams.MATCH_PARENT, mProcessBar.getMax() - p1);
            layoutParams2.gravity = Gravity.BOTTOM;
            layoutParams2.rightMargin = mTxtLayoutMargin;
            ll.addView(mTxtP2Support,layoutParams2);
            ll.addView(getRightImageView());
            Console.e("jxj game predict update:", p1Support+"--"+p2Support + "--" + p1 + "--" + p2);
        } 
       
    }
	public  void update(Vote votes) {
   	     // A null or empty option list leaves the view unchanged.
   	     if (votes.optionList != null &&votes.optionList.size() > 0) {
   	             int p1 = 0;
   	             int p2 = 0;
   	        
   	             // The user's chosen option ids arrive comma-separated; a null result counts as no
   	             // choices.
   	             ArrayList<String> userVoteIds = StringUtil.seperateText(votes.userVoteIds, ",");
   	             int userVoteIdsSize = 0;
   	        	 if (userVoteIds != null) {
   	        		 userVoteIdsSize = userVoteIds.size();
   	        	 }
   	        	 
   	        	 int voteOptionListSize = votes.optionList.size();
   	        	 // Only indexes 0 and 1 are used, for the left and right sides; later options are
   	        	 // read but ignored.
   	        	 for (int i = 0; i < voteOptionListSize; i++) {
   	        		 boolean bSelected = false;
   	        		 VoteOption voteOption = votes.optionList.get(i);
   	        		 for (int j = 0; j < userVoteIdsSize; j++) {
   	        			 String userVoteId = userVoteIds.get(j);
   							// An option counts as selected if any of the user's ids equals its
   							// optionId.
   							if (voteOption != null && voteOption.optionId != null && voteOption.optionId.equals(userVoteId)) {
   								bSelected = true;
   							}
   	        		 }
   	        		 
   	        		 if (i == 0) {
   	        			 // The selected image is set only when selected is true; an unselected
   	        			 // option keeps whatever image it already had.
   	        			 if (bSelected) {
	   	        			 mIvP1Support.setImageResource(R.drawable.left_progress_selected);
   	        			 }
						  // The plain tag holds the Boolean selection, and the keyed tag, stored
						  // under the image's own id, holds the option id.
						  mIvP1Support.setTag(bSelected);
						  mIvP1Support.setTag(mIvP1Support.getId(),voteOption.optionId);
						  try{
							  // A non-numeric count is printed and leaves that side at 0.
							  p1 = Integer.parseInt(voteOption.num);
						  }catch(NumberFormatException e){
							  e.printStackTrace();
						  }
						}
						else if (i == 1) {
							if (bSelected) {
								mIvP2Support.setImageResource(R.drawable.right_progress_selected);
	   	        		}
							mIvP2Support.setTag(bSelected);
							mIvP2Support.setTag(mIvP2Support.getId(),voteOption.optionId);
							try{
							  p2 = Integer.parseInt(voteOption.num);
							}catch(NumberFormatException e){
								  e.printStackTrace();
							  }
						}
					} 
   	        	 update(p1, p2);
   	             
   	     }
    }

}
