/*
 * Backs a list of Content_Channel items in a TagInfoActivity, with an optional trailing row for
 * loading more. Items are appended through addAllItem, while addMore and removeMore toggle whether
 * the extra row is counted. getView binds rows through a Holder and requests images only while
 * scrollState is 0. onItemClick either starts a GetChannelRunnable thread for the next page or
 * opens TagContentActivity for the tapped item. bAdding marks a load in progress and switches the
 * extra row between its two layouts.
 */
package com.ralrebex.szxb.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.TagContentActivity;
import com.ralrebex.szxb.activity.TagInfoActivity;
import com.ralrebex.szxb.model.Content_Channel;
import com.ralrebex.szxb.model.TVColumnInfoTag;
import com.ralrebex.szxb.runnable.GetChannelRunnable;
import com.ralrebex.szxb.util.Dates;
import com.ralrebex.szxb.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the item click listener, so onItemClick runs only if the list registers this
 * adapter for item clicks.
 */
public class InfoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener 
    {
	private TagInfoActivity activity;
	/**
	 * Cached child views of an info_list_item row, stored as the row's tag; the extra row never
	 * carries one.
	 */
	public class Holder
	{
		ImageView imageView;
		TextView title;
		TextView time;
		TextView source;
		ImageView sourceIcon;
	}

	/**
	 * Set true when a load starts from the extra row; nothing in this class sets it back to false.
	 */
	public boolean bAdding;
	/**
	 * Images are requested in getView only when this is 0, the idle value of AbsListView scroll
	 * states.
	 */
	private int scrollState;
	private LayoutInflater mInflater;
	/**
	 * Whether the extra row is shown; it is only counted while channels is non-empty.
	 */
	private boolean bMore;

	private ArrayList<Content_Channel> channels;
	
	private boolean hasHeader;
	
	private TVColumnInfoTag item;
	/**
	 * Pixel size from the channel_icon dimensions, passed to ImageUtil for cover images.
	 */
	private int width, height;
	
	public void setScrollState(int scrollState){
		this.scrollState = scrollState;
	}
	public InfoListAdapter(Context c,boolean header,TVColumnInfoTag item)
	{
		// The Context must be a TagInfoActivity; any other Context throws ClassCastException here.
		activity = (TagInfoActivity)c;
		this.hasHeader = header;
		this.item = item;
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bMore = false;
		bAdding = false;
		channels = new ArrayList<Content_Channel>();
		width = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_width);
        height = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_height);
	}

	public void addMore()
	{
		bMore = true;
	}
	
	public void removeMore()
	{
		bMore = false;
	}
	
	public void addAllItem(List<Content_Channel> list){
		// Appends without calling notifyDataSetChanged, so the caller has to notify the list
		// afterwards.
		channels.addAll(list);
	}
	
	@Override
	public int getCount() 
	{
		int num = channels.size();
		// For example, 20 channels with bMore set give 21 rows, the last being the extra row; with
		// no channels the result is 0 even when bMore is set.
		return bMore && (channels.size()>0) ? num + 1 :num;
	}

	@Override
	public Object getItem(int location) 
	{
		// Returns null for the extra row's position or any index outside channels.
		return location < channels.size() && location >= 0 ? channels.get(location) : null ;
	}

	@Override
	public long getItemId(int id) 
	{
		return id;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) 
	{
		// Only the last row is the extra row, and only while bMore is set.
		boolean bContent = (bMore && position == getCount() - 1) ? false : true;
		Holder holder = null;
		
		if (convertview == null)
		{
			if (bContent)
			{
				convertview = mInflater.inflate(R.layout.info_list_item,null);
				holder = new Holder();
				holder.imageView= (ImageView)convertview.findViewById(R.id.info_list_item_pic);
				holder.title    = (TextView)convertview.findViewById(R.id.info_list_item_title);
				holder.time     = (TextView)convertview.findViewById(R.id.info_list_item_time);
				holder.source   = (TextView)convertview.findViewById(R.id.info_list_item_source);
				holder.sourceIcon = (ImageView)convertview.findViewById(R.id.info_list_item_icon);
				convertview.setTag(holder);
			}
			else
			{
				// The extra row is always inflated fresh, with list_more while loading and
				// list_more_click otherwise, and it gets no Holder.
				if(bAdding)
				convertview = LayoutInflater.from(activity).inflate(R.layout.list_more,null);
			    else
			    	convertview = LayoutInflater.from(activity).inflate(R.layout.list_more_click,null);
			}
		}
		else
		{
			// A recycled extra row has no Holder tag, so a content row handed one is inflated
			// again rather than reused.
			if (bContent && (convertview.getTag() == null))
			{
				convertview = mInflater.inflate(R.layout.info_list_item,null);
				holder = new Holder();
				holder.imageView= (ImageView)convertview.findViewById(R.id.info_list_item_pic);
				holder.title    = (TextView)convertview.findViewById(R.id.info_list_item_title);
				holder.time     = (TextView)convertview.findViewById(R.id.info_list_item_time);
				holder.source   = (TextView)convertview.findViewById(R.id.info_list_item_source);
				holder.sourceIcon = (ImageView)convertview.findViewById(R.id.info_list_item_icon);
				convertview.setTag(holder);
			}else if (!bContent){
				// 等于最后一项
				if(bAdding){
					convertview = LayoutInflater.from(activity).inflate(R.layout.list_more,null);
				}else{
					convertview =  LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
				}
			}
			else
			{
				holder = (Holder)convertview.getTag();
			}
		}
		
		 if (holder != null)
		 {
			// Reset before binding so a recycled row does not briefly show the previous item's
			// images.
			holder.imageView.setImageBitmap(null);
			holder.sourceIcon.setImageBitmap(null);
			holder.sourceIcon.setImageResource(R.drawable.bg_system_message_icon);
		 }
		 
		 if (bContent)
		 {
			 Content_Channel channel = channels.get(position);
			 holder.title.setText(channel.title);
			 Dates.setTimeType(holder.time, channel.time,null);
			 holder.source.setText(channel.source_name);
			 // Both image views are tagged with the row position, which is also passed to
			 // setListImage.
			 holder.sourceIcon.setTag(position);
			 if(scrollState == 0)
			 {
				 ImageUtil.getInstance().setListImage(activity, null, holder.sourceIcon, channel.source_image_id , position);
			 }
			 
			 // An empty or null cover hides the picture entirely instead of showing a placeholder.
			 if ("".equals(channel.cover) || channel.cover == null)
			 {
		     	holder.imageView.setVisibility(View.GONE);
			 }
			 else
			 {
			    holder.imageView.setVisibility(View.VISIBLE);
			    holder.imageView.setTag(position);
			    if(scrollState == 0)
				 {
			    	ImageUtil.getInstance().setListImage(activity, activity.handler, holder.imageView, channel.cover ,width, height, position);
				 }
			 }
		 }
		return convertview;
	}
	
	public boolean isMoreItem(int position){
		return (bMore && position == getCount() - 1) ? true :false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
	{
		int position = pos;
		// With a header, list position 0 is the header and is ignored; other positions shift down
		// by one, so pos 3 maps to item 2.
		if (hasHeader)
		{
			if (pos == 0)
				return;
			position--;
		}
		
		if(isMoreItem(position)){
			// bAdding stops a second load from starting while one is in progress;
			// notifyDataSetChanged redraws the extra row in its loading layout.
			if(!bAdding){
				bAdding = true;
				// 下载更多过程.
				notifyDataSetChanged();
				if(item != null){
					// The load runs on a new thread with the tag id, the activity's timeStamp and
					// its page number as text.
					Thread loadThread = new Thread(new GetChannelRunnable(activity, item.tagId, activity.timeStamp, activity.page + ""));
					loadThread.start();
				}
			}
		}else{
			// Opens TagContentActivity with the tapped Content_Channel under the key intent_url
			// and the tag name under intent_name_tag.
			Intent it = new Intent(activity, TagContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("intent_url", (Content_Channel)getItem(position));
			bundle.putString("intent_name_tag", item.tagName);
			it.putExtras(bundle);
			activity.startActivity(it);
		}
	}

}
