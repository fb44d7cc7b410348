/*
 * Lists the channels found by an identification, taken from the intent. init flattens
 * EPGIdentify.list into one EPGColumn per channel, using each channel's first column tagged with
 * the channel's image and id, and gives the list and a display time to EPGResultsAdapter. Tapping
 * a row opens MainActivity with an AdvMessage naming that column. The message becomes type 2 with
 * advertising tags when the result contains advertising. The retry image starts hidden, and its
 * listener opens EPGIdentifyActivity.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.EPGResultsAdapter;
import com.ralrebex.szxb.model.AdvMessage;
import com.ralrebex.szxb.model.Advertising;
import com.ralrebex.szxb.model.EPGColumn;
import com.ralrebex.szxb.model.EPGIdentify;
import com.ralrebex.szxb.model.EPGTV;

import java.util.ArrayList;
import java.util.List;

public class EPGResultsActivity extends BaseActivity {
    
    private ListView listView;
    
    private ImageView ivRetry;
    
    private EPGResultsAdapter adapter;
    
    private EPGIdentify epgIdentify;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg_results);
        findView();
        setListener();
        init();
    }
    
    @Override
    public void findView() {
        ivRetry = (ImageView)findViewById(R.id.iv_retry);
        ivRetry.setVisibility(View.GONE);
        listView = (ListView)findViewById(R.id.lv_epg_results);
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        
    }
    
    @Override
    public void setListener() {
        ivRetry.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the clicked position indexes the adapter directly.
                EPGColumn column = adapter.getItem(position);
                openItem(column);
            }
        });
        
    }
    
    @Override
    public void init() {
        
        // EPGIdentifyActivity passes the result's own timestamp here. When the extra is missing,
        // the same timestamp is read from epgIdentify, which must therefore be present.
        String currentTime = getIntent().getStringExtra("intent_name_system_time");
        epgIdentify = (EPGIdentify)getIntent().getSerializableExtra("intent_name_identify");
        List<EPGColumn> list = getList(epgIdentify);
        if (currentTime == null) {
            currentTime = epgIdentify.timeStamp;
        }
        adapter = new EPGResultsAdapter(this, currentTime, list);
        
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }
    
    private void retry() {
        Intent i = new Intent();
        i.setClass(this, EPGIdentifyActivity.class);
        startActivity(i);
    }
    
    private void openItem(EPGColumn epgColumn) {
        Intent i = new Intent();
        i.setClass(this, MainActivity.class);
        AdvMessage am = new AdvMessage();
        am.type = 0;
        am.columnId = epgColumn.id;
        // A plain column is type 0; with advertising it becomes type 2 and carries tags converted
        // from epgIdentify.adv.
        if (epgIdentify.containAdvertising()) {
            am.type = 2;
            am.tagGoods = Advertising.changeAdvertisingToTVColumnInfoTag(epgIdentify.adv);
        }
        i.putExtra("intent_name_adv", am);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }
    
    private List<EPGColumn> getList(EPGIdentify epg) {
        List<EPGTV> epgTVs = epg.list;
        List<EPGColumn> columnList = new ArrayList<EPGColumn>();
        for (EPGTV tv : epgTVs) {
            // Only each channel's first column is listed, and a null first entry is skipped.
            EPGColumn column = tv.columns.columns.get(0);
            if (column != null) {
                // The column from epgIdentify is tagged in place, so the same instance that
                // openItem later receives carries the channel's image and id.
                column.imgTV = tv.img;
                column.tvId = tv.id;
                columnList.add(column);
            }
        }
        return columnList;
    }
    
}
