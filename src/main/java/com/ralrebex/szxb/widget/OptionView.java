/*
 * Shows one selectable option as a name and a score inside an inflated row, with four visual
 * states. Only the constructor that takes attributes inflates the layout and finds the views. The
 * setters rely on those views, so this view has to be built from XML or with that constructor. The
 * name text is sized to fit a given width through TextSizeUtil.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.util.TextSizeUtil;

public class OptionView extends LinearLayout {

	private TextView tvName, tvScore;
	private LinearLayout rootLayout;
	private TextSizeUtil sizeUtil;

	public OptionView(Context context) {
		super(context);
	}

	public OptionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.option_view, this);

		tvName = (TextView) findViewById(R.id.option_name);
		tvScore = (TextView) findViewById(R.id.option_score);
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);

		sizeUtil = new TextSizeUtil();
	}

	/**
	 * 设置option_name
	 * 
	 * @param optionName
	 *            需要显示在option_name上的值
	 */
	public void setOptionName(String optionName, int textWidth) {
		// TextSizeUtil both sets the text and fits its size to textWidth, so nothing else here
		// calls setText on tvName.
		sizeUtil.setTextFitSize(tvName, optionName, textWidth);
		Console.e("TS", "text = " + optionName);
	}

	/**
	 * 设置option_score
	 * 
	 * @param optionScore
	 *            需要设定的分数
	 */
	public void setOptionScore(String optionScore) {
		tvScore.setText(optionScore);
	}

	/**
	 * 根据传入的state值设置OptionView的背景
	 * 
	 * @param state
	 *            传入的state值( 0: Normal状态，1: hl状态，2:selected状态，3：selected+HL状态)
	 */
	public void setOptionBg(int state) {
		// States 0 and 1 differ only in the background. State 2 turns to white text with the
		// shadow moved up (dy -1). State 3 keeps the highlight background but colours the score
		// black instead of orange. Any other value leaves the current look unchanged.
		switch (state) {
		case 0:
			rootLayout.setBackgroundResource(R.drawable.options_bg);
			tvName.setTextColor(Color.BLACK);
			tvName.setShadowLayer(1, 1, 1, Color.WHITE);
			tvScore.setTextColor(getResources().getColor(R.color.text_orange));
			tvScore.setShadowLayer(1, 1, 1, Color.WHITE);
			break;
		case 1:
			rootLayout.setBackgroundResource(R.drawable.options_bg_hl);
			tvName.setTextColor(Color.BLACK);
			tvName.setShadowLayer(1, 1, 1, Color.WHITE);
			tvScore.setTextColor(getResources().getColor(R.color.text_orange));
			tvScore.setShadowLayer(1, 1, 1, Color.WHITE);
			break;
		case 2:
			rootLayout.setBackgroundResource(R.drawable.options_bg_black);
			tvName.setTextColor(Color.WHITE);
			tvName.setShadowLayer(1, 1, -1, Color.BLACK);
			tvScore.setTextColor(Color.WHITE);
			tvScore.setShadowLayer(1, 1, -1, Color.BLACK);
			break;
		case 3:
			rootLayout.setBackgroundResource(R.drawable.options_bg_hl);
			tvName.setTextColor(Color.BLACK);
			tvName.setShadowLayer(1, 1, 1, Color.WHITE);
			tvScore.setTextColor(Color.BLACK);
			tvScore.setShadowLayer(1, 1, 1, Color.WHITE);
			break;
		default:
			break;
		}
	}
}
