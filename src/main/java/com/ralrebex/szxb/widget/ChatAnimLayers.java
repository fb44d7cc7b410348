/*
 * Plays short icon animations across six stacked layers: palyToLeft slides an image right to left
 * in layers 0, 2 and 4, and palyToRight slides it left to right in layers 1, 3 and 5. When a slide
 * ends, its listener removes the moving image, places the end image at the far edge of the same
 * layer and fades it out over 2.5 seconds, after which that image removes itself. The views each
 * call adds are removed by these callbacks once their animations finish.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrebex.szxb.R;

import java.util.Random;

public class ChatAnimLayers {
  private RelativeLayout layout0;
  private RelativeLayout layout1;
  private RelativeLayout layout2;
  private RelativeLayout layout3;
  private RelativeLayout layout4;
  private RelativeLayout layout5;

  private Context context;

  /**
   * Length in milliseconds of each slide; the closing fade uses its own fixed 2500 ms.
   */
  private int duration = 1000;

  public ChatAnimLayers(Context context, View parent) {
    this.context = context;
    layout0 = (RelativeLayout) parent.findViewById(R.id.rl_0);
    layout1 = (RelativeLayout) parent.findViewById(R.id.rl_1);
    layout2 = (RelativeLayout) parent.findViewById(R.id.rl_2);
    layout3 = (RelativeLayout) parent.findViewById(R.id.rl_3);
    layout4 = (RelativeLayout) parent.findViewById(R.id.rl_4);
    layout5 = (RelativeLayout) parent.findViewById(R.id.rl_5);
  }

  private Animation moveToRight() {
    // Moves by 80% of the parent's width to the right with no vertical change; a view animation
    // only shifts drawing, so the view's layout position stays at its starting edge.
    Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
        Animation.RELATIVE_TO_PARENT, 0.8f, Animation.RELATIVE_TO_PARENT, 0f,
        Animation.RELATIVE_TO_PARENT, 0f);
    a.setDuration(duration);
    // Random acceleration factor in [0.3, 1.8): nextFloat gives [0, 1), plus 0.2, times 1.5, so
    // images in different layers speed up differently rather than moving in step.
    float ranNum = ((new Random()).nextFloat() + 0.2F) * 1.5F;
    a.setInterpolator(new AccelerateInterpolator(ranNum));
    return a;
  }

  private Animation moveToLeft() {
    Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
        -0.8f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
    a.setDuration(duration);
    float ranNum = ((new Random()).nextFloat() + 0.2F) * 1.5F;
    a.setInterpolator(new AccelerateInterpolator(ranNum));
    return a;
  }

  private ImageView generateImageView(int resid) {
    ImageView iv = new ImageView(context);
    iv.setScaleType(ImageView.ScaleType.CENTER);
    iv.setImageResource(resid);
    return iv;
  }

  public void palyToLeft(int resid, int endid) {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // The image starts at the right edge; the same params object is reused for all three layers.
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    ImageView cImageView = generateImageView(resid);
    layout0.addView(cImageView, params);
    Animation a = moveToLeft();
    // The end image will be aligned to the left edge, where the slide finishes.
    a.setAnimationListener(new AnimListener(cImageView, RelativeLayout.ALIGN_PARENT_LEFT, endid));
    cImageView.startAnimation(a);

    cImageView = generateImageView(resid);
    layout2.addView(cImageView, params);
    a = moveToLeft();
    a.setAnimationListener(new AnimListener(cImageView, RelativeLayout.ALIGN_PARENT_LEFT, endid));
    cImageView.startAnimation(a);

    cImageView = generateImageView(resid);
    layout4.addView(cImageView, params);
    a = moveToLeft();
    a.setAnimationListener(new AnimListener(cImageView, RelativeLayout.ALIGN_PARENT_LEFT, endid));
    cImageView.startAnimation(a);
  }

  public void palyToRight(int resid, int endid) {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // Mirror of palyToLeft: images start at the left edge and their end images align to the right.
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    ImageView cImageView = generateImageView(resid);
    layout1.addView(cImageView, params);
    Animation a = moveToRight();
    a.setAnimationListener(new AnimListener(cImageView, RelativeLayout.ALIGN_PARENT_RIGHT, endid));
    cImageView.startAnimation(a);

    cImageView = generateImageView(resid);
    layout3.addView(cImageView, params);
    a = moveToRight();
    a.setAnimationListener(new AnimListener(cImageView, RelativeLayout.ALIGN_PARENT_RIGHT, endid));
    cImageView.startAnimation(a);

    cImageView = generateImageView(resid);
    layout5.addView(cImageView, params);
    a = moveToRight();
    a.setAnimationListener(new AnimListener(cImageView, RelativeLayout.ALIGN_PARENT_RIGHT, endid));
    cImageView.startAnimation(a);
  }

  /**
   * Handles one sliding image: verb is the RelativeLayout rule that places the end image, and
   * endResId is that image's drawable.
   */
  class AnimListener implements Animation.AnimationListener {
    private View removeView;
    private int verb;
    private int endResId;

    public AnimListener(View v, int verb, int endResId) {
      this.removeView = v;
      this.verb = verb;
      this.endResId = endResId;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
      // Read now so that the end image goes into the same layer the moving image occupied.
      final ViewGroup vg = (ViewGroup) removeView.getParent();

      // Removal is posted to a later message-loop turn instead of detaching the view inside its
      // own animation callback.
      Handler handler = new Handler();
      handler.post(new Runnable() {
        @Override
        public void run() {
          vg.removeView(removeView);
        }
      });
      Context context = removeView.getContext();
      ImageView lImageView = new ImageView(context);
      lImageView.setImageResource(endResId);

      RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      param.addRule(verb);
      vg.addView(lImageView, param);
      // Fades the end image from fully opaque to transparent, after which RemoveAnimation detaches
      // it.
      RemoveAnimation removeAnimation = new RemoveAnimation(1.0F, 0F, lImageView);
      lImageView.startAnimation(removeAnimation);
    }
  }

  /**
   * The view passed as parent is the one removed when the fade ends, not its container.
   */
  class RemoveAnimation extends AlphaAnimation {
    public RemoveAnimation(float fromAlpha, float toAlpha, final View parent) {
      super(fromAlpha, toAlpha);
      setDuration(2500);// 设置持续时间
      setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

          Handler handler = new Handler();
          handler.post(new Runnable() {
            @Override
            public void run() {
              ViewGroup vg = (ViewGroup) parent.getParent();
              // Skips removal when the view has already been detached.
              if (vg != null) {
                vg.removeView(parent);
              }
            }
          });
        }
      });
    }

  }
}
