/*
 * Lists the user's followed programme columns in PersonalCenterActivity, with an optional footer
 * row that loads the next page. The adapter is also the list's item-click listener: a footer click
 * marks loading and asks the activity for more data, and any other click returns the column id to
 * the caller and closes the activity. Each row's cancel button starts a background
 * ChangeUserAttentionRunnable that deletes the follow. Its result goes through the activity's
 * handler, and removeItem can then drop the row.
 */
package com.ralrebex.szxb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.PersonalCenterActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Attention;
import com.ralrebex.szxb.runnable.ChangeUserAttentionRunnable;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.LogRecord;

import java.util.ArrayList;
import java.util.List;

public class UserAttentionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	private PersonalCenterActivity activity;
	private List<Attention> attentionList;
	private LayoutInflater mInflater;
	/**
	 * Target image size in pixels for column pictures, taken from the channel icon dimensions.
	 */
	private int width;
	private int height;

	private boolean bMore = false;
	public boolean bAdding = false;
	
	/**
	 * The one background thread for cancel requests. A new cancel starts only after this thread
	 * has finished.
	 */
	private Thread mThread;
	
	private static final String TAG = "UserAttentionAdapter";
	public UserAttentionAdapter(PersonalCenterActivity activity)
	{
		this.activity = activity;
		this.attentionList = new ArrayList<Attention>();
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		width = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_width);
		height = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_height);
		
		bMore = false;
		bAdding = false;
	}
	
	public void addMore()
	{
		bMore = true;
	}
	
	public void removeMore()
	{
		bMore = false;
	}
	
	public void addAllItem(List<Attention> list)
	{
		attentionList.addAll(list);
	}

	@Override
	public int getCount()
	{
		int count = attentionList.size();
		// The footer is added only when the list is non-empty. For example, 3 items with bMore
		// give 4 rows.
		if(bMore && attentionList.size() > 0) count++;
		return count;	
	}

	@Override
	public Object getItem(int position) 
	{
		if(position >= attentionList.size()) return null;
		return attentionList.get(position);	
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		boolean bContent = true;
		if(bMore && position == getCount() - 1) bContent = false;
		
		Holder holder = null;
		
		if(convertView == null)
		{
			if(bContent)
			{
				convertView =  mInflater.inflate(R.layout.attention_item, null);
				holder = new Holder();
				
				holder.pic = (ImageView) convertView.findViewById(R.id.attention_item_pic);
				holder.title = (TextView) convertView.findViewById(R.id.attention_item_title);
				holder.source = (TextView) convertView.findViewById(R.id.attention_item_source);
				holder.time = (TextView) convertView.findViewById(R.id.attention_item_time);
				holder.cancel = (Button) convertView.findViewById(R.id.attention_item_cancel);
				convertView.setTag(holder);
			}
			else
			{
				if(bAdding)
					convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
				else
					convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
			}
		}
		else
		{
			// Footer views never get a tag, so a null tag means a footer view is being recycled
			// into a content row and must be reinflated with a new Holder.
			if(bContent && convertView.getTag() == null)
			{
				convertView =  mInflater.inflate(R.layout.attention_item, null);
				holder = new Holder();
				
				holder.pic = (ImageView) convertView.findViewById(R.id.attention_item_pic);
				holder.title = (TextView) convertView.findViewById(R.id.attention_item_title);
				holder.source = (TextView) convertView.findViewById(R.id.attention_item_source);
				holder.time = (TextView) convertView.findViewById(R.id.attention_item_time);
				holder.cancel = (Button) convertView.findViewById(R.id.attention_item_cancel);
				convertView.setTag(holder);
			}
			else if(!bContent)
			{
				// Footer views are always reinflated, so the loading or clickable layout matches
				// the current bAdding.
				if(bAdding)
					convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
				else
					convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
			}
			else
			{
				holder = (Holder)convertView.getTag();
			}
		}
		
		if(bContent)
		{
			// Clears the recycled bitmap before the new image loads, so the previous row's picture
			// does not linger.
			holder.pic.setImageBitmap(null);
			holder.pic.setTag(Integer.valueOf(position));
			
			final Attention mAttention = attentionList.get(position);
			ImageUtil.getInstance().setListImage(activity, activity.handler, holder.pic, mAttention.tv_column_img, width, height, position);
			holder.title.setText(mAttention.tv_column_name);
			holder.source.setText(mAttention.tv_name);
			
			// Reformats begin and end from yyyy-MM-dd HH:mm:ss to HH:mm and joins them with a
			// dash, for example 20:00-21:30.
			holder.time.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", mAttention.begin) 
					+ "-" + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", mAttention.end));
			
			 holder.cancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						LogRecord.getInstance(activity).setLogData(activity, "41","","","","","","","","");
						// A tap while an earlier cancel thread is still alive is ignored rather
						// than queued.
						if(mThread == null || !mThread.isAlive())
						{
							ChangeUserAttentionRunnable runnable = new ChangeUserAttentionRunnable(activity, activity.handler, "del", mAttention.tv_column_id);
							// The row position travels with the request, so the result can name
							// the row to remove.
							runnable.setPosition(position);
							mThread = new Thread(runnable);
							mThread.start();
						}
					}
				});
		}	
		
		return convertView;	
	}
	
	public boolean isMoreItem(int position)
	{
		return bMore && position == getCount() - 1;
	}
	
	public class Holder
	{
		ImageView pic;
		TextView title;
		TextView source;
		TextView time;
		Button cancel;
	}
	
	public void removeItem(final int position)
	{
		// Positions past the end are ignored. Removing shifts later items down, and the list is
		// notified at once.
		if(attentionList.size() > position)
		{
			attentionList.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		// The footer starts a load only if none is running. bAdding stays true until something
		// resets it, which blocks repeat page requests and keeps the loading layout on the footer.
		if(isMoreItem(arg2))
		{
			if(!bAdding)
			{
				bAdding = true;
				notifyDataSetChanged();
				activity.initPageDate(0);
			}
		}
		else
		{
			Console.d(TAG,"跳转到指定栏目");
			Intent intent = new Intent();
			intent.putExtra("intent_name_column_id", ((Attention)getItem(arg2)).tv_column_id);
			// Returns result code 3002 with the chosen column id in intent_name_column_id, then
			// closes the personal centre.
			activity.setResult(3002, intent);
			activity.finish();
		}
	}

}
