/*
 * Lists one row per channel, and each row holds the channel icon and a PagedView of that channel's
 * programmes. getView gives every bound row a new EPGSinglePageViewAdapter and returns it to page
 * 0. update keeps the previous data when given null or an empty list. clearView hides all rows
 * until the next update.
 */
package com.ralrebex.szxb.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.EPGSingleActivity;
import com.ralrebex.szxb.model.EPGTV;
import com.ralrebex.szxb.model.EPGTVs;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.widget.PagedView;

public class EPGSingleAdapter extends BaseAdapter {
    private static final String TAG = "EPGSingleAapter";
    private EPGSingleActivity activity;
	/**
	 * Replaced only by an update with a non-empty list, which stores the caller's object itself.
	 */
	private EPGTVs epgs = new EPGTVs();
	private String currentTime;
	private boolean isClear;
    private int width;
    private int height;

    public EPGSingleAdapter(EPGSingleActivity activity) {
        this.activity = activity;
        width = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_width);
        height = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_height);
    }

	public void update(EPGTVs epgTVs, String currentTime) {
		// The flag is reset even when the new data is null or empty and the old channels are kept.
		this.isClear = false;
		this.currentTime = currentTime;
		if (epgTVs != null && epgTVs.tvList.size() > 0) {
			this.epgs = epgTVs;
		}
		this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (epgs == null || isClear) ? 0 : epgs.tvList.size();
    }

    @Override
    public Object getItem(int position) {
        return (epgs == null) ? null : epgs.tvList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;

        if (null == view) {
            view = LayoutInflater.from(activity).inflate(R.layout.epg_single_item, null);
            viewHolder = createHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
		}

        EPGTV epg = (EPGTV) getItem(position);
        // A new page adapter is made on every bind, so a recycled row never keeps the previous
        // channel's pages.
        PagedAdapter adapter = new EPGSinglePageViewAdapter(activity, epg, currentTime);
        viewHolder.pagedView.setAdapter(adapter);
		// The row returns to its first page before the page adapter is filled.
		viewHolder.pagedView.scrollToPage(0);
        ((EPGSinglePageViewAdapter) adapter).update(epg, currentTime);
		viewHolder.imageViewTVIcon.setTag(Integer.valueOf(position));
		ImageUtil.getInstance().setListImage(activity, null,
				viewHolder.imageViewTVIcon, epg.img, position);
        return view;
    }

    private static class ViewHolder {
        public PagedView pagedView;
		public ImageView imageViewTVIcon;
    }

    private ViewHolder createHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.pagedView = (PagedView) view.findViewById(R.id.pageView_epg_single_item);
		viewHolder.imageViewTVIcon =
				(ImageView) view.findViewById(R.id.imageview_epg_single_item);
        return viewHolder;
	}

	/**
	 * The isClear flag is set here and makes getCount report no rows until the next update.
	 */
	public void clearView() {
		this.isClear = true;
		this.notifyDataSetChanged();
	}

	public void clear() {
		// Empties the channel list in place. After an update, this is the caller's own object,
		// which getEPGTVs also returns, so the caller sees it emptied too.
		this.epgs.tvList.clear();
		this.notifyDataSetChanged();
	}

	public EPGTVs getEPGTVs() {
		return this.epgs;
	}
}
