/*
 * Builds a two-column, staggered feed of tags, images and grouped items inside an activity, and
 * wires each view to the screen or network request it opens. The four public draw methods (column,
 * group list, favourites, identify history) turn their data into TVColumnInfoTag lists, record
 * which one ran in nFlag, and hand off to drawStream. drawStream places each item in whichever
 * column is currently shorter. Running column heights and the tag style cursors live in the
 * InfomationStreamModel passed in, so successive calls with the same model continue the layout
 * where the last one stopped. Click listeners read nFlag at tap time, so they follow whichever
 * draw method ran last on this instance.
 */
package com.ralrebex.szxb.widget;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.AdWebActivity;
import com.ralrebex.szxb.activity.BaseActivity;
import com.ralrebex.szxb.activity.GroupActivity;
import com.ralrebex.szxb.activity.ImageShowActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.activity.PeriodVideosActivity;
import com.ralrebex.szxb.activity.TagContentActivity;
import com.ralrebex.szxb.activity.TagInfoActivity;
import com.ralrebex.szxb.activity.VideoViewActivity;
import com.ralrebex.szxb.activity.WebViewActivity;
import com.ralrebex.szxb.activity.WeiboCharactorInfoActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Advertising;
import com.ralrebex.szxb.model.FavoriteItem;
import com.ralrebex.szxb.model.FavoriteItems;
import com.ralrebex.szxb.model.GroupColumnInfoTag;
import com.ralrebex.szxb.model.GroupColumnInfoTagIntent;
import com.ralrebex.szxb.model.IdentifyHistories;
import com.ralrebex.szxb.model.IdentifyHistoryItem;
import com.ralrebex.szxb.model.InfomationStreamModel;
import com.ralrebex.szxb.model.TVColumn;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.runnable.FavRequestRunnable;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.ContextUtil;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs a non-null activity at construction; otherwise drawStream returns false on every call and
 * nothing is ever drawn.
 */
public class InfomationStream {

	/**
	 * Log tag used for every Console message from this class.
	 */
	private static final String TAG = "MainAdapter";

	/**
	 * Values for nFlag. imageOnClick and the favourite listener in addImage switch on them to
	 * choose logging, favourite handling and launch extras. FLAG_FROM_IH matches none of those
	 * cases, so in that mode the favourite area does nothing and image taps are not logged.
	 */
	private static final int FLAG_FROM_MAIN = 0;
	private static final int FLAG_FROM_GROUP = 1;
	private static final int FLAG_FROM_FAV = 2;
	private static final int FLAG_FROM_IH = 3;

	/**
	 * Host activity, used for inflating views, reading resources, logging and starting activities.
	 */
	private BaseActivity mActivity;
	/**
	 * Passed on to ImageUtil image loads and to every FavRequestRunnable.
	 */
	private Handler mHandler;
	/**
	 * Pixel width of one feed column, computed once in the constructor; it stays 0 when the
	 * activity is null.
	 */
	private int columnWidth;

	/**
	 * Copies of drawStream's switches; each call overwrites them.
	 */
	private boolean bHaveTag;
	private boolean bHaveImage;
	private boolean bHaveGroup;

	/**
	 * Holds only the most recent favourite request thread; each tap replaces it with a newly
	 * started thread.
	 */
	private Thread changeFavThread;

	/**
	 * Triangle colours for tags. addTag counts back from the end of the array using the tag's
	 * style cursor. Both arrays hold 14 entries.
	 */
	private int[] colorTVColumnInfoListLeft;
	private int[] colorTVColumnInfoListRight;

	/**
	 * Ids and gift ids the user has un-starred on the favourites screen. These lists belong to the
	 * caller and are changed in place by the FLAG_FROM_FAV branch of the favourite listener.
	 */
	private List<String> mFavDeleteList;
	private List<String> mFavDeleteGitIds;

	/**
	 * Each public draw method sets this before any check, so it changes even when the call returns
	 * false.
	 */
	private int nFlag;

	/**
	 * Tall/short flag for each tag style, indexed by the style cursor kept in the model. true
	 * gives a one-line tag estimated at 120 px. false gives a two-line tag estimated at 2 × 34 =
	 * 68 px, drawn with the small text size. Each array has 14 entries, like the colour arrays.
	 */
	private boolean[] sizeDesLeft = {true, false, true, false, true, false, false, true, false, true, true, false, true, false};
	private boolean[] sizeDesRight = {true, false, false, true, false, true, false, false, true, false, false, true, false, true};

	/***
	 * 栏目中的内容流(tags, 图片, group)
	 */
	public boolean drawInfoStreamMain(TVColumn column, List<TVColumnInfoTag> infoList, int index,
									  DownAnimationLinearLayout linearLayoutLeft, DownAnimationLinearLayout linearLayoutRight, boolean bUpdate, String mCurrentTimeStamp) {
		nFlag = FLAG_FROM_MAIN;
		if (column == null || mCurrentTimeStamp == null) {
			return false;
		}

		// Animation is requested only when the column status is 1, the caller asked for an update
		// and the insertion index is 0. drawStream receives this as bUpdate and animates only the
		// item at list position 0.
		boolean columnBegin = false;
		int columnStatus = DateUtil.getColumnStatus(column.begin, column.end, mCurrentTimeStamp);
		if (columnStatus == 1 && bUpdate && index == 0) {
			columnBegin = true;
		}

		// In the main column tags, images and groups are all enabled, so column.groups must be
		// non-null or drawStream returns false.
		return drawStream(column.id, column.infomationStreamModel, infoList, index, linearLayoutLeft, linearLayoutRight,
				columnBegin, true, true, true, column.groups);
	}

	/***
	 * 栏目中group展开的列表
	 */
	public boolean drawInfoStreamGroup(GroupColumnInfoTagIntent groupIntent, DownAnimationLinearLayout linearLayoutLeft, DownAnimationLinearLayout linearLayoutRight) {

		nFlag = FLAG_FROM_GROUP;

		if (groupIntent == null) {
			return false;
		}

		// A fresh model is used here, so both column heights and the tag cursors start from their
		// defaults on every call. Groups are disabled, and index 0 inserts at the top.
		return drawStream(groupIntent.columnId, new InfomationStreamModel(), groupIntent.items, 0,
				linearLayoutLeft, linearLayoutRight, false, true, true, false, null);
	}

