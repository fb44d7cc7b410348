/*
 * Feeds an ExpandableListView of sports events grouped by day. Each group is one
 * SportEventsDataModel, and its epgList holds that day's events. The group header shows the date,
 * or a today label. The RecommendPageFormat id decides how children are drawn: id "1" gives one
 * image-and-text row per event, "2" gives one two-column grid per day, and any other id gives one
 * grid per day with a column for each event. Grid cells come from the inner ChildAdapter, and a
 * cell click is passed to the supplied OnChildClickListener as a child click. Every method reads
 * the shared format and data list, so the list must be refreshed after either one changes.
 */
package com.ralrebex.szxb.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.HomeDataModel;
import com.ralrebex.szxb.model.RecommendPageFormat;
import com.ralrebex.szxb.util.ImageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SportEventsAdapter extends BaseExpandableListAdapter {
    private Context context;

    /**
     * The constructor replaces this initial list with the caller's list reference. From then on,
     * setData edits that same list.
     */
    private ArrayList<HomeDataModel.SportEventsDataModel> data = new ArrayList<HomeDataModel.SportEventsDataModel>();
    private RecommendPageFormat format;
    /**
     * Day string in yyyy-MM-dd form. getGroupDate compares it with the first and last groups to
     * decide which header reads as today.
     */
    private String mTimeStamp;
    /**
     * Receives clicks on grid cells. Row children reach the ExpandableListView's own child-click
     * handling instead.
     */
    private ExpandableListView.OnChildClickListener mOnChildClickListener;

    public static final String TAG = "SportEventsAdapter";

    public SportEventsAdapter(Context context,
                              ArrayList<HomeDataModel.SportEventsDataModel> data,
                              RecommendPageFormat format,
                              String timeStamp,
                              ExpandableListView.OnChildClickListener onChildClickListener) {
        this.context = context;
        this.data = data;
        this.format = format;
        mTimeStamp = timeStamp;
        mOnChildClickListener = onChildClickListener;
    }

    /**
     * Only stores the new format. Child counts, child types and view kinds follow it once the list
     * redraws.
     */
    public void setLayout(RecommendPageFormat format){
        this.format = format;
    }

    /**
     * Refills the existing list in place and does not call notifyDataSetChanged. The view shows
     * the new days only after the caller notifies it.
     */
    public void setData(ArrayList<HomeDataModel.SportEventsDataModel> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    public ArrayList<HomeDataModel.SportEventsDataModel> getData() {
        return this.data;
    }


    /**
     * Parses the day as yyyy-MM-dd and reformats it to month and day with 月 and 日. Only the first
     * or last group is compared with mTimeStamp, and a match returns the today string instead.
     */
    public String getGroupDate(int groupPosition) {
        HomeDataModel.SportEventsDataModel model = data.get(groupPosition);

        String day = model.day;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(day);
            sdf.applyPattern("MM 月 dd 日");
            day = sdf.format(date);
            if (groupPosition == 0 || groupPosition == getGroupCount() - 1 ) {
                SimpleDateFormat fCurrent = new SimpleDateFormat("yyyy-MM-dd");
                Date dateNow = fCurrent.parse(mTimeStamp);
                // Both dates are parsed to midnight, so only the same calendar day counts as today.
                if (date.equals(dateNow)) {
                    day = context.getString(R.string.today_events);
                }
            }
        } catch (ParseException e) {
            // If the day itself does not parse, the raw day string is returned. If only mTimeStamp
            // fails to parse, the reformatted date is returned without the today check.
            Console.printStackTrace(e);
        }

        return day;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if a group's epgList is null; every group needs a list, even an empty one.
        // 网格格式下一天只有一个子项：整天的网格
        int count = data.get(groupPosition).epgList.size();
        // Row format gives one child per event. Grid formats give one child, or none when the day
        // has no events. For example, 5 events give 5 children in format "1" and 1 child
        // otherwise.
        return "1".equals(format.id) ? count : Math.min(count, 1);
    }

    @Override
    public int getChildTypeCount() {
        // Two kinds of child view: rows (type 0) and grids (type 1). The list recycles views only
        // within the same type.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type depends only on the format, so every child in a given format shares one type.
        return "1".equals(format.id) ? 0 : 1;
    }

    @Override
    public HomeDataModel.SportEventsDataModel getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public HomeDataModel.SportEventDataModel getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).epgList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change whenever data shifts.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        TextView tvTitle;
        if (convertView == null) {
            tvTitle = createGroupView();
        } else {
            // 重用已有的布局
            tvTitle = (TextView) convertView;
        }

        // 得到父项的数据
        String day = getGroupDate(groupPosition);
        tvTitle.setText(day);
        // The colour choice relies on getGroupDate returning exactly the today string. Any other
        // label, including an unparsed day, gets the normal group colour.
        if (day.equals(context.getString(R.string.today_events)))
        {
            tvTitle.setTextColor(context.getResources().getColor(R.color.text_white));
        } else {
            tvTitle.setTextColor(context.getResources().getColor(R.color.home_group_text));
        }
        // Stores the group index on the header view for code that reads it back from the view.
        tvTitle.setTag(groupPosition);
        return tvTitle;

    }


    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        // 取得布局中要显示的数据
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if ("1".equals(format.id)) {
                // Inflates the row layout and keeps its two views in a ViewHolder tag, so a
                // recycled row skips findViewById.
                view = LayoutInflater.from(context).inflate(R.layout.sport_events_item, null);
                holder.ivBackground = (ImageView) view.findViewById(R.id.iv_background);
                holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(holder);
            } else if ("2".equals(format.id)) {
                // Grid views get no ViewHolder tag. The grid branch below never uses the holder.
                view = createMultiColumn(2, data.get(groupPosition));
            } else {
                HomeDataModel.SportEventsDataModel list = data.get(groupPosition);
                // The column count equals the event count, so all of the day's events sit in one
                // row.
                view = createMultiColumn(list.epgList.size(), list);
            }
        } else {
            // getChildType keeps a recycled view to the current format's kind, row or grid.
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        if ("1".equals(format.id)) {
            HomeDataModel.SportEventDataModel model = data.get(groupPosition).epgList.get(childPosition);

            holder.ivBackground.setImageResource(R.drawable.bg_default_picture);

            ImageUtil.getInstance().setAvatar(
                    (Activity) context,
                    null,
                    holder.ivBackground,
                    model.columnBackgroundImage);

            Console.d(TAG, "model.columnBackgroundImage = " + model.columnBackgroundImage);

            String tvStartTime = "";
            try {
                // Takes the part after the first space and cuts it at the last colon, so HH:mm:ss
                // becomes HH:mm. If begin has no space, the exception leaves the start time empty.
                // If the part has no colon, it is shown whole.
                tvStartTime = model.begin.split(" ")[1];
                tvStartTime = tvStartTime.substring(0, tvStartTime.lastIndexOf(":"));
            } catch (Exception e) {
                Console.e("jxj:", "节目时间有问题");
            }

            // Row text is channel name, start time and column name, separated by tabs.
            String text = model.tvName + "\t" + tvStartTime+ "\t" + model.columnName;
            holder.tvTitle.setText(text);

        } else {
            // The grid already built for this child gets a new ChildAdapter and column count on
            // every bind, so it always shows the current group's events.
            GridView gv = (GridView) view;
            // Sets the column count again because a recycled grid may have been built for a day
            // with a different number of events.
            gv.setNumColumns("2".equals(format.id) ? 2 : data.get(groupPosition).epgList.size());
            ChildAdapter adapter = new ChildAdapter(context, data.get(groupPosition));
            gv.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public final class ViewHolder {
        public ImageView ivBackground;
        public TextView tvTitle;

        public TextView txtTime;
        public TextView txtState;
        public ImageView childDivider;
        public ImageView ivP1;
        public ImageView ivP2;

        public ImageView iv_action;
    }

    /**
     * Builds a GridView for one day. The grid measures to its full height and sends cell clicks on
     * to mOnChildClickListener, using the day's group index and the cell index as child position.
     */
    private View createMultiColumn(int column, HomeDataModel.SportEventsDataModel data) {
        View v = null;

        ChildAdapter adapter = new ChildAdapter(context, data);
        GridView gv = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // 在列表中展开全部行
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };

        // Spacing is in pixels, not dp.
        gv.setVerticalSpacing(12);
        gv.setHorizontalSpacing(12);
        gv.setHorizontalScrollBarEnabled(true);
        gv.setNumColumns(column);

        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 与行格式一样打开该节目
                ExpandableListView list = (ExpandableListView) parent.getParent();
                // Maps the grid's flat position in the list to a packed group/child position, so
                // the group can be taken from it. This relies on the grid being a direct child of
                // the ExpandableListView.
                long packed = list.getExpandableListPosition(list.getPositionForView(parent));
                mOnChildClickListener.onChildClick(list, view, ExpandableListView.getPackedPositionGroup(packed), position, id);
            }
        });
        v = gv;

        return v;
    }


    /**
     * Supplies one cell per event of a single day to a grid. The day is fixed when the adapter is
     * made, which is why getChildView creates a new one on each bind.
     */
    private class ChildAdapter extends BaseAdapter {
        private Context context;
        private HomeDataModel.SportEventsDataModel data;

        public ChildAdapter(Context context, HomeDataModel.SportEventsDataModel data) {
            super();
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.epgList.size();
        }


        @Override
        public HomeDataModel.SportEventDataModel getItem(int position) {
            return data.epgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.sport_events_item, null);
                holder.ivBackground = (ImageView) view.findViewById(R.id.iv_background);
                holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            HomeDataModel.SportEventDataModel model = data.epgList.get(position);

            ImageUtil.getInstance().setAvatar(
                    (Activity) context,
                    null,
                    holder.ivBackground,
                    model.columnBackgroundImage);

            // Parses the start time the same way as the row format, with the same fallbacks.
            String tvStartTime = "";
            try {
                tvStartTime = model.begin.split(" ")[1];
                tvStartTime = tvStartTime.substring(0, tvStartTime.lastIndexOf(":"));
            } catch (Exception e) {
                Console.e("jxj:", "节目时间有问题");
            }
            // Cell text is column name, then start time, without the channel name used in rows.
            String text = model.columnName + "\t" + tvStartTime;
            holder.tvTitle.setText(text);

            return view;
        }
    }

    private TextView createGroupView() {

        // The header layout's root must be a TextView, because getGroupView casts recycled headers
        // to TextView.
        TextView tvTitle = (TextView) LinearLayout.inflate(context, R.layout.section_group_header, null);

        return tvTitle;
    }

}
