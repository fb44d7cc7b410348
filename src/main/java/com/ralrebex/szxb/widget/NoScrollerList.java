/*
 * Lays out every item of an Adapter as a child of a vertical LinearLayout, so a list can sit
 * inside a scrolling parent without scrolling on its own. setAdapter registers a ListSetObserver,
 * and both it and each data change call refresh. refresh posts a rebuild that drops all children
 * and inflates every item again, adding a divider between items when one is set. Each row gets a
 * ViewClick that passes its index to the item click listener.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NoScrollerList extends LinearLayout {

	private Adapter adapter;// 数据容器
	private ListSetObserver observer;// 数据监听
	private Context context;
	private AdapterView.OnItemClickListener onItemClickListener;// 动态添加的view的点击事件监听
	/**
	 * A divider is drawn only when dividerResID is above zero, so the default of 0 means no
	 * dividers; dividerHeight is in pixels.
	 */
	private int dividerResID, dividerHeight;

	public NoScrollerList(Context context) {
		super(context);
		init(context);
	}

	public NoScrollerList(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	/**
	 * 加载LinearLayout
	 */
	private void init(Context context) {
		this.context = context;
		
		this.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 设置数据容器 -------------------
	 */
	public void setAdapter(Adapter adapter) {
		// The old observer is unregistered first so the previous adapter no longer triggers
		// rebuilds. The new adapter is registered right away, so it must not be null.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		observer = new ListSetObserver();
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(observer);
		refresh();
	}

	/**
	 * 分割线 --------------
	 */
	public void setDivider(int resID, int height) {
		// Only the next refresh reads these values, so call this before setAdapter or before a
		// data change.
		dividerResID = resID;
		dividerHeight = height;
	}

	public Adapter getAdapter() {
		return adapter;
	}

	/**
	 * 刷新-------------
	 */
	private void refresh() {
		// Posting defers the rebuild to the UI thread. It rebuilds from scratch with no view
		// recycling, so the cost grows with the item count.
		post(new Runnable() {
			@Override
			public void run() {
				removeAllViews();
				for (int i = 0; i < adapter.getCount(); i++) {
					View view = adapter.getView(i, null, NoScrollerList.this);
					view.setOnClickListener(new ViewClick(i));
					addView(view);
					// A divider is placed after every item except the last. For example, 3 items
					// give item, divider, item, divider, item: five children.
					if (dividerResID > 0)
						if (i != adapter.getCount() - 1) {
							addView(createDividerView(), new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
						}
				}
			}
		});
	}

	/**
	 * 动态添加view的点击事件 ------------------
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 分割线 -------------------
	 */
	private ImageView createDividerView() {
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundResource(dividerResID);	
		return imageView;
	}

	/**
	 * 数据监听 ----------------
	 */
	class ListSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			refresh();
		}
	}

	/**
	 * view的点击事件 --------------
	 */
	class ViewClick implements OnClickListener {
		int index;

		public ViewClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			if (onItemClickListener != null)
				onItemClickListener.onItemClick(null, view, index, index);
		}
	}
}