	/***
	 * 我的喜爱页面的内容流
	 */
	public boolean drawInfoStreamFav(FavoriteItems favoriteItems, DownAnimationLinearLayout linearLayoutLeft,
									 DownAnimationLinearLayout linearLayoutRight, List<String> favDeleteList, List<String> deleteGitIds, InfomationStreamModel model) {
		nFlag = FLAG_FROM_FAV;

		// Stored before the null check, so the favourite listeners use these lists even when this
		// call returns false.
		mFavDeleteList = favDeleteList;
		mFavDeleteGitIds = deleteGitIds;
		if (favoriteItems == null || favoriteItems.favList == null) {
			return false;
		}

		// Copies each favourite into a tag record. is_group is forced to 0 so no entry is treated
		// as a group member.
		List<TVColumnInfoTag> infoList = new ArrayList<TVColumnInfoTag>();
		for (int i = 0, len = favoriteItems.favList.size(); i < len; i++) {
			FavoriteItem item = favoriteItems.favList.get(i);
			TVColumnInfoTag infoItem = new TVColumnInfoTag();
			infoItem.id = item.id;
			infoItem.name = item.name;
			infoItem.type = item.type;
			infoItem.img = item.img;
			infoItem.multipartTtype = item.multipleType;
			infoItem.multipart = item.multipart;
			infoItem.isFav = item.isFav;
			infoItem.price = item.price;
			infoItem.advLink = item.advLink;
			infoItem.goodGiftId = item.goodsGiftId;
			infoItem.is_group = 0;
			infoItem.video_copy_right = item.video_copy_right;
			infoItem.goods_type = item.goods_type;

			infoList.add(infoItem);
		}

		// columnId is null and tags are disabled, so only types 2–13 are drawn; favourites of any
		// other type are skipped.
		return drawStream(null, model, infoList, 0,
				linearLayoutLeft, linearLayoutRight, false, false, true, false, null);
	}

	/***
	 * 识别历史页面的内容流
	 */
	public boolean drawInfoStreamIH(IdentifyHistories identifyHistories,DownAnimationLinearLayout linearLayoutLeft,
									DownAnimationLinearLayout linearLayoutRight, List<String> favDeleteList,  List<String> deleteGitIds, InfomationStreamModel model) {
		nFlag = FLAG_FROM_IH;

		mFavDeleteList = favDeleteList;
		mFavDeleteGitIds = deleteGitIds;
		if (identifyHistories == null || identifyHistories.historyList == null) {
			return false;
		}

		// Each history entry gets no id. drawStream therefore draws it through addImage with the
		// favourite star and type badge hidden, and its url is carried as advLink.
		List<TVColumnInfoTag> infoList = new ArrayList<TVColumnInfoTag>();
		for (int i = 0, len = identifyHistories.historyList.size(); i < len; i++) {
			IdentifyHistoryItem item = identifyHistories.historyList.get(i);
			TVColumnInfoTag infoItem = new TVColumnInfoTag();
			infoItem.name = item.name;
			// The fixed type 2 keeps every history entry inside drawStream's 2–13 image range.
			infoItem.type = 2;
			infoItem.img = item.img;
			infoItem.advLink = item.url;
			infoItem.goodGiftId = item.ad_gift_id;
			infoItem.goods_type = item.ad_gift_type;

			infoList.add(infoItem);
		}

		return drawStream(null, model, infoList, 0,
				linearLayoutLeft, linearLayoutRight, false, false, true, false, null);
	}

	public InfomationStream(BaseActivity currentActivity, Handler handler) {
		mActivity = currentActivity;
		mHandler = handler;

		if (mActivity != null) {
			// Two columns share the display width minus three paddings. Example: a 1080 px display
			// with a 30 px padding gives (1080 - 90) / 2 = 495 px per column.
			columnWidth = (ContextUtil.getDisplayWidth(currentActivity) - mActivity.getResources().getDimensionPixelSize(R.dimen.column_live_doublepadding) * 3) / 2;
			// Read from the end: addTag uses colors[length - 1 - cursor], so cursor 0 takes the
			// last colour listed here.
			colorTVColumnInfoListRight = new int[] {
					mActivity.getResources().getColor(R.color.bg_triangle_green),
					mActivity.getResources().getColor(R.color.bg_triangle_cyan),
					mActivity.getResources().getColor(R.color.bg_triangle_gray),
					mActivity.getResources().getColor(R.color.bg_triangle_green),
					mActivity.getResources().getColor(R.color.bg_triangle_orange),
					mActivity.getResources().getColor(R.color.bg_triangle_purple),
					mActivity.getResources().getColor(R.color.bg_triangle_gray),
					mActivity.getResources().getColor(R.color.bg_triangle_cyan),
					mActivity.getResources().getColor(R.color.bg_triangle_gray),
					mActivity.getResources().getColor(R.color.bg_triangle_green),
					mActivity.getResources().getColor(R.color.bg_triangle_blue),
					mActivity.getResources().getColor(R.color.bg_triangle_gray),
					mActivity.getResources().getColor(R.color.bg_triangle_purple),
					mActivity.getResources().getColor(R.color.bg_triangle_gray) };
			colorTVColumnInfoListLeft = new int[] {
					mActivity.getResources().getColor(R.color.bg_triangle_gray),
					mActivity.getResources().getColor(R.color.bg_triangle_orange),
					mActivity.getResources().getColor(R.color.bg_triangle_purple),
					mActivity.getResources().getColor(R.color.bg_triangle_cyan),
					mActivity.getResources().getColor(R.color.bg_triangle_gray),
					mActivity.getResources().getColor(R.color.bg_triangle_blue),
					mActivity.getResources().getColor(R.color.bg_triangle_green),
					mActivity.getResources().getColor(R.color.bg_triangle_orange),
					mActivity.getResources().getColor(R.color.bg_triangle_purple),
					mActivity.getResources().getColor(R.color.bg_triangle_gray),
					mActivity.getResources().getColor(R.color.bg_triangle_cyan),
					mActivity.getResources().getColor(R.color.bg_triangle_orange),
					mActivity.getResources().getColor(R.color.bg_triangle_green),
					mActivity.getResources().getColor(R.color.bg_triangle_cyan) };
		}
	}

