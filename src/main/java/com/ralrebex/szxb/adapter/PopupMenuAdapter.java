/*
 * Holds subject rows for a drop-down, filled by the constructor and by addData and emptied by
 * clear. Neither mutator calls notifyDataSetChanged, so the owner must call it after changing the
 * rows.
 */
package com.ralrebex.szxb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.model.HomeDataModel.SubjectDataModel;

import java.util.ArrayList;

/**
 * Rows of the home classification drop-down: one subject name per row. The adapter keeps its own
 * copy of the list, so clear() never empties the caller's list.
 */
public class PopupMenuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SubjectDataModel> list = new ArrayList<SubjectDataModel>();

    public PopupMenuAdapter(Context context, ArrayList<SubjectDataModel> data) {
        this.context = context;
        // The rows are copied into this adapter's own list; a null data throws here.
        addData(data);
    }

    public void clear() {
        list.clear();
    }

    public void addData(ArrayList<SubjectDataModel> data) {
        // Appends; calling it twice with the same data shows each subject twice.
        list.addAll(data);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SubjectDataModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of home_top_popup_menu must be a TextView, as the cast below requires.
            convertView = LayoutInflater.from(context).inflate(R.layout.home_top_popup_menu, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).name);
        return convertView;
    }
}
