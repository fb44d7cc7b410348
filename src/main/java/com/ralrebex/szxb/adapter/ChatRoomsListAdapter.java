/*
 * Binds chat room entries to rows that hold two layouts in one view. Type "1" rooms show a
 * two-sided panel with each side's content, count and icon. Type "0" rooms hide that panel and
 * show a description title instead. The list starts empty, so getCount returns 0 until addData
 * hands over a ChatRooms list. Rows are recycled through a Holder stored in the view tag. The
 * context passed in must be an Activity, because image loading casts it to one.
 */
package com.ralrebex.szxb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.ChatRoom;
import com.ralrebex.szxb.model.ChatRooms;
import com.ralrebex.szxb.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomsListAdapter extends BaseAdapter {

    private static final String TAG = "ChatRoomsListAdapter";
    
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ChatRoom> mChatRoomsList = new ArrayList<ChatRoom>();

	public ChatRoomsListAdapter(Context context) {
		super();
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 数据添加
	 * 
	 */
	public void addData(ChatRooms chatRooms) {
		// Takes over the list reference held by chatRooms instead of copying it, so later changes
		// to that list are seen here. The list must not be null, since getCount calls size on it.
		this.mChatRoomsList = chatRooms.chatRoomsList;
	}

	@Override
	public int getCount() {
		return mChatRoomsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatRoomsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatRoom mChatRoom = mChatRoomsList.get(position);
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chatroom_item, null);
			holder = new Holder();
			holder.order = (TextView) convertView.findViewById(R.id.tv_chatroom_item_order);
			holder.name1 = (TextView) convertView.findViewById(R.id.tv_chatroom_item_name1);
			holder.num1 = (TextView) convertView.findViewById(R.id.tv_chatroom_item_num1);
			holder.name2 = (TextView) convertView.findViewById(R.id.tv_chatroom_item_name2);
			holder.num2 = (TextView) convertView.findViewById(R.id.tv_chatroom_item_num2);
			holder.totalNum = (TextView) convertView.findViewById(R.id.tv_chatroom_item_totalnum);
			holder.icon1 = (ImageView) convertView.findViewById(R.id.iv_chatroom_item_icon1);
			holder.icon2 = (ImageView) convertView.findViewById(R.id.iv_chatroom_item_icon2);
			holder.pkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chatroom_item_pk);
			holder.title = (TextView) convertView.findViewById(R.id.tv_chatroom_item_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Visibility is set in both branches because a recycled row may last have shown the other
		// room type.
		if ("1".equals(mChatRoom.type)) {
			holder.pkLayout.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.INVISIBLE);
			holder.order.setText(mChatRoom.name);
			// Type "1" rooms need at least two pkList entries, or get(0) and get(1) throw
			// IndexOutOfBoundsException. Each count has the option-count string appended, so num
			// 12 becomes "12" followed by that string.
			holder.name1.setText(mChatRoom.pkList.get(0).content);
			holder.num1.setText(mChatRoom.pkList.get(0).num + mContext.getResources().getString(R.string.chat_room_option_num));
			holder.name2.setText(mChatRoom.pkList.get(1).content);
			holder.num2.setText(mChatRoom.pkList.get(1).num + mContext.getResources().getString(R.string.chat_room_option_num));
			// The online text is the label, then onlineNum, a slash and maxNum; 35 online out of
			// 100 gives the label followed by "35/100".
			holder.totalNum.setText(mContext.getResources().getString(R.string.chat_room_online_num) + mChatRoom.onlineNum + "/" + mChatRoom.maxNum);
			Console.e(TAG, "OptionUrl0 is " + mChatRoom.pkList.get(0).OptionUrl);
			Console.e(TAG, "OptionUrl1 is " + mChatRoom.pkList.get(1).OptionUrl);
			// Unlike the offer list, these icon loads pass no handler and no position, and they
			// cast the context to Activity.
			ImageUtil.getInstance().setImage((Activity) mContext, null, holder.icon1, mChatRoom.pkList.get(0).OptionUrl);
			ImageUtil.getInstance().setImage((Activity) mContext, null, holder.icon2, mChatRoom.pkList.get(1).OptionUrl);
		} else if ("0".equals(mChatRoom.type)) {
			holder.pkLayout.setVisibility(View.INVISIBLE);
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(mChatRoom.description);
			holder.order.setText(mChatRoom.name);
			holder.totalNum.setText(mContext.getResources().getString(R.string.chat_room_online_num) + mChatRoom.onlineNum + "/" + mChatRoom.maxNum);
		}
		return convertView;
	}

	private static class Holder {
		TextView title;
		TextView order;
		TextView totalNum;
		TextView name1;
		TextView name2;
		TextView num1;
		TextView num2;
		RelativeLayout pkLayout;
		ImageView icon1;
		ImageView icon2;
	}
}