	/**
	 * Core layout pass. Items are walked from last to first, and each goes into the column whose
	 * running height is smaller, with left winning ties. Each item is inserted at the same index,
	 * so while index lies within the child count, earlier list items land above later ones and
	 * list order is kept on screen. Returns false without touching the model when a required
	 * argument is missing. Otherwise it writes the new heights back to infoStreamModel, which must
	 * be non-null.
	 */
	private boolean drawStream(String columnId, InfomationStreamModel infoStreamModel, List<TVColumnInfoTag> infoList, int index,
							   DownAnimationLinearLayout linearLayoutLeft, DownAnimationLinearLayout linearLayoutRight, boolean bUpdate,
							   boolean bHaveTag, boolean bHaveImage, boolean bHaveGroup, List<GroupColumnInfoTag> groups) {

		this.bHaveTag = bHaveTag;
		this.bHaveImage = bHaveImage;
		this.bHaveGroup = bHaveGroup;

		if (mActivity == null) {
			return false;
		}

		// Groups are required only when group drawing is on.
		if (infoList == null || linearLayoutLeft == null || linearLayoutRight == null || (groups == null && bHaveGroup)) {
			return false;
		}
		// 跳过只有图片的tag
		List<TVColumnInfoTag> infoFilteredList = new ArrayList<TVColumnInfoTag>();
		// Drops tags that hold only an image; items of every other type pass through unchanged.
		for (TVColumnInfoTag infoTag : infoList) {
			if (infoTag.type == TVColumnInfoTag.TYPE_TAG) {
				if (infoTag.isOnlyImg()) {
					continue;
				}
			}
			infoFilteredList.add(infoTag);
		}

		// These are running estimates in pixels carried over from earlier calls on the same model,
		// not measured view sizes.
		int heightLeft = infoStreamModel.infoHeightLeft;
		int heightRight = infoStreamModel.infoHeightRight;
		for (int i = infoFilteredList.size() -1; i >= 0; i--) {
			// The same gap is added below every item.
			int gap = mActivity.getResources().getDimensionPixelSize(R.dimen.column_tag_interval);
			int height, lineNum = 1;
			// Only the item at list position 0, which is handled last, can animate.
			boolean bAnimation = (i == 0 && bUpdate);
			TVColumnInfoTag infoItem = infoFilteredList.get(i);
			// An item matches a group when its is_group equals the groupId and its id equals the
			// id of the group's first item. Each group's items list must therefore be non-empty.
			if (bHaveGroup && infoItem.is_group != 0) {
				for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
					GroupColumnInfoTag groupItem = groups.get(groupIndex);
					TVColumnInfoTag topItem = groupItem.items.get(0);
					if (infoItem.is_group == groupItem.groupId
							&& infoItem.id == topItem.id) {
						// Only createGroup sets imageViewIcon, so null means the group has no view
						// yet. A later match for a group that already has a view updates that view
						// through mergeGroup and adds nothing.
						if (groupItem.imageViewIcon == null) {
							height = mActivity.getResources().getDimensionPixelSize(R.dimen.column_tag_pic_height_group) + gap;
							if (heightLeft <= heightRight) {
								groupItem.isRight = false;
								// bottom is the column height before the group and top the height
								// after it. Example: left height 300 and a group height of 250
								// give bottom 300 and top 550.
								groupItem.bottom = heightLeft;
								heightLeft += height;
								groupItem.top = heightLeft;
								createGroup(columnId, infoItem, linearLayoutLeft, bAnimation, columnWidth,
										height, gap, index, groupItem, false);
							} else {
								groupItem.isRight = true;
								groupItem.bottom = heightRight;
								heightRight += height;
								groupItem.top = heightRight;
								createGroup(columnId, infoItem, linearLayoutRight, bAnimation, columnWidth,
										height, gap, index, groupItem, true);
							}
						} else {
							mergeGroup(groupItem, infoItem, columnId);
						}
					}
				}
			} else if (bHaveTag && infoItem.type == TVColumnInfoTag.TYPE_TAG) {
				if (infoItem.isOnlyImg()) {
					continue;
				}

				// The tag height comes from the style cursor, stored as the last element of the
				// model's drawable array. A tall style adds 120 px, a short style adds 68 px, and
				// then the gap is added.
				if (heightLeft <= heightRight) {
					// calculate height
					if (sizeDesLeft[infoStreamModel.drawableTVColumnInfoListLeft[infoStreamModel.drawableTVColumnInfoListLeft.length - 1]]) {
						lineNum = 1;
						heightLeft += 120 * lineNum;
					} else {
						lineNum = 2;
						heightLeft += 34 * lineNum;
					}

					// The height is estimated before addTag runs because addTag advances the
					// cursor. The small-tag flag passed to addTag is the inverse of the same
					// sizeDes entry.
					heightLeft += gap;
					// draw item
					addTag(columnId, infoItem, index, linearLayoutLeft,
							infoStreamModel.drawableTVColumnInfoListLeft,
							colorTVColumnInfoListLeft, bAnimation, !sizeDesLeft[infoStreamModel.drawableTVColumnInfoListLeft[infoStreamModel.drawableTVColumnInfoListLeft.length - 1]], gap);
				} else {
					// calculate height
					if (sizeDesRight[infoStreamModel.drawableTVColumnInfoListRight[infoStreamModel.drawableTVColumnInfoListRight.length - 1]]) {
						lineNum = 1;
						heightRight += 120 * lineNum;
					} else {
						lineNum = 2;
						heightRight += 34 * lineNum;
					}

					// Same estimate for the right column, using its own cursor and sizeDesRight.
					heightRight += gap;
					// draw item
					addTag(columnId, infoItem, index, linearLayoutRight,
							infoStreamModel.drawableTVColumnInfoListRight,
							colorTVColumnInfoListRight, bAnimation, !sizeDesRight[infoStreamModel.drawableTVColumnInfoListRight[infoStreamModel.drawableTVColumnInfoListRight.length  - 1]], gap);
				}
			} else if (bHaveImage
					&& infoItem.type >= 2
					&& infoItem.type <= 13) {
				// Goods and both image types use the large height resource; every other type in
				// 2–13 uses the small one.
				if (infoItem.type == TVColumnInfoTag.TYPE_IMG
						|| infoItem.type == TVColumnInfoTag.TYPE_IMG_WEB
						|| infoItem.type == TVColumnInfoTag.TYPE_GOODS) {
					height = mActivity.getResources()
							.getDimensionPixelSize(R.dimen.column_tag_pic_height_large);
				} else {
					height = mActivity.getResources()
							.getDimensionPixelSize(R.dimen.column_tag_pic_height_small);
				}

				// This gap-inclusive value becomes the view's layout height in addImage, and the
				// gap is also set as the view's bottom margin.
				height = height + gap;
				if (heightLeft <= heightRight) {
					heightLeft += height;
					// Items without an id, such as history entries, are drawn without the
					// favourite star and without the type badge.
					if (!TextUtils.isEmpty(infoItem.id)) {
						addImage(columnId, infoItem, linearLayoutLeft,
								bAnimation, columnWidth, height, gap, index);
					} else {
						addImage(columnId, infoItem, linearLayoutLeft,
								bAnimation, columnWidth, height, gap, index, false, false);
					}
				} else {
					heightRight += height;
					if (!TextUtils.isEmpty(infoItem.id)) {
						addImage(columnId, infoItem, linearLayoutRight,
								bAnimation, columnWidth, height, gap, index);
					} else {
						addImage(columnId, infoItem, linearLayoutRight,
								bAnimation, columnWidth, height, gap, index, false, false);
					}
				}
			}
		}

