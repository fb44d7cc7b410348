/*
 * Builds a fixed set of three pages and serves them as the items of a paged container; each page
 * is a ListView backed by its own EPG1Plus2Adapter. update gives the same channel data to every
 * page along with that page's index, so page i shows the i-th column of each channel. While a list
 * scrolls, its visible range, widened by one row on each side, is written into shared fields of
 * the application object. clear, refresh and refreshAll forward to the per-page adapters.
 */
package com.ralrebex.szxb.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.EPGActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.EPGTVs;
import com.ralrebex.szxb.model.ListViewCursor;

import java.util.ArrayList;
import java.util.List;

public class EPGAdapter extends PagedAdapter {
    private static final String TAG = "EPGAdapter";

	private EPGActivity activity;
    private RalreBexApplication application;

    /**
     * viewList and adapterList are filled together in init, so entry i of one belongs to entry i
     * of the other.
     */
    private List<View> viewList = new ArrayList<View>();
    private List<EPG1Plus2Adapter> adapterList = new ArrayList<EPG1Plus2Adapter>();
    private EPGTVs epgTVs;

	public EPGAdapter(EPGActivity activity) {
		this.activity = activity;
        application = (RalreBexApplication) activity.getApplication();

        init();
    }

    private void init() {
        // The page count of three is fixed here; update, clear and getView take their bounds from
        // viewList.
        for (int i = 0; i < 3; i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.epg_item, null);
            // Holds the last visible row and the total row count for this one list.
            final ListViewCursor cursorListView = new ListViewCursor();
            ListView listView = (ListView) view.findViewById(R.id.listview_epg_item);
            listView.setCacheColorHint(0);
            listView.setDivider(null);
            EPG1Plus2Adapter plusAdapter = new EPG1Plus2Adapter(activity);
            adapterList.add(plusAdapter);
            listView.setAdapter(plusAdapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView v, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView v, int scrollPos, int itemsOnScreen, int itemsInTotal) {
                    // The range extends one row past what is visible where possible. With
                    // scrollPos 5, itemsOnScreen 4 and 20 items, lastItem is 8, start is 4 and end
                    // is 9. At the top, start stays 0, and when the last row is visible, end stays
                    // at itemsInTotal - 1. All three lists write the same two application fields,
                    // so the list that scrolled last determines their values.
                    if (v.getId() == R.id.listview_epg_item) {
                        cursorListView.lastItem = scrollPos + itemsOnScreen - 1;
                        if (scrollPos == 0) {
                            application.listViewIndexStart = scrollPos;
                        } else {
                            application.listViewIndexStart = scrollPos - 1;
                        }
                        if (cursorListView.lastItem == itemsInTotal - 1) {
                            application.listViewIndexEnd = cursorListView.lastItem;
                        } else {
                            application.listViewIndexEnd = cursorListView.lastItem + 1;
                        }
                        cursorListView.totalItemCount = itemsInTotal;
                    }
                }
            });
            listView.setOnItemClickListener(plusAdapter);
            viewList.add(view);
        }
    }

    @Override
    public int getCount() {
        return (viewList == null) ? 0 : viewList.size();
    }

    @Override
    public Object getItem(int index) {
        return (viewList == null || viewList.size() == 0) ? null : viewList.get(index);
    }

    @Override
	public long getItemId(int index) {
		return index;
	}

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        Console.d(TAG, "viewList size " + viewList.size());
        // An index past the end returns the last page instead of throwing.
        return (index >= viewList.size()) ? viewList.get(viewList.size() - 1) : viewList.get(index);
    }

    public void update(EPGTVs epgTVs, String currentTime) {
        // A null or empty channel list leaves the pages and the stored epgTVs untouched.
        if (epgTVs == null || epgTVs.tvList.size() < 1) {
            return;
        }

        this.epgTVs = epgTVs;
        int viewListSize = viewList.size();

        for (int index = 0; index < viewListSize; ++index) {
            View view = viewList.get(index);
            ListView listView = (ListView) view.findViewById(R.id.listview_epg_item);
            EPG1Plus2Adapter adapter = (EPG1Plus2Adapter) listView.getAdapter();
            adapter.update(epgTVs, index, currentTime);
            // Each page goes back to its first row after new data.
            listView.setSelection(0);
        }
    }

    public void refresh(int index) {
		// Out-of-range indexes are ignored.
		if (index >= 0 && index < adapterList.size()) {
			EPG1Plus2Adapter adapter = adapterList.get(index);
			adapter.notifyDataSetChanged();
        }
    }

    /**
     * Forcibly refresh all adapters.
     * */
    public void refreshAll() {
        for (EPG1Plus2Adapter adapter : this.adapterList) {
            adapter.notifyDataSetChanged();
        }

        this.notifyDataSetChanged();
    }

	/**
	 * When isData is true, each page's rows are dropped; when false, they are only blanked until
	 * the next update.
	 */
	public void clear(boolean isData) {
        int viewListSize = viewList.size();

        for (int index = 0; index < viewListSize; ++index) {
            View view = viewList.get(index);
            ListView listView = (ListView) view.findViewById(R.id.listview_epg_item);
            EPG1Plus2Adapter adapter = (EPG1Plus2Adapter) listView.getAdapter();
			if (isData) {
				adapter.clearData();
			} else {
				adapter.clearView();
			}
        }
    }

    public EPGTVs getEPGTVs() {
        return this.epgTVs;
    }

    /**
     * index must be 0 to 2. There is no bounds check here, unlike refresh, so any other value
     * throws IndexOutOfBoundsException.
     */
    public void requestFocusFromTouch(int index) {
        View v = viewList.get(index);
        ListView listView = (ListView) v.findViewById(R.id.listview_epg_item);
        listView.requestFocusFromTouch();
    }
}
