/*
 * Backs a paged list of overall rank entries, each showing a TV name, a column name, a rank, a
 * score and a poster. When addMore has been called and at least one entry exists, one footer row
 * follows the entries, and bAdding decides its layout. Callers append pages with addAllItem and
 * toggle the footer with addMore and removeMore. They use isMoreItem to tell a footer click from
 * an entry click.
 */
package com.ralrebex.szxb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.model.Rank;
import com.ralrebex.szxb.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合排行adapter
 */
public class RankAdapter extends BaseAdapter {

	private Activity activity;

	/**
	 * Whether the footer row is shown; it has an effect only while the list is non-empty.
	 */
	private boolean bMore;

	/**
	 * Read only when a footer view is built: true inflates list_more and false inflates
	 * list_more_click, so a change shows on the next getView.
	 */
	public boolean bAdding;

	private List<Rank> rankList;

	public RankAdapter(Activity activity) {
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
	 * Appends without notifying the list, so the caller must call notifyDataSetChanged for new
	 * rows to appear.
	 */
	public void addAllItem(List<Rank> s) {
		rankList.addAll(s);
	}

	@Override
	public int getCount() {
		// Example: 10 entries with bMore set gives 11, and position 10 is the footer; 0 entries
		// gives 0 even with bMore set.
		return rankList.size() + (bMore && rankList.size() > 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The footer position has no entry behind it, so it yields null.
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
		// bContent is false only for the footer position.
		if (bMore && position == getCount() - 1) {
			bContent = false;
		} else {
			bContent = true;
		}
		Holder holder = null;
		if (convertView == null) {
			if (bContent) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.personal_center_item, null);
				holder = new Holder();
				holder.textViewNameTV = (TextView) convertView
						.findViewById(R.id.textview_personal_center_item_name_tv);
				holder.textViewNameColumn = (TextView) convertView
						.findViewById(R.id.textview_personal_center_item_name_column);
				holder.textViewRank = (TextView) convertView
						.findViewById(R.id.textview_personal_center_item_rank);
				holder.textViewScore = (TextView) convertView
						.findViewById(R.id.textview_personal_center_item_score);
				holder.imageViewIcon = (ImageView) convertView
						.findViewById(R.id.imageview_personal_center_item_poster);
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
			// Footer views carry no tag, so a recycled footer cannot serve as an entry row, and a
			// fresh entry layout is inflated instead.
			if (bContent && convertView.getTag() == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.personal_center_item, null);
				holder = new Holder();
				holder.textViewNameTV = (TextView) convertView
						.findViewById(R.id.textview_personal_center_item_name_tv);
				holder.textViewNameColumn = (TextView) convertView
						.findViewById(R.id.textview_personal_center_item_name_column);
				holder.textViewRank = (TextView) convertView
						.findViewById(R.id.textview_personal_center_item_rank);
				holder.textViewScore = (TextView) convertView
						.findViewById(R.id.textview_personal_center_item_score);
				holder.imageViewIcon = (ImageView) convertView
						.findViewById(R.id.imageview_personal_center_item_poster);
				convertView.setTag(holder);
			} else {
				// A footer is inflated fresh on every call, so its layout always follows the
				// current bAdding.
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
			// A null element in the list is shown as an empty View.
			if (rank == null) {
				convertView = new View(activity);
			} else {
				// The default picture is set before the new image is requested, so a recycled row
				// does not keep showing the previous entry's poster.
				holder.imageViewIcon.setImageBitmap(null);
				holder.imageViewIcon
						.setImageResource(R.drawable.bg_default_picture);
				holder.textViewNameTV.setText(rank.tvName);
				holder.textViewNameColumn.setText(rank.columnName);
				holder.textViewRank.setText("总排名：" + rank.rank);
				holder.textViewScore.setText("您的总积分:" + rank.score);
				// The position is stored on the ImageView and also passed to setListImage,
				// together with the poster size from dimension resources.
				holder.imageViewIcon.setTag(position);
				ImageUtil.getInstance().setListImage(
						activity,
						null, 
						holder.imageViewIcon,
						rank.imageUrl,
						activity.getResources().getDimensionPixelSize(
								R.dimen.personal_rank_icon_quality_w),
						activity.getResources().getDimensionPixelSize(
								R.dimen.personal_rank_icon_quality_h), position);
			}
		}
		return convertView;
	}

	public boolean isMoreItem(int position) {
		// True only for the footer position, using the same test as getView.
		return bMore && position == getCount() - 1 ? true : false;
	}

	class Holder {

		public ImageView imageViewIcon;

		public TextView textViewNameTV;

		public TextView textViewNameColumn;

		public TextView textViewRank;

		public TextView textViewScore;

	}

}
