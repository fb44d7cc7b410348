/*
 * Shows one interactive activity screen in several modes: a default panel with a short
 * description, a rank list with the user's scores, and, through the inner ListOptionsView, a list
 * of options that moves on to the chosen option, then the result, then per-option statistics.
 * mAction holds the activity data and mActionState holds saved or resumed values; the show methods
 * and every ListOptionsView callback read them, so both must be set before any of them runs.
 * Background bitmaps come from the ActionPreloadData singleton cache keyed by mActiveId. On a
 * cache miss they are read from files under outputDirectory and stored back in the cache. Option
 * and OptionsListAdapter turn option data into styled list rows.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.CurrentRankAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Action;
import com.ralrebex.szxb.model.ActionPreloadData;
import com.ralrebex.szxb.model.PreloadData;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.TextSizeUtil;
import com.ralrebex.szxb.widget.ActionViewListener;
import com.ralrebex.szxb.widget.NoBackListView;
import com.ralrebex.szxb.widget.ShareDialog;
import java.util.ArrayList;
import java.util.List;

/**
 * View fields are switched between GONE and VISIBLE by the show methods, so at most one of the
 * content, rank or rule areas is visible at a time.
 */
public class ActionActivity extends Activity implements View.OnClickListener {
	private TextView defaultTextView;
	private ImageView defaultADImageView;
	
	/**
	 * Inflated once in initDefaultView and added into optionLayout again each time showDefaultView
	 * runs.
	 */
	private View defaultView;
	private ViewFlipper mCommentFlipper;

    private LinearLayout mainLinearLayout;
    private RelativeLayout optionLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout rankLayout;

    private CheckBox mAdvanceCheckBox;
    private TextView actionName;
	private TextView linkName;
	private TextView scoreA;
	private TextView scoreS;
	private TextView rate;
	private ScrollView ruleScrollView;
	private NoBackListView mActionRankListView;
	private TextSizeUtil mTextUtil;
	/**
	 * Width passed to mTextUtil.setTextFitSize for every option name row.
	 */
	private int textDoubleWidth;

	/**
	 * Cleared by onActivityResult whatever the request or result code.
	 */
	private boolean isOpenWeiboLogin;
	private Action mAction;
	private ActionState mActionState;
	String mActiveId;
	PreloadData mData;
	private ShareDialog mShareDialog;
	String outputDirectory;
    
