/*
 * Shows a ranking of users, each with a nickname and a weekly count. The first three places get an
 * avatar, a medal icon and a label before the count. Lower places get a numbered nickname and no
 * avatar. The current user's row, matched by userId, is drawn in a highlight color. rankType picks
 * which pair of string resources labels the count, and no row can be selected.
 */
package com.ralrebex.szxb.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.model.Rank2;
import com.ralrebex.szxb.model.Ranks2;
import com.ralrebex.szxb.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜的ListView适配器
 * 
 */
public class Rank2Adapter extends BaseAdapter {

	private Activity context;
	/**
	 * Passed through to ImageUtil.setAvatar when avatars are loaded for the top three.
	 */
	private Handler handler;
	private int rankType;
	private Ranks2 ranks;
	/**
	 * Copy of ranks.rankList taken in the constructor, so later changes to that list do not reach
	 * this adapter; the 20 is only the initial capacity.
	 */
	private List<Rank2> rankData = new ArrayList<Rank2>(20);

	public Rank2Adapter(Activity context, Handler handler, int rankType,
			Ranks2 ranks) {
		this.context = context;
		this.handler = handler;
		this.rankType = rankType;
		this.ranks = ranks;
		// Both ranks and its rankList must be non-null, or the constructor throws.
		rankData.addAll(ranks.rankList);
	}

	@Override
	public int getCount() {
		return rankData.size();
	}

	@Override
	public Object getItem(int position) {
		return rankData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;// 返回false表示没有ListItem可以被选中
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.rank2_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			viewHolder.tvNickName = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			viewHolder.tvProps = (TextView) convertView
					.findViewById(R.id.tv_props);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Rank2 newRank = rankData.get(position);
		viewHolder.tvNickName.setText(newRank.nikename);
		viewHolder.ivAvatar.setVisibility(View.VISIBLE);
		// Positions 0, 1 and 2 differ only in the medal drawable; each also narrows the nickname
		// to 6 ems to leave room for the icon.
		if (position == 0) {
			ImageUtil imgUtiUtil = ImageUtil.getInstance();
			imgUtiUtil.setAvatar(context, handler, viewHolder.ivAvatar,
					newRank.avatar);
			Drawable d = context.getResources().getDrawable(R.drawable.rank_top0);
			// setCompoundDrawables draws within the drawable's own bounds, so they are set to its
			// minimum size first; with the default empty bounds the icon would have no size.
			d.setBounds(0, 0, d.getMinimumWidth(),
					d.getMinimumHeight());
			viewHolder.tvNickName.setMaxEms(6);
			viewHolder.tvNickName.setCompoundDrawablePadding(8);
			viewHolder.tvNickName.setCompoundDrawables(d, null, null, null);
		} else if (position == 1) {
			ImageUtil imgUtiUtil = ImageUtil.getInstance();
			imgUtiUtil.setAvatar(context, handler, viewHolder.ivAvatar,
					newRank.avatar);
			Drawable   d = context.getResources().getDrawable(R.drawable.rank_top1);
			d.setBounds(0, 0, d.getMinimumWidth(),
					d.getMinimumHeight());
			viewHolder.tvNickName.setMaxEms(6);
			viewHolder.tvNickName.setCompoundDrawablePadding(8);
			viewHolder.tvNickName.setCompoundDrawables(d, null, null, null);
		} else if (position == 2) {
			ImageUtil imgUtiUtil = ImageUtil.getInstance();
			imgUtiUtil.setAvatar(context, handler, viewHolder.ivAvatar,
					newRank.avatar);
			Drawable d = context.getResources().getDrawable(R.drawable.rank_top2);
			d.setBounds(0, 0, d.getMinimumWidth(),
					d.getMinimumHeight());
			viewHolder.tvNickName.setMaxEms(6);
			viewHolder.tvNickName.setCompoundDrawablePadding(8);
			viewHolder.tvNickName.setCompoundDrawables(d, null, null, null);
		} else {
			// The avatar is hidden for lower places; it is made visible again above for every row,
			// so a recycled view shows its avatar for the top three.
			viewHolder.ivAvatar.setVisibility(View.GONE);
			viewHolder.tvNickName.setMaxEms(8);
			viewHolder.tvNickName.setCompoundDrawables(null, null, null, null);
			// Lower places overwrite the nickname set above with a rank prefix; for example,
			// position 4 gives "第5名   " followed by the nickname.
			viewHolder.tvNickName.setText("第" + (position + 1) + "名   "
					+ newRank.nikename);
		}
		int week = newRank.week;
		// Both branches set both colors, so a recycled row never keeps the highlight of a previous
		// user; a null ranks.userId highlights no row.
		if (ranks.userId != null && ranks.userId.equals(newRank.userId)) {
			int c = this.context.getResources().getColor(R.color.rank2_user);
			viewHolder.tvNickName.setTextColor(c);
			viewHolder.tvProps.setTextColor(c);
		} else {
			viewHolder.tvNickName.setTextColor(Color.WHITE);
			viewHolder.tvProps.setTextColor(Color.WHITE);
		}
		// rankType 0 labels the count with use_props and piece, and any other value uses got_it
		// and pie; the top three get the leading label, while the rest show only the number and
		// the unit.
		if (rankType == 0) {
			if(position == 0 || position == 1 || position == 2){
				viewHolder.tvProps.setText(this.context.getString(R.string.use_props)
						+ " " + week + " " + this.context.getString(R.string.piece));
			}else{
				viewHolder.tvProps.setText(week + " " + this.context.getString(R.string.piece));
			}
		} else {
			if(position == 0 || position == 1 || position == 2){
			viewHolder.tvProps.setText(this.context.getString(R.string.got_it)
					+ " " + week + " "
					+ this.context.getString(R.string.pie));
			}else{
				viewHolder.tvProps.setText(week + " " + this.context.getString(R.string.pie));
			}
		}
		return convertView;
	}

	/**
	 * Caches the three child views of a rank2_list_item row in the row's tag.
	 */
	class ViewHolder {
		ImageView ivAvatar;
		TextView tvNickName;
		TextView tvProps;
	}

}
