/*
 * Lists the grouped entries that `groupOnClick` passes in, one row each with a title and a cover
 * image. Tapping a row opens the video player and sends the whole group along with the chosen
 * entry's URL.
 */
package com.ralrebex.szxb.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.PeriodVideosActivity;
import com.ralrebex.szxb.activity.VideoViewActivity;
import com.ralrebex.szxb.model.GroupColumnInfoTagIntent;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.util.ContextUtil;
import com.ralrebex.szxb.util.ImageUtil;

public class PeriodVideosAdapter extends BaseAdapter {
	PeriodVideosActivity mActivity;
	GroupColumnInfoTagIntent mGroupColumnInfoTagIntent;

	public PeriodVideosAdapter(PeriodVideosActivity activity,
			GroupColumnInfoTagIntent items) {
		mActivity = activity;
		mGroupColumnInfoTagIntent = items;
	}

	@Override
	public int getCount() {
		// The row count is simply the size of the group's item list, with no filtering.
		return mGroupColumnInfoTagIntent.items.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupColumnInfoTagIntent.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TVColumnInfoTag infoItem = mGroupColumnInfoTagIntent.items
				.get(position);
		// Only the inflate is skipped for recycled rows; the child views are looked up again on
		// every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.period_videos_list_item, null);
		}
		TextView textViewName = (TextView) convertView
				.findViewById(R.id.textView_period_videos_title);
		textViewName.setText(infoItem.name);
		ImageView imageViewPhoto = (ImageView) convertView
				.findViewById(R.id.imageView_period_videos_image);
		// The image view is tagged with its row position on every bind, replacing any tag left
		// from an earlier row.
		imageViewPhoto.setTag(Integer.valueOf(position));
		// Besides the chosen video, the click passes origin code 2 and the full group, so the
		// player receives the other entries too.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mActivity, VideoViewActivity.class);
				it.putExtra("intent_name_url_video", infoItem.multipart);
				it.putExtra("intent_name_copyright_video",
						infoItem.video_copy_right);
				it.putExtra("intent_name_from", 2);
				it.putExtra("intent_name_data", mGroupColumnInfoTagIntent);
				mActivity.startActivity(it);
			}
		});
		// A background is applied before the cover loads, and the cover loads on every bind, with
		// no scroll check as in the information stream.
		ContextUtil.addBackForImageView(imageViewPhoto, 0xFF000000,
				R.drawable.bg_system_message_icon);
		ImageUtil
				.getInstance()
				.setImage(
						mActivity,
						null,
						imageViewPhoto,
						infoItem.img,
						mActivity.getResources().getDimensionPixelSize(
								R.dimen.period_videos_cover_width),
						mActivity.getResources().getDimensionPixelSize(
								R.dimen.period_videos_cover_height));
		return convertView;
	}

}
