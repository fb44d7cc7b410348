/*
 * Shows a seven-choice guessing question inside ActionActivity, where the inner SevenOptionsView
 * implements ActionViewListener so outside code can move it through its phases. setOriginalUI
 * fills the seven OptionView buttons from mAction.option_list. A tap marks that button, locks all
 * seven and passes the zero-based index on to handleClick. showSelected then swaps the option grid
 * for the result panel, onResult swaps the pending panel for the score panel, and showStatistics
 * returns to the grid to show each option's rate. The continue* methods rebuild the same screens
 * from mActionState rather than mAction, and every phase reads the activity fields mAction,
 * mActionState, textWidth and textDoubleWidth directly.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Holds the state the inner view reads on every phase call, so mAction and mActionState have to be
 * non-null before any listener method that touches them runs.
 */
public class ActionActivity extends Activity implements View.OnClickListener {

    private ActionState mActionState;

    private Action mAction;

    private int textWidth;

    /**
     * Passed as the label width for the first option only; the other six options always get
     * textWidth, both for names and for statistic rates.
     */
    private int textDoubleWidth;
    private TextView rate;

    /**
     * 竞猜选项类
     */
    class Option {
        /**
         * This inner type is separate from com.ralrebex.szxb.model.Option, which mAction and
         * mOptionList use; the constructor stores its three values as given.
         */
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
     * Fixed seven-button layout, so every list it fills from must hold exactly seven entries, and
     * getNumber reports 7 to match.
     */
    class SevenOptionsView extends RelativeLayout implements ActionViewListener {
        private Context mContext;
        private View view;
        private OptionView option1;
        private OptionView option2;
        private OptionView option3;
        private OptionView option4;
        private OptionView option5;
        private OptionView option6;
        private OptionView option7;
        private RelativeLayout mainLayout;
        private RelativeLayout resultLayout;
        private RelativeLayout currentLayout;
        private RelativeLayout scoreLayout;
        private TextView currentOption;
        private TextView optionScore;
        private ImageView imageViewBg;
        private TextView score;
        private TextView activeGet;
        private TextView totalScore;
        private TextView resultText;
        /**
         * Zero-based index of the tapped option, 0 to 6; it stays 0 until a tap, so the fallback
         * in showSelected shows the first option if no tap came first.
         */
        private int mSelectID;
        /**
         * Starts empty and is replaced by mAction.option_list only when setOriginalUI sees exactly
         * seven entries, so showSelected's fallback can tell whether options were ever loaded.
         */
        private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

        public SevenOptionsView(Context context) {
            super(context);
            mContext = context;
            init();
        }

        private void init() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout is not added as a child of this
            // RelativeLayout; callers have to place the view returned by getView.
            view = inflater.inflate(R.layout.seven_options_view, null);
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
            option7 = (OptionView) view.findViewById(R.id.option_7);
            currentOption = (TextView) view.findViewById(R.id.current_option); // 选中答案
            optionScore = (TextView) view.findViewById(R.id.option_score_rect);
            score = (TextView) view.findViewById(R.id.score);
            activeGet = (TextView) view.findViewById(R.id.active_get);
            totalScore = (TextView) view.findViewById(R.id.total_score);
            resultText = (TextView) view.findViewById(R.id.result_text);
            imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
            // Each listener sets background state 1 on its own button before passing its index, so
            // option1 maps to 0 and option7 to 6.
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

