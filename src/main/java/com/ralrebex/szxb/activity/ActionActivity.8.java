/*
 * Drives a five-choice guessing panel inside an activity: the inner view inflates a layout, wires
 * five option views to one click handler, and flips between a choosing screen and a result screen.
 * Methods without the continue prefix read the live mAction. The continue methods redraw from
 * mActionState instead. setOriginalUI must run before a click so that mOptionList holds the
 * entries showSelected falls back on. The mSelectID stored by the click handler picks which entry
 * is shown.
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

public class ActionActivity extends Activity implements View.OnClickListener {

    /**
     * Label width passed to options two to five when their text is set.
     */
    private int textWidth;

    /**
     * Label width used only for the first option, in every method that sets option text.
     */
    private int textDoubleWidth;

    /**
     * Source of the option list, statistics list, chosen option and scores used by the
     * non-continue methods.
     */
    private Action mAction;

    /**
     * Read by the continue methods and by onResult's wrong-answer branch. There mScore must parse
     * as an integer.
     */
    private ActionState mActionState;

    private TextView rate;

    /**
     * Plain holder of a name, score text and state flag, filled only through the constructor.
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

    //自定义view
    class FiveOptionsView extends RelativeLayout implements ActionViewListener {

        /**
         * Kept so init can obtain the layout inflater service.
         */
        private Context mContext;

        /**
         * The inflated layout is never added to this RelativeLayout. Callers must attach what
         * getView returns, not this object.
         */
        private View view;

        @Override
        public View getView() {
            return view;
        }

        /**
         * mainLayout holds the five options and resultLayout the outcome. The methods below show
         * one of the two and hide the other. currentLayout and scoreLayout are swapped the same
         * way to show either the pending pick or the score.
         */
        private RelativeLayout mainLayout;

        private RelativeLayout resultLayout;

        private RelativeLayout currentLayout;

        private RelativeLayout scoreLayout;

        private OptionView option1;

        private OptionView option2;

        private OptionView option3;

        private OptionView option4;

        private OptionView option5;

        private TextView currentOption;

        private TextView optionScore;

        private TextView score;

        private TextView activeGet;

        private TextView totalScore;

        private TextView resultText;

        /**
         * Zero-based index of the tapped option, 0 to 4. showSelected reads it when the action
         * carries no chosen option.
         */
        private int mSelectID;

        /**
         * Starts empty and is replaced by the action's list only when that list has exactly five
         * entries. An empty list makes showSelected's fallback show nothing.
         */
        private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

        private ImageView imageViewBg;

        /**
         * init runs inside the constructor, so every view field is set before any interface method
         * can be called.
         */
        public FiveOptionsView(Context ctx) {
            super(ctx);
            mContext = ctx;
            init();
        }

        private void init() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters on the XML root are not applied to
            // the returned view.
            view = inflater.inflate(R.layout.five_options_view, null);
            mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
            currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
            scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);
            option1 = (OptionView) view.findViewById(R.id.option_1);
            option2 = (OptionView) view.findViewById(R.id.option_2);
            option3 = (OptionView) view.findViewById(R.id.option_3);
            option4 = (OptionView) view.findViewById(R.id.option_4);
            option5 = (OptionView) view.findViewById(R.id.option_5);
            currentOption = (TextView) view.findViewById(R.id.current_option);
            optionScore = (TextView) view.findViewById(R.id.option_score_rect);
            score = (TextView) view.findViewById(R.id.score);
            activeGet = (TextView) view.findViewById(R.id.active_get);
            totalScore = (TextView) view.findViewById(R.id.total_score);
            resultText = (TextView) view.findViewById(R.id.result_text);
            imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
            // Each listener marks its own option with background state 1, then forwards a fixed
            // index: option1 gives 0 and option5 gives 4.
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
        }

        /**
         * Clicking is disabled first, so a second tap cannot record another pick. The index is
         * stored before handleClick, so a later showSelected sees the new choice.
         */
        public void handleOptionClick(int i) {
            disableClick();
            mSelectID = i;
            applyRotation(0, 0f, 90f);
            playSound("hudong.mp3");
            handleClick(i);

        }

        /**
         * Nothing in this view turns clicking back on. After one pick, or after statistics are
         * shown, the options stay inert.
         */
        public void disableClick() {
            option1.setClickable(false);
            option2.setClickable(false);
            option3.setClickable(false);
            option4.setClickable(false);
            option5.setClickable(false);
        }

        @Override
        public void updateCount(int n) {

        }

        /**
         * Hides the pending-pick area and shows the score area. A correct answer always shows the
         * gain text. A wrong one shows the loss text only when mActionState.mScore parses above
         * zero: "10" gives loss and "0" gives gain. A null or non-numeric mScore throws
         * NumberFormatException.
         */
        @Override
        public void onResult(boolean isCorrect) {
            currentLayout.setVisibility(GONE);
            scoreLayout.setVisibility(VISIBLE);
            if (isCorrect) {
                resultText.setText(getResources().getString(
                        R.string.action_answer_correct));
                activeGet.setText(getString(R.string.active_get));
            } else {
                resultText.setText(getResources().getString(
                        R.string.action_answer_error));
                Console.e("MoiTempete", "answer is wrong & score is " + mActionState.mScore);
                if (Integer.parseInt(mActionState.mScore) > 0) {
                    activeGet.setText(getString(R.string.active_lose));
                } else {
                    activeGet.setText(getString(R.string.active_get));
                }
            }
            // Both numbers come from mAction here, whereas continueResult takes them from
            // mActionState.
            score.setText(mAction.score);
            totalScore.setText("总积分 " + mAction.total_score);
        }

        @Override
        public void setOriginalUI() {
            if (mAction.option_list != null
                    && mAction.option_list.size() == 5) {
                mOptionList = mAction.option_list;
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
            }
        }

        @Override
        public void showStatistics() {
            resultLayout.setVisibility(GONE);
            mainLayout.setVisibility(VISIBLE);
            disableClick();
            if (mAction.stat_list != null
                    && mAction.stat_list.size() == 5) {
                option1.setOptionName(mAction.stat_list.get(0).rate + "%", textDoubleWidth);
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
            }
        }

        @Override
        public void showSelected() {
            mainLayout.setVisibility(GONE);
            resultLayout.setVisibility(VISIBLE);
            setRectBg(imageViewBg);
            if (mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
                currentOption.setText(mAction.user_option_content);
                optionScore
                        .setText("竞猜成功您将获得" + mAction.user_option_score + "积分");

            } else {
                if (mOptionList != null
                        && mOptionList.size() == 5) {
                    currentOption.setText(mOptionList.get(mSelectID).content);
                    optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
                }

            }

        }

        @Override
        public void continueSelected() {
            mainLayout.setVisibility(GONE);
            resultLayout.setVisibility(VISIBLE);
            if (mActionState.mUserOptionContent != null && mActionState.mUserOptionContent.length() > 0) {
                currentOption.setText(mActionState.mUserOptionContent);
                optionScore
                        .setText("竞猜成功您将获得" + mActionState.mUserOptionScore + "积分");

            }
        }

        @Override
        public void continueResult(boolean isCorrect) {
            mainLayout.setVisibility(GONE);
            resultLayout.setVisibility(VISIBLE);
            currentLayout.setVisibility(GONE);
            scoreLayout.setVisibility(VISIBLE);
            if (isCorrect) {
                resultText.setText("竞猜成功");
            } else {
                resultText.setText("答案错误");
            }
            score.setText(mActionState.mScore);
            totalScore.setText("总积分 " + mActionState.mTotalScore);
        }

        @Override
        public void continueStatistics() {
            resultLayout.setVisibility(GONE);
            mainLayout.setVisibility(VISIBLE);
            disableClick();
            if (mAction.stat_list != null
                    && mAction.stat_list.size() == 5) {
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
            }

        }

        @Override
        public void updateScore() {

        }

        @Override
        public int getNumber() {
            return 5;
        }

        @Override
        public void setAdBackground() {
            if (imageViewBg.isShown()) {
                setRectBg(imageViewBg);
            }
        }

    }

}
