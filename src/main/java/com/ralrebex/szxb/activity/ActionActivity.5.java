/*
 * Defines an activity whose inner eight-option view shows a single guessing question with eight
 * choices and steps it through several screens. Question text, per-option scores, statistics and
 * results come from the shared mAction, while the continue* paths rebuild a screen from the saved
 * mActionState instead. A click on any option flows through handleOptionClick, which locks every
 * option, records the chosen index and hands it to the outer handleClick. The caller is expected
 * to call setOriginalUI before showSelected, because showSelected falls back to the list that
 * setOriginalUI copies. Screens are switched only by toggling the visibility of the main, result,
 * current and score layouts inside one inflated view.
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
 * Outer activity whose fields are shared by the inner view, which reads mAction, mActionState and
 * textWidth directly rather than receiving them as arguments.
 */
public class ActionActivity extends Activity implements View.OnClickListener {

    /**
     * Question data the inner view reads for its first pass: option_list, stat_list, score,
     * total_score and the user's stored choice.
     */
    private Action mAction;
    /**
     * Saved answer state; onResult reads mScore from it, and the continue* methods take all of
     * their text from it.
     */
    private ActionState mActionState;
    private TextView rate;
    /**
     * Width handed to every OptionView.setOptionName call, so both names and percentage labels are
     * laid out against the same width.
     */
    private int textWidth;
    /**
     * Holder for an option's name, its score text and an integer state code, all supplied together
     * through the constructor.
     */
    class Option {
		public String name;
		public String score;
		public int optionState;
		
		public Option(String name, String score, int state) {
			this.name = name;
			this.score = score;
			this.optionState = state;
		}
	}
    
    /**
     * Eight-option form of ActionViewListener; the outer code drives it through the listener
     * callbacks and displays whatever getView returns.
     */
    class EightOptionsView extends RelativeLayout implements ActionViewListener {
        
        private RelativeLayout currentLayout;
        private RelativeLayout resultLayout;
        private RelativeLayout scoreLayout;
        private RelativeLayout mainLayout;
        private TextView resultText;
        private TextView currentOption;
        private TextView optionScore;
        private TextView score;
        private TextView activeGet;
        private TextView totalScore;
        private View view;
        /**
         * Starts as an empty list and is replaced by mAction.option_list only when setOriginalUI
         * finds exactly eight entries, so the size check in showSelected fails until that has
         * happened.
         */
        private List<com.ralrebex.szxb.model.Option> mOptionList;
        private ImageView imageViewBg;
        
        private Context mContext;
        private OptionView option1;
        private OptionView option2;
        private OptionView option3;
        private OptionView option4;
        private OptionView option5;
        private OptionView option6;
        private OptionView option7;
        private OptionView option8;
        /**
         * Index 0 to 7 of the clicked option; it stays 0 if nothing was clicked, so showSelected
         * would then describe the first option.
         */
        private int mSelectID;

        public EightOptionsView(Context context) {
            super(context);
            mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();
            mContext = context;
            init();
        }
        