		// Saving the heights lets the next call on the same model keep balancing the two columns.
		infoStreamModel.infoHeightLeft = heightLeft;
		infoStreamModel.infoHeightRight = heightRight;
		Console.d(TAG, "column.infoHeightLeft  " + infoStreamModel.infoHeightLeft
				+ ", column.infoHeightRight " + infoStreamModel.infoHeightRight);
		return true;
	}

	/**
	 * Builds the view for a group's cover item and stores its child views on the group so
	 * mergeGroup can refresh it later. Draws nothing when columnId is null.
	 */
	private void createGroup(final String columnId, final TVColumnInfoTag infoItem,
			DownAnimationLinearLayout linearLayout, boolean bAnimation, int width, int height, int gap, int index, final GroupColumnInfoTag group, boolean isRight) {
		if (linearLayout == null || columnId == null) {
			return;
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		View view = LayoutInflater.from(mActivity).inflate(R.layout.group_goods, null);

		// Types 2–13 use the photo layout; any other type shows the group as a text label.
		boolean isPhoto = false;
		if (infoItem.type >= 2 && infoItem.type <= 13) {
			isPhoto = true;
		}

		ImageView imageViewPhoto = (ImageView) view.findViewById(R.id.imageview_group_goods);
		TextView textViewName = (TextView) view.findViewById(R.id.textview_group_goods_name);
		final ImageView imageViewFav = (ImageView) view.findViewById(R.id.imageview_group_goods_favorite);
		RelativeLayout relativeLayoutFav = (RelativeLayout) view.findViewById(R.id.relativelayout_group_goods);
		TextView textViewTagName = (TextView) view.findViewById(R.id.textview_group_goods);
		TextView textViewPrice = (TextView) view.findViewById(R.id.textview_group_goods_item_price);
		ImageView imageViewIcon = (ImageView) view.findViewById(R.id.bg_group_goods_gift_icon);
		ImageView imageViewTagIcon = (ImageView) view.findViewById(R.id.imageview_group_goods_icon);
		ImageView imageViewPlay = (ImageView) view.findViewById(R.id.imageview_group_goods_video_play);

		// mergeGroup updates these references later, and drawStream treats a non-null
		// imageViewIcon as the sign that the view exists.
		group.relativeLayoutFav = relativeLayoutFav;
		group.imageViewGoods = imageViewPhoto;
		group.imageViewFav = imageViewFav;
		group.imageViewIcon = imageViewIcon;
		group.textViewGoodsName = textViewName;
		group.textViewPrice = textViewPrice;
		group.textViewTagName = textViewTagName;
		group.imageViewPlay = imageViewPlay;
		group.imageViewTagIcon = imageViewTagIcon;
		if (isPhoto) {
			textViewTagName.setVisibility(View.GONE);
			textViewName.setText(infoItem.name);
			imageViewPhoto.setVisibility(View.VISIBLE);
			relativeLayoutFav.setVisibility(View.VISIBLE);
			// groupId -1 replaces the favourite star with a play icon; groupOnClick then opens the
			// period videos screen for that group.
			if (group.groupId == -1) {
				imageViewFav.setVisibility(View.GONE);
				imageViewPlay.setVisibility(View.VISIBLE);
			} else {
				imageViewFav.setVisibility(View.VISIBLE);
				imageViewPlay.setVisibility(View.GONE);

				if (infoItem.isFav) {
					imageViewFav.setImageResource(R.drawable.bt_column_fav_yes);
				} else {
					imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
				}
			}
			Console.d(TAG, "infoItem.goodGiftId " + infoItem.goodGiftId);

			// The item is stored as the star's tag, as addImage also does.
			imageViewFav.setTag(infoItem);
			// The view is freshly inflated, so imageNeedVisible only needs to turn on the badge
			// for this type.
			imageNeedVisible(infoItem.type, textViewPrice, infoItem.price, imageViewIcon, imageViewTagIcon);
			imageViewPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					groupOnClick(group, infoItem.id, columnId);
				}
			});

			// The favourite area does nothing for groupId -1.
			relativeLayoutFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (group.groupId != -1) {
						imageFavOnClick(infoItem, columnId, imageViewFav);
					}
				}
			});

			// A black background and placeholder drawable are set before the image is requested at
			// column width and the gap-inclusive height.
			ContextUtil.addBackForImageView(imageViewPhoto, Color.BLACK,
					R.drawable.bg_system_message_icon);
			layoutParams.setMargins(0, 0, 0, gap);
			ImageUtil.getInstance().setImage(mActivity, mHandler,
					imageViewPhoto, infoItem.img, width, height);
		} else {
			// Text-only group: the photo, favourite, price and icon views are hidden, and the
			// label is sized by the large-tag rules of getTagTextSize.
			textViewTagName.setText(infoItem.name);
			imageViewPhoto.setVisibility(View.GONE);
			relativeLayoutFav.setVisibility(View.GONE);
			textViewPrice.setVisibility(View.GONE);
			imageViewIcon.setVisibility(View.GONE);
			textViewTagName.setVisibility(View.VISIBLE);
			textViewTagName.setTextSize(getTagTextSize(infoItem.name, false));
			textViewTagName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					groupOnClick(group, infoItem.id, columnId);
				}
			});

		}

		// Placement rule shared by every add method: animate into the top only when index is 0 and
		// animation is on. Otherwise insert at index when it lies between 0 and the child count,
		// and append in every other case.
		if (index == 0 && bAnimation) {
			linearLayout.addViewInTopWithAnimation(view, width, height, gap,
					layoutParams);
		} else if (index >= 0 && index <= linearLayout.getChildCount()) {
			linearLayout.addView(view, index, layoutParams);
		} else {
			linearLayout.addView(view, layoutParams);
		}
	}

	/**
	 * Refreshes an existing group view with another item's content. Returns early when columnId is
	 * null, and for photo items when the group's views were never built.
	 */
	private void mergeGroup(final GroupColumnInfoTag group, final TVColumnInfoTag infoItem, final String columnId) {

		if (group == null || columnId == null) {
			return;
		}

		// Only goods and gift types count as photos here, whereas createGroup uses the whole 2–13
		// range.
		boolean isPhoto = false;
		if (infoItem.type == TVColumnInfoTag.TYPE_GOODS
				|| infoItem.type == TVColumnInfoTag.TYPE_GIFT) {
			isPhoto = true;
		}

		if (isPhoto) {
			if (group.textViewGoodsName == null) {
				Console.d(TAG, "groupGoods.textViewGoodsName is null");
				return;
			}
			group.textViewGoodsName.setText(infoItem.name);

			// Clears the previous bitmap so the earlier item's picture is not left in the view.
			group.imageViewGoods.setImageBitmap(null);
			ContextUtil.addBackForImageView(group.imageViewGoods, Color.BLACK,
					R.drawable.bg_system_message_icon);
			// Requested with no handler and a height of 0, unlike the load in createGroup.
			ImageUtil.getInstance().setImage(mActivity, null,
					group.imageViewGoods, infoItem.img, columnWidth, 0);

			if (group.groupId == -1) {
				group.imageViewFav.setVisibility(View.GONE);
				group.imageViewPlay.setVisibility(View.VISIBLE);
			} else {
				group.imageViewFav.setVisibility(View.VISIBLE);
				group.imageViewPlay.setVisibility(View.GONE);

				if (infoItem.isFav) {
					group.imageViewFav
							.setImageResource(R.drawable.bt_column_fav_yes);
				} else {
					group.imageViewFav
							.setImageResource(R.drawable.bt_column_fav_no);
				}
			}
			group.textViewTagName.setVisibility(View.GONE);
			group.imageViewGoods.setVisibility(View.VISIBLE);
			group.relativeLayoutFav.setVisibility(View.VISIBLE);

			group.imageViewFav.setTag(infoItem);
			Console.d(TAG, "infoItem.goodGiftId " + infoItem.goodGiftId);

			// imageNeedVisible only ever makes views visible, so the three badge views are hidden
			// first to clear whatever the previous item showed.
			group.imageViewIcon.setVisibility(View.GONE);
			group.textViewPrice.setVisibility(View.GONE);
			group.imageViewTagIcon.setVisibility(View.GONE);
			imageNeedVisible(infoItem.type, group.textViewPrice, infoItem.price, group.imageViewIcon, group.imageViewTagIcon);
			group.imageViewGoods.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the photo opens the group at its coverId, not at this item's id.
					groupOnClick(group, group.coverId, columnId);
				}
			});
			group.relativeLayoutFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (group.groupId != -1) {
						imageFavOnClick(infoItem, columnId, group.imageViewFav);
					}
				}
			});
		} else {
			// Text mode hides every photo-related view and resets the label and its click target
			// to this item.
			group.textViewTagName.setVisibility(View.VISIBLE);
			group.imageViewGoods.setVisibility(View.GONE);
			group.relativeLayoutFav.setVisibility(View.GONE);
			group.textViewPrice.setVisibility(View.GONE);
			group.imageViewTagIcon.setVisibility(View.GONE);
			group.imageViewIcon.setVisibility(View.GONE);
			group.textViewTagName.setText(infoItem.name);
			group.textViewTagName.setTextSize(getTagTextSize(infoItem.name, false));
			group.textViewTagName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					groupOnClick(group, infoItem.id, columnId);
				}
			});
		}
	}

	/**
	 * Creates one tag view styled by the cursor in the last element of drawables, then advances
	 * that cursor. drawables is the model's array and is changed in place, so the next tag in the
	 * same column gets the next style.
	 */
	private Rotate2Trianlge addTag(final String columnId,
			final TVColumnInfoTag infoItem, int index,
			DownAnimationLinearLayout linearLayout, int[] drawables, int[] colors,
			boolean bAnimation, boolean bSmallTag, int gap) {
		// The cursor selects both the drawable, drawables[cursor], and the colour, counted from
		// the end of colors. Example: cursor 0 with 14 colours uses colors[13].
		int drawableIndex = drawables[drawables.length - 1];
		String text = infoItem.name;
		Rotate2Trianlge textViewTag = new Rotate2Trianlge(mActivity,
				text, getTagTextSize(text, bSmallTag), drawables[drawableIndex],
				colors[colors.length - 1 - drawableIndex], gap, index == 0 && bAnimation? false : true, columnWidth);

		// drawing index
		if (drawableIndex >= drawables.length - 2) {
			// Wrap rule: the last slot holds the cursor itself, so cursor values run from 0 to
			// length - 2. Example: in a 6-element array, cursor 4 wraps to 0, and cursors 0–3 each
			// step up by one.
			drawables[drawables.length -1] = 0;
		} else {
			drawables[drawables.length - 1] = drawableIndex + 1;
		}

		// Animated insertion uses the tag's own size, a fixed 12 px gap and no layout params.
		if (index == 0 && bAnimation) {
			linearLayout.addViewInTopWithAnimation(textViewTag,
					textViewTag.w(), textViewTag.h(), 12, null);
		} else if (index >= 0 && index <= linearLayout.getChildCount()) {
			linearLayout.addView(textViewTag, index);
		} else {
			linearLayout.addView(textViewTag);
		}

		textViewTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tagOnClick(infoItem, columnId);
			}
		});

		return textViewTag;
	}

	private void addImage(final String columnId,
			final TVColumnInfoTag infoItem,
			DownAnimationLinearLayout linearLayout, boolean bAnimation,
			int width, int height, int gap, final int index) {
		// Default form: shows both the favourite star and the type badge.
		addImage(columnId, infoItem, linearLayout, bAnimation, width, height, gap, index, true, true);
	}

	/**
	 * Inflates an image cell, fills in its name, favourite star and badge, attaches the click
	 * handlers and inserts it into the column.
	 */
	private void addImage(final String columnId,
			final TVColumnInfoTag infoItem,
			DownAnimationLinearLayout linearLayout, boolean bAnimation,
			int width, int height, int gap, final int index, boolean isNeedShowFav, boolean isNeedShowType) {

		if (linearLayout == null) {
			return;
		}

		View view = null;

		view = LayoutInflater.from(mActivity).inflate(
				R.layout.column_live_image, null);
		TextView textViewName = (TextView) view
				.findViewById(R.id.textview_column_live_image_name);
		textViewName.setText(infoItem.name);
		final ImageView imageViewPhoto = (ImageView) view
				.findViewById(R.id.imageview_column_live_image);
		final ImageView imageViewFav = (ImageView) view
				.findViewById(R.id.imageview_column_live_image_favorite);
		// When the star is hidden it still receives the item as its tag below.
		if (!isNeedShowFav) {
			imageViewFav.setVisibility(View.GONE);
		} else {
			if (infoItem.isFav) {
				imageViewFav.setImageResource(R.drawable.bt_column_fav_yes);
			} else {
				imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
			}
		}
		final RelativeLayout relativeLayoutFav = (RelativeLayout) view
				.findViewById(R.id.relativelayout_column_live_image);
		Console.d(TAG, "infoItem.goodGiftId " + infoItem.goodGiftId);

		// The FLAG_FROM_GROUP branch of the favourite listener reads the item back from this tag.
		imageViewFav.setTag(infoItem);
		TextView textViewPrice = (TextView) view
				.findViewById(R.id.textview_column_live_item_price);
		ImageView imageViewIcon = (ImageView) view
				.findViewById(R.id.bg_column_live_gift_icon);
		ImageView imageViewTagIcon = (ImageView) view
				.findViewById(R.id.imageview_column_live_icon);
		// Skipped for items without an id, so their price, icon and type badge stay at their
		// layout defaults.
		if (isNeedShowType) {
			imageNeedVisible(infoItem.type, textViewPrice, infoItem.price, imageViewIcon, imageViewTagIcon);
		}
		imageViewPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageOnClick(infoItem, columnId);
			}
		});

		relativeLayoutFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// nFlag is read when the tap happens, not when the view was built.
				switch (nFlag) {
				case FLAG_FROM_MAIN:
					// Main screen: only starts the network request; this branch changes neither
					// the icon nor isFav.
					imageFavOnClick(infoItem, columnId, imageViewFav);
					break;
				// Group screen: starts the request and then flips the icon and isFav straight
				// away. The request type is chosen before the flip, so a starred item sends "del".
				case FLAG_FROM_GROUP: {
					TVColumnInfoTag tagItem = (TVColumnInfoTag)imageViewFav.getTag();
					imageFavOnClick(tagItem, columnId, imageViewFav);

					if (tagItem.isFav) {
						imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
					} else {
						imageViewFav.setImageResource(R.drawable.bt_column_fav_yes);
					}

					tagItem.isFav = !tagItem.isFav;
					break;
				}
				// Favourites screen: no network call. Un-starring adds the id and gift id to the
				// caller's delete lists and shows a toast, and starring again removes them. The
				// tap is ignored if either list is null.
				case FLAG_FROM_FAV:
					if (mFavDeleteList == null || mFavDeleteGitIds == null) {
						break;
					}

					if (infoItem.isFav) {
						imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
						RalrebexToast toast = new RalrebexToast(mActivity);
						toast.showToast(mActivity.getResources().getString(
								R.string.info_fav_cancel));
						mFavDeleteList.add(infoItem.id);
						mFavDeleteGitIds.add(infoItem.goodGiftId);
					} else {
						imageViewFav.setImageResource(R.drawable.bt_column_fav_yes);
						// List.remove(Object) removes only the first equal entry.
						mFavDeleteList.remove(infoItem.id);
						mFavDeleteGitIds.remove(infoItem.goodGiftId);
					}

					infoItem.isFav = !infoItem.isFav;
					break;
				}
			}
		});

		// height already includes the gap added in drawStream, and the same gap becomes the bottom
		// margin.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		ContextUtil.addBackForImageView(imageViewPhoto, Color.BLACK,
				R.drawable.bg_system_message_icon);
		layoutParams.setMargins(0, 0, 0, gap);
		ImageUtil.getInstance().setImage(mActivity, mHandler, imageViewPhoto,
				infoItem.img, width, height);

		if (index == 0 && bAnimation) {
			linearLayout.addViewInTopWithAnimation(view, width, height, gap,
					layoutParams);
		} else if (index >= 0 && index <= linearLayout.getChildCount()) {
			linearLayout.addView(view, index, layoutParams);
		} else {
			linearLayout.addView(view, layoutParams);
		}
	}

	/**
	 * Chooses a label font size from script, length and tag size. Examples: a 2-character Chinese
	 * label on a large tag gets 30, an 8-letter Latin label on a large tag gets 18, and any
	 * Chinese label on a small tag gets 16. text must be non-null.
	 */
	private int getTagTextSize(String text, boolean bSmallTag) {
		if (bSmallTag) {
			if (isChinese(text)) {
				return 16;
			} else {
				if (text.length() <= 7) {
					return 24;
				} else {
					return 18;
				}
			}
		} else {
			if (isChinese(text)) {
				if (text.length() <= 4) {
					return 30;
				} else if (text.length() <= 6) {
					return 21;
				} else {
					return 16;
				}
			} else {
				if (text.length() <= 5) {
					return 36;
				} else if (text.length() <= 7) {
					return 24;
				} else {
					return 18;
				}
			}
		}
	}

	/**
	 * Counts text as Chinese when any character is above 0xFF, so any character outside Latin-1
	 * qualifies. Empty text returns false.
	 */
	private boolean isChinese(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0xff) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Shows the badge for an image type: the price with a yuan sign for type 2, imageViewIcon for
	 * type 3, and a type icon drawable for types 4–13. Any other type changes nothing. It never
	 * hides views, so a reused view must be reset by the caller first.
	 */
	private void imageNeedVisible(int type, TextView textViewPrice, String price, ImageView imageViewIcon, ImageView imageViewTagIcon) {
		switch (type) {
			case 2:
				textViewPrice.setVisibility(View.VISIBLE);
				textViewPrice.setText("￥" + price);
				break;
			case 3:
				imageViewIcon.setVisibility(View.VISIBLE);
				break;
			case 4:
			case 5:
				imageViewTagIcon.setImageResource(R.drawable.tag_icon_video);
				imageViewTagIcon.setVisibility(View.VISIBLE);
				break;
			case 6:
			case 7:
				imageViewTagIcon.setImageResource(R.drawable.tag_icon_music);
				imageViewTagIcon.setVisibility(View.VISIBLE);
				break;
			case 8:
			case 9:
				imageViewTagIcon.setImageResource(R.drawable.tag_icon_pic);
				imageViewTagIcon.setVisibility(View.VISIBLE);
				break;
			case 10:
				imageViewTagIcon.setImageResource(R.drawable.tag_icon_tieba);
				imageViewTagIcon.setVisibility(View.VISIBLE);
				break;
			case 11:
				imageViewTagIcon.setImageResource(R.drawable.tag_icon_weibo);
				imageViewTagIcon.setVisibility(View.VISIBLE);
				break;
			case 12:
				imageViewTagIcon.setImageResource(R.drawable.tag_icon_ralrebex_news);
				imageViewTagIcon.setVisibility(View.VISIBLE);
				break;
			case 13:
				imageViewTagIcon.setImageResource(R.drawable.tag_icon_web_news);
				imageViewTagIcon.setVisibility(View.VISIBLE);
				break;
			default:
				return;
		}
	}

	/**
	 * Opens the group screen for a result. It passes the group's items, the cover id, the column
	 * id and whether the group sat in the right column, all packed in a GroupColumnInfoTagIntent.
	 */
	private void groupOnClick(GroupColumnInfoTag group, String coverId, String columnId) {
		if (mActivity != null && mActivity instanceof MainActivity) {
			((MainActivity) mActivity).cancelIdentify();
		}
		Intent intent = null;
		// groupId -1 opens PeriodVideosActivity; every other group opens GroupActivity.
		if (group.groupId == -1) {
			intent = new Intent(mActivity, PeriodVideosActivity.class);
		} else {
			intent = new Intent(mActivity, GroupActivity.class);
		}
		GroupColumnInfoTagIntent ggi = new GroupColumnInfoTagIntent();
		ggi.coverId = coverId;
		ggi.columnId = columnId;
		ggi.items = group.items;
		Console.d(TAG, "open size " + ggi.items.size());
		ggi.isRight = group.isRight;
		intent.putExtra("intent_name_group_goods", ggi);
		// Request code 1011 lets the calling activity recognise the group screen's result.
		mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_GROUP_GOODS_ACTIVITY);
	}

	/**
	 * Starts a new thread running FavRequestRunnable: "del" when the item is currently a
	 * favourite, "add" otherwise. This method does not change isFav itself.
	 */
	private void imageFavOnClick(TVColumnInfoTag infoItem, String columnId, ImageView imageViewFav) {
		if (mActivity != null && mActivity instanceof MainActivity) {
			((MainActivity) mActivity).cancelIdentify();
		}
		if (infoItem.isFav) {
			changeFavThread = new Thread(new FavRequestRunnable(mActivity, mHandler, "del", columnId, infoItem, imageViewFav));
			changeFavThread.start();
		} else {
			changeFavThread = new Thread(new FavRequestRunnable(mActivity, mHandler, "add", columnId, infoItem, imageViewFav));
			changeFavThread.start();
		}
	}

	/**
	 * Logs the tap with event code "8" when both the item and the column id are present, then
	 * opens TagInfoActivity with the item as a serializable extra.
	 */
	private void tagOnClick(TVColumnInfoTag infoItem, String columnId) {
		if (infoItem != null && columnId != null) {
			LogRecord.getInstance(mActivity).setLogData(mActivity, "8", columnId, "", "", "", "", String.valueOf(infoItem.type), "", infoItem.tagName);
		}
		if (mActivity != null && mActivity instanceof MainActivity) {
			((MainActivity) mActivity).cancelIdentify();
		}

		Intent it = new Intent(mActivity, TagInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("intent_url", infoItem);
		it.putExtras(bundle);
		mActivity.startActivity(it);
	}

	/**
	 * Logs the tap and then launches the screen that matches the item's type. infoItem is
	 * dereferenced in the type switch, so it must be non-null despite the earlier null check.
	 */
	private void imageOnClick(final TVColumnInfoTag infoItem, String columnId) {
		if (mActivity != null && mActivity instanceof MainActivity) {
			((MainActivity) mActivity).cancelIdentify();
		}

		// 记录log
		if (infoItem != null) {
			// Logging depends on nFlag. Main and group use event "3" with the column id, and only
			// when columnId is set. Favourites use "15" with the gift id and name.
			switch (nFlag) {
				case FLAG_FROM_MAIN:
				case FLAG_FROM_GROUP:
					if (columnId != null) {
						LogRecord.getInstance(mActivity).setLogData(mActivity, "3", columnId, "", "", "", "",
								String.valueOf(infoItem.type), "", infoItem.goodGiftId);
					}
					break;
				case FLAG_FROM_FAV:
					// 收藏
					LogRecord.getInstance(mActivity).setLogData(mActivity, "15", "", "", infoItem.goodGiftId, "", "",
							String.valueOf(infoItem.type), "", infoItem.name);
					break;
			}
		}

		// Types without a case start nothing.
		switch (infoItem.type) {
			case TVColumnInfoTag.TYPE_GOODS:
				final String url = infoItem.advLink;
				// Goods open either the plain web view with the ad link or the ad web screen with
				// the item converted to an Advertising. Any other goods_type does nothing.
				switch (infoItem.goods_type) {
					case TVColumnInfoTag.GOODS_TYPE_DEFAULT:
						Intent intent = new Intent(mActivity, WebViewActivity.class);
						intent.putExtra("intent_url", url);
						intent.putExtra("url_from_type", 1);
						intent.putExtra("url_from_type_id", infoItem.goodGiftId);
						mActivity.startActivity(intent);
						break;
					case TVColumnInfoTag.GOODS_TYPE_ADV:
						Intent intentAdvWebActivity = new Intent(mActivity, AdWebActivity.class);
						intentAdvWebActivity.putExtra("intent_name_adv_flag", 1);
						intentAdvWebActivity.putExtra("intent_name_identify", Advertising.changeTVColumnInfoTagToAdvertising(infoItem));
						mActivity.startActivity(intentAdvWebActivity);
						break;
				}
				break;
			case TVColumnInfoTag.TYPE_GIFT:
				Bundle bundle = new Bundle();
				// Gifts are dispatched by multipart type: pictures open the image viewer for a
				// result, video and audio open the video player, and web opens the web view with
				// multipart as its intent_url.
				if (infoItem.multipartTtype == TVColumnInfoTag.MULTIPART_TYPE_PIC) {
					Intent it = new Intent(mActivity, ImageShowActivity.class);
					bundle.putSerializable("intent_name_tag_info_item", infoItem);
					// Only the main and group screens pass the column id and ask the viewer for
					// network favourites. The favourites screen sets that flag to false, and
					// history mode sets neither extra.
					switch (nFlag) {
					case FLAG_FROM_MAIN:
					case FLAG_FROM_GROUP:
						bundle.putString("intent_name_column_id", columnId);
						bundle.putBoolean("intent_name_fav_with_network", true);//需要网络请求
						break;
					case FLAG_FROM_FAV:
						bundle.putBoolean("intent_name_fav_with_network", false);//不需要网络请求
						break;
					}
					it.putExtras(bundle);
					mActivity.startActivityForResult(it, Constants.REQUEST_CODE_IMAGE_SHOW);
				} else if (infoItem.multipartTtype == TVColumnInfoTag.MULTIPART_TYPE_VIDEO || infoItem.multipartTtype == TVColumnInfoTag.MULTIPART_TYPE_AUDIO) {
					Intent it = new Intent(mActivity, VideoViewActivity.class);
					it.putExtra("intent_name_url_video",
							infoItem.multipart);
					it.putExtra("intent_name_copyright_video", infoItem.video_copy_right);
					mActivity.startActivity(it);
				} else if (infoItem.multipartTtype == TVColumnInfoTag.MULTIPART_TYPE_WEB) {
					Intent it = new Intent(mActivity, WebViewActivity.class);
					bundle.putSerializable("intent_url", infoItem.multipart);
					it.putExtras(bundle);
					mActivity.startActivity(it);
				}
				break;
			case TVColumnInfoTag.TYPE_VIDEO_CLIENT:
			case TVColumnInfoTag.TYPE_AUDIO_CLIENT: // 将音乐放在视频中播放
				Intent it = new Intent(mActivity, VideoViewActivity.class);
				it.putExtra("intent_name_url_video",
						infoItem.multipart);
				it.putExtra("intent_name_copyright_video", infoItem.video_copy_right);
				mActivity.startActivity(it);
				break;

			// Every web-based type opens WebViewActivity with multipart as its intent_url.
			case TVColumnInfoTag.TYPE_VIDEO_WEB:
			case TVColumnInfoTag.TYPE_AUDIO_WEB:
			case TVColumnInfoTag.TYPE_IMG_WEB:
			case TVColumnInfoTag.TYPE_TIEBA:
			case TVColumnInfoTag.TYPE_NEWS_WEB:
				Intent webIntent = new Intent(mActivity, WebViewActivity.class);
				Bundle webBundle = new Bundle();
				webBundle.putSerializable("intent_url",
						infoItem.multipart);
				webIntent.putExtras(webBundle);
				mActivity.startActivity(webIntent);
				break;

			// Same image viewer path as gift pictures, with the same nFlag-dependent extras.
			case TVColumnInfoTag.TYPE_IMG:
				Intent contentIt = new Intent(mActivity, ImageShowActivity.class);
				Bundle bundle_content = new Bundle();
				bundle_content.putSerializable("intent_name_tag_info_item", infoItem);
				switch (nFlag) {
					case FLAG_FROM_MAIN:
					case FLAG_FROM_GROUP:
						bundle_content.putString("intent_name_column_id", columnId);
						bundle_content.putBoolean("intent_name_fav_with_network", true);//需要网络请求
						break;
					case FLAG_FROM_FAV:
						bundle_content.putBoolean("intent_name_fav_with_network", false);//不需要网络请求
						break;
				}
				contentIt.putExtras(bundle_content);
				mActivity.startActivityForResult(contentIt, Constants.REQUEST_CODE_IMAGE_SHOW);
				break;
			// Opens the profile screen only when StringUtil.seperateText returns exactly two
			// parts: the first is sent as the type and the second as the id. Any other result
			// opens nothing.
			case TVColumnInfoTag.TYPE_TYPE_WEIBO:
				ArrayList<String> list1 = StringUtil.seperateText(
						infoItem.multipart, "#####");
				if (list1 != null && list1.size() == 2) {
					Intent intent_look_At_Weibo_Charactor_Info = new Intent(
							mActivity, WeiboCharactorInfoActivity.class);
					intent_look_At_Weibo_Charactor_Info.putExtra(
							"intent_name_column_info_weibo_id", list1.get(1));
					intent_look_At_Weibo_Charactor_Info.putExtra(
							"intent_name_column_info_weibo_type", list1.get(0));
					mActivity.startActivity(intent_look_At_Weibo_Charactor_Info);
				}
				break;
			// The parts are printed for debugging. Then, only with exactly two parts, the first is
			// sent as the channel id and the second as the feed id.
			case TVColumnInfoTag.TYPE_NEWS_RALREBEX:
				ArrayList<String> list2 = StringUtil.seperateText(
						infoItem.multipart, "#####");
				if (list2 != null) {
					for (int i = 0; i < list2.size(); i++) {
						Console.print(list2.get(i));
					}
				}
				if (list2 != null && list2.size() == 2) {
					Intent tagContentIt = new Intent(mActivity, TagContentActivity.class);
					tagContentIt.putExtra("intent_name_tag", infoItem.name);
					tagContentIt.putExtra("intent_name_channel_id", list2.get(0));
					tagContentIt.putExtra("intent_name_feed_id", list2.get(1));
					mActivity.startActivity(tagContentIt);
				}
				break;
			}
	}
}
