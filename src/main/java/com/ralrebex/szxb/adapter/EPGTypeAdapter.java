/*
 * Serves as both the adapter and the click listener of the drop-down list, so it must be set as
 * that list's OnItemClickListener too. Rows show each EPGType's name, and the row's position is
 * its id.
 */
package com.ralrebex.szxb.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.EPGActivity;
import com.ralrebex.szxb.model.EPGType;

import java.util.List;

/**
 * The EPG category list in the title drop-down. A tap hands the chosen type to
 * EPGActivity.closePopUp, which closes the popup and reloads with it.
 */
public class EPGTypeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Used both as the inflation context and as the receiver of closePopUp.
     */
    private EPGActivity activity;
    private List<EPGType> list;

    public EPGTypeAdapter(EPGActivity activity, List<EPGType> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EPGType getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.epg_category_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textview_epg_category_item)).setText(getItem(position).name);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands over the type at the tapped position, not a copy.
        activity.closePopUp(getItem(position));
    }
}
