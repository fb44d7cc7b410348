/*
 * Shows a TV column's info entries as list rows and opens the matching screen when a row or its
 * fav control is tapped. `initIndex` builds `mIndex`, which maps each row position to an index in
 * `infoList`. It skips entries of `TYPE_TAG` and folds every grouped entry (`is_group < 0`) into
 * one row. `getView` binds rows through an `InfoHolder` cached on each row view, and loads
 * snapshots only while the list is not scrolling. `onScrollStateChanged` sets `mBusy` and loads
 * images for the rows on screen once scrolling stops. Taps go through `onItemClick` to either
 * `groupOnClick` or `imageOnClick`.
 */
package com.ralrebex.szxb.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.AdWebActivity;
import com.ralrebex.szxb.activity.ImageShowActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.activity.PeriodVideosActivity;
import com.ralrebex.szxb.activity.TagContentActivity;
import com.ralrebex.szxb.activity.VideoViewActivity;
import com.ralrebex.szxb.activity.WebViewActivity;
import com.ralrebex.szxb.activity.WeiboCharactorInfoActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Advertising;
import com.ralrebex.szxb.model.GroupColumnInfoTagIntent;
import com.ralrebex.szxb.model.TVColumn;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.runnable.FavRequestRunnable;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.Dates;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.StringUtil;

import java.util.ArrayList;

