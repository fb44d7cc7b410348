/*
 * Binds a list of EPG program entries to rows that show a name, a time range, a progress bar, a
 * poster and a TV icon, and it also handles row clicks. getView hides both row variants first. It
 * then shows the interaction variant with a status label for activeStatus 1, 2 or 3, or the plain
 * variant for any other value. Clicking a row puts the clicked entry's id into a TVColumn, hands
 * it back to the hosting activity as a result, and finishes that activity. The entry list and the
 * reference time are fixed at construction.
 */
package com.ralrebex.szxb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.EPGColumn;
import com.ralrebex.szxb.model.EPGColumns;
import com.ralrebex.szxb.model.TVColumn;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.ImageUtil;

/**
 * Acts as both the data adapter and the item click listener, so the same instance has to be
 * registered with setOnItemClickListener for onItemClick to run.
 */
public class PreviousColumnAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "PreviousColumnAdapter";

	private Activity activity;

	private EPGColumns columns;

	/**
	 * Reference time passed to DateUtil.getColumnProgress for every row; nothing here updates it,
	 * so progress reflects the value given at construction.
	 */
	private String currentTime;

	/**
	 * Poster size in pixels, read once with height from dimension resources and passed to
	 * ImageUtil for each poster load.
	 */
	private int width;

	private int height;

	public PreviousColumnAdapter(Activity activity, EPGColumns list, String currentTime) {
		this.activity = activity;
		columns = list;
		this.currentTime = currentTime;

		width = activity.getResources().getDimensionPixelSize(
				R.dimen.channel_icon_width);
		height = activity.getResources().getDimensionPixelSize(
				R.dimen.channel_icon_height);
	}

	@Override
	public int getCount() {
		// A null EPGColumns gives an empty list; when the wrapper is present, its columns list
		// must be non-null.
		return columns == null ? 0 : columns.columns.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the wrapper is null; an out-of-range position throws from the
		// list's get.
		return columns == null ? null : columns.columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// New rows are inflated once and their child views cached in a ViewHolder tag; recycled
		// rows reuse that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.column_list_item, null);

			viewHolder = createHolder(convertView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both variants are hidden first because a recycled row may still show whichever variant
		// its previous entry used; the switch below makes exactly one visible again.
		viewHolder.relativeLayoutInteractionNo
				.setVisibility(RelativeLayout.GONE);
		viewHolder.relativeLayoutInteractionYes
				.setVisibility(RelativeLayout.GONE);
		viewHolder.relativeLayoutInteractionNo
				.setVisibility(RelativeLayout.GONE);
		viewHolder.relativeLayoutInteractionYes
				.setVisibility(RelativeLayout.GONE);

		EPGColumn epgColumn = (EPGColumn) getItem(position);

		// Progress comes from the entry's begin and end compared with currentTime, and it is set
		// for every variant, including the plain one.
		int progress = DateUtil.getColumnProgress(epgColumn.begin,
				epgColumn.end, currentTime);
		viewHolder.progressBar.setProgress(progress);

		// activeStatus picks the row variant: 1, 2 and 3 use the interaction layout with its own
		// label, icon and text color, and any other value, such as 0, falls to the plain layout.
		switch (epgColumn.activeStatus) {
		case 1: // "未开始"
			viewHolder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);

			viewHolder.textViewNameYes.setText(epgColumn.name);
			viewHolder.textViewStatus.setTextColor(0xff38c5e5);
			// Both ends are passed through DateUtil.format with the patterns "yyyy-MM-dd HH:mm:ss"
			// and "HH:mm" and joined with " - ".
			viewHolder.textViewTimeYes.setText(DateUtil.format(
					"yyyy-MM-dd HH:mm:ss", "HH:mm",
					epgColumn.begin)
					+ " - "
					+ DateUtil.format("yyyy-MM-dd HH:mm:ss",
							"HH:mm", epgColumn.end));
			viewHolder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(
					activity.getResources().getDrawable(
							R.drawable.bg_interaction_unstart), null, null,
					null);
			viewHolder.textViewStatus.setText("活动即将开始");
			viewHolder.textViewStatus.setVisibility(View.VISIBLE);
			break;
		case 2: // "进行中"
			viewHolder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);

			viewHolder.textViewNameYes.setText(epgColumn.name);
			viewHolder.textViewStatus.setTextColor(0xffff8c00);
			viewHolder.textViewTimeYes.setText(DateUtil.format(
					"yyyy-MM-dd HH:mm:ss", "HH:mm",
					epgColumn.begin)
					+ " - "
					+ DateUtil.format("yyyy-MM-dd HH:mm:ss",
							"HH:mm", epgColumn.end));
			viewHolder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(
					activity.getResources().getDrawable(
							R.drawable.bg_interaction_ongoing), null, null,
					null);
			viewHolder.textViewStatus.setText("活动进行中");
			viewHolder.textViewStatus.setVisibility(View.VISIBLE);
			break;
		case 3: // "已结束"
			viewHolder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);

			viewHolder.textViewNameYes.setText(epgColumn.name);
			viewHolder.textViewTimeYes.setText(DateUtil.format(
					"yyyy-MM-dd HH:mm:ss", "HH:mm",
					epgColumn.begin)
					+ " - "
					+ DateUtil.format("yyyy-MM-dd HH:mm:ss",
							"HH:mm", epgColumn.end));
			viewHolder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(
					activity.getResources().getDrawable(
							R.drawable.bg_interaction_unstart), null, null,
					null);
			// Ended entries reuse the not-started icon and text color; only the label text differs
			// from case 1.
			viewHolder.textViewStatus.setTextColor(0xff38c5e5);
			viewHolder.textViewStatus.setText("活动已结束");
			viewHolder.textViewStatus.setVisibility(View.VISIBLE);
			break;
		default:
			viewHolder.relativeLayoutInteractionNo.setVisibility(View.VISIBLE);

			viewHolder.textViewNameNo.setText(epgColumn.name);
			viewHolder.textViewTimeNo.setText(DateUtil.format(
					"yyyy-MM-dd HH:mm:ss", "HH:mm",
					epgColumn.begin)
					+ " - "
					+ DateUtil.format("yyyy-MM-dd HH:mm:ss",
							"HH:mm", epgColumn.end));
			break;
		}

		// Images are requested on every bind, so a recycled row is pointed at the new entry's
		// poster and icon; only the poster gets an explicit width and height.
		ImageUtil.getInstance().setImage(activity, null, viewHolder.poster,
				epgColumn.img, width, height);
		ImageUtil.getInstance().setImage(activity, null,
				viewHolder.imageViewTVIcon, epgColumn.imgTV);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Console.d(TAG, "arg1 " + arg1 + ", arg2 " + arg2);

		Intent data = new Intent();
		// arg2 is the clicked position, used directly as the index into the entry list.
		EPGColumn epgColumn = (EPGColumn) getItem(arg2);

		// Only tvId and id are filled in, and tvId is the fixed string "50" rather than a value
		// taken from the entry.
		TVColumn tvColumn = new TVColumn();
		tvColumn.tvId = String.valueOf(50);
		tvColumn.id = epgColumn.id;

		data.putExtra("intent_name_column_info_column", tvColumn);
		// Whoever reads this result needs result code 3007 and the extra key
		// "intent_name_column_info_column" to get the TVColumn back.
		activity.setResult(3007, data);
		activity.finish();
	}

	/**
	 * Looks up every child of a freshly inflated column_list_item once, so recycled rows never
	 * repeat these findViewById calls.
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
	 * The Yes fields belong to the interaction variant and the No fields to the plain variant; the
	 * progress bar and both images are shared by the two variants.
	 */
	private static class ViewHolder {
		public RelativeLayout relativeLayoutInteractionYes;

		public TextView textViewNameYes;
		public TextView textViewTimeYes;
		public TextView textViewStatus;

		public RelativeLayout relativeLayoutInteractionNo;

		public TextView textViewNameNo;
		public TextView textViewTimeNo;

		public ProgressBar progressBar;

		public ImageView poster;
		public ImageView imageViewTVIcon;
	}

}
