/*
 * Runs a six-choice guessing interaction inside an activity. The view inflates six_options_view,
 * fills six option tiles from the shared Action and switches between a choice panel (mainLayout)
 * and a result panel (resultLayout). A tap locks every tile, records the zero-based index, starts
 * a rotation and a sound, then passes the index to handleClick. Later ActionViewListener callbacks
 * show the chosen option, the right-or-wrong result with scores, and per-option statistics. The
 * plain callbacks read mAction; the continue variants read the saved mActionState. Every
 * index-based fill runs only when the list size equals getNumber(), which is 6.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Action;
import com.ralrebex.szxb.widget.ActionViewListener;
import com.ralrebex.szxb.widget.OptionView;
import java.util.ArrayList;
import java.util.List;

public class ActionActivity extends Activity implements OnClickListener {

	private Action mAction = null;
	private TextView rate;
	/**
	 * onResult parses mScore as an int when the answer is wrong, so it must hold an integer string
	 * there or parseInt throws NumberFormatException.
	 */
	private ActionState mActionState;
	/**
	 * Passed with every setOptionName call, both for option text and for statistic percentages.
	 */
	private int textWidth;

	/**
	 * Holds a name, score and state triple; it is separate from com.ralrebex.szxb.model.Option, which
	 * is the type the six-option view reads.
	 */
	class Option {
		public String name;
		public String score;
		public int optionState;

		public Option(String name, String score, int optionState) {
			this.name = name;
			this.score = score;
			this.optionState = optionState;
		}

	}

	/**
	 * The inflated layout is kept in view and handed out by getView rather than added as a child,
	 * so the caller must place getView() into its own hierarchy.
	 */
	class SixOptionsView extends RelativeLayout implements ActionViewListener {
		private View view;
		private Context mContext;

		private RelativeLayout mainLayout, resultLayout, currentLayout, scoreLayout;
		private OptionView option1, option2, option3, option4, option5, option6;
		private TextView currentOption, optionScore, score, activeGet, totalScore, resultText;
		/**
		 * Zero-based index (0 to 5) of the tapped tile; showSelected uses it to look up
		 * mOptionList when the action carries no stored user option.
		 */
		private int mSelectID;
		private ImageView imageViewBg;
		/**
		 * Starts empty and is replaced only by a six-item option_list, so showSelected's fallback
		 * shows nothing if setOriginalUI never accepted a list.
		 */
		private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

		public SixOptionsView(Context context) {
			super(context);
			this.mContext = context;
			init();
		}

		private void init() {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null root means the layout is not attached to this RelativeLayout and its root
			// layout params are not applied.
			view = layoutInflater.inflate(R.layout.six_options_view, null);
			mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
			resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
			currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
			scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);

			option1 = (OptionView) view.findViewById(R.id.option_1);
			option2 = (OptionView) view.findViewById(R.id.option_2);
			option3 = (OptionView) view.findViewById(R.id.option_3);
			option4 = (OptionView) view.findViewById(R.id.option_4);
			option5 = (OptionView) view.findViewById(R.id.option_5);
			option6 = (OptionView) view.findViewById(R.id.option_6);
			currentOption = (TextView) view.findViewById(R.id.current_option);
			optionScore = (TextView) view.findViewById(R.id.option_score_rect);
			score = (TextView) view.findViewById(R.id.score);
			activeGet = (TextView) view.findViewById(R.id.active_get);
			totalScore = (TextView) view.findViewById(R.id.total_score);
			resultText = (TextView) view.findViewById(R.id.result_text);
			imageViewBg = (ImageView) view.findViewById(R.id.result_ad);

			// Each listener first marks its own tile with background state 1, then reports its
			// index; option1 maps to 0 and option6 to 5.
			option1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option1.setOptionBg(1);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option2.setOptionBg(1);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option3.setOptionBg(1);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option4.setOptionBg(1);
					handleOptionClick(3);
				}
			});
			option5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option5.setOptionBg(1);
					handleOptionClick(4);
				}
			});
			option6.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					option6.setOptionBg(1);
					handleOptionClick(5);
				}
			});
		}

		@Override
		public View getView() {
			return view;
		}

		public void handleOptionClick(int selected_id) {
			// Locking the tiles first means a second tap during the rotation cannot overwrite
			// mSelectID; the index is also stored before applyRotation and handleClick so later
			// callbacks can read it.
			disableClick();
			mSelectID = selected_id;
			applyRotation(0, 0, 90);

			playSound("hudong.mp3");
			handleClick(selected_id);
		}

		/**
		 * Nothing here makes the tiles clickable again, so once this is called they stay locked
		 * for the life of this view.
		 */
		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
			option5.setClickable(false);
			option6.setClickable(false);
		}

		@Override
		public void onResult(boolean result) {
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);

			// A correct answer always shows active_get. A wrong one shows active_lose only when
			// mScore parses above 0, so "5" gives lose and "0" gives get.
			if (result) {
				resultText.setText(getResources().getString(R.string.action_answer_correct));
				activeGet.setText(getString(R.string.active_get));
			} else {
				resultText.setText(getResources().getString(R.string.action_answer_error));
				Console.e("MoiTempete", "answer is wrong & score is " + mActionState.mScore);
				if (Integer.parseInt(mActionState.mScore) > 0) {
					activeGet.setText(getString(R.string.active_lose));
				} else {
					activeGet.setText(getString(R.string.active_get));
				}
			}

			// The figures come from mAction here, whereas continueResult reads the same values
			// from mActionState.
			score.setText(mAction.score);
			totalScore.setText("总积分 " + mAction.total_score);
		}

		@Override
		public void setOriginalUI() {
			// Any size other than six, or a null list, leaves the tiles with their layout
			// defaults. Entry i fills tile i+1, and a score of "20" shows as "20积分".
			if (mAction.option_list != null && mAction.option_list.size() == getNumber()) {

				mOptionList = mAction.option_list;

				option1.setOptionName(mAction.option_list.get(0).content, textWidth);
				option1.setOptionScore(mAction.option_list.get(0).score + "积分");
				option2.setOptionName(mAction.option_list.get(1).content, textWidth);
				option2.setOptionScore(mAction.option_list.get(1).score + "积分");
				option3.setOptionName(mAction.option_list.get(2).content, textWidth);
				option3.setOptionScore(mAction.option_list.get(2).score + "积分");
				option4.setOptionName(mAction.option_list.get(3).content, textWidth);
				option4.setOptionScore(mAction.option_list.get(3).score + "积分");
				option5.setOptionName(mAction.option_list.get(4).content, textWidth);
				option5.setOptionScore(mAction.option_list.get(4).score + "积分");
				option6.setOptionName(mAction.option_list.get(5).content, textWidth);
				option6.setOptionScore(mAction.option_list.get(5).score + "积分");
			}
		}

		@Override
		public void showStatistics() {
			// A stat rate of 35 shows as "35%", with the stat content in the score slot and the
			// background from getOptionStat(i). Clicks are disabled again because statistics can
			// appear without a prior tap.
			resultLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);

			disableClick();

			if (mAction.stat_list != null && mAction.stat_list.size() == getNumber()) {
				option1.setOptionName(mAction.stat_list.get(0).rate + "%", textWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option1.setOptionBg(getOptionStat(0));
				option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option2.setOptionBg(getOptionStat(1));
				option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option3.setOptionBg(getOptionStat(2));
				option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option4.setOptionBg(getOptionStat(3));
				option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option5.setOptionBg(getOptionStat(4));
				option6.setOptionName(mAction.stat_list.get(5).rate + "%", textWidth);
				option6.setOptionScore(mAction.stat_list.get(5).content);
				option6.setOptionBg(getOptionStat(5));
			}
		}

		@Override
		public void showSelected() {
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			setRectBg(imageViewBg);
			// Prefers the non-empty user choice stored on mAction and otherwise falls back to the
			// local pick at mSelectID. If neither applies, the text views keep whatever they
			// showed before.
			if (mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
				currentOption.setText(mAction.user_option_content);
				optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
			} else if (mOptionList != null && mOptionList.size() == getNumber()) {
				currentOption.setText(mOptionList.get(mSelectID).content);
				optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
			}
		}

		/**
		 * Score updates cause no change in this view.
		 */
		@Override
		public void updateScore() {

		}

		/**
		 * Count updates are ignored by this view.
		 */
		@Override
		public void updateCount(int count) {

		}

		@Override
		public void continueSelected() {

			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			if (mActionState.mUserOptionContent != null && mActionState.mUserOptionContent.length() > 0) {
				currentOption.setText(mActionState.mUserOptionContent);
				optionScore.setText("竞猜成功您将获得" + mActionState.mUserOptionScore + "积分");
			}
		}

		@Override
		public void continueResult(boolean result) {
			// All four panels are set here because this can run without the earlier steps having
			// switched them. Unlike onResult, the result text comes from literal strings rather
			// than resources.
			mainLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			currentLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);

			if (result) {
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

			disableClick();

			if (mAction.stat_list != null && mAction.stat_list.size() == getNumber()) {
				option1.setOptionName(mAction.stat_list.get(0).rate + "%", textWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option2.setOptionName(mAction.stat_list.get(1).rate + "%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option3.setOptionName(mAction.stat_list.get(2).rate + "%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option4.setOptionName(mAction.stat_list.get(3).rate + "%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option5.setOptionName(mAction.stat_list.get(4).rate + "%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option6.setOptionName(mAction.stat_list.get(5).rate + "%", textWidth);
				option6.setOptionScore(mAction.stat_list.get(5).content);
			}
		}

		@Override
		public int getNumber() {
			return 6;
		}

		@Override
		public void setAdBackground() {
			// isShown is true only when the image and all its ancestors are visible, so a hidden
			// result panel skips the refresh.
			if (imageViewBg.isShown()) {
				setRectBg(imageViewBg);
			}
		}

	}
}