            option7.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    option7.setOptionBg(1);
                    handleOptionClick(6);
                }
            });

        }

        @Override
        public View getView() {
            return view;
        }

        /**
         * Locking all buttons first means a second tap during the rotation or sound cannot change
         * mSelectID; the index is stored before handleClick so later phases can read it.
         */
        public void handleOptionClick(int id) {
            disableClick();
            mSelectID = id;
            applyRotation(0, 0, 90);
            playSound("hudong.mp3");
            handleClick(id);
        }

        /**
         * Nothing shown here sets the buttons clickable again, so once locked the grid stays
         * read-only for the rest of this view's life.
         */
        public void disableClick() {
            option1.setClickable(false);
            option2.setClickable(false);
            option3.setClickable(false);
            option4.setClickable(false);
            option5.setClickable(false);
            option6.setClickable(false);
            option7.setClickable(false);

        }

        @Override
        public void onResult(boolean correct) {
            // Inside the result panel the pending-choice layout is replaced by the score layout;
            // the outer main/result visibility is left as showSelected set it.
            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);
            if (correct) {
                resultText.setText(getResources().getString(R.string.action_answer_correct));
                activeGet.setText(getString(R.string.active_get));
            } else {
                resultText.setText(getResources().getString(R.string.action_answer_error));

                Console.e("MoiTempete", "answer is wrong" + " & score is " + mActionState.mScore);

                // 答案错误且分数大于0时，显示扣分文案
                if (Integer.parseInt(mActionState.mScore) > 0) {
                    activeGet.setText(getString(R.string.active_lose));
                } else {
                    activeGet.setText(getString(R.string.active_get));
                }
            }
            // Score texts come from mAction here, while the wrong-answer check above reads
            // mActionState.mScore.
            score.setText(mAction.score);
            totalScore.setText("总积分 " + mAction.total_score);
        }

        @Override
        public void setOriginalUI() {
            // With any size other than seven, or a null list, the labels and mOptionList keep
            // their previous contents.
            if (mAction.option_list != null && mAction.option_list.size() == 7) {
                mOptionList = mAction.option_list;
                // The option name goes in the name slot and its score with the 积分 suffix goes in
                // the score slot, e.g. score 20 shows "20积分".
                option1.setOptionName(mAction.option_list.get(0).content, textDoubleWidth);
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
                option7.setOptionName(mAction.option_list.get(6).content, textWidth);
                option7.setOptionScore(mAction.option_list.get(6).score + "积分");
            }
        }

        @Override
        public void showStatistics() {
            resultLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            disableClick();
            // Reuses the name slot for the rate with a percent sign and the score slot for the
            // option content, e.g. rate 35 shows "35%".
            if (mAction.stat_list != null && mAction.stat_list.size() == 7) {
                option1.setOptionName(mAction.stat_list.get(0).rate + "%", textDoubleWidth);
                option1.setOptionScore(mAction.stat_list.get(0).content);
                // Unlike continueStatistics, each button's background is refreshed from
                // getOptionStat for its index.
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
                option7.setOptionName(mAction.stat_list.get(6).rate + "%", textWidth);
                option7.setOptionScore(mAction.stat_list.get(6).content);
                option7.setOptionBg(getOptionStat(6));
            }
        }

        @Override
        public void showSelected() {
            // 选中时，直接显示结果页面
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            setRectBg(imageViewBg);
            // Values from the server take priority; the local selection is used only when
            // user_option_content is null or empty.
            if (mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
                currentOption.setText(mAction.user_option_content);
                // 显示的为user_option_score
                optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
            } else if (mOptionList != null && mOptionList.size() == 7) {
                // Reads the option at the tapped index, e.g. a tap on option3 gives mSelectID 2
                // and shows mOptionList.get(2).content with its score.
                currentOption.setText(mOptionList.get(mSelectID).content);
                optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
            }

        }

        @Override
        public void updateScore() {
        }

        @Override
        public void updateCount(int time) {
        }

        @Override
        public void continueSelected() {
            // 选中时，直接显示结果页面
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            // Restores the selected screen from saved state only; with no saved content the labels
            // keep whatever they held, and the ad background is not set here.
            if (mActionState.mUserOptionContent != null
                    && mActionState.mUserOptionContent.length() > 0) {
                currentOption.setText(mActionState.mUserOptionContent);
                // 显示的为user_option_score
                optionScore.setText("竞猜成功您将获得" + mActionState.mUserOptionScore + "积分");
            }
        }

        @Override
        public void continueResult(boolean correct) {
            // Sets both the outer and the inner visibility pairs, because a restored screen may
            // not have passed through showSelected first.
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);
            if (correct) {
                resultText.setText("竞猜成功");
            } else {
                resultText.setText("答案错误");
            }
            // The score and total are taken from mActionState, not from mAction as in onResult.
            score.setText(mActionState.mScore);
            totalScore.setText("总积分 " + mActionState.mTotalScore);

        }

        @Override
        public void continueStatistics() {
            resultLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            disableClick();
            // Same filling as showStatistics but without setting button backgrounds, so they keep
            // their current state.
            if (mAction.stat_list != null && mAction.stat_list.size() == 7) {
                option1.setOptionName(mAction.stat_list.get(0).rate + "%", textDoubleWidth);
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

                option7.setOptionName(mAction.stat_list.get(6).rate + "%", textWidth);
                option7.setOptionScore(mAction.stat_list.get(6).content);
            }

        }

        @Override
        public int getNumber() {
            return 7;
        }

        @Override
        public void setAdBackground() {
            // isShown is true only when the view and all its ancestors are visible, so the
            // background is applied only while the result panel is on screen.
            if (imageViewBg.isShown()) {
                setRectBg(imageViewBg);
            }
        }
    }

}
