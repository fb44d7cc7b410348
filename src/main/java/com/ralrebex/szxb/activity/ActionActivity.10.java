/*
 * Shows a three-option interactive guessing view for the activity's current action, read from the
 * outer class's mAction and mActionState. ThreeOptionsView fills its rows from the action's option
 * list, locks all rows after the first tap, and records which index was tapped. It then switches
 * between the choice screen, a "selected" screen (plain or timer-based), a result screen and a
 * statistics screen. Which screen appears is decided by whoever drives it through the
 * ActionViewListener callbacks. The view shares the outer activity's mTextUtil and textWidth, and
 * uses the activity's getString.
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
  private Action mAction;
  private ActionState mActionState;
  private TextSizeUtil mTextUtil;
  private TextView rate;
  private int textWidth;

  /**
   * Plain holder for an option's name, score and state; it is separate from
   * com.ralrebex.szxb.model.Option, which the view below uses.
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
   * A non-static inner class, because its callbacks read the enclosing activity's mAction,
   * mActionState, mTextUtil and textWidth directly.
   */
  class ThreeOptionsView extends RelativeLayout implements ActionViewListener {
    /**
     * Index 0 to 2 of the tapped row, used by showSelected to pick from mOptionList; it stays 0 if
     * no row was tapped.
     */
    private int mSelectID;
    private View view;
    private Context mContext;
    private RelativeLayout mainLayout, resultLayout, currentLayout, scoreLayout,timerLayout;
    private TextView content1, content2, content3;
    private TextView score1, score2, score3;
    private LinearLayout option1, option2, option3;
    private ImageView image1, image2, image3, imageViewBg;
    private TextView currentOption, optionScore, score, activeGet, totalScore, resultText,limitNum,timer,timerScore;
    /**
     * Starts empty and is replaced only when setOriginalUI sees exactly three options, so the size
     * == 3 checks in showSelected fail until then.
     */
    private List<com.ralrebex.szxb.model.Option> mOptionList = new ArrayList<com.ralrebex.szxb.model.Option>();

    public ThreeOptionsView(Context context) {
      super(context);
      mContext = context;
      init();
    }

    /**
     * Inflates with a null parent, so the tree is not attached to this RelativeLayout here and is
     * reached through getView().
     */
    private void init() {
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.three_options_view, null);
      mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
      resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);
      currentLayout = (RelativeLayout) view.findViewById(R.id.current_layout);
      scoreLayout = (RelativeLayout) view.findViewById(R.id.score_layout);
      timerLayout = (RelativeLayout) view.findViewById(R.id.current_timer_layout);

      content1 = (TextView) view.findViewById(R.id.content_1);
      content2 = (TextView) view.findViewById(R.id.content_2);
      content3 = (TextView) view.findViewById(R.id.content_3);
      score1 = (TextView) view.findViewById(R.id.score_1);
      score2 = (TextView) view.findViewById(R.id.score_2);
      score3 = (TextView) view.findViewById(R.id.score_3);

      option1 = (LinearLayout) view.findViewById(R.id.option_1);
      option2 = (LinearLayout) view.findViewById(R.id.option_2);
      option3 = (LinearLayout) view.findViewById(R.id.option_3);

      image1 = (ImageView) view.findViewById(R.id.image_1);
      image2 = (ImageView) view.findViewById(R.id.image_2);
      image3 = (ImageView) view.findViewById(R.id.image_3);

      currentOption = (TextView) view.findViewById(R.id.current_option);
      optionScore = (TextView) view.findViewById(R.id.option_score);

      score = (TextView) view.findViewById(R.id.score);
      activeGet = (TextView) view.findViewById(R.id.active_get);
      totalScore = (TextView) view.findViewById(R.id.total_score);
      resultText = (TextView) view.findViewById(R.id.result_text);
      imageViewBg = (ImageView) view.findViewById(R.id.result_ad);
      limitNum = (TextView)view.findViewById(R.id.option_limitnum);
      timer = (TextView)view.findViewById(R.id.current_timer);
      timerScore = (TextView)view.findViewById(R.id.option_timer_score);

      // Each row paints its own selected drawable first, then passes its position (0, 1 or 2),
      // which matches the order of option_list.
      option1.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          image1.setBackgroundResource(R.drawable.option_3_1_1_selected);
          handleOptionClick(0);
        }
      });

      option2.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          image2.setBackgroundResource(R.drawable.option_3_1_2_selected);
          handleOptionClick(1);
        }
      });

      option3.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          image3.setBackgroundResource(R.drawable.option_3_1_3_selected);
          handleOptionClick(2);
        }
      });
    }

    public View getView() {
      return view;
    }

    /**
     * Clicks are disabled before anything else so a quick second tap on another row cannot start a
     * second selection. mSelectID is stored before handleClick so that a later showSelected reads
     * the right row.
     */
    public void handleOptionClick(int index) {
      disableClick();
      mSelectID = index;
      applyRotation(0, 0, 90);
      playSound("hudong.mp3");
      handleClick(index);
    }

    public void disableClick() {
      option1.setClickable(false);
      option2.setClickable(false);
      option3.setClickable(false);
    }

    @Override
    public void onResult(boolean isCorrect) {
      timerLayout.setVisibility(View.GONE);
      currentLayout.setVisibility(View.GONE);
      scoreLayout.setVisibility(View.VISIBLE);
      if (isCorrect) {
        resultText.setText(getResources().getString(R.string.action_answer_correct));
        // getString resolves to the enclosing Activity, since View has no such method.
        activeGet.setText(getString(R.string.active_get));
      } else {
        resultText.setText(getResources().getString(R.string.action_answer_error));
        Console.e("MoiTempete", "answer is wrong & score is " + mActionState.mScore);
        // mScore must parse as an integer; for example "5" shows the lose text, while "0" or "-2"
        // shows the get text.
        if (Integer.parseInt(mActionState.mScore) > 0) activeGet.setText(getString(R.string.active_lose));
        else activeGet.setText(getString(R.string.active_get));
      }
      // The result screen takes its numbers from mAction, while continueResult takes them from
      // mActionState.
      score.setText(mAction.score);
      totalScore.setText("总积分 " + mAction.total_score);
    }

    @Override
    public void setOriginalUI() {
      // Rows are filled only when the list has exactly three entries; any other size leaves the
      // layout's existing text and keeps mOptionList as it was.
      if (mAction.option_list != null && mAction.option_list.size() == 3) {
        mOptionList = mAction.option_list;
        // Option text is fitted to textWidth through the shared TextSizeUtil; the score line adds
        // the points suffix, so a score of 10 shows "10积分".
        mTextUtil.setTextFitSize(content1, mAction.option_list.get(0).content, textWidth);
        score1.setText(mAction.option_list.get(0).score + "积分");
        score1.setTextColor(getResources().getColor(R.color.text_orange));

        mTextUtil.setTextFitSize(content2, mAction.option_list.get(1).content, textWidth);
        score2.setText(mAction.option_list.get(1).score + "积分");
        score2.setTextColor(getResources().getColor(R.color.text_orange));

        mTextUtil.setTextFitSize(content3, mAction.option_list.get(2).content, textWidth);
        score3.setText(mAction.option_list.get(2).score + "积分");
        score3.setTextColor(getResources().getColor(R.color.text_orange));
      }
    }

    @Override
    public void updateCount(int mCurrentCount) {
      // Guarded because the countdown view is looked up by id and may not be in the inflated
      // layout.
      if(timer != null) {
          timer.setText(""+mCurrentCount);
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
      disableClick();
      // Reuses the option rows for statistics: the content view shows the rate (42 becomes "42%")
      // and the score view shows the option text. An answer of exactly "1" marks that row as the
      // answer, with the selected drawable and black text; anything else, including null, gets the
      // normal_black drawable and white text.
      if (mAction.stat_list != null && mAction.stat_list.size() == 3) {
        mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%", textWidth);
        score1.setText(mAction.stat_list.get(0).content);
        if (("1").equals(mAction.stat_list.get(0).answer)) {
          image1.setBackgroundResource(R.drawable.option_3_1_1_selected);
          content1.setTextColor(Color.BLACK);
          score1.setTextColor(Color.BLACK);
        } else {
          image1.setBackgroundResource(R.drawable.option_3_1_1_normal_black);
          content1.setTextColor(Color.WHITE);
          score1.setTextColor(Color.WHITE);
        }

        mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%", textWidth);
        score2.setText(mAction.stat_list.get(1).content);
        if (("1").equals(mAction.stat_list.get(1).answer)) {
          image2.setBackgroundResource(R.drawable.option_3_1_2_selected);
          content2.setTextColor(Color.BLACK);
          score2.setTextColor(Color.BLACK);
        } else {
          image2.setBackgroundResource(R.drawable.option_3_1_2_normal_black);
          content2.setTextColor(Color.WHITE);
          score2.setTextColor(Color.WHITE);
        }

        mTextUtil.setTextFitSize(content3, mAction.stat_list.get(2).rate + "%", textWidth);
        score3.setText(mAction.stat_list.get(2).content);
        if (("1").equals(mAction.stat_list.get(2).answer)) {
          image3.setBackgroundResource(R.drawable.option_3_1_3_selected);
          content3.setTextColor(Color.BLACK);
          score3.setTextColor(Color.BLACK);
        } else {
          image3.setBackgroundResource(R.drawable.option_3_1_3_normal_black);
          content3.setTextColor(Color.WHITE);
          score3.setTextColor(Color.WHITE);
        }
      }
    }

    @Override
    public void showSelected() {
      setRoundBg(imageViewBg);
      mainLayout.setVisibility(View.GONE);
      resultLayout.setVisibility(View.VISIBLE);
      // mType must be non-null. "0" means the plain layout, and any other value means the timer
      // layout with the remaining-chances line.
      if(mActionState.mType.equals("0")) {
        Console.e("HZ", "normal option");
        timerLayout.setVisibility(View.GONE);
        currentLayout.setVisibility(View.VISIBLE);
        // A non-empty user_option_content from the action wins over the locally tapped row. The
        // local row is used only when three options were loaded.
        if(mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
          currentOption.setText(mAction.user_option_content);
          optionScore.setText("竞猜成功您将获得" + mAction.user_option_score + "积分");
        } else if (mOptionList != null && mOptionList.size() == 3) {
          currentOption.setText(mOptionList.get(mSelectID).content);
          optionScore.setText("竞猜成功您将获得" + mOptionList.get(mSelectID).score + "积分");
        }
      } else {
        Console.e("HZ", "timer option");
        timerLayout.setVisibility(View.VISIBLE);
        currentLayout.setVisibility(View.GONE);
        if(mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
          timerScore.setText(mAction.user_option_score);
        } else if (mOptionList != null && mOptionList.size() == 3) {
          timerScore.setText(mOptionList.get(mSelectID).score);
        }

        limitNum.setText("您还有"+ mActionState.mLimitNum + "次机会");
      }
    }

    @Override
    public void continueSelected() {
      showSelected();
    }

    @Override
    public void continueResult(boolean isCorrect) {
      timerLayout.setVisibility(View.GONE);
      mainLayout.setVisibility(View.GONE);
      resultLayout.setVisibility(View.VISIBLE);
      currentLayout.setVisibility(View.GONE);
      scoreLayout.setVisibility(View.VISIBLE);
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
      timerLayout.setVisibility(View.GONE);
      resultLayout.setVisibility(View.GONE);
      mainLayout.setVisibility(View.VISIBLE);
      disableClick();
      if (mAction.stat_list != null && mAction.stat_list.size() == 3) {
        mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate + "%", textWidth);
        score1.setText(mAction.stat_list.get(0).content);
        mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate + "%", textWidth);
        score2.setText(mAction.stat_list.get(1).content);
        mTextUtil.setTextFitSize(content3, mAction.stat_list.get(2).rate + "%", textWidth);
        score3.setText(mAction.stat_list.get(2).content);
      }
    }

    @Override
    public int getNumber() {
      return 3;
    }

    @Override
    public void setAdBackground() {
      // isShown is true only when the image and all its ancestors are visible, so the background
      // is applied only while the result screen is up.
      if(imageViewBg.isShown()) {
        setRoundBg(imageViewBg);
      }
    }
  }

}
