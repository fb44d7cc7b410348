/*
 * Implements a four-choice guessing panel that the activity drives through the ActionViewListener
 * callbacks, with no per-question state of its own beyond the chosen index. The panel reads the
 * question from the activity's mAction and mActionState, and sizes text with mTextUtil and
 * textWidth. On a tap, FourOptionsView locks all four options, records the index, and passes it to
 * the activity's handleClick. The activity then switches screens through setOriginalUI,
 * showSelected, onResult and showStatistics, or the continue* variants. setOriginalUI has to run
 * before a tap so that showSelected can fall back to the cached option list.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Action;
import com.ralrebex.szxb.util.TextSizeUtil;
import com.ralrebex.szxb.widget.ActionViewListener;
import java.util.ArrayList;
import java.util.List;

public class ActionActivity extends Activity implements View.OnClickListener {

    /**
     * Shared with the inner view: mType chooses the plain or timed layout in showSelected, and
     * mScore, mTotalScore and mLimitNum feed the result and limit texts.
     */
    private ActionState mActionState;
    /**
     * Current question data read by every screen of FourOptionsView: option_list, stat_list, the
     * user's earlier choice and the score fields.
     */
    private Action mAction;
    private TextView rate;
    /**
     * Used together with textWidth, which starts at 0, to fit option and percentage texts into
     * content1 to content4.
     */
    private TextSizeUtil mTextUtil;
    private int textWidth = 0;

    /**
     * Score is held as a String, so it is shown as text rather than computed with.
     */
    class Option {
        public String name;
        public String score;
        public int optionState;

        public Option(final String _name, final String _score, final int _optionState) {
            name = _name;
            score = _score;
            optionState = _optionState;
        }
    }

    /**
     * Lays out exactly four options; every list is checked against getNumber(), which is 4, before
     * indices 0 to 3 are read.
     */
    class FourOptionsView extends RelativeLayout implements ActionViewListener {

        /**
         * Root of the inflated layout; callers show this through getView(), not the RelativeLayout
         * itself.
         */
        private View view;

        private Context mContext;

        private RelativeLayout mainLayout;
        private RelativeLayout resultLayout;
        private RelativeLayout currentLayout;
        private RelativeLayout scoreLayout;
        private RelativeLayout timerLayout;

        private LinearLayout option1;
        private LinearLayout option2;
        private LinearLayout option3;
        private LinearLayout option4;

        private TextView content1;
        private TextView content2;
        private TextView content3;
        private TextView content4;

        private TextView score1;
        private TextView score2;
        private TextView score3;
        private TextView score4;

        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView image4;

        private TextView currentOption;
        private TextView optionScore;
        private TextView score;
        private TextView activeGet;
        private TextView totalScore;
        private TextView resultText;
        private ImageView imageViewBg;
        private TextView limitNum;

        private TextView timer;
        private TextView timerScore;

        /**
         * Zero-based index of the tapped option, 0 to 3, set in handleOptionClick; it stays 0
         * until a tap happens.
         */
        private int mSelectID;

        /**
         * Fully qualified because the inner class Option shadows the model type of the same name;
         * setOriginalUI replaces this list with mAction.option_list.
         */
        private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

        public FourOptionsView(final Context context) {
            super(context);
            mContext = context;
            init();
        }

        private void init() {

            // Inflated with a null parent, so the tree is not attached to this RelativeLayout and
            // only reachable through view.
            view = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.four_options_view, null);

            mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            resultLayout = (RelativeLayout) view
                    .findViewById(R.id.result_layout);
            currentLayout = (RelativeLayout) view
                    .findViewById(R.id.current_layout);
            scoreLayout = (RelativeLayout) view
                    .findViewById(R.id.score_layout);
            timerLayout = (RelativeLayout) view
                    .findViewById(R.id.current_timer_layout);

            option1 = (LinearLayout) view.findViewById(R.id.option_1);
            option2 = (LinearLayout) view.findViewById(R.id.option_2);
            option3 = (LinearLayout) view.findViewById(R.id.option_3);
            option4 = (LinearLayout) view.findViewById(R.id.option_4);

            content1 = (TextView) view.findViewById(R.id.content_1);
            content2 = (TextView) view.findViewById(R.id.content_2);
            content3 = (TextView) view.findViewById(R.id.content_3);
            content4 = (TextView) view.findViewById(R.id.content_4);

            score1 = (TextView) view.findViewById(R.id.score_1);
            score2 = (TextView) view.findViewById(R.id.score_2);
            score3 = (TextView) view.findViewById(R.id.score_3);
            score4 = (TextView) view.findViewById(R.id.score_4);

            image1 = (ImageView) view.findViewById(R.id.image_1);
            image2 = (ImageView) view.findViewById(R.id.image_2);
            image3 = (ImageView) view.findViewById(R.id.image_3);
            image4 = (ImageView) view.findViewById(R.id.image_4);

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

            // Each handler first paints its own option's selected drawable and then passes a
            // zero-based index, so option1 maps to 0 and option4 to 3.
            option1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    image1.setBackgroundResource(R.drawable.option_4_1_1_selected);
                    handleOptionClick(0);
                }
            });
            option2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    image2.setBackgroundResource(R.drawable.option_4_1_2_selected);
                    handleOptionClick(1);
                }
            });
            option3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    image3.setBackgroundResource(R.drawable.option_4_1_3_selected);
                    handleOptionClick(2);
                }
            });
            option4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    image4.setBackgroundResource(R.drawable.option_4_1_4_selected);
                    handleOptionClick(3);
                }
            });
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void setOriginalUI() {
            // The expected count is fetched before the null check, but it is only compared once
            // option_list is known to exist.
            final int num = getNumber();

            if(mAction.option_list == null)
                return;

            // Any size other than 4 leaves all four slots untouched and keeps the previous
            // mOptionList, so showSelected may later fall back to stale data.
            if (mAction.option_list.size() == num) {
                // Keeps a reference to the option list so showSelected can name the tapped option
                // when the server sent no user_option_content.
                mOptionList = mAction.option_list;
                mTextUtil.setTextFitSize(content1,
                        mAction.option_list.get(0).content, textWidth);
                // The score is shown with the 积分 suffix appended, so a score of "20" becomes
                // "20积分".
                score1.setText(mAction.option_list.get(0).score + "积分");
                score1.setTextColor(getResources().getColor(
                        R.color.text_orange));

                mTextUtil.setTextFitSize(content2,
                        mAction.option_list.get(1).content, textWidth);
                score2.setText(mAction.option_list.get(1).score + "积分");
                score2.setTextColor(getResources().getColor(
                        R.color.text_orange));

                mTextUtil.setTextFitSize(content3,
                        mAction.option_list.get(2).content, textWidth);
                score3.setText(mAction.option_list.get(2).score + "积分");
                score3.setTextColor(getResources().getColor(
                        R.color.text_orange));

                mTextUtil.setTextFitSize(content4,
                        mAction.option_list.get(3).content, textWidth);
                score4.setText(mAction.option_list.get(3).score + "积分");
                score4.setTextColor(getResources().getColor(
                        R.color.text_orange));
            }
        }

        @Override
        public void showSelected() {
            // The result layout is swapped in place of the four options; setAdBackground later
            // repeats setRoundBg only while this image is visible.
            setRoundBg(imageViewBg);
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            // Type "0" shows the plain selection; any other value shows the countdown layout with
            // the remaining attempt count.
            if (mActionState.mType.equals("0")) {
                Console.e("HZ", "normal option");
                timerLayout.setVisibility(View.GONE);
                currentLayout.setVisibility(View.VISIBLE);
                // A non-empty earlier choice from mAction takes priority; otherwise the option at
                // mSelectID from the cached list is used, and it is skipped if that list is not
                // exactly four long.
                if (mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
                    currentOption.setText(mAction.user_option_content);
                    optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
                } else if(null != mOptionList && mOptionList.size() == getNumber()){
                    currentOption.setText(mOptionList.get(mSelectID).content);
                    optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
                }
            } else {
                Console.e("HZ", "timer option");
                timerLayout.setVisibility(View.VISIBLE);
                currentLayout.setVisibility(View.GONE);
                if (mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
                    // In the timed layout only the score is shown, without the 积分 suffix or the
                    // option text.
                    timerScore.setText(mAction.user_option_score);
                } else if(null != mOptionList && mOptionList.size() == getNumber()){
                    timerScore.setText(mOptionList.get(mSelectID).score);
                }
                limitNum.setText("您还有" + mActionState.mLimitNum + "次机会");
            }
        }

        @Override
        public void updateCount(final int count) {
            // Checked against null because the countdown can be updated regardless of which layout
            // is visible.
            if (timer != null) {
                timer.setText("" + count);
            }
        }

        @Override
        public void updateScore() {

        }

        @Override
        public void showStatistics() {
            timerLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            // Statistics are read-only, so the options stay unclickable even though the main
            // layout becomes visible again.
            disableClick();

            if (null == mAction.stat_list) {
                return;
            }
            // The option slots are reused here: the content slot shows the pick rate as a
            // percentage, for example "35" becomes "35%", and the score slot shows the option
            // text.
            if (mAction.stat_list.size() == getNumber()) {
                mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%",
                        textWidth);
                score1.setText(mAction.stat_list.get(0).content);
                // Only an answer equal to "1" marks the correct option, with the selected drawable
                // and black text; every other value, including null, gets the black-normal
                // drawable and white text.
                if ("1".equals(mAction.stat_list.get(0).answer)) {
                    image1.setBackgroundResource(R.drawable.option_4_1_1_selected);
                    content1.setTextColor(Color.BLACK);
                    score1.setTextColor(Color.BLACK);
                } else {
                    image1.setBackgroundResource(R.drawable.option_4_1_1_normal_black);
                    content1.setTextColor(Color.WHITE);
                    score1.setTextColor(Color.WHITE);
                }

                mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%",
                        textWidth);
                score2.setText(mAction.stat_list.get(1).content);
                if ("1".equals(mAction.stat_list.get(1).answer)) {
                    image2.setBackgroundResource(R.drawable.option_4_1_2_selected);
                    content2.setTextColor(Color.BLACK);
                    score2.setTextColor(Color.BLACK);
                } else {
                    image2.setBackgroundResource(R.drawable.option_4_1_2_normal_black);
                    content2.setTextColor(Color.WHITE);
                    score2.setTextColor(Color.WHITE);
                }

                mTextUtil.setTextFitSize(content3, mAction.stat_list.get(2).rate + "%",
                        textWidth);
                score3.setText(mAction.stat_list.get(2).content);
                if ("1".equals(mAction.stat_list.get(2).answer)) {
                    image3.setBackgroundResource(R.drawable.option_4_1_3_selected);
                    content3.setTextColor(Color.BLACK);
                    score3.setTextColor(Color.BLACK);
                } else {
                    image3.setBackgroundResource(R.drawable.option_4_1_3_normal_black);
                    content3.setTextColor(Color.WHITE);
                    score3.setTextColor(Color.WHITE);
                }

                mTextUtil.setTextFitSize(content4, mAction.stat_list.get(3).rate + "%",
                        textWidth);
                score4.setText(mAction.stat_list.get(3).content);
                if ("1".equals(mAction.stat_list.get(3).answer)) {
                    image4.setBackgroundResource(R.drawable.option_4_1_4_selected);
                    content4.setTextColor(Color.BLACK);
                    score4.setTextColor(Color.BLACK);
                } else {
                    image4.setBackgroundResource(R.drawable.option_4_1_4_normal_black);
                    content4.setTextColor(Color.WHITE);
                    score4.setTextColor(Color.WHITE);
                }
            }
        }

        /**
         * Makes all four options unclickable at once; nothing in this class turns them back on.
         */
        public void disableClick() {
            option1.setClickable(false);
            option2.setClickable(false);
            option3.setClickable(false);
            option4.setClickable(false);
        }

        /**
         * The order matters: clicks are blocked before anything else so a second tap cannot pick
         * again, and mSelectID is stored before the activity is told, so showSelected can find the
         * choice.
         */
        public void handleOptionClick(final int index) {
            disableClick();

            mSelectID = index;

            applyRotation(0, 0, 90);

            playSound("hudong.mp3");
            // Passes the same zero-based index up to the enclosing activity.
            ActionActivity.this.handleClick(index);
        }

        @Override
        public int getNumber() {
            // Fixed count that every list size is compared against before indices 0 to 3 are read.
            return 4;
        }

        @Override
        public void onResult(final boolean isRight) {
            // Only the score block stays visible inside the result layout that showSelected
            // already made visible.
            timerLayout.setVisibility(View.GONE);
            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);

            if (isRight) {
                resultText.setText(getResources().getString(
                        R.string.action_answer_correct));
                activeGet.setText(getString(R.string.active_get));
            } else {
                resultText.setText(getResources().getString(
                        R.string.action_answer_error));
                Console.e("DevUser", "answer is wrong & score is " + mActionState.mScore);
                // mScore must parse as an integer here. A wrong answer with a positive score, for
                // example "10", shows active_lose; with "0" or a negative score it shows
                // active_get.
                if (Integer.parseInt(mActionState.mScore) > 0) {
                    activeGet.setText(getString(R.string.active_lose));
                } else {
                    activeGet.setText(getString(R.string.active_get));
                }
            }
            // The score figures come from mAction here, whereas continueResult reads them from
            // mActionState.
            score.setText(mAction.score);
            totalScore.setText("总积分 " + mAction.total_score);
        }

        @Override
        public void setAdBackground() {
            // Applied only while the result image is on screen, so a background that arrives
            // during the option screen is not set here.
            if(imageViewBg.isShown()) {
                setRoundBg(imageViewBg);
            }
        }


        /**
         * 再次显示已选中的竞猜界面
         *
         * @see com.ralrebex.szxb.widget.ActionViewListener#continueSelected()
         */
        @Override
        public void continueSelected() {
            showSelected();
        }

        /**
         * 显示竞猜结果
         *
         * @see com.ralrebex.szxb.widget.ActionViewListener#continueResult(boolean)
         */
        @Override
        public void continueResult(final boolean isRight) {
            // Rebuilds the result screen directly, without going through showSelected, using fixed
            // texts and leaving activeGet and timerLayout as they were.
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            currentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);

            if (isRight) {// 竞猜正确
                resultText.setText("竞猜成功");
            } else {// 竞猜错误
                resultText.setText("答案错误");
            }
            score.setText(mActionState.mScore);
            totalScore.setText("总积分 " + mActionState.mTotalScore);
        }

        /**
         * 显示竞猜统计界面
         *
         * @see com.ralrebex.szxb.widget.ActionViewListener#continueStatistics()
         */
        @Override
        public void continueStatistics() {
            // Same layout switch as showStatistics but without highlighting the correct answer or
            // recolouring the texts.
            timerLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            disableClick();
            if (mAction.stat_list != null) {
                if (mAction.stat_list.size() == getNumber()) {
                    mTextUtil.setTextFitSize(content1,
                            mAction.stat_list.get(0).rate + "%", textWidth);
                    score1.setText(mAction.stat_list.get(0).content);

                    mTextUtil.setTextFitSize(content2,
                            mAction.stat_list.get(1).rate + "%", textWidth);
                    score2.setText(mAction.stat_list.get(1).content);

                    mTextUtil.setTextFitSize(content3,
                            mAction.stat_list.get(2).rate + "%", textWidth);
                    score3.setText(mAction.stat_list.get(2).content);

                    mTextUtil.setTextFitSize(content4,
                            mAction.stat_list.get(3).rate + "%", textWidth);
                    score4.setText(mAction.stat_list.get(3).content);
                }
            }
        }
    }

}
