/*
 * Callbacks a voting view implements so its host can apply theme or ad backgrounds, get the view
 * and its number, and drive selection, statistics, result and score display.
 */
package com.ralrebex.szxb.widget;

import android.view.View;

/**
 * 投票栏目返回View时，需要各个View进行平台适配，有主题的就默认原样，对于一些第3方主题需要进行适配显示，如背景图片
 *
 */
public interface ActionViewListener {
  public void setOriginalUI();

  public void setAdBackground();

  public View getView();

  public int getNumber(); // 外部链接广告序号

  void showSelected();

  void showStatistics();

  void onResult(boolean fase);// fase说明结果为否

  void updateCount(int k);

  void continueSelected();

  void continueStatistics();

  void continueResult(boolean win);

  void updateScore();
}
