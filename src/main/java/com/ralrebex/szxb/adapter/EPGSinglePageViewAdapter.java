/*
 * Builds one page view per programme column of a TV schedule and serves them to a paged container.
 * The constructor calls init, which inflates a page for each column, sets its progress bar from
 * currentTime and fills either the interaction panel or the plain panel according to activeStatus.
 * getView hands out these prebuilt views by position. update later rewrites the same views in
 * place with new schedule data and adds click handling and the poster image. The views in viewList
 * are reused across updates rather than inflated again.
 */
package com.ralrebex.szxb.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.EPGSingleActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.EPGColumn;
import com.ralrebex.szxb.model.EPGTV;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * getCount is fixed at 3 while viewList holds one view per column, so positions beyond the built
 * views fall through to blank placeholder views in getView.
 */
public class EPGSinglePageViewAdapter extends PagedAdapter
{
    /**
     * Log tag passed to Console.d in getView.
     */
    private static final String TAG = "EPGSinglePageViewAdapter";

    private EPGSingleActivity activity;
    private EPGTV epgTV;
    /**
     * Position i holds the page built for column i; update relies on this index match when it
     * rewrites each page.
     */
    private List<View> viewList = new ArrayList<View>();
    /**
     * Reference time for the progress bars; update replaces it before the pages are refreshed.
     */
    private String currentTime;

    public EPGSinglePageViewAdapter(EPGSingleActivity activity, EPGTV epgTV, String currentTime)
    {
        this.activity = activity;
        this.epgTV = epgTV;
        this.currentTime = currentTime;
        // init runs after all fields are assigned because it reads epgTV and currentTime.
        init();
    }

