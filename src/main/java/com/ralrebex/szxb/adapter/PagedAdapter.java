package com.ralrebex.szxb.adapter;

import android.widget.BaseAdapter;

/**
 * Adapter type that widget.PagedView takes: page i is getView(i, convertView, pager). Subclasses
 * supply getCount, getItem, getItemId and getView; notifyDataSetChanged makes the pager rebuild.
 */
public abstract class PagedAdapter extends BaseAdapter {
}
