/*
 * Shows a two-column stream of items from a GroupColumnInfoTagIntent passed in the launching
 * intent, and keeps their favourite icons in step with a detail screen. init hands that object to
 * InfomationStream, which draws into the left and right layouts. onActivityResult takes the item
 * returned with RESULT_CODE_IMAGE_SHOW and repaints the favourite icons of both columns. finish
 * sends the same group object back with RESULT_CODE_GROUP_GOODS_COVER_FAV_CHANGED when it holds
 * items.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.GroupColumnInfoTagIntent;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.widget.DownAnimationLinearLayout;
import com.ralrebex.szxb.widget.InfomationStream;

public class GroupActivity extends BaseActivity implements View.OnClickListener {

	private static String TAG = "GroupActivity";

	private ImageView imageViewBack;
	private DownAnimationLinearLayout linearLayoutLeft;
	private DownAnimationLinearLayout linearLayoutRight;

	private InfomationStream mInfomationStream;

	private GroupColumnInfoTagIntent groupIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before setListener and init, because both use the views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_group_goods);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		imageViewBack = (ImageView) findViewById(R.id.imageview_list_group_goods_back);
		linearLayoutLeft = (DownAnimationLinearLayout) findViewById(R.id.linearlayout_list_group_goods_left);
		linearLayoutRight = (DownAnimationLinearLayout) findViewById(R.id.linearlayout_list_group_goods_right);
	}

	@Override
	public void setListener() {
		imageViewBack.setOnClickListener(this);
	}

	@Override
	public void init() {
		mInfomationStream = new InfomationStream(this, handler);

		groupIntent = (GroupColumnInfoTagIntent) getIntent().getSerializableExtra("intent_name_group_goods");

		// Without the extra nothing is drawn and groupIntent stays null, which also makes finish
		// skip setting a result.
		if (groupIntent != null) {
			Console.d(TAG, "groupGoods columnId " + groupIntent.columnId);
			mInfomationStream.drawInfoStreamGroup(groupIntent, linearLayoutLeft, linearLayoutRight);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.imageview_list_group_goods_back:
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		// A result is set only for a non-null group with at least one item; otherwise the activity
		// closes without calling setResult.
		if (groupIntent != null && groupIntent.items.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra("intent_name_group_goods", groupIntent);
			setResult(Constants.RESULT_CODE_GROUP_GOODS_COVER_FAV_CHANGED, intent);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the image-show result is handled, and data is read without a null check, so that
		// screen must always return an intent carrying the item.
		if (resultCode == Constants.RESULT_CODE_IMAGE_SHOW) {
			TVColumnInfoTag item = (TVColumnInfoTag) data.getSerializableExtra("intent_name_tag_info_item");
			updateFavoriteState(item, linearLayoutLeft);
			updateFavoriteState(item, linearLayoutRight);
		}
	}

	/**
	 * Each child of one column is searched for its favourite ImageView, whose tag holds the
	 * TVColumnInfoTag drawn there. The tag whose id matches takes the returned isFav. Every tagged
	 * icon is then repainted from its own tag, not just the matching one. Children without that
	 * view or without a tag are skipped.
	 */
	private void updateFavoriteState(TVColumnInfoTag item, DownAnimationLinearLayout linearLayout) {
		ImageView imageView;
		TVColumnInfoTag infoItem;
		int size = linearLayout.getChildCount();

		for (int i = 0; i < size; i++) {
			imageView = (ImageView) linearLayout.getChildAt(i).findViewById(R.id.imageview_column_live_image_favorite);

			if (imageView != null) {
				infoItem = (TVColumnInfoTag) imageView.getTag();
				if (infoItem != null) {
					Console.d(TAG, "<<< infoItem.id L >>> " + infoItem.id);
					if (item.id.equals(infoItem.id)) {
						infoItem.isFav = item.isFav;
					}

					if (infoItem.isFav) {
						imageView.setImageResource(R.drawable.bt_column_fav_yes);
					} else {
						imageView.setImageResource(R.drawable.bt_column_fav_no);
					}
				}
			}
		}
	}
}