	/**
	 * Must run before showDefaultView and showDefaultViewAD, since both use the views found here.
	 * Inflating with a null root means the layout params of the XML root are not applied.
	 */
	void initDefaultView() {
    	defaultView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.action_default, null);
    	defaultTextView = (TextView) defaultView.findViewById(R.id.textview_action_default_score);
        defaultADImageView = (ImageView) defaultView.findViewById(R.id.imageview_action_default_ad);
	}
    
	/**
	 * optionLayout is emptied before defaultView is added. A view can have only one parent, so
	 * adding it again on a repeat call without the clear would throw IllegalStateException.
	 */
	void showDefaultView() {
		optionLayout.removeAllViews();
		optionLayout.addView(defaultView);
		
		actionName.setText(mActionState.mActivityName);
		mAdvanceCheckBox.setVisibility(View.VISIBLE);
		
		mCommentFlipper.setVisibility(View.GONE);
		linkName.setVisibility(View.VISIBLE);
		linkName.setText(mActionState.mTitle);
		contentLayout.setVisibility(View.VISIBLE);
		rankLayout.setVisibility(View.GONE);
		ruleScrollView.setVisibility(View.GONE);
		
		// A cached mShowDesc wins. Otherwise mAction.show_desc is copied into mActionState so
		// later calls use it. If both are empty, defaultTextView keeps its previous text and size.
		if(mActionState.mShowDesc != null && mActionState.mShowDesc.length() != 0){
			String str = limitDescText(mActionState.mShowDesc);
			defaultTextView.setText(str);
	        defaultTextView.setTextSize(limitDescTextSize(str));
		} else {
			if(mAction.show_desc != null && mAction.show_desc.length() > 0) {
				mActionState.mShowDesc = mAction.show_desc;
				String str = limitDescText(mActionState.mShowDesc);
				defaultTextView.setText(str);
		        defaultTextView.setTextSize(limitDescTextSize(str));
			}
		}
    }
	/**
	 * Text of 1 to 4 characters gets size 34, everything else gets 22, including empty or null.
	 * For example "ABCD" gives 34 and "ABCDE" gives 22.
	 */
	private int limitDescTextSize(String str) {
		int textSize = 22;
		if (str != null && str.length() <= 4 && str.length() > 0){
			textSize = 34;
		}
		return textSize;
	}
	/**
	 * null becomes "", and longer text is cut to its first 8 UTF-16 units, so "ABCDEFGHIJ" becomes
	 * "ABCDEFGH". Shorter text is returned unchanged.
	 */
	private String limitDescText(String str) {
		if (str == null) {
			str = "";
		} else if (str.length() > 8){
			str = str.substring(0, 8);
		}
		return str;
	}
	
    /**
     * Fills the default panel's ad image with the round bitmap through setRoundBg.
     */
    private void showDefaultViewAD() {
    	setRoundBg(defaultADImageView);
    }
   
    /**
     * scoreA, scoreS and rate live in this header, so showRank depends on this running first.
     * Older ListView versions also need addHeaderView to be called before setAdapter.
     */
    private void initRankView(){
    	mActionRankListView = (NoBackListView)rankLayout.findViewById(R.id.listView_current_rank_action);
    	
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View convertView = inflater.inflate(R.layout.current_rank_header, null);
    	scoreA = (TextView)convertView.findViewById(R.id.score_thistime);
    	scoreS = (TextView)convertView.findViewById(R.id.score_total);
    	rate = (TextView)convertView.findViewById(R.id.current_rank);
    	
        mActionRankListView.addHeaderView(convertView);
        mActionRankListView.setHeaderDividersEnabled(true);
    }
    
	/**
	 * A new CurrentRankAdapter over mAction.top is built on every call. The header rows are then
	 * filled from activity_score, item_score and rate.
	 */
	void showRank() {

        actionName.setText(mActionState.mActivityName);
        mAdvanceCheckBox.setVisibility(View.INVISIBLE);

        contentLayout.setVisibility(View.GONE);
		ruleScrollView.setVisibility(View.GONE);
		rankLayout.setVisibility(View.VISIBLE);
		
		CurrentRankAdapter rankAdapter = new CurrentRankAdapter(this, mAction.top);
        mActionRankListView.setAdapter(rankAdapter);

        scoreA.setText("本场积分：" + mAction.activity_score);
        scoreS.setText("栏目总积分：" + mAction.item_score);
        rate.setText("领先全国" + mAction.rate + "%的用户");
    }

	/**
	 * Returns the first 5 characters when the text is longer; otherwise returns it unchanged,
	 * including null. For example "ABCDEFG" gives "ABCDE".
	 */
	String getShortName(String content) {
        if (content!=null && content.length() > 5) {
            return  content.substring(0,5);
        }
        
        return content;
    }
	
	/**
	 * All parameters are ignored; any returning result just resets the flag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isOpenWeiboLogin = false;
	}

	/**
	 * The dialog is created on first use and reused. It is shown before refreshDialog receives
	 * body and before convertViewToBitmap receives mainLinearLayout.
	 */
	public void sendShare(Context context, String body, String type, String title) {
		if (mShareDialog==null){
			mShareDialog = new ShareDialog(this);
		}
		mShareDialog.show();
		mShareDialog.refreshDialog(body);
		mShareDialog.convertViewToBitmap(mainLinearLayout);
	}

	/**
	 * An answer of exactly "1" gives CORRECT; anything else, including null, gives WRONG, because
	 * equals is called on the literal. position must be a valid stat_list index.
	 */
	private int getOptionStat(int position) {
		return "1".equals(mAction.stat_list.get(position).answer) ? Option.CORRECT : Option.WRONG;
	}

	/**
	 * Checks the cache first, then the file
	 * outputDirectory/templet_id/file_name/templet_circle.png. For example "/x", "t" and "f" give
	 * "/x/t/f/templet_circle.png". The bitmap is written back into the cache before it is shown.
	 * If mData is null or no bitmap is found, the image is left as it is.
	 */
	private void setRoundBg(ImageView image) {
		if (mData != null) {
			Bitmap bm = ActionPreloadData.getInstance().getCircleBitmap(mActiveId);
			if (bm == null) {
				Console.e("ActionActivity", "we need getImageFromFiles");
				bm = getImageFromFiles(outputDirectory + "/" + mData.templet_id + "/" + mData.file_name + "/templet_circle.png");
			}
			if (bm != null) {
				ActionPreloadData.getInstance().setCircleBitmap(mActiveId, bm);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageBitmap(bm);	
			}
		}
	}
	
	/**
	 * Works like setRoundBg, but uses the rectangle cache slot and templet_rectangle.png.
	 */
	private void setRectBg(ImageView image) {
		if (mData != null){
			Bitmap bm = ActionPreloadData.getInstance().getRectangleBitmap(mActiveId);
			if (bm == null) {
				Console.e("ActionActivity", "we need getImageFromFiles");
				bm = getImageFromFiles(outputDirectory + "/" + mData.templet_id + "/" + mData.file_name + "/templet_rectangle.png");
			}
			if (bm != null) {
				ActionPreloadData.getInstance().setRectangleBitmap(mActiveId, bm);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Logs event "14" only when mActiveId is not "" and mAction exists; a null mActiveId also
	 * passes, since "".equals(null) is false. Result 3012 is set before super so the finishing
	 * activity delivers it to the caller.
	 */
	@Override
	public void onBackPressed() {
		if (!"".equals(mActiveId) && mAction != null) {
			LogRecord.getInstance(this).setLogData(this, "14", "", "", mActiveId, mAction.link_id, mAction.activity_status, "", "", "");
		}
		setResult(3012);
		super.onBackPressed();
	}
	
	
	/**
	 * Plain holder of string state. mActivityName starts as "" so actionName never receives null
	 * unless it is reassigned.
	 */
	private class ActionState{
		
		String mLinkId;
		String mActivityStatus;
	    String mIsAnswer;
	    String mUserOptionId;
	    String mUserOptionContent;
	    String mUserOptionScore;
	    String mUserOptionUrl;
	    
	    String mAvatar;
	    String mDescription;
	    String mShowDesc;
	    String mTitle;
	    String mDuration;
	    String mDisplay;
	    String mRealTime;
	    String mLimitNum;
	    String mOptionNum;
	    String mCount;
	    String mComment;
	    String mNoticeTime;
	    String mActivityScore; // 本场积分
	    String mScore;
	    String mTotalScore;    // 总积分
	    String mItemScore; 	   // 单栏目积分
	    String mRate;
	    
	    String mActivityName = "";
	    String mType;
	    String mStep;
	    String mStatus;

	    public ActionState() {}
	}
	/**
	 * Model for one row. In option mode, name holds the option text and score holds its points
	 * label. In statistics mode, name holds the rate percentage and score holds the option
	 * content.
	 */
	class Option {
		public static final int DEFALT = 0;
		public static final int SELECTED = 1;
		public static final int CORRECT = 3;
		public static final int WRONG = 2;
		public int optionState;
		public String name;
		public String score;
		
		public Option(String mName, String mScore, int state){
			name = mName;
			score = mScore;
			optionState = state;
		}
	}
	
	/**
	 * Keeps the caller's list by reference; ListOptionsView changes that list and then calls
	 * notifyDataSetChanged.
	 */
	class OptionsListAdapter extends BaseAdapter{
		private List<Option> options;
		private LayoutInflater mInflater;

		public OptionsListAdapter(Context context, List<Option> options ){
			this.options = options;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern. Text and background are set on every call, so a recycled
		 * row never keeps the previous row's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			Option mOption = options.get(position);
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.option_view, null);
	            holder = new Holder();
	            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
	            holder.name = (TextView) convertView.findViewById(R.id.option_name);
	            holder.score = (TextView) convertView.findViewById(R.id.option_score);
	            convertView.setTag(holder);
	        } else {
	            holder = (Holder) convertView.getTag();
	        }
	        
	        mTextUtil.setTextFitSize(holder.name, mOption.name, textDoubleWidth);
            holder.score.setText(mOption.score);
            
			holder.setOptionBg(mOption.optionState);
	        return convertView;
		}
		public class Holder {
	        LinearLayout rootLayout;
	        TextView name;
	        TextView score;
	        /**
	         * SELECTED and CORRECT share the highlight background; CORRECT differs only by black
	         * score text. WRONG uses the dark background, white text and a shadow offset upward.
	         * Unknown values keep the recycled row's old styling.
	         */
	        public void setOptionBg(int optionState) {
				switch (optionState) {
	                case Option.DEFALT:
	                    rootLayout.setBackgroundResource(R.drawable.options_bg);
	                    name.setTextColor(Color.BLACK);
	                    name.setShadowLayer(1, 1, 1, Color.WHITE);
	                    score.setTextColor(getResources().getColor(R.color.text_orange));
	                    score.setShadowLayer(1, 1, 1, Color.WHITE);
	                    break;
	                case Option.SELECTED:
	                    rootLayout.setBackgroundResource(R.drawable.options_bg_hl);
	                    name.setTextColor(Color.BLACK);
	                    name.setShadowLayer(1, 1, 1, Color.WHITE);
	                    score.setTextColor(getResources().getColor(R.color.text_orange));
	                    score.setShadowLayer(1, 1, 1, Color.WHITE);
	                    break;
	                case Option.WRONG:
	                    rootLayout.setBackgroundResource(R.drawable.options_bg_black);
	                    name.setTextColor(Color.WHITE);
	                    name.setShadowLayer(1, 1, -1, Color.BLACK);
	                    score.setTextColor(Color.WHITE);
	                    score.setShadowLayer(1, 1, -1, Color.BLACK);
	                    break;
	                case Option.CORRECT:
	                    rootLayout.setBackgroundResource(R.drawable.options_bg_hl);
	                    name.setTextColor(Color.BLACK);
	                    name.setShadowLayer(1, 1, 1, Color.WHITE);
	                    score.setTextColor(Color.BLACK);
	                    score.setShadowLayer(1, 1, 1, Color.WHITE);
	                    break;
	            }
			}
	    }
		
	}
	
	/**
	 * Implements the ActionViewListener stages. setOriginalUI fills the rows and a click picks
	 * one. showSelected or continueSelected shows the pick, onResult or continueResult shows the
	 * outcome, and showStatistics or continueStatistics shows the rates. The continue variants
	 * read mActionState, the others mAction. Callers place the inflated layout from getView, not
	 * this LinearLayout itself.
	 */
	class ListOptionsView extends LinearLayout implements ActionViewListener, AdapterView.OnItemClickListener {
		private Context mContext;
		private View view;
		private ListView optionsList;
		private List<Option> options = new ArrayList<Option>();
		/**
		 * Model options copied from mAction in setOriginalUI; showSelected indexes it with
		 * mSelectID.
		 */
		private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

        private RelativeLayout mainLayout;
        private RelativeLayout resultLayout;

        private RelativeLayout currentLayout;
		private RelativeLayout scoreLayout;
        private TextView currentOption;
        private TextView optionScore;
		private TextView score;
		private TextView totalScore;
        private TextView activeGet;

        private TextView resultText;
        private ImageView imageViewBg;
		private OptionsListAdapter mAdapter;
		/**
		 * Position of the tapped row; the list has no header, so it equals the index into options
		 * and mOptionList. It stays 0 until a click.
		 */
		private int mSelectID;
		
		public ListOptionsView(Context context) {
			super(context);
			mContext = context;
    		view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_options_view, null);
			optionsList = (ListView) view.findViewById(R.id.options_list);
			// A transparent cache hint and selector leave setOptionBg's backgrounds as the only
			// row styling.
			optionsList.setCacheColorHint(0);
			optionsList.setSelector(android.R.color.transparent);
			optionsList.setOnItemClickListener(this);
			mAdapter = new OptionsListAdapter(mContext, options );
			optionsList.setAdapter(mAdapter);

            mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
			resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
			currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
			scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);
            currentOption = (TextView) view.findViewById(R.id.current_option);
            optionScore = (TextView) view.findViewById(R.id.option_score_rect);
			score = (TextView) view.findViewById(R.id.score);
            activeGet = (TextView) view.findViewById(R.id.active_get);

			totalScore = (TextView) view.findViewById(R.id.total_score);
			resultText = (TextView) view.findViewById(R.id.result_text);
			imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
		}

		@Override
		public View getView() {
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The list is disabled first so only one pick is accepted. The row is marked SELECTED
			// and redrawn before the rotation, the sound and handleClick.
			optionsList.setEnabled(false);
			mSelectID = arg2;
			options.get(arg2).optionState = Option.SELECTED;
			mAdapter.notifyDataSetChanged();
			applyRotation(0, 0.0f, 90.0f);
			playSound("hudong.mp3");

			handleClick(arg2);
		}

		@Override
		public void onResult(boolean b) {
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
			if (b) {
                resultText.setText(getResources().getString(R.string.action_answer_correct));
                activeGet.setText(ActionActivity.this.getString(R.string.active_get));
			} else {
                resultText.setText(getResources().getString(R.string.action_answer_error));
                // mScore must be a decimal integer string here, or parseInt throws
                // NumberFormatException. For example "5" shows active_lose, while "0" or "-3"
                // shows active_get.
                if (Integer.parseInt(mActionState.mScore) > 0)
                    activeGet.setText(ActionActivity.this.getString(R.string.active_lose));
                else
                    activeGet.setText(ActionActivity.this.getString(R.string.active_get));
            }
			score.setText(mAction.score);
			totalScore.setText("总积分 " + mAction.total_score);
		}

		@Override
		public void setOriginalUI() {
			// Rows are rebuilt only when option_list has more than 8 entries; otherwise the old
			// rows stay, though the adapter is still notified. Each score gets the points suffix.
			if (mAction.option_list != null && mAction.option_list.size() > 8) {
				mOptionList = mAction.option_list;
				options.clear();
				for (int i = 0; i < mOptionList.size(); i++) {
					Option mOption = new Option(mOptionList.get(i).content, mOptionList.get(i).score + "积分", Option.DEFALT);
					options.add(mOption);
				}
			}
            
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void showStatistics() {
			resultLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			optionsList.setEnabled(false);
			// Each stat entry replaces a row. For example, rate "40" with answer "1" gives a row
			// "40%" styled as CORRECT, with its content in the score slot.
			if (mAction.stat_list != null && mAction.stat_list.size() > 8) {
				options.clear();
				for (int i = 0; i < mAction.stat_list.size(); i++) {
					Option mOption = new Option(mAction.stat_list.get(i).rate + "%", mAction.stat_list.get(i).content, getOptionStat(i));
					options.add(mOption);
				}
			}
            
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void showSelected() {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			
			setRectBg(imageViewBg);
			if (mAction.user_option_content != null && mAction.user_option_content.length() > 0){
				currentOption.setText(mAction.user_option_content);
                optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
            } else if (mOptionList != null && mOptionList.size() > 8){
				currentOption.setText(mOptionList.get(mSelectID).content);
                optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
            }

		}

		@Override
		public void updateCount(int count) {
		}

		@Override
		public void continueSelected() {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			if (mActionState.mUserOptionContent != null && mActionState.mUserOptionContent.length() > 0){
				currentOption.setText(mActionState.mUserOptionContent);
                optionScore.setText("竞猜成功您将获得" + mActionState.mUserOptionScore + "积分");
            }	
		}

		@Override
		public void continueResult(boolean b) {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
			if (b) {
                resultText.setText("竞猜成功");
			} else {
                resultText.setText("答案错误");
            }

			score.setText(mActionState.mScore);
			totalScore.setText("总积分 " + mActionState.mTotalScore);
		}

		@Override
		public void continueStatistics() {
			resultLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			optionsList.setEnabled(false);
			if (mAction.stat_list != null && mAction.stat_list.size() > 8) {
				options.clear();
				for (int i = 0; i < mAction.stat_list.size(); i++) {
					Option mOption = new Option(mAction.stat_list.get(i).rate + "%", mAction.stat_list.get(i).content, getOptionStat(i));
					options.add(mOption);
				}
			}
            
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public int getNumber() {
			return 9;
		}

		@Override
		public void setAdBackground() {
			if (imageViewBg.isShown()){
				setRectBg(imageViewBg);
			}
		}

		@Override
		public void updateScore() {
		}

	}
    
}
