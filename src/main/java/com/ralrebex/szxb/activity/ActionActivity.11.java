/*
 * Builds the two interactive question cards of the activity: a two-choice card and a single-choice
 * card. Each card inflates its own layout and implements ActionViewListener, so the activity
 * drives either one through the same calls. A tap disables further taps, plays a sound and
 * forwards the chosen index to the activity's handleClick. The cards render from the shared
 * mAction and mActionState fields and switch among main, selected, result and statistics panels by
 * toggling visibility. SwapViews asks mViewListener to render a stage, then starts a decelerating
 * rotation on the activity's view.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Action;
import com.ralrebex.szxb.util.TextSizeUtil;
import com.ralrebex.szxb.widget.ActionViewListener;
import com.ralrebex.szxb.widget.Rotate3dAnimation;
import java.util.ArrayList;
import java.util.List;

public class ActionActivity extends Activity implements View.OnClickListener{

	/**
	 * The card currently shown. SwapViews calls straight into it, so it must be set before any
	 * SwapViews runs.
	 */
	private ActionViewListener mViewListener;
	
	private ActionState mActionState;
	private Action mAction;
	private TextSizeUtil mTextUtil;
	private RelativeLayout optionLayout;
	private TextView rate;
	/**
	 * Width limit passed to setTextFitSize for option content on the two-choice card. textWidth is
	 * the limit used for the percentage figures in statistics.
	 */
	private int textDoubleWidth;
	private int textWidth;
	private View view;

	class Option{
		public String name;
		public String score;
		public int optionState;
		public Option(String n, String s, int state){
			name = n;
			score = s;
			optionState = state;
		}
	}

	//--------two OPTION states
	class TwoOptionsView extends RelativeLayout implements ActionViewListener{
		private View view;
		/**
		 * Index of the tapped option, 0 or 1. showSelected reads it to pick fallback text from
		 * mOptionList.
		 */
		private int mSelectID;
		private TextView timer;
		private TextView content1;
		private TextView score1;
		private TextView content2;
		private TextView score2;
		private RelativeLayout currentLayout;
		
		private RelativeLayout timerLayout;
		private Context mContext;
		private TextView currentOption;
		private TextView optionScore;
		private RelativeLayout scoreLayout;
		private TextView score;
		private TextView activeGet;
		private TextView totalScore;
		private TextView resultText;
		private ImageView image1;
		private ImageView image2;
		private TextView timerScore;
		
		private LinearLayout option1;
		private LinearLayout option2;
		private RelativeLayout mainLayout;
		private RelativeLayout resultLayout;
		private TextView limitNum;
		/**
		 * Starts empty and is replaced by mAction.option_list only when that list has exactly two
		 * entries. While it is empty, showSelected skips the fallback text.
		 */
		private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();
		private ImageView imageViewBg;
		
		
		public TwoOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init(){
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent and never added to this RelativeLayout in this code. getView
			// hands it out for display, so callers must use that view, not the card object itself.
			view = layoutInflater.inflate(R.layout.two_options_view, null);		
			
			mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
			resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
			
			currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
			scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);
			timerLayout = (RelativeLayout) view.findViewById(R.id.current_timer_layout);
			
			content1 = (TextView) view.findViewById(R.id.content_1);
			content2 = (TextView) view.findViewById(R.id.content_2);
			score1 = (TextView) view.findViewById(R.id.score_1);
			score2 = (TextView) view.findViewById(R.id.score_2);
			option1 = (LinearLayout) view.findViewById(R.id.option_1);
			option2 = (LinearLayout) view.findViewById(R.id.option_2);
			image1 = (ImageView) view.findViewById(R.id.image_1);
			image2 = (ImageView) view.findViewById(R.id.image_2);
			
			currentOption = (TextView) view.findViewById(R.id.current_option);
			optionScore = (TextView) view.findViewById(R.id.option_score);
			score = (TextView) view.findViewById(R.id.score);
			activeGet = (TextView) view.findViewById(R.id.active_get);
			totalScore = (TextView) view.findViewById(R.id.total_score);
			
			resultText = (TextView) view.findViewById(R.id.result_text);
			imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
			limitNum = (TextView) view.findViewById(R.id.option_limitnum);
			timer = (TextView) view.findViewById(R.id.current_timer);
			timerScore = (TextView) view.findViewById(R.id.option_timer_score);	
			
			// Each option first swaps its own image to the selected drawable, then passes a fixed
			// index: option 1 maps to 0 and option 2 to 1.
			option1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					image1.setBackgroundResource(R.drawable.option_2_1_1_selected);
					handleOptionClick(0);
				}
			});
			
			
			option2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					image2.setBackgroundResource(R.drawable.option_2_1_2_selected);
					handleOptionClick(1);
				}
			});
		}
		
		@Override
		public View getView(){
			return view;
		}
		

		public void handleOptionClick(int id){
			// Taps are disabled first, so a second tap during the rotation cannot report another
			// choice. The index is stored before the rotation starts so the later panel change can
			// read it.
			disableClick();
			mSelectID = id;
			applyRotation(0, 0, 90);
			playSound("hudong.mp3");
			ActionActivity.this.handleClick(id);
		}
		
		public void disableClick(){
			option1.setClickable(false);
			option2.setClickable(false);
		}
		
		/**
		 * Hides the timer and pending-choice panels and shows the score panel. On a wrong answer
		 * the gain/lose label depends on mActionState.mScore: a positive value shows the lose
		 * text, and zero or below shows the gain text. The score shown comes from mAction.score,
		 * not mActionState.
		 */
		public void onResult(boolean result){
			timerLayout.setVisibility(View.GONE);
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
			if(result){
				resultText.setText(getResources().getString(R.string.action_answer_correct));
				activeGet.setText(getString(R.string.active_get));
			}else{
				resultText.setText(getResources().getString(R.string.action_answer_error));	
				Console.e("ActionDebug", "answer is wrong & score is " + mActionState.mScore);
				// mScore must hold a decimal integer string. Any other value makes parseInt throw
				// out of this method.
				if(Integer.parseInt(mActionState.mScore) > 0){
					activeGet.setText(getString(R.string.active_lose));
				}else{
					activeGet.setText(getString(R.string.active_get));
				}
			}
			score.setText(mAction.score);
			totalScore.setText("总积分" + " " + mAction.total_score);					
		}
		
		/**
		 * Fills both options only when option_list has exactly two entries. Any other size leaves
		 * the layout's default text and keeps mOptionList empty.
		 */
		public void setOriginalUI(){
			if(mAction.option_list != null && mAction.option_list.size() == 2){
				mOptionList = mAction.option_list;
				mTextUtil.setTextFitSize(content1, mAction.option_list.get(0).content, textDoubleWidth);
				mTextUtil.setTextFitSize(content2, mAction.option_list.get(1).content, textDoubleWidth);
			
				score2.setText(mAction.option_list.get(1).score + "积分");
				score1.setText(mAction.option_list.get(0).score + "积分");
				score1.setTextColor(getResources().getColor(R.color.text_orange));
				score2.setTextColor(getResources().getColor(R.color.text_orange));
			}
		}
		
		/**
		 * The null check guards the text call. The count is shown as a plain decimal string.
		 */
		public void updateCount(int count){
			if(timer != null)
				timer.setText(count + "");
		}
		
		/**
		 * Returns to the main panel with taps disabled and reuses the option text views. Each
		 * option shows its rate as a percent (rate 40 becomes "40%") with its content underneath.
		 */
		public void showStatistics(){
			timerLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			disableClick();
			if(mAction.stat_list != null  && mAction.stat_list.size() == 2){
				mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%", textWidth);
				score1.setText(mAction.stat_list.get(0).content);
				// Only the first stat entry's answer is checked. "1" highlights option 1 in black
				// on the selected image; any other value, including null, highlights option 2.
				if("1".equals(mAction.stat_list.get(0).answer)){				
					image1.setBackgroundResource(R.drawable.option_2_1_1_selected);
					image2.setBackgroundResource(R.drawable.option_2_1_2_normal_black);
					content1.setTextColor(Color.BLACK);
					content2.setTextColor(Color.WHITE);
					score1.setTextColor(Color.BLACK);
					score2.setTextColor(Color.WHITE);
					
				}else{
					image2.setBackgroundResource(R.drawable.option_2_1_2_selected);
					image1.setBackgroundResource(R.drawable.option_2_1_1_normal_black);
					content2.setTextColor(Color.BLACK);
					content1.setTextColor(Color.WHITE);
					score2.setTextColor(Color.BLACK);
					score1.setTextColor(Color.WHITE);
				}

				mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%", textWidth);
				score2.setText(mAction.stat_list.get(1).content);
			}
		}
		
		/**
		 * mType "0" shows the plain pending-choice panel; any other value shows the timer panel
		 * with remaining attempts, and mType must be non-null. Server-provided user_option_content
		 * wins when present; otherwise the text comes from the locally tapped option via
		 * mSelectID.
		 */
		public void showSelected(){
			setRoundBg(imageViewBg);
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			if(mActionState.mType.equals("0")){
				Console.e("HZ", "normal option");
				//normal option	
				timerLayout.setVisibility(View.GONE);
				currentLayout.setVisibility(View.VISIBLE);
				if(mAction.user_option_content != null && mAction.user_option_content.length() > 0){
					currentOption.setText(mAction.user_option_content);
					optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
				}else if(mOptionList != null && mOptionList.size() == 2){
					currentOption.setText(mOptionList.get(mSelectID).content);
					optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");					
				}		
			}else{
				Console.e("HZ", "timer option");
				timerLayout.setVisibility(View.VISIBLE);
				currentLayout.setVisibility(View.GONE);		
				if(mAction.user_option_content != null && mAction.user_option_content.length() > 0){				
					timerScore.setText(mAction.user_option_score);
				}else if(mOptionList != null && mOptionList.size() == 2){
					timerScore.setText(mOptionList.get(mSelectID).score);
				}

				limitNum.setText("您还有" + mActionState.mLimitNum + "次机会");				
			}
		}
		
		public void continueSelected(){
			showSelected();
		}
		
		/**
		 * Rebuilds the result panel directly, without the flip. Score and total are read from
		 * mActionState rather than mAction.
		 */
		public void continueResult(boolean result){
			timerLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
			
			if(result){
				resultText.setText("竞猜成功");
			}else{
				resultText.setText("答案错误");
			}
			score.setText(mActionState.mScore);
			totalScore.setText("总积分" + " " + mActionState.mTotalScore);	
		}
		
		/**
		 * Same panel switch and stat text as showStatistics. Option images and text colors are
		 * left as they are.
		 */
		public void continueStatistics(){
			timerLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			disableClick();
			
			if(mAction.stat_list != null && mAction.stat_list.size() == 2){
				mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%", textWidth);
				score1.setText(mAction.stat_list.get(0).content);
				mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%", textWidth);
				score2.setText(mAction.stat_list.get(1).content);
			}
		}
		
		@Override
		public int getNumber(){
			return 2;
		}

		@Override
		public void setAdBackground() {
			// setRoundBg is applied only while the image is on screen, which means only while the
			// result panel is visible.
			if(imageViewBg.isShown()){
				setRoundBg(imageViewBg);
			}
		}

		/**
		 * The two-choice card has no match score line, so there is nothing to refresh.
		 */
		@Override
		public void updateScore() {
		}
		
	}
	//--------one OPTION states
	class OneOptionView extends RelativeLayout implements ActionViewListener{
		private View view;
		private TextView timer;
		private TextView firstTxt;
		private TextView secondTxt;
		private RelativeLayout optionLayout;
		private RelativeLayout currentLayout;
		private RelativeLayout resultLayout;
		private RelativeLayout mainLayout;
		private RelativeLayout scoreLayout;
		
		private Context mContext;
		private TextView score;
		private TextView activeGet;
		private TextView totalScore;
		private TextView resultText;
		
		private TextView mainTxt;
		private TextView winScore;
		private TextView limitNum;
		private ImageView imageViewBg;
		private ImageView selector;
		
		public OneOptionView(Context context) {
			super(context);
			mContext = context;
			init();
		}

		private void init(){
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.one_option_view, null);		
			
			mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
			optionLayout = (RelativeLayout) view.findViewById(R.id.option_layout);
			resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
			
			currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
			scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);
			firstTxt = (TextView) view.findViewById(R.id.first_txt);
			secondTxt = (TextView) view.findViewById(R.id.second_txt);
			
			mainTxt = (TextView) view.findViewById(R.id.main_txt);
			winScore = (TextView) view.findViewById(R.id.win_score);
			limitNum = (TextView) view.findViewById(R.id.limit_num);
			
			timer = (TextView) view.findViewById(R.id.timer);
			selector = (ImageView) view.findViewById(R.id.selector);
			
			score = (TextView) view.findViewById(R.id.score);
			activeGet = (TextView) view.findViewById(R.id.active_get);
			totalScore = (TextView) view.findViewById(R.id.total_score);
			
			resultText = (TextView) view.findViewById(R.id.result_text);
			imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
			// The single option is tappable once. The tap replaces the score lines with the
			// countdown and turns off clicks before handing index 0 to handleClick.
			optionLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playSound("push.mp3");
					selector.setImageResource(R.drawable.button_selected);
					firstTxt.setVisibility(View.INVISIBLE);
					secondTxt.setVisibility(View.INVISIBLE);
					timer.setVisibility(View.VISIBLE);
					optionLayout.setClickable(false);
					handleClick(0);
				}
			});

		}
		
		@Override
		public View getView(){
			return view;
		}

		/**
		 * Unlike the two-choice card, this shows the score from mActionState.mScore and applies
		 * the ad background itself. The same parseInt requirement on mScore applies.
		 */
		@Override
		public void onResult(boolean result) {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
			setRoundBg(imageViewBg);
			if(result){
				resultText.setText(getResources().getString(R.string.action_answer_correct));
				activeGet.setText(getString(R.string.active_get));
			}else{
				resultText.setText(getResources().getString(R.string.action_answer_error));
				Console.e("ActionDebug", "answer is wrong & score is " + mActionState.mScore);
				if(Integer.parseInt(mActionState.mScore) > 0){
					activeGet.setText(getString(R.string.active_lose));
				}else{
					activeGet.setText(getString(R.string.active_get));
				}
			}
			score.setText(mActionState.mScore);
			totalScore.setText("总积分" + " " + mAction.total_score);		
		}

		@Override
		public void setOriginalUI() {
			// The match score line shows only when score_list has exactly two entries. The first
			// entry's score and name each gate one line; for example, scores 2 and 1 give "2  :
			// 1".
			if(mAction.score_list != null && mAction.score_list.size() == 2){
				if(mAction.score_list.get(0).score != null && mAction.score_list.get(0).score.length() > 0){
					firstTxt.setText(mAction.score_list.get(0).score + "  :  " + mAction.score_list.get(1).score);
				}
				if(mAction.score_list.get(0).name != null && mAction.score_list.get(0).name.length() > 0){
					secondTxt.setText(getShortName(mAction.score_list.get(0).name) + "  " + "VS" + "  " + getShortName(mAction.score_list.get(1).name));
				}
			}
			if(mAction.option_list != null && mAction.option_list.size() == 1){
				mainTxt.setText(mAction.option_list.get(0).content);
				winScore.setText("可得" + mAction.option_list.get(0).score + "积分");
				
			}
			// A positive remaining-attempt count is shown as is. Zero or negative disables the
			// option and shows 0. A non-numeric value is swallowed, leaving both the label and
			// clickability unchanged.
			try{
				int num = Integer.parseInt(mActionState.mLimitNum);
				if(num > 0){
					limitNum.setText("您还有" + mActionState.mLimitNum + "次机会");
				}else{
					optionLayout.setClickable(false);
					limitNum.setText("您还有" + 0 + "次机会");
				}
			}catch(Exception e){
				
			}		
		}

		@Override
		public void updateCount(int count) {
			if(timer != null){
				timer.setText((count) + "");
			}
		}

		@Override
		public void showStatistics() {
		}

		@Override
		public void showSelected() {
		}

		/**
		 * Restores the post-tap state without a new tap. The text prefers mActionState's stored
		 * choice over option_list, and the option is made non-clickable with the countdown
		 * visible.
		 */
		@Override
		public void continueSelected() {
			if(mActionState.mUserOptionContent != null && mActionState.mUserOptionContent.length() > 0){
				mainTxt.setText(mActionState.mUserOptionContent);
				winScore.setText("可得" + mActionState.mUserOptionScore + "积分");
			}else if(mAction.option_list != null && mAction.option_list.size() == 1){
				mainTxt.setText(mAction.option_list.get(0).content);
				winScore.setText("可得" + mAction.option_list.get(0).score + "积分");
			}
			limitNum.setText("您还有" + mActionState.mLimitNum + "次机会");
			selector.setImageResource(R.drawable.button_selected);
			firstTxt.setVisibility(View.INVISIBLE);
			secondTxt.setVisibility(View.INVISIBLE);
			timer.setVisibility(View.VISIBLE);
			optionLayout.setClickable(false);
		}

		@Override
		public void continueResult(boolean result) {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
			
			if(result){
				resultText.setText("竞猜成功");
			}else{
				resultText.setText("答案错误");
			}
			score.setText(mActionState.mScore);
			totalScore.setText("总积分" + " " + mActionState.mTotalScore);	
		}

		@Override
		public void continueStatistics() {
		}
		
		@Override
		public int getNumber(){
			return 1;
		}

		@Override
		public void setAdBackground() {
			if(imageViewBg.isShown()){
				setRoundBg(imageViewBg);
			}
		}

		@Override
		public void updateScore() {
			// Accepts two or more entries, unlike the exact-two check in setOriginalUI, and reads
			// only the first two.
			if(mAction.score_list != null && mAction.score_list.size() >= 2){
				if(mAction.score_list.get(0).score != null && mAction.score_list.get(0).score.length() > 0){
					firstTxt.setText(mAction.score_list.get(0).score + "  :  " + mAction.score_list.get(1).score);
				}
				if(mAction.score_list.get(0).name != null && mAction.score_list.get(0).name.length() > 0){					
					secondTxt.setText(getShortName(mAction.score_list.get(0).name) + "  " + "VS" + "  " + getShortName(mAction.score_list.get(1).name));
				}
			}
		}

		
	}
	
	/**
	 * Finishes a card change after the view has turned away. mPosition selects the stage: 0 is
	 * selected, 1 is result, 2 is statistics; other values only rotate.
	 */
	private final class SwapViews implements Runnable{
		
		private int mPosition;

		public SwapViews(int position){
			mPosition = position;
		}

		public void run(){
			switch(mPosition){
			case 0:
				mViewListener.showSelected();
				break;
			case 1:
				// Only "1" and "-1" change the card. Any other mIsAnswer leaves it as it was, but
				// the rotation below still runs. mIsAnswer must be non-null.
				if(mActionState.mIsAnswer.equals("1")){
					mViewListener.onResult(true);
				}else if(mActionState.mIsAnswer.equals("-1")){
					mViewListener.onResult(false);
				}
				break;
			case 2:
				mViewListener.showStatistics();
				break;
			}	
			// Rotation with arguments 270 and 360 over 350 ms, decelerating, with fill-after so
			// the view keeps its final orientation. It targets the activity's view field, not the
			// card's own view.
			Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, false, false);
			rotation.setDuration(350);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(rotation);			
		}

	}
	
}
