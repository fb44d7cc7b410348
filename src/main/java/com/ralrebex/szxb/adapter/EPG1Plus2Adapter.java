/*
 * Lists one programme column per channel for a single time slot of the guide. update picks the
 * column at a given index from every channel, getView binds each one into a recycled row, and a
 * click opens MainActivity for that channel and column. Each row takes one of four forms, chosen
 * by the column's activeStatus. clearView blanks the rows but keeps the data, while clearData
 * drops the data itself. update resets the blanking flag, so clearView lasts only until the next
 * update.
 */
package com.ralrebex.szxb.adapter;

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
import com.ralrebex.szxb.activity.EPGActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.EPGColumn;
import com.ralrebex.szxb.model.EPGTV;
import com.ralrebex.szxb.model.EPGTVs;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class EPG1Plus2Adapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final String TAG = "EPG1Plus2Aapter";
    /**
     * Filled only by update and emptied by clearData. It is never reassigned, so the null checks
     * in getCount and getItem never take effect.
     */
    private List<EPGColumn> list = new ArrayList<EPGColumn>();
    private EPGActivity activity;
    private int width;
    private int height;
    /**
     * Reference time given to DateUtil for each row's progress value; set only by update.
     */
    private String currentTime;

	/**
	 * When true, rows keep their count but getView leaves them showing only the reset defaults.
	 * clearView sets it and update clears it.
	 */
	private boolean isClear;

    public EPG1Plus2Adapter(EPGActivity activity) {
        this.activity = activity;
        // The width below is derived from this height. For a height of 180 px it becomes (int)(180
        // / 0.5625) = 320 px.
        height = activity.getResources().getDimensionPixelSize(R.dimen.epg_cell_poster_height);
        // 16:9 poster
        width =
                (int) (this.height / 0.5625F);
    }

	/**
	 * index selects which column of each channel's schedule is shown, and channels with no column
	 * at that index are skipped. For example, if three channels hold 2, 1 and 3 columns, index 1
	 * yields two rows, from the first and third channels, so row positions need not match channel
	 * positions.
	 */
	public void update(EPGTVs epgTVs, int index, String currentTime) {
		this.isClear = false;
		this.currentTime = currentTime;
		list.clear();
        for (EPGTV tv : epgTVs.tvList) {
            int column_size = tv.columns.columns.size();

            if (index < column_size) {
                EPGColumn column = tv.columns.columns.get(index);
				// The channel's image and id are written onto the shared column object itself, so
				// getView and onItemClick can reach them from the column alone.
				column.imgTV = tv.img;
				column.tvId = tv.id;
                list.add(column);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return (list == null) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (null == view) {
            view = LayoutInflater.from(activity).inflate(R.layout.column_list_item, null);
            viewHolder = createHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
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

		if (!isClear) {
            EPGColumn column = (EPGColumn) getItem(position);
			viewHolder.progressBar.setProgress(DateUtil.getColumnProgress(column.begin,
					column.end, currentTime));
			// Statuses 3, 2 and 1 show the interaction layout with an ended, ongoing or
			// about-to-start label, and 2 gets its own colour and icon. Any other value shows the
			// plain layout with only name and time.
			switch (column.activeStatus) {
			case 3:
                    viewHolder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
                    viewHolder.textViewNameYes.setText(column.name);
				viewHolder.textViewStatus.setTextColor(0xff38C5E5);
				// Begin and end are parsed as yyyy-MM-dd HH:mm:ss and shown as HH:mm, so a begin
				// ending in 20:00:00 and an end ending in 21:30:00 read 20:00 - 21:30.
				viewHolder.textViewTimeYes.setText(DateUtil.format(
						"yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)
						+ " - "
						+ DateUtil.format("yyyy-MM-dd HH:mm:ss",
								"HH:mm", column.end));
				viewHolder.textViewStatus
						.setCompoundDrawablesWithIntrinsicBounds(activity
								.getResources().getDrawable(R.drawable.bg_interaction_unstart),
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
						.setCompoundDrawablesWithIntrinsicBounds(activity
								.getResources().getDrawable(R.drawable.bg_interaction_ongoing),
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
						.setCompoundDrawablesWithIntrinsicBounds(activity
								.getResources().getDrawable(R.drawable.bg_interaction_unstart),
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

			// The row position is stored on both image views and is also passed to ImageUtil with
			// each image source.
			viewHolder.poster.setTag(position);
			viewHolder.imageViewTVIcon.setTag(position);
            ImageUtil.getInstance().setListImage(activity, null, viewHolder.poster, column.img,
					width, height, position);
			ImageUtil.getInstance().setListImage(activity, null, viewHolder.imageViewTVIcon, column.imgTV, position);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Console.d(TAG, "arg1 " + arg1 + ", arg2 " + arg2);
        Intent intent = new Intent();
        EPGColumn epgColumn = (EPGColumn) getItem(arg2);
        intent.setClass(activity, MainActivity.class);
		intent.putExtra("tvId", epgColumn.tvId);
        intent.putExtra("columnId", epgColumn.id);
        activity.startActivity(intent);
    }

	/**
	 * Blanks the rows without discarding the list, so getCount is unchanged; clearData is the call
	 * that empties it.
	 */
	public void clearView() {
		this.isClear = true;
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the list, so getCount drops to 0 until the next update.
	 */
	public void clearData() {
        list.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Caches the children of one inflated row so getView can rebind it without repeating the
     * lookups.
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

    /**
     * The column_list_item layout must contain every id looked up here.
     */
    private ViewHolder createHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.relativeLayoutInteractionYes =
                (RelativeLayout) view
                        .findViewById(R.id.relativelayout_column_list_item_interaction_yes);
        viewHolder.textViewNameYes =
                (TextView) view.findViewById(R.id.textview_column_list_item_name_interaction_yes);
        viewHolder.textViewTimeYes =
                (TextView) view.findViewById(R.id.textview_column_list_item_time_interaction_yes);
        viewHolder.textViewStatus =
                (TextView) view.findViewById(R.id.textview_column_list_item_status_interaction_yes);
        viewHolder.relativeLayoutInteractionNo =
                (RelativeLayout) view
                        .findViewById(R.id.relativelayout_column_list_item_interaction_no);
        viewHolder.textViewNameNo =
                (TextView) view.findViewById(R.id.textview_column_list_item_name_interaction_no);
        viewHolder.textViewTimeNo =
                (TextView) view.findViewById(R.id.textview_column_list_item_time_interaction_no);
        viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar_column_list_item);
        viewHolder.poster =
                (ImageView) view.findViewById(R.id.imageview_column_list_item_poster);
		viewHolder.imageViewTVIcon =
				(ImageView) view.findViewById(R.id.imageview_column_list_item_tv);
        return viewHolder;
    }
}
