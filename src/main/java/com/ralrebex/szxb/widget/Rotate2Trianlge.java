/*
 * Builds a title tag: a TriangleView with single-line, ellipsized text over a bottom shadow image,
 * with bottom padding set to the margin. For a tag that is not final, start plays a 3D turn from
 * 90 to 0 degrees. It resets the triangle when the turn begins and starts drawing it once the turn
 * ends. A final tag has no animation, and isAnimation reports that.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrebex.szxb.R;

/**
 * 旋转三角view
 */
public class Rotate2Trianlge extends LinearLayout {

	private TriangleView triangleView;
	private Context mContext;
	private ImageView imgBottom;
	private boolean bFinal;

	public Rotate2Trianlge(Context context, String title, int titleSize,
			int triangleBgRes, int textColor, int margin, boolean bFinal,
			int textWidth) {
		super(context);
		// bFinal is stored before init because init hands it on to the TriangleView.
		this.bFinal = bFinal;
		this.init(context, title, titleSize, triangleBgRes, textColor, margin,
				textWidth);
	}

	/**
	 * 初始化view
	 * @param context 上下文
	 * @param title 标题
	 * @param titleSize 标题字体大小
	 * @param triangleBgRes 三角块背景
	 * @param textColor 标题颜色
	 * @param margin 间距
	 */
	private void init(Context context, String title, int titleSize,
			int triangleBgRes, int textColor, int margin, int textWidth) {
		mContext = context;
		setOrientation(VERTICAL);
		triangleView = new TriangleView(context, triangleBgRes, textColor,
				bFinal, textWidth);
		triangleView.setText(title);
		triangleView.setTextSize(titleSize); // 设置字体大小
		triangleView.setTextColor(context.getResources().getColor(
				R.color.bg_column_content_textcolor_near_white));
		triangleView.setGravity(Gravity.CENTER);
		triangleView.setShadowLayer(1, 0, -1, Color.BLACK);
		triangleView.setEllipsize(TextUtils.TruncateAt.END);
		triangleView.setMaxLines(1);
		addView(triangleView);

		
		imgBottom = new ImageView(mContext);
		imgBottom.setBackgroundResource(R.drawable.tag_bottom_shadow);
		// The shadow is 14 pixels narrower than the text width. For example, a textWidth of 200
		// gives a 186-pixel shadow.
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				textWidth - 14, LayoutParams.WRAP_CONTENT);
		addView(imgBottom, layoutParams);

		setPadding(0, 0, 0, margin);
	}

	public int w() {
		return triangleView.w();
	}

	public int h() {
		return triangleView.h();
	}

	/**
	 * 以3d的旋转方式的动画实现控件切换时的转场效果
	 */
	public void start() {
		if (!bFinal) {
			// Turns from 90 degrees (edge on) back to 0, so the tag appears to swing into view.
			applyRotation(0, 90, 0);
		}
	}

	/**
	 * 判断TriangleView是否有动画
	 * @return true:有动画  false:没有动画
	 */
	public boolean isAnimation() {
		return !bFinal;
	}

	/**
	 * 3d动画
	 */
	private void applyRotation(int position, float start, float end) {
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, false,
				true);
		rotation.setDepthZ(130);
		rotation.setDuration(500);
		// fillAfter keeps the end angle after the animation stops, so the tag does not jump back
		// to 90 degrees.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				triangleView.toBegin();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				Rotate2Trianlge.this.post(new Runnable() {
					@Override
					public void run() {
						triangleView.requestFocus();
						triangleView.startDrawTriangle();
					}
				});
			}
		});
		startAnimation(rotation);

		// The same focus and draw steps are also run 500 ms after start, which matches the
		// animation's length.
		Rotate2Trianlge.this.postDelayed(new Runnable() {
			@Override
			public void run() {
				triangleView.requestFocus();
				triangleView.startDrawTriangle();
			}
		}, 500);
	}

}
