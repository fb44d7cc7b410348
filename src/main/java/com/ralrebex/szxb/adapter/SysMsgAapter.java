/*
 * Lists system messages, optionally followed by one footer row that loads more. addMore and
 * removeMore switch the footer on and off, and bAdding picks between its loading and clickable
 * layouts. Each row's tag records whether it was a message row or a footer, so recycled views are
 * reinflated when the kind changes. A message row's button acts on the message's actionType: type
 * 1 opens MainActivity on a column, and type 2 logs the action and opens ActionActivity for a
 * result.
 */
package com.ralrebex.szxb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.ActionActivity;
import com.ralrebex.szxb.activity.MainActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.ActionNeededData;
import com.ralrebex.szxb.model.SysMessage;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.Dates;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.LogRecord;

import java.util.ArrayList;
import java.util.List;

public class SysMsgAapter extends BaseAdapter {
	private List<SysMessage> messageList = new ArrayList<SysMessage>();
	private Activity activity;
	
	private boolean bMore = false;
	/**
	 * Public so that callers can switch the footer between its clickable and loading layouts. It
	 * takes effect on the next getView.
	 */
	public boolean bAdding = false;

	/**
	 * Icon size in pixels passed to the image loader, read from dimension resources.
	 */
	private int mIconQW = 0;
	private int mIconQH = 0;

	private static final String TAG = "SysMsgAapter";
	public SysMsgAapter(Activity activity) 
	{
		super();
		this.activity = activity;

		mIconQW = activity.getResources().getDimensionPixelSize(R.dimen.system_message_icon_quality_w);
		mIconQH = activity.getResources().getDimensionPixelSize(R.dimen.system_message_icon_quality_h);
	}
	
	public void addMore()
	{
		bMore = true;
	}
	
	public void removeMore()
	{
		bMore = false;
	}
	
	public void addAllItem(List<SysMessage> list) 
	{
		// Appends without notifying, so messages already shown stay in place and the caller
		// refreshes the list.
		messageList.addAll(list);
	}
	
	@Override
	public int getCount() 
	{
		int count = messageList.size();
		// The footer counts only when there is at least one message. For example, 10 messages give
		// 11 rows with the footer at position 10, while 0 messages give 0 rows.
		if(bMore && messageList.size() > 0) count++;
		return count;
	}

	@Override
	public Object getItem(int position) 
	{
		// The footer position has no message, so this returns null there.
		if(position >= messageList.size()) return null;
		return messageList.get(position);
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
		
		if (convertView == null) 
		{
			if(bContent)
			{
				convertView = LayoutInflater.from(activity).inflate(R.layout.sys_msg_item_new, null);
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
			// The tag is the Boolean set at the end of every getView. A recycled message row is
			// kept for another message, and a footer view is always reinflated so it reflects
			// bAdding.
			boolean preContent = (Boolean)convertView.getTag();
			if(bContent && !preContent)
			{
				convertView = LayoutInflater.from(activity).inflate(R.layout.sys_msg_item_new, null);
			}
			else if(!bContent)
			{
				if(bAdding)
					convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
				else
					convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
			}
		}
	
		if(bContent)
		{
			final SysMessage msg = (SysMessage) getItem(position);
			
			TextView textViewContent = (TextView) convertView.findViewById(R.id.textview_sys_msg_item_content);
			TextView textViewReserve = (TextView) convertView.findViewById(R.id.textview_sys_msg_item_reserve);

			textViewContent.setText(msg.content);

			String opt = null;
			// actionType 1 labels the time as a reservation reminder and 2 as an interactive
			// reminder. Other types pass a null label to Dates.setTimeType.
			if (msg.actionType == 1 ) {
				opt = "预约提醒";
			} else if (msg.actionType == 2) {
				opt = "互动提醒";
			}
			Dates.setTimeType(textViewReserve, msg.time, opt);

			ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageview_sys_msg_item);
			// The icon is tagged with its position, and the same position is given to
			// setListImage.
			imageViewIcon.setTag(Integer.valueOf(position));
			ImageUtil.getInstance().setListImage(activity, null, imageViewIcon, msg.actionImg, mIconQW, mIconQH, position);
			
			Button buttonAction = (Button) convertView.findViewById(R.id.button_sys_action);
			// A new listener is set on every bind, so a recycled button acts on the message now
			// shown, not on the one it was built for.
			buttonAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					if (msg.actionType == 1) {
						Console.d(TAG,"跳转到指定栏目");

						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("columnId", msg.actionId);
						activity.startActivity(intent);
					} else if (msg.actionType == 2) {
						Console.d(TAG,"打开活动页面");
						if (msg != null) {
							LogRecord.getInstance(activity)
									.setLogData(activity, "13", "", "", msg.actionId, "", "", "", "", "");
						}
						Intent intent = new Intent(activity, ActionActivity.class);
						ActionNeededData data = new ActionNeededData();
						data.mActionId = msg.actionId;
						data.mActionHostUrl = msg.apiDomain;
						intent.putExtra("data_sent_by_intent", data);
						// Started for a result with Constants.REQUEST_CODE_START_ACTION_ACTIVITY,
						// so the hosting activity receives the outcome.
						activity.startActivityForResult(intent, Constants.REQUEST_CODE_START_ACTION_ACTIVITY);
					} else if (msg.actionType == 3) {
					}
				}
			});

		}
		
		// Written for footers too, so the next recycle of this view can tell which kind it was.
		convertView.setTag(bContent);
		
		return convertView;
	}
	
	public boolean isMoreItem(int position)
	{
		return bMore && position == getCount() - 1;
	}
}
