/*
 * Backs a list view of a user's orders, showing one row per Order plus, when the more flag is set
 * and the list is non-empty, a trailing footer row that asks the host activity for more data.
 * getView inflates either an order row, caching its child views in a Holder stored as the view
 * tag, or one of two footer layouts chosen by bAdding. onItemClick either starts a load through
 * the activity or returns the tapped order's column id as the activity result and finishes. Cancel
 * buttons run a ChangeUserOrderRunnable on one shared thread, reporting through the activity's
 * handler.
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
import com.ralrebex.szxb.model.Order;
import com.ralrebex.szxb.runnable.ChangeUserOrderRunnable;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.LogRecord;

import java.util.ArrayList;
import java.util.List;

public class UserOrderAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	private static final String TAG = "UserOrderAdapter";	
	
	private PersonalCenterActivity activity;
	private List<Order> orderList;
	
    private LayoutInflater mInflater;
    /**
     * Pixel sizes read once from dimension resources and passed to the image loader for every row.
     */
    private int width;
    private int height;
    /**
     * When true, getCount adds one footer row after the orders.
     */
    private boolean bMore;
    /**
     * True while a load started from the footer is pending; it picks the footer layout and blocks
     * repeat footer clicks, and is public so the caller can clear it.
     */
    public boolean bAdding;
    
    /**
     * Holds the most recent cancel thread, so a new one is started only when this one is absent or
     * finished.
     */
    private Thread mThread;
    
    public UserOrderAdapter(PersonalCenterActivity activity) {
		super();
		this.activity = activity;
		this.orderList = new ArrayList<Order>();
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		width = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_width);
		height = activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_height);
		bMore = false;
		bAdding = false;
	}
	
	public void addMore() {
		this.bMore = true;
	}
	
	public void removeMore() {
		this.bMore = false;
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the caller must notify the list afterwards.
	 */
	public void addAllItem(List<Order> orders) {
		orderList.addAll(orders);
	}
	
	@Override
	public int getCount() {
		int count = orderList.size();
		// Example: five orders with bMore set give a count of 6; no orders give 0 even with bMore
		// set, so an empty list never shows the footer.
		count += bMore && orderList.size() >0 ? 1:0;
		return count;
	}

	@Override
	public Object getItem(int position) {
		Order order = null;
		// The footer position is past the end of orderList, so it yields null.
		if (position < orderList.size()) {
			order = orderList.get(position);
		}
		return order;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// False only for the last position while bMore is set, that is, for the footer row.
		boolean bContent = !(bMore && position == getCount()-1);
		
		if (convertView == null) {
			if (bContent) {
				convertView = mInflater.inflate(R.layout.order_item, null);
				holder = new Holder();
				holder.pic = (ImageView) convertView.findViewById(R.id.order_item_pic);
				holder.title = (TextView) convertView.findViewById(R.id.order_item_title);
				holder.source = (TextView) convertView.findViewById(R.id.order_item_source);
				holder.time = (TextView) convertView.findViewById(R.id.order_item_time);
				holder.cancel = (Button) convertView.findViewById(R.id.order_item_cancel);
				convertView.setTag(holder);
			} else {
				if (bAdding) {
					convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
				} else {
					convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
				}
			}
		} else {
			// Footer views carry no tag, so a recycled view with a null tag cannot be reused as an
			// order row and a fresh one is inflated.
			if (bContent && convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.order_item, null);
				holder = new Holder();
				holder.pic = (ImageView) convertView.findViewById(R.id.order_item_pic);
				holder.title = (TextView) convertView.findViewById(R.id.order_item_title);
				holder.source = (TextView) convertView.findViewById(R.id.order_item_source);
				holder.time = (TextView) convertView.findViewById(R.id.order_item_time);
				holder.cancel = (Button) convertView.findViewById(R.id.order_item_cancel);
				convertView.setTag(holder);
			} else if (!bContent){
				if (bAdding) {
					convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
				} else {
					convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
				}
			} else {
				holder = (Holder) convertView.getTag();
			}
		}
		
		if (bContent) {
			// Clears the picture before the image load, so a recycled row does not keep showing
			// the previous order's image.
			holder.pic.setImageBitmap(null);
			
			final Order mOrder = orderList.get(position);
			holder.pic.setTag(position);
			ImageUtil.getInstance().setListImage(activity, activity.handler, holder.pic, mOrder.tv_column_img, 
					width, height, position);
			holder.title.setText(mOrder.tv_column_name);
			holder.source.setText(mOrder.tv_name);
			// Begin and end are parsed with the pattern yyyy-MM-dd HH:mm:ss and reformatted to
			// hours and minutes, joined by a dash.
			holder.time.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", mOrder.begin) + 
					"-" + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", mOrder.end));
			
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The log entry is written on every tap, even when the delete below is
					// skipped.
					LogRecord.getInstance(activity).setLogData(activity, "43", "", "", "", "", "", "", "", "");
					// Taps made while a previous delete thread is still alive are ignored, so at
					// most one delete started here runs at a time.
					if (mThread == null || !mThread.isAlive()) {
						ChangeUserOrderRunnable mRunnable = new ChangeUserOrderRunnable(activity, 
								activity.handler, "del", mOrder.tv_column_id);
						mRunnable.setPosition(position);
						mThread = new Thread(mRunnable);
						mThread.start();
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Uses the same test as getView, so the footer is always the last position and only exists
	 * while bMore is set.
	 */
	public boolean isMoreItem(int position) {
		return bMore && position == getCount()-1;
	}
	
	public void removeItem(int position) {
		// Positions at or past the end of orderList, including the footer, are ignored without
		// notifying the list.
		if (orderList.size() > position) {
			orderList.remove(position);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		if (isMoreItem(position)) {
			// Only the first click counts until bAdding is cleared; notifying first redraws the
			// footer with the list_more layout before the activity is asked for data.
			if (!bAdding) {
				bAdding = true;
				notifyDataSetChanged();
				activity.initPageDate(1);
			}
		} else {
			Console.d(TAG, "跳转到指定栏目");
			
			Intent mIntent = new Intent();
			// Any position that is not the footer is below orderList.size(), so getItem returns an
			// Order here.
			mIntent.putExtra("intent_name_column_id", ((Order) getItem(position)).tv_column_id);
			activity.setResult(3002, mIntent);
			
			activity.finish();
		}
	}

	/**
	 * Child views of one order row, stored as the row's tag so recycled rows skip findViewById.
	 */
	public class Holder{
		ImageView pic;
		TextView title, source, time;
		Button cancel;
	}
}
