/*
 * Lists past programme entries, showing each OldColumn's begin text and title, and also acts as
 * the list's click listener. A click builds a TVColumn holding only the clicked entry's id. It
 * returns that to the calling screen as the activity result with code 3007, then closes
 * ColumnInfoActivity. The caller must register this adapter as the list's OnItemClickListener for
 * clicks to reach it.
 */
package com.ralrebex.szxb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.ColumnInfoActivity;
import com.ralrebex.szxb.model.OldColumn;
import com.ralrebex.szxb.model.TVColumn;

import java.util.List;

public class ColumnInfoPreviousListAdapter extends ArrayAdapter<OldColumn> implements AdapterView.OnItemClickListener {
    private ColumnInfoActivity activity;
    private LayoutInflater mInflater;

    public ColumnInfoPreviousListAdapter(ColumnInfoActivity activity, int textViewResourceId, List<OldColumn> objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OldColumnHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.column_info_list_item, null);

            holder = new OldColumnHolder();
            holder.textviewBegin = (TextView) convertView.findViewById(R.id.textView_column_info_list_item_title);
            holder.textviewTitle = (TextView) convertView.findViewById(R.id.textView_column_info_list_item_content);

            convertView.setTag(holder);
        } else {
            holder = (OldColumnHolder) convertView.getTag();
        }

        // getItem comes from ArrayAdapter, so it reads the objects list passed to the constructor.
        OldColumn column = this.getItem(position);
        holder.textviewBegin.setText(column.begin);
        holder.textviewTitle.setText(column.title);

        return convertView;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        OldColumn oldColumn = this.getItem(position);
        // Only the id is copied; the other TVColumn fields keep the values the TVColumn
        // constructor gives them.
        TVColumn newColumn = new TVColumn();
        newColumn.id = oldColumn.id;
        // TVColumn must be Serializable or Parcelable, because putExtra only accepts object values
        // of those kinds.
        intent.putExtra("intent_name_column_info_column", newColumn);
        // setResult runs before finish so the result is delivered to the caller when the activity
        // closes.
        this.activity.setResult(3007, intent);
        this.activity.finish();
    }

    public class OldColumnHolder {
        TextView textviewBegin;
        TextView textviewTitle;
    }
}
