/*
 * Holds a group of TVColumnInfoTag items together with ImageView, TextView and RelativeLayout
 * references, a side flag, top and bottom values, and a cover id. It has no methods, and unlike
 * GroupColumnInfoTagIntent it does not extend BaseObject.
 */
package com.ralrebex.szxb.model;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GroupColumnInfoTag {

	public List<TVColumnInfoTag> items = new ArrayList<TVColumnInfoTag>();
	public int groupId;

	public ImageView imageViewIcon;
	public TextView textViewTagName;
	public ImageView imageViewGoods;
	public TextView textViewGoodsName;
	public ImageView imageViewTagIcon;
	public TextView textViewPrice;
	public ImageView imageViewPlay;
	public boolean isRight;
	public int top;
	public int bottom;
	public String coverId;
	public ImageView imageViewFav;
	public RelativeLayout relativeLayoutFav;
}
