/*
 * Shows a list of recommended apps, one row per OfferApp from the OfferApps given to the
 * constructor. getView reuses recycled rows through a Holder kept in each row's tag, fills in name
 * and description, and passes the logo URL, the position and the activity's handler to ImageUtil
 * for loading. The adapter keeps the list reference it was given rather than a copy, so each call
 * reads whatever that list holds at that time.
 */
package com.ralrebex.szxb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.SettingAppOfferActivity;
import com.ralrebex.szxb.model.OfferApp;
import com.ralrebex.szxb.model.OfferApps;
import com.ralrebex.szxb.util.ImageUtil;

import java.util.List;

/**
 * App推荐Adapter
 */
public class AppOfferAdapter extends BaseAdapter {
    private List<OfferApp> offerList;
    private LayoutInflater mInflater;
    private SettingAppOfferActivity activity;

    public AppOfferAdapter(SettingAppOfferActivity activity, OfferApps offers) {
        this.activity = activity;
        this.offerList = offers.offerList;
        this.mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return offerList.size();
    }

    @Override
    public Object getItem(int position) {
        return offerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is also the item id, so ids stay stable only while the list order does
        // not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfferApp mOffer = offerList.get(position);
        Holder holder = null;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.offer_item, null);

            holder = new Holder();
            holder.logo = (ImageView) convertView.findViewById(R.id.offer_item_logo);
            holder.name = (TextView) convertView.findViewById(R.id.offer_item_name);
            holder.desc = (TextView) convertView.findViewById(R.id.offer_item_desc);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A recycled row still shows the previous app's logo. Clearing the bitmap and setting the
        // default picture first keeps the wrong logo from showing until the new one arrives.
        holder.logo.setImageBitmap(null);
        holder.logo.setImageResource(R.drawable.bg_default_picture);
        // 设置ImageView的Tag：position，Handler通过该值更新图片
        holder.logo.setTag(position);
        ImageUtil.getInstance().setListImage(activity, activity.handler, holder.logo, mOffer.appLogo, position);

        holder.name.setText(mOffer.name);
        holder.desc.setText(mOffer.description);
        return convertView;
    }

    /**
     * Holds the three child views, looked up once per inflated row, so binding a row does not call
     * findViewById again.
     */
    private static class Holder {
        ImageView logo;
        TextView name;
        TextView desc;
    }

}