        private void init() {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with no parent and is not added to this RelativeLayout, so
            // only the View returned by getView ever reaches the screen.
            view = inflater.inflate(R.layout.eight_options_view, null);
            mainLayout = (RelativeLayout)view.findViewById(R.id.main_layout);
            resultLayout = (RelativeLayout)view.findViewById(R.id.result_layout);
            currentLayout = (RelativeLayout)view.findViewById(R.id.current_layout);
            scoreLayout = (RelativeLayout)view.findViewById(R.id.score_layout);
            option1 = (OptionView)view.findViewById(R.id.option_1);
            option2 = (OptionView)view.findViewById(R.id.option_2);
            option3 = (OptionView)view.findViewById(R.id.option_3);
            option4 = (OptionView)view.findViewById(R.id.option_4);
            option5 = (OptionView)view.findViewById(R.id.option_5);
            option6 = (OptionView)view.findViewById(R.id.option_6);
            option7 = (OptionView)view.findViewById(R.id.option_7);
            option8 = (OptionView)view.findViewById(R.id.option_8);
            currentOption = (TextView)view.findViewById(R.id.current_option);
            optionScore = (TextView)view.findViewById(R.id.option_score_rect);
            score = (TextView)view.findViewById(R.id.score);
            activeGet = (TextView)view.findViewById(R.id.active_get);
            totalScore = (TextView)view.findViewById(R.id.total_score);
            resultText = (TextView)view.findViewById(R.id.result_text);
            imageViewBg = (ImageView)view.findViewById(R.id.result_ad);
            
            // Each listener marks its own option with background state 1 before the shared handler
            // runs; option N passes index N-1, so option1 gives 0 and option8 gives 7.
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
            option8.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    option8.setOptionBg(1);
                    handleOptionClick(7);
                }
            });
        }
        
        @Override
        public int getNumber() {
            return 8;
        }
        
        @Override
        public View getView() {
            return view;
        }

        @Override
        public void onResult(boolean isRight) {
            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);
            
            if (isRight) {
                resultText.setText(getResources().getString(R.string.action_answer_correct));
                activeGet.setText(getString(R.string.active_get));
            } else {
                resultText.setText(getResources().getString(R.string.action_answer_error));

                Console.e("ActionTag", "answer is wrong & score is " + mActionState.mScore);
                // mScore is parsed as a decimal integer, so it must hold digits. For example "5"
                // selects the active_lose text, while "0" or "-3" selects active_get, just as a
                // correct answer does.
                if (Integer.parseInt(mActionState.mScore) > 0) {
                    activeGet.setText(getString(R.string.active_lose));
                } else {
                    activeGet.setText(getString(R.string.active_get));
                }
            }

            score.setText(mAction.score);
            totalScore.setText("总积分 " + mAction.total_score);
        }

        @Override
        public void setOriginalUI() {
            // With anything other than exactly eight options the labels keep their previous text,
            // and mOptionList stays unchanged as well.
            if (mAction.option_list == null ||  mAction.option_list.size() != 8) return;
            mOptionList = mAction.option_list;
            option1.setOptionName(mAction.option_list.get(0).content, textWidth);
            // Each score is shown with a points suffix appended.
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
            option8.setOptionName(mAction.option_list.get(7).content, textWidth);
            option8.setOptionScore(mAction.option_list.get(7).score + "积分");
        }

        @Override
        public void showStatistics() {
            resultLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            // Clicking is switched off before the size check, so options stay locked even when the
            // statistics are missing and the labels are left untouched.
            disableClick();

            if (mAction.stat_list == null ||  mAction.stat_list.size() != 8) return;
            // In this pass each name label shows the option's rate as a percentage and each score
            // label shows its content, which replaces the text set by setOriginalUI.
            option1.setOptionName(mAction.stat_list.get(0).rate+ "%", textWidth);
            option1.setOptionScore(mAction.stat_list.get(0).content);
            option1.setOptionBg(getOptionStat(0));
            option2.setOptionName(mAction.stat_list.get(1).rate+ "%", textWidth);
            option2.setOptionScore(mAction.stat_list.get(1).content);
            option2.setOptionBg(getOptionStat(1));
            option3.setOptionName(mAction.stat_list.get(2).rate+ "%", textWidth);
            option3.setOptionScore(mAction.stat_list.get(2).content);
            option3.setOptionBg(getOptionStat(2));
            option4.setOptionName(mAction.stat_list.get(3).rate+ "%", textWidth);
            option4.setOptionScore(mAction.stat_list.get(3).content);
            option4.setOptionBg(getOptionStat(3));
            option5.setOptionName(mAction.stat_list.get(4).rate+ "%", textWidth);
            option5.setOptionScore(mAction.stat_list.get(4).content);
            option5.setOptionBg(getOptionStat(4));
            option6.setOptionName(mAction.stat_list.get(5).rate+ "%", textWidth);
            option6.setOptionScore(mAction.stat_list.get(5).content);
            option6.setOptionBg(getOptionStat(5));
            option7.setOptionName(mAction.stat_list.get(6).rate+ "%", textWidth);
            option7.setOptionScore(mAction.stat_list.get(6).content);
            option7.setOptionBg(getOptionStat(6));
            option8.setOptionName(mAction.stat_list.get(7).rate+ "%", textWidth);
            option8.setOptionScore(mAction.stat_list.get(7).content);
            option8.setOptionBg(getOptionStat(7));
        }

        @Override
        public void setAdBackground() {
            // The rect background is applied only while the ad image is actually on screen, so
            // calling this before showSelected has no effect.
            if (imageViewBg.isShown()) {
                setRectBg(imageViewBg);
            }
        }

        @Override
        public void showSelected() {
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            setRectBg(imageViewBg);

            // A choice already stored in mAction takes priority. Only when that is null or empty
            // does the text come from the locally clicked index, and that in turn needs
            // setOriginalUI to have stored eight options.
            if (mAction.user_option_content == null ||  mAction.user_option_content.length()<= 0) {
               if (mOptionList == null ||  mOptionList.size() != 8) return;
               currentOption.setText(mOptionList.get(mSelectID).content);
               optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
           } else {
                currentOption.setText(mAction.user_option_content);
                optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
            }
        }

        @Override
        public void updateCount(int count) {

        }
        
        /* 供点击option的通用操作 */
        public void handleOptionClick(int postion) {
            disableClick();
            mSelectID = postion;
            applyRotation(0, 0, 90);
            playSound("hudong.mp3");
            handleClick(postion);
        }
        
        /**
         * Only turns clickability off; nothing in this view turns it back on.
         */
        public void disableClick() {
            option1.setClickable(false);
            option2.setClickable(false);
            option3.setClickable(false);
            option4.setClickable(false);
            option5.setClickable(false);
            option6.setClickable(false);
            option7.setClickable(false);
            option8.setClickable(false);
        }

        @Override
        public void updateScore() {
            /* 不用实现 */
        }

        @Override
        public void continueSelected() {
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            // With no saved content the method returns after switching layouts, and currentOption
            // and optionScore keep whatever text they held before.
            if (mActionState.mUserOptionContent == null || mActionState.mUserOptionContent.length() <= 0) {
                return;
            } else {
                currentOption.setText(mActionState.mUserOptionContent);
                optionScore.setText("竞猜成功您将获得" + mActionState.mUserOptionScore + "积分");
            }
        }

        @Override
        public void continueResult(boolean isRight) {
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);
            
            if (isRight) {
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

            if (mAction.stat_list == null ||  mAction.stat_list.size() != 8) return;
            option1.setOptionName(mAction.stat_list.get(0).rate+ "%", textWidth);
            option1.setOptionScore(mAction.stat_list.get(0).content);
            option2.setOptionName(mAction.stat_list.get(1).rate+ "%", textWidth);
            option2.setOptionScore(mAction.stat_list.get(1).content);
            option3.setOptionName(mAction.stat_list.get(2).rate+ "%", textWidth);
            option3.setOptionScore(mAction.stat_list.get(2).content);
            option4.setOptionName(mAction.stat_list.get(3).rate+ "%", textWidth);
            option4.setOptionScore(mAction.stat_list.get(3).content);
            option5.setOptionName(mAction.stat_list.get(4).rate+ "%", textWidth);
            option5.setOptionScore(mAction.stat_list.get(4).content);
            option6.setOptionName(mAction.stat_list.get(5).rate+ "%", textWidth);
            option6.setOptionScore(mAction.stat_list.get(5).content);
            option7.setOptionName(mAction.stat_list.get(6).rate+ "%", textWidth);
            option7.setOptionScore(mAction.stat_list.get(6).content);
            option8.setOptionName(mAction.stat_list.get(7).rate+ "%", textWidth);
            option8.setOptionScore(mAction.stat_list.get(7).content);
        }
        
    }
}
