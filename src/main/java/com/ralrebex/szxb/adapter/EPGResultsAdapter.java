/*
 * Shows a caller-supplied list of programme columns, using the same column_list_item row layout as
 * the guide's per-slot lists. getView resets each recycled row, sets its progress from
 * currentTime, picks one of four layouts by activeStatus and starts the poster and channel icon
 * loads through ImageUtil. The list and time are fixed at construction, and there is no update or
 * clear method. New rows appear only if the caller changes the list in place and then calls
 * notifyDataSetChanged.
 */
package com.ralrebex.szxb.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.model.EPGColumn;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.ImageUtil;

import java.util.List;

public class EPGResultsAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored as given, not copied. It must not be null, because getCount and
	 * getItem use it without checks.
	 */
	private List<EPGColumn> list;
	/**
	 * Fixed reference time used for every row's progress value.
	 */
	private String currentTime;
	private Activity activity;
	private int width;
	private int height;

	public EPGResultsAdapter(Activity activity, String currentTime,
			List<EPGColumn> list) {
		this.activity = activity;
		this.currentTime = currentTime;
		this.list = list;
		// Posters here are sized from the channel icon dimensions, not from a poster height.
		this.width = getDimensionPixelSize(R.dimen.channel_icon_width);
		this.height = getDimensionPixelSize(R.dimen.channel_icon_height);
	}

	private Drawable getDrawable(int id) {
		return activity.getResources().getDrawable(id);
	}

	private int getDimensionPixelSize(int id) {
		return activity.getResources().getDimensionPixelSize(id);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public EPGColumn getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so all images, texts and visibility are reset before binding.
		// Otherwise, a row reused for a column with a different status would keep the old layout
		// or label.
		ViewHolder viewHolder = null;

		if (null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.column_list_item, null);
			viewHolder = createHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.poster.setImageBitmap(null);
		viewHolder.imageViewTVIcon.setImageBitmap(null);
		viewHolder.poster.setImageResource(R.drawable.bg_default_picture);
		viewHolder.relativeLayoutInteractionNo.setVisibility(View.GONE);
		viewHolder.relativeLayoutInteractionYes.setVisibility(View.GONE);

		viewHolder.textViewNameNo.setText("");
		viewHolder.textViewStatus.setText("");
		viewHolder.textViewStatus.setVisibility(View.GONE);
		viewHolder.progressBar.setProgress(0);

		EPGColumn column = (EPGColumn) getItem(position);
		// Progress is computed by DateUtil from begin, end and currentTime.
		viewHolder.progressBar.setProgress(DateUtil.getColumnProgress(column.begin,
				column.end, currentTime));
		// Statuses 3, 2 and 1 show the interaction layout with an ended, ongoing or about-to-start
		// label. 3 and 1 share a colour and icon, while 2 has its own. Every other value shows the
		// plain layout without a status.
		switch (column.activeStatus) {
		case 3:
			viewHolder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
			viewHolder.textViewNameYes.setText(column.name);
			viewHolder.textViewStatus.setTextColor(0xff38C5E5);
			// Times are parsed as yyyy-MM-dd HH:mm:ss and shown as HH:mm, so a begin ending in
			// 20:00:00 and an end ending in 21:30:00 give 20:00 - 21:30.
			viewHolder.textViewTimeYes.setText(DateUtil.format(
					"yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
					+ " - "
					+ DateUtil.format("yyyy-MM-dd HH:mm:ss",
							"HH:mm", column.end));
			viewHolder.textViewStatus
					.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.bg_interaction_unstart),
							null, null, null);
			viewHolder.textViewStatus.setText("活动已结束");
			viewHolder.textViewStatus.setVisibility(View.VISIBLE);
			break;
		case 2:
			viewHolder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
			viewHolder.textViewNameYes.setText(column.name);
			viewHolder.textViewStatus.setTextColor(0xFFFF8C00);
			viewHolder.textViewTimeYes.setText(DateUtil.format(
					"yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
					+ " - "
					+ DateUtil.format("yyyy-MM-dd HH:mm:ss",
							"HH:mm", column.end));
			viewHolder.textViewStatus
					.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.bg_interaction_ongoing),
							null, null, null);
			viewHolder.textViewStatus.setText("活动进行中");
			viewHolder.textViewStatus.setVisibility(View.VISIBLE);
			break;
		case 1:
			viewHolder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
			viewHolder.textViewNameYes.setText(column.name);
			viewHolder.textViewStatus.setTextColor(0xff38C5E5);
			viewHolder.textViewTimeYes.setText(DateUtil.format(
					"yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
					+ " - "
					+ DateUtil.format("yyyy-MM-dd HH:mm:ss",
							"HH:mm", column.end));
			viewHolder.textViewStatus
					.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.bg_interaction_unstart),
							null, null, null);
			viewHolder.textViewStatus.setText("活动即将开始");
			viewHolder.textViewStatus.setVisibility(View.VISIBLE);
			break;
		default:
			viewHolder.relativeLayoutInteractionNo.setVisibility(View.VISIBLE);
			viewHolder.textViewNameNo.setText(column.name);
			viewHolder.textViewTimeNo.setText(DateUtil.format(
					"yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
					+ " - "
					+ DateUtil.format("yyyy-MM-dd HH:mm:ss",
							"HH:mm", column.end));
		}

		// Each image view is tagged with its row position, which is also passed to the loader
		// along with the image source.
		viewHolder.poster.setTag(position);
		viewHolder.imageViewTVIcon.setTag(position);
		ImageUtil.getInstance().setListImage(activity, null, viewHolder.poster,
				column.img, width, height, position);
		ImageUtil.getInstance().setListImage(activity, null, viewHolder.imageViewTVIcon,
				column.imgTV, position);

		return convertView;
	}

	/**
	 * Looks up each child once per inflated row; column_list_item must contain every id used here.
	 */
	private ViewHolder createHolder(View view) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.relativeLayoutInteractionYes = (RelativeLayout) view
				.findViewById(R.id.relativelayout_column_list_item_interaction_yes);
		viewHolder.textViewNameYes = (TextView) view
				.findViewById(R.id.textview_column_list_item_name_interaction_yes);
		viewHolder.textViewTimeYes = (TextView) view
				.findViewById(R.id.textview_column_list_item_time_interaction_yes);
		viewHolder.textViewStatus = (TextView) view
				.findViewById(R.id.textview_column_list_item_status_interaction_yes);
		viewHolder.relativeLayoutInteractionNo = (RelativeLayout) view
				.findViewById(R.id.relativelayout_column_list_item_interaction_no);
		viewHolder.textViewNameNo = (TextView) view
				.findViewById(R.id.textview_column_list_item_name_interaction_no);
		viewHolder.textViewTimeNo = (TextView) view
				.findViewById(R.id.textview_column_list_item_time_interaction_no);
		viewHolder.progressBar = (ProgressBar) view
				.findViewById(R.id.progressbar_column_list_item);
		viewHolder.poster = (ImageView) view
				.findViewById(R.id.imageview_column_list_item_poster);
		viewHolder.imageViewTVIcon = (ImageView) view
				.findViewById(R.id.imageview_column_list_item_tv);
		return viewHolder;
	}

	/**
	 * Holds the looked-up children, so rebinding a recycled row needs no further lookups.
	 */
	private static class ViewHolder {
		public ImageView poster;
		public ImageView imageViewTVIcon;
		public RelativeLayout relativeLayoutInteractionYes;
		public TextView textViewNameYes;
		public TextView textViewTimeYes;
		public TextView textViewStatus;
		public RelativeLayout relativeLayoutInteractionNo;
		public TextView textViewNameNo;
		public TextView textViewTimeNo;
		public ProgressBar progressBar;
	}
}