    // 为每个节目生成一个pageitem
    private void init()
    {
        // One page per column; an empty column list leaves viewList empty, and getView then
        // returns blank views for every position.
        int size = epgTV.columns.columns.size();
        for (int i = 0; i < size; i ++)
        {
            EPGColumn column = epgTV.columns.columns.get(i);
            // Inflated with no parent, so the page is not attached anywhere until the container
            // adds the view returned by getView.
            View view = LayoutInflater.from(activity).inflate(R.layout.epg_pageview_item, null);          
            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressbar_pageview_item);
            // Progress comes from DateUtil.getColumnProgress, using the column's begin and end
            // against currentTime.
            progressBar.setProgress(DateUtil.getColumnProgress(column.begin, column.end, currentTime));

            RelativeLayout relativeLayoutInteractionYes = (RelativeLayout)view.findViewById(R.id.relativelayout_pageview_item_interaction_yes);
            RelativeLayout relativeLayoutInteractionNo = (RelativeLayout)view.findViewById(R.id.relativelayout_pageview_item_interaction_no);
            TextView textViewNameYes = (TextView)view.findViewById(R.id.textview_pageview_item_name_interaction_yes);
            TextView textViewTimeYes = (TextView)view.findViewById(R.id.textview_pageview_item_time_interaction_yes);
            TextView textViewStatus = (TextView)view.findViewById(R.id.textview_pageview_item_status_interaction_yes);
            TextView textViewNameNo = (TextView)view.findViewById(R.id.textview_pageview_item_name_interaction_no);
            TextView textViewTimeNo = (TextView)view.findViewById(R.id.textview_pageview_item_time_interaction_no);
            // Status 1, 2 and 3 show the interaction panel with a status label; any other value,
            // including 0, shows the plain panel. A freshly inflated page needs no reset, unlike
            // in update. Click handling and the poster are not set here, so pages have neither
            // until update runs.
            switch (column.activeStatus)
            {
                case 1:
                    // 活动即将开始
                    relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
                    textViewNameYes.setText(column.name);
                    // Cases 1 and 3 share this colour and the bg_interaction_unstart drawable;
                    // case 2 uses its own colour and bg_interaction_ongoing.
                    textViewStatus.setTextColor(0xFF38C5E5);
                    // Both ends are passed to DateUtil.format with the stored pattern yyyy-MM-dd
                    // HH:mm:ss and the HH:mm display pattern, then joined with " - " into one time
                    // range.
                    textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " +  DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                    textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
                    textViewStatus.setText("活动即将开始");
                    textViewStatus.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // 活动进行中
                    relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
                    textViewNameYes.setText(column.name);
                    textViewStatus.setTextColor(0xFFFF8C00);
                    textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " +  DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                    textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_ongoing), null, null, null);
                    textViewStatus.setText("活动进行中");
                    textViewStatus.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // 活动已结束
                    relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
                    textViewNameYes.setText(column.name);
                    textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " +  DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                    textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
                    textViewStatus.setTextColor(0xFF38C5E5);
                    textViewStatus.setText("活动已结束");
                    textViewStatus.setVisibility(View.VISIBLE);
                    break;
                default:
                    // 无互动活动
                    relativeLayoutInteractionNo.setVisibility(View.VISIBLE);
                    textViewNameNo.setText(column.name);
                    textViewTimeNo.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " +  DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                    break;
            }
            // Added in every case, including the default one, so list positions keep matching
            // column indices.
            viewList.add(view);         
        }
    }

    @Override
    public int getCount()
    {
        // Fixed page count, independent of the number of columns; getView covers positions that
        // have no built view.
        return 3;
    }

    @Override
    public Object getItem(int id)
    {
        // Returns null when no pages exist; a non-empty list is indexed directly, so there id must
        // be below viewList.size() or get throws.
        View view = null;
        if(viewList == null || viewList.size() == 0)
        {           
            view = null;
        }
        else
        {
            view = viewList.get(id);
        }
        return view;
    }

    @Override
    public long getItemId(int id)
    {
        return id;
    }   

    // 返回init中已生成的View，超出范围时返回空View
    @Override
    public View getView(int id, View view, ViewGroup viewgroup)
    {           
        Console.d(TAG, "viewList size " + viewList.size() + ", position " + id);
        // viewList is set at construction and never reassigned, so the guards that matter are the
        // empty list and an id past the last built page, both answered with a new empty View.
        if(viewList == null || viewList.size() == 0 || id >= viewList.size())
        {
            return new View(activity);
        }
        else
        {
            // The same View instance is returned on every call for this position; the recycled
            // view argument is ignored because pages are built once up front.
            return viewList.get(id);
        }
    }

    public void update(EPGTV epgTV, String currentTime)
    {
        // A null or empty schedule is ignored and leaves the current pages and currentTime
        // unchanged.
        if (epgTV == null || epgTV.columns.columns.size() < 1)
        {
            return;
        }
        // currentTime is stored before the private update because that method reads the field for
        // the progress bars; notifyDataSetChanged follows so the container redraws the rewritten
        // pages.
        this.currentTime = currentTime;
        this.epgTV = epgTV;
        update(epgTV);
        notifyDataSetChanged();
    }
    
    /**
     * Rewrites each existing page in place from the column with the same index. Only
     * viewList.size() pages are touched, so the new epgTV must have at least that many columns or
     * get(i) throws; extra columns get no page.
     */
    private void update(EPGTV epgTV)
    {
        int size = viewList.size();
        for (int i = 0; i < size; i ++)
        {
            final EPGColumn column = epgTV.columns.columns.get(i);
            View view = viewList.get(i);
            // Each refresh replaces the previous listener; a click opens MainActivity with this
            // schedule's id as tvId and the column's id as columnId.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, MainActivity.class);
                    intent.putExtra("tvId", epgTV.id);
                    intent.putExtra("columnId", column.id);
                    activity.startActivity(intent);    
                }
            });
            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressbar_pageview_item);
            progressBar.setProgress(DateUtil.getColumnProgress(column.begin, column.end, currentTime));

            RelativeLayout relativeLayoutInteractionYes = (RelativeLayout)view.findViewById(R.id.relativelayout_pageview_item_interaction_yes);
            RelativeLayout relativeLayoutInteractionNo = (RelativeLayout)view.findViewById(R.id.relativelayout_pageview_item_interaction_no);
            TextView textViewNameYes = (TextView)view.findViewById(R.id.textview_pageview_item_name_interaction_yes);
            TextView textViewTimeYes = (TextView)view.findViewById(R.id.textview_pageview_item_time_interaction_yes);
            TextView textViewStatus = (TextView)view.findViewById(R.id.textview_pageview_item_status_interaction_yes);
            TextView textViewNameNo = (TextView)view.findViewById(R.id.textview_pageview_item_name_interaction_no);
            TextView textViewTimeNo = (TextView)view.findViewById(R.id.textview_pageview_item_time_interaction_no);

            ImageView imageViewPost = (ImageView)view.findViewById(R.id.imageview_epg_pageview_item_poster);

            // Pages are reused, so every field is cleared and both panels are hidden first;
            // otherwise a page that switched from an interaction status to the plain panel would
            // keep its old label, drawable and visible panel.
            textViewNameYes.setText("");
            textViewTimeYes.setText("");
            textViewStatus.setText("");
            textViewStatus.setCompoundDrawables(null, null, null, null);
            textViewNameNo.setText("");
            textViewTimeNo.setText("");
            // The poster is cleared and set to the default picture before ImageUtil loads
            // column.img, so a poster from the previous data is not shown while the new one loads.
            imageViewPost.setImageBitmap(null);
            imageViewPost.setImageResource(R.drawable.bg_default_picture);
            ImageUtil.getInstance().setImage(activity, null, imageViewPost, column.img);
            relativeLayoutInteractionYes.setVisibility(View.GONE);
            relativeLayoutInteractionNo.setVisibility(View.GONE);

            // Same status mapping as in init: 1, 2 and 3 use the interaction panel, anything else
            // the plain one.
            switch (column.activeStatus)
            {
                case 1:
                    // 活动即将开始
                    relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
                    textViewNameYes.setText(column.name);
                    textViewStatus.setTextColor(0xFF38C5E5);
                    textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " +  DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                    textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
                    textViewStatus.setText("活动即将开始");
                    textViewStatus.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // 活动进行中
                    relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
                    textViewNameYes.setText(column.name);
                    textViewStatus.setTextColor(0xFFFF8C00);
                    textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " +  DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                    textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_ongoing), null, null, null);
                    textViewStatus.setText("活动进行中");
                    textViewStatus.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // 活动已结束
                    relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
                    textViewNameYes.setText(column.name);
                    textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " +  DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                    textViewStatus.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
                    textViewStatus.setTextColor(0xFF38C5E5);
                    textViewStatus.setText("活动已结束");
                    textViewStatus.setVisibility(View.VISIBLE);
                    break;
                default:
                    // 无互动活动
                    relativeLayoutInteractionNo.setVisibility(View.VISIBLE);
                    textViewNameNo.setText(column.name);
                    textViewTimeNo.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - " +  DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
                    break;
            }
        }
    }

    /**
     * Walks each page's ListView with id listview_epg_item and tells its EPG1Plus2Adapter to clear
     * its data when isData is true, or its views otherwise. Each page must contain such a ListView
     * with that adapter type, or findViewById yields null or the cast throws.
     */
    public void clear(boolean isData)
    {
        int size = viewList.size();
        for (int i = 0; i < size; i ++)
        {
            ListView listView = (ListView)(viewList.get(i).findViewById(R.id.listview_epg_item));
            EPG1Plus2Adapter adapter = (EPG1Plus2Adapter)listView.getAdapter();
            if (isData)
            {
                adapter.clearData();
            }
            else
            {
                adapter.clearView();
            }
        }
    }
}
