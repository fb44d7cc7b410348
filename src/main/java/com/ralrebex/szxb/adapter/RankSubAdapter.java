/*
 * Backs a paged list of per-session rank entries, each showing a column name, a time, a rank and a
 * score. It uses the same footer scheme as RankAdapter: one extra row after the entries while
 * bMore is set and the list is non-empty. That row is built from list_more when bAdding is true
 * and from list_more_click otherwise. addAllItem appends a page, addMore and removeMore toggle the
 * footer, and isMoreItem identifies it.
 */
package com.ralrebex.szxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Rank;

import java.util.ArrayList;
import java.util.List;

/**
 * 子排行adapter
 */
public class RankSubAdapter extends BaseAdapter {

	private static final String TAG = "RankSubAdapter";
	
	private Activity activity;

	private boolean bMore;

	/**
	 * Chooses the footer layout when that row is built; it has no effect on entry rows.
	 */
	public boolean bAdding;

	private List<Rank> rankList;

	public RankSubAdapter(Activity activity) {
		this.activity = activity;
		rankList = new ArrayList<Rank>();
		bMore = false;
		bAdding = false;
	}

	public void addMore() {
		bMore = true;
	}

	public void removeMore() {
		bMore = false;
	}

	/**
	 * Appends to the end without notifying the list, so the caller must call notifyDataSetChanged
	 * to show the new rows.
	 */
	public void addAllItem(List<Rank> s) {
		rankList.addAll(s);
	}

	@Override
	public int getCount() {
		// One footer row is added only when bMore is set and at least one entry exists, so 3
		// entries give a count of 4.
		return rankList.size() + (bMore && rankList.size() > 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The footer position returns null.
		if (position >= rankList.size()) {
			return null;
		}
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final boolean bContent;
		// bContent is false only for the last position while the footer is on.
		if (bMore && position == getCount() - 1) {
			bContent = false;
		} else {
			bContent = true;
		}
		Holder holder = null;
		if (convertView == null) {
			if (bContent) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.rank_sub_item, null);
				holder = new Holder();
				holder.textViewNameColumn = (TextView) convertView
						.findViewById(R.id.textview_rank_sub_item_item_name_column);
				holder.textViewNameTime = (TextView) convertView
						.findViewById(R.id.textview_rank_sub_item_item_name_time);
				holder.textViewRank = (TextView) convertView
						.findViewById(R.id.textview_rank_sub_item_item_rank);
				holder.textViewScore = (TextView) convertView
						.findViewById(R.id.textview_rank_sub_item_item_score);
				convertView.setTag(holder);
			} else {
				if (bAdding) {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.list_more, null);
				} else {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.list_more_click, null);
				}
			}
		} else {
			// A recycled footer has no tag, so entry rows get a newly inflated rank_sub_item
			// instead of reusing it.
			if (bContent && convertView.getTag() == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.rank_sub_item, null);
				holder = new Holder();
				holder.textViewNameColumn = (TextView) convertView
						.findViewById(R.id.textview_rank_sub_item_item_name_column);
				holder.textViewNameTime = (TextView) convertView
						.findViewById(R.id.textview_rank_sub_item_item_name_time);
				holder.textViewRank = (TextView) convertView
						.findViewById(R.id.textview_rank_sub_item_item_rank);
				holder.textViewScore = (TextView) convertView
						.findViewById(R.id.textview_rank_sub_item_item_score);
				convertView.setTag(holder);
			} else {
				// Footer rows are inflated on every call, so a change to bAdding shows the next
				// time the footer is bound.
				if (!bContent) {
					if (bAdding) {
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.list_more, null);
					} else {
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.list_more_click, null);
					}
				} else {
					holder = (Holder) convertView.getTag();
				}
			}
		}
		if (bContent) {
			Rank rank = rankList.get(position);
			// A null element becomes a blank View.
			if (rank == null) {
				convertView = new View(activity);
			} else {
				// Logs the position when the column TextView lookup returned null.
				if (holder.textViewNameColumn == null) {
					Console.d(TAG, "position " + position);
				}
				holder.textViewNameColumn.setText(rank.name);
				holder.textViewNameTime.setText(rank.time);
				// The rank label text differs from RankAdapter, while the score label is the same.
				holder.textViewRank.setText("本场排名：" + rank.rank);
				holder.textViewScore.setText("您的总积分:" + rank.score);
			}
		}
		return convertView;
	}

	public boolean isMoreItem(int position) {
		// Uses the same footer test as getView.
		return bMore && position == getCount() - 1 ? true : false;
	}

	/**
	 * Caches the four TextViews of a rank_sub_item row in the row's tag.
	 */
	class Holder {

		public TextView textViewNameColumn;
		
		public TextView textViewNameTime;

		public TextView textViewRank;

		public TextView textViewScore;

	}

}
