/*
 * Shows a list of subject entries in a focusable popup half the screen wide and forwards item
 * clicks to the listener given at construction. The context must be an Activity, because screen
 * width and status bar height are read through casts to Activity. addData and clear change the
 * adapter's rows, and showAsDropDown refreshes the list and displays the popup.
 */
package com.ralrebex.szxb.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.PopupMenuAdapter;
import com.ralrebex.szxb.model.HomeDataModel;
import com.ralrebex.szxb.util.ContextUtil;

import java.util.ArrayList;

public class ChannelPopupMenu {
  private ListView mListView;
  public PopupWindow mPopupWindow;
  private PopupMenuAdapter mAdapter;
  private Context mContext;

  public ChannelPopupMenu(Context context, ArrayList<HomeDataModel.SubjectDataModel> data,
      final AdapterView.OnItemClickListener onItemClickListener) {
    mContext = context;
    int screenWidth = ContextUtil.getDisplayWidth((Activity) mContext);
    mListView = new ListView(context);
    // A zero cache color hint keeps the list's own background visible while it scrolls, instead of
    // a solid fill.
    mListView.setCacheColorHint(0);
    mListView.setLayoutParams(new ViewGroup.LayoutParams(
        screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT));
    mListView.setSelector(R.drawable.bg_epg_category_item);
    mListView.setPadding(10, 10, 10, 15);
    mListView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_epg_category));
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Forwards a click only when a listener was supplied, so a null listener is allowed.
        if (onItemClickListener != null) {
          onItemClickListener.onItemClick(parent, view, position, id);
        }
      }
    });

    mAdapter = new PopupMenuAdapter(context, data);
    mListView.setAdapter(mAdapter);

    // 创建一个PopuWindow对象
    mPopupWindow = new PopupWindow(mListView, // 要显示的View
        screenWidth / 2, // 宽度
        ViewGroup.LayoutParams.WRAP_CONTENT, // 高度
        true);
  }

  public void clear() {
    mAdapter.clear();
  }

  public void addData(ArrayList<HomeDataModel.SubjectDataModel> data) {
    mAdapter.addData(data);
    mAdapter.notifyDataSetChanged();
  }

  /**
   * 设置popwindow显示的ui
   */
  public void showAsDropDown(View anchor, int xoff, int yoff, String typeName) {
    PopupMenuAdapter adapter = (PopupMenuAdapter) mListView.getAdapter();
    adapter.notifyDataSetInvalidated();

    int titleBarHeight = mContext.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
    int stateBarHeight = ContextUtil.getStateBarHeight((Activity) mContext);// 状态栏的高度

    mPopupWindow.setOutsideTouchable(true);
    // Gives the popup a non-null background so that, being outside-touchable, it can be dismissed
    // by touches outside it.
    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    // Places the popup at the top center, pushed down by the status bar height plus the title bar
    // height, then also calls showAsDropDown with the anchor offsets.
    mPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, titleBarHeight + stateBarHeight);
    mPopupWindow.showAsDropDown(anchor, xoff, yoff);
  }

  public boolean isShowing() {
    return mPopupWindow.isShowing();
  }

  public void dismiss() {
    mPopupWindow.dismiss();
  }
}
