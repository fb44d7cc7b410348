/*
 * Shows a ranking of Top entries as rows with a place label, score and nickname, padded to at
 * least ten rows so the board keeps its shape with few or no entries. getCount pads the row count
 * and getItem returns null for rows past the data, which getView renders with an empty score and
 * name. The first three places get a trophy drawable and a title; later places get a numbered
 * label.
 */
package com.ralrebex.szxb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.model.Top;

import java.util.List;

public class CurrentRankAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater mInflater;
	private List<Top> rankList;
	
	private final int DEFAULT_LIST_COUNT = 10;
	
	public CurrentRankAdapter(Activity activity) {
		this.activity = activity;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public CurrentRankAdapter(Activity activity,List<Top> info) {
		this.activity = activity;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rankList = info;
	}

	@Override
	public int getCount() {
		// Example: a null list or 4 entries gives 10 rows; 12 entries give 12.
		if(rankList == null || rankList.size() < DEFAULT_LIST_COUNT)
			return DEFAULT_LIST_COUNT;
		return rankList.size();
	}

	@Override
	public Object getItem(int index) {
		// Rows added by the ten-row minimum map to null here, and so do all rows before any list
		// is set.
		if(rankList == null || index >= rankList.size())
			return null;
		return rankList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {

		Top top = (Top) getItem(index);
		RankHolder rankHolder;
		if (view == null) {
			view = mInflater.inflate(R.layout.current_rank_item, null);
			rankHolder = new RankHolder();
			rankHolder.textviewIndex = (TextView) view.findViewById(R.id.top_index);
			rankHolder.textviewTotalScore = (TextView) view.findViewById(R.id.top_total);
			rankHolder.textviewName = (TextView) view.findViewById(R.id.top_name);
			view.setTag(rankHolder);
		} else {
			rankHolder = (RankHolder) view.getTag();
		}
		// Every branch sets the drawable, drawable padding, padding and text, so a recycled row
		// never keeps a top-three trophy. Example: index 3 falls to the last branch and reads 第4名.
		if(index == 0){
			rankHolder.textviewIndex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_top0, 0, 0, 0); 
			rankHolder.textviewIndex.setCompoundDrawablePadding(8);
			rankHolder.textviewIndex.setPadding(0, 0, 0, 0);
			rankHolder.textviewIndex.setText("冠军");
		}else if(index == 1){
			rankHolder.textviewIndex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_top1, 0, 0, 0); 
			rankHolder.textviewIndex.setCompoundDrawablePadding(8);
			rankHolder.textviewIndex.setPadding(0, 0, 0, 0);
			rankHolder.textviewIndex.setText("亚军");
		}else if(index == 2){
			rankHolder.textviewIndex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_top2, 0, 0, 0); 
			rankHolder.textviewIndex.setCompoundDrawablePadding(8);
			rankHolder.textviewIndex.setPadding(0, 0, 0, 0);
			rankHolder.textviewIndex.setText("季军");
		}else {
			rankHolder.textviewIndex.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rankHolder.textviewIndex.setCompoundDrawablePadding(0);
			rankHolder.textviewIndex.setPadding(8, 0, 0, 0);
			rankHolder.textviewIndex.setText("第" + (index + 1) + "名");
		}
		// Clearing both fields for padded rows stops a recycled view from showing an earlier
		// entry's score and name.
		if(top != null){
			rankHolder.textviewTotalScore.setText(top.score);
			rankHolder.textviewName.setText(top.nickname);
		}else{
			rankHolder.textviewTotalScore.setText("");
			rankHolder.textviewName.setText("");
		}
		return view;
	}
	
	/**
	 * Swaps the backing list only; the rows reflect it once notifyDataSetChanged runs.
	 */
	public void changeData(List<Top> info){
		rankList = info;
	}
	
	public class RankHolder {
		TextView textviewIndex;
		TextView textviewTotalScore;
		TextView textviewName;
	}
}