public class InfomationStreamAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	private LayoutInflater mInflater;

	public InfomationStreamAdapter(MainActivity activity, Handler handler,
			TVColumn column) {
		mActivity = activity;
		mHandler = handler;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mColumn = column;
		// The index is built here so that `getCount` and `getItem` are valid before any
		// `notifyDataSetChanged` call.
		initIndex();
	}

	@Override
	public int getCount() {
		// This is the number of rows after skipping and folding, not the size of `infoList`.
		return size;
	}

	@Override
	public Object getItem(int position) {
		// For example, if `mIndex` is [0, 2, 3], position 1 returns `infoList.get(2)`.
		return mColumn.infoItems.tags.infoList.get(mIndex[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TVColumnInfoTag tag = (TVColumnInfoTag) getItem(position);
		Console.d(TAG, "tag = " + tag.toString());
		boolean bSame = false;
		InfoHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.infomation_item, null);
			holder = new InfoHolder();
			holder.ivSnap = (ImageView) convertView
					.findViewById(R.id.imageView_infoitem_snap);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.imageView_infoitem_icon);
			holder.tvFav = (TextView) convertView
					.findViewById(R.id.textView_infoitem_fav);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.textView_infoitem_title);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.textView_infoitem_time);
			holder.ivGiftIcon = (ImageView) convertView
					.findViewById(R.id.imageView_infoitem_gift_icon);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.textView_infoitem_price);
			holder.ivVideo = (ImageView) convertView
					.findViewById(R.id.imageView_infoitem_video_play);
			// The holder records the entry last bound to this row. The next bind compares against
			// it, and the idle-scroll reload reads its image URL.
			holder.tag = tag;
			convertView.setTag(holder);
		} else {
			holder = (InfoHolder) convertView.getTag();
			TVColumnInfoTag oldTag = (TVColumnInfoTag) holder.tag;
			// A recycled row that already shows this very tag keeps its image, visibility and
			// click listener. Only the fav drawable and colour below are refreshed, so fav state
			// changes still show without reloading the snapshot.
			if (isSameTag(oldTag, tag)) {
				bSame = true;
			}
			holder.tag = tag;
		}
		if (!bSame) {
			// An entry without an image hides the snapshot and every overlay on it; the title,
			// time and fav control are still bound below.
			if (tag.img == null || tag.img.length() == 0) {
				holder.ivSnap.setVisibility(View.GONE);
				holder.ivGiftIcon.setVisibility(View.GONE);
				holder.tvPrice.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.GONE);
				holder.ivVideo.setVisibility(View.GONE);
			} else {
				holder.ivSnap.setVisibility(View.VISIBLE);
				// The placeholder is set first so that a recycled row does not show the previous
				// entry's picture while the new one loads or waits for scrolling to stop.
				holder.ivSnap.setImageBitmap(null);
				holder.ivSnap.setImageResource(R.drawable.bg_default_picture);
				holder.ivSnap.setTag(Integer.valueOf(position));
				// While a scroll or fling is in progress the placeholder stays;
				// `onScrollStateChanged` loads the image when the list goes idle.
				if(!mBusy)
					ImageUtil
							.getInstance()
							.setListAvatar(
									mActivity,
									mActivity.handler,
									holder.ivSnap,
									tag.img,
									position,
									mActivity
											.getResources()
											.getDimensionPixelSize(
													R.dimen.column_textsize_infostream_snap),
									mActivity
											.getResources()
											.getDimensionPixelSize(
													R.dimen.column_textsize_infostream_snap));
				// A negative `is_group` marks the folded group row, which gets the play overlay.
				if (tag.is_group < 0) {
					holder.ivVideo.setVisibility(View.VISIBLE);
				} else {
					holder.ivVideo.setVisibility(View.GONE);
				}
				// Exactly one of the gift icon, the price text or the type icon is shown, chosen
				// by the entry's type.
				if (tag.type == TVColumnInfoTag.TYPE_GIFT) {
					holder.ivGiftIcon.setVisibility(View.VISIBLE);
					holder.tvPrice.setVisibility(View.GONE);
					holder.ivIcon.setVisibility(View.GONE);
				} else if (tag.type == TVColumnInfoTag.TYPE_GOODS) {
					holder.ivGiftIcon.setVisibility(View.GONE);
					holder.tvPrice.setVisibility(View.VISIBLE);
					holder.tvPrice.setText("￥" + tag.price);
					holder.ivIcon.setVisibility(View.GONE);
				} else {
					holder.ivGiftIcon.setVisibility(View.GONE);
					holder.tvPrice.setVisibility(View.GONE);
					holder.ivIcon.setVisibility(View.VISIBLE);
					imageIcon(tag.type, holder.ivIcon);
				}
			}

			holder.tvTitle.setText(tag.name);
			Dates.setTimeType(holder.tvTime, tag.playTime, "");

			// The listener is replaced on each full bind, so it always captures the entry now
			// shown. The `bSame` path keeps the old listener, which already holds this same entry.
			holder.tvFav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogRecord.getInstance(mActivity).setLogData(mActivity,
							"92",
							mColumn.id, "", "", "", "", "", "", "");
					imageFavOnClick(tag, mColumn.id);
				}
			});
			// The group row has no fav control, so the fav text and its companion image are
			// hidden.
			if (tag != null && tag.is_group < 0) {
				holder.tvFav.setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.imageView_infoitem_fen)
						.setVisibility(View.INVISIBLE);
			} else {
				holder.tvFav.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.imageView_infoitem_fen)
						.setVisibility(View.VISIBLE);
			}
		}
		// This runs on every bind, including the `bSame` path, so a change of `isFav` shows
		// without rebinding the rest of the row.
		holder.tvFav.setCompoundDrawablesWithIntrinsicBounds(
				0,
				tag.isFav ? R.drawable.bt_column_fav_yes
						: R.drawable.bt_column_fav_unchoose, 0, 0);
		holder.tvFav.setTextColor(tag.isFav ? mActivity.getResources()
				.getColor(R.color.infostream_fav_choose) : mActivity
				.getResources().getColor(R.color.infostream_fav_unchoose));

		return convertView;
	}

	public void clear() {
		size = 0;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		initIndex();
		super.notifyDataSetChanged();
	}

	/**
	 * The incoming list position runs one ahead of this adapter's positions, so it is shifted down
	 * before the `mIndex` lookup. The group row opens the period-videos screen; any other row is
	 * dispatched by type.
	 */
	public void onItemClick(int position) {
		position--;
		Console.i("infoadapter", "position=" + position);
		for (int i = 0; i < mIndex.length; i++) {
			Console.i("infoadapter", "mIndex[" + i + "]=" + mIndex[i]);
		}

		TVColumnInfoTag tag = mColumn.infoItems.tags.infoList.get(mIndex[position]);

		if (tag.is_group < 0) {
			groupOnClick(mColumn.id);
		} else {
			imageOnClick(tag, mColumn.id);
		}
	}
	
	/**
	 * Example: for `infoList` [A(is_group 0), B(TYPE_TAG), C(is_group -1), D(is_group 2),
	 * E(is_group -1)], B is skipped. C stands for both C and E, so `mIndex` is [0, 2, 3] and
	 * `size` is 3. The group row sits where its first member appears.
	 */
	private void initIndex()
	{
		if (mColumn == null) {
			size = 0;
			// With no column, a one-slot array keeps `mIndex` non-null while `size` stays 0, so no
			// row ever reads it.
			mIndex = new int[1];
		} else {
			size = getSize(mColumn);
			mIndex = new int[size];
			int index = 0;
			boolean hasGroup = false;
			int len = mColumn.infoItems.tags.infoList.size();
			for (int i = 0; i < len; i++) {
				TVColumnInfoTag tag = mColumn.infoItems.tags.infoList.get(i);
				if (tag.type == TVColumnInfoTag.TYPE_TAG) {
					continue;
				}
				if (tag.is_group >= 0) {
					mIndex[index] = i;
					index++;
				} else {
					// all grouped tags share a single list entry
					if (!hasGroup) {
						mIndex[index] = i;
						index++;
						hasGroup = true;
					}
				}
			}
		}
	}

	public static final String TAG = "InfomationStreamAdapter";

	private MainActivity mActivity;
	private Handler mHandler;
	private TVColumn mColumn;
	/**
	 * This is the row count, recomputed by `initIndex` from `getSize`.
	 */
	private int size;
	/**
	 * `mIndex` maps a row position to an `infoList` index and has exactly `size` slots.
	 */
	private int mIndex[];

	/**
	 * The fav request runs on its own thread, with "del" when the entry is already a favourite and
	 * "add" otherwise. The result goes back through `mHandler`; `isFav` is not changed here.
	 */
	private void imageFavOnClick(TVColumnInfoTag infoItem, String columnId) {
		if (mActivity != null) {
			mActivity.cancelIdentify();
		}
		if (infoItem.isFav) {
			Thread changeFavThread = new Thread(new FavRequestRunnable(
					mActivity, mHandler, "del", columnId,
					infoItem, null));
			changeFavThread.start();
		} else {
			Thread changeFavThread = new Thread(new FavRequestRunnable(
					mActivity, mHandler, "add", columnId,
					infoItem, null));
			changeFavThread.start();
		}
	}

	/**
	 * `getSize` must count exactly as `initIndex` fills `mIndex`: each non-tag, ungrouped entry
	 * counts once, and all grouped entries together add one. For the example above it gives 2 + 1
	 * = 3.
	 */
	private int getSize(TVColumn column) {
		int len = column.infoItems.tags.infoList.size();
		int size = 0;
		boolean hasGroup = false;
		for (int i = 0; i < len; i++) {
			TVColumnInfoTag tag = column.infoItems.tags.infoList.get(i);
			if (tag.type == TVColumnInfoTag.TYPE_TAG) {
				continue;
			}
			if (tag.is_group >= 0) {
				size++;
			} else {
				if (!hasGroup) {
					hasGroup = true;
				}
			}
		}

		if (hasGroup) {
			size++;
		}
		return size;
	}

	/**
	 * Type codes 4 to 13 select an icon drawable, with pairs such as 4 and 5 sharing one. Any
	 * other code sets no image.
	 */
	private void imageIcon(int type, ImageView imageViewTagIcon) {
		switch (type) {
		case 4:
		case 5:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_video);
			break;
		case 6:
		case 7:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_music);
			break;
		case 8:
		case 9:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_pic);
			break;
		case 10:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_tieba);
			break;
		case 11:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_weibo);
			break;
		case 12:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_ralrebex_news);
			break;
		case 13:
			imageViewTagIcon.setImageResource(R.drawable.tag_icon_web_news);
			break;

		default:
			break;
		}
	}

	/**
	 * All grouped entries are collected in `infoList` order, whatever their type, and handed to
	 * the period-videos screen together with the column id.
	 */
	private void groupOnClick(String columnId) {
		if (mActivity != null) {
			mActivity.cancelIdentify();
		}
		Intent intent = new Intent(mActivity, PeriodVideosActivity.class);
		GroupColumnInfoTagIntent ggi = new GroupColumnInfoTagIntent();
		ggi.columnId = columnId;
		int len = mColumn.infoItems.tags.infoList.size();
		for (int i = 0; i < len; i++) {
			TVColumnInfoTag tag = mColumn.infoItems.tags.infoList.get(i);
			if (tag.is_group < 0) {
				ggi.items.add(tag);
			}
		}
		intent.putExtra("intent_name_group_goods", ggi);
		mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_GROUP_GOODS_ACTIVITY);
	}

	/**
	 * Each content type opens its own screen: client video or audio opens the player, web types
	 * open the web view, and images and gifts with a picture open the image viewer for a result.
	 * Weibo and news entries pack two values into `multipart`.
	 */
	private void imageOnClick(final TVColumnInfoTag infoItem, String columnId) {
		if (mActivity != null) {
			mActivity.cancelIdentify();
		}
		// The view event is logged only when both the entry and the column id are present.
		if (infoItem != null && columnId != null) {
			LogRecord.getInstance(mActivity).setLogData(mActivity,
					"3", columnId, "",
					"", "", "", String.valueOf(infoItem.type), "",
					infoItem.goodGiftId);
		}
		
		switch (infoItem.type) {
		case TVColumnInfoTag.TYPE_VIDEO_CLIENT:
		case TVColumnInfoTag.TYPE_AUDIO_CLIENT:
			Intent it = new Intent(mActivity, VideoViewActivity.class);
			it.putExtra("intent_name_url_video", infoItem.multipart);
			it.putExtra("intent_name_copyright_video",
					infoItem.video_copy_right);
			mActivity.startActivity(it);
			break;
		case TVColumnInfoTag.TYPE_VIDEO_WEB:
		case TVColumnInfoTag.TYPE_AUDIO_WEB:
		case TVColumnInfoTag.TYPE_IMG_WEB:
		case TVColumnInfoTag.TYPE_TIEBA:
		case TVColumnInfoTag.TYPE_NEWS_WEB:
			it = new Intent(mActivity, WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("intent_url", infoItem.multipart);
			it.putExtras(bundle);
			mActivity.startActivity(it);
			break;
		case TVColumnInfoTag.TYPE_TYPE_WEIBO:
			// A Weibo entry is opened only when `multipart` splits on the separator into exactly
			// two pieces: the first is passed as the Weibo type and the second as its id.
			ArrayList<String> list = StringUtil.seperateText(
					infoItem.multipart, "#####");
			if (list != null && list.size() == 2) {
				Intent intent = new Intent(mActivity,
						WeiboCharactorInfoActivity.class);
				intent.putExtra("intent_name_column_info_weibo_id",
						list.get(1));
				intent.putExtra("intent_name_column_info_weibo_type",
						list.get(0));
				mActivity.startActivity(intent);
			}
			break;
		case TVColumnInfoTag.TYPE_GOODS:
			// Goods open their `advLink` in the web view by default, or the ad screen for the ad
			// goods type. Other goods types do nothing.
			final String url = infoItem.advLink;
			switch (infoItem.goods_type) {
			case TVColumnInfoTag.GOODS_TYPE_DEFAULT:
				Intent intent = new Intent(mActivity, WebViewActivity.class);
				intent.putExtra("intent_url", url);
				intent.putExtra("url_from_type", 1);
				intent.putExtra("url_from_type_id",
						infoItem.goodGiftId);
				mActivity.startActivity(intent);
				break;
			case TVColumnInfoTag.GOODS_TYPE_ADV:
				Intent keydown = new Intent(mActivity, AdWebActivity.class);
				keydown.putExtra("intent_name_adv_flag", 1);
				keydown.putExtra("intent_name_identify",
						Advertising.changeTVColumnInfoTagToAdvertising(infoItem));
				mActivity.startActivity(keydown);
				break;

			default:
				break;
			}
			break;
		case TVColumnInfoTag.TYPE_GIFT:
			Bundle bd = new Bundle();
			// Gifts are routed by the media kind of `multipart`; an unknown kind opens nothing.
			if (infoItem.multipartTtype == TVColumnInfoTag.MULTIPART_TYPE_PIC) {
				it = new Intent(mActivity, ImageShowActivity.class);
				bd.putSerializable("intent_name_tag_info_item", infoItem);
				bd.putString("intent_name_column_id", columnId);
				bd.putBoolean("intent_name_fav_with_network", true);
				it.putExtras(bd);
				mActivity.startActivityForResult(it, Constants.REQUEST_CODE_IMAGE_SHOW);
			} else if (infoItem.multipartTtype == TVColumnInfoTag.MULTIPART_TYPE_VIDEO
					|| infoItem.multipartTtype == TVColumnInfoTag.MULTIPART_TYPE_AUDIO) {
				it = new Intent(mActivity, VideoViewActivity.class);
				it.putExtra("intent_name_url_video", infoItem.multipart);
				it.putExtra("intent_name_copyright_video",
						infoItem.video_copy_right);
				mActivity.startActivity(it);
			} else if (infoItem.multipartTtype == TVColumnInfoTag.MULTIPART_TYPE_WEB) {
				// WEB
				it = new Intent(mActivity, WebViewActivity.class);
				bd.putSerializable("intent_url", infoItem.multipart);
				it.putExtras(bd);
				mActivity.startActivity(it);
			}
			break;
		case TVColumnInfoTag.TYPE_IMG:
			it = new Intent(mActivity, ImageShowActivity.class);
			Bundle imageBundle = new Bundle();
			imageBundle.putSerializable("intent_name_tag_info_item", infoItem);
			imageBundle.putString("intent_name_column_id", columnId);
			imageBundle.putBoolean("intent_name_fav_with_network", true);
			it.putExtras(imageBundle);
			mActivity.startActivityForResult(it, Constants.REQUEST_CODE_IMAGE_SHOW);
			break;
		case TVColumnInfoTag.TYPE_NEWS_RALREBEX:
			// A news entry needs exactly two pieces, a channel id then a feed id; otherwise no
			// screen opens.
			list = StringUtil.seperateText(infoItem.multipart,
					"#####");
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					Console.print(list.get(i));
				}
			}
			if (list != null && list.size() == 2) {
				Intent intent = new Intent(mActivity, TagContentActivity.class);
				intent.putExtra("intent_name_tag", infoItem.name);
				intent.putExtra("intent_name_channel_id", list.get(0));
				intent.putExtra("intent_name_feed_id", list.get(1));
				mActivity.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private boolean isSameTag(TVColumnInfoTag tag1, TVColumnInfoTag tag2) {
		// Entries of one type may share a goodGiftId (an empty one, say), so only the entry
		// itself counts as the same.
		return tag1 == tag2;
	}
	
	/**
	 * Caches the row's child views plus the entry last bound to it, so recycled rows avoid
	 * repeated lookups.
	 */
	public class InfoHolder {
		ImageView ivSnap;
		ImageView ivIcon;
		TextView tvFav;
		TextView tvTitle;
		TextView tvTime;
		TextView tvPrice;
		ImageView ivGiftIcon;
		ImageView ivVideo;
		TVColumnInfoTag tag;
	}
	
	/**
	 * `mBusy` is true while the list is touch-scrolling or flinging, and `getView` skips image
	 * loading while it is set.
	 */
	boolean mBusy = false;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing happens for a column with no entries, so an empty list never reaches the cast of
		// child tags below.
		if(mColumn != null && mColumn.infoItems != null && mColumn.infoItems.tags != null && mColumn.infoItems.tags.infoList.size() > 0){
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mBusy = false;
				int first = view.getFirstVisiblePosition();
				int count = view.getChildCount();
				for (int i = 0; i < count; i++) {
					View v = (View) view.getChildAt(i);
					Object o = v.getTag();
					if (o != null) {
						InfoHolder holder = (InfoHolder) o;
						TVColumnInfoTag tag = holder.tag;
						if(tag.img != null && tag.img.length() > 0){
							// Child index `i` is offset by the first visible position and then
							// shifted down by one, the same shift `onItemClick` applies, to give
							// this adapter's position.
							int position = first + i - 1;
							holder.ivSnap.setTag(Integer.valueOf(position));
							ImageUtil
									.getInstance()
									.setListAvatar(
											mActivity,
											mActivity.handler,
											holder.ivSnap,
											tag.img,
											position,
											mActivity
													.getResources()
													.getDimensionPixelSize(
															R.dimen.column_textsize_infostream_snap),
											mActivity
													.getResources()
													.getDimensionPixelSize(
															R.dimen.column_textsize_infostream_snap));
						}
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mBusy = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mBusy = true;
				break;
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
