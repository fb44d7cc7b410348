/*
 * Shows the ranking screen for one activity. onCreate wires the views and then init reads the id,
 * name and optional PreloadData from the launching intent, paints a background from template
 * images stored under the app's files directory, and starts a GetActionRankRunnable on a new
 * thread. That runnable is handed the Handler H. A message with what 100 carrying an ActionRank
 * then fills the list adapter and the three header texts on the main thread.
 */
package com.ralrebex.szxb.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.CurrentRankAdapter;
import com.ralrebex.szxb.model.ActionRank;
import com.ralrebex.szxb.model.PreloadData;
import com.ralrebex.szxb.model.Top;
import com.ralrebex.szxb.runnable.GetActionRankRunnable;
import com.ralrebex.szxb.util.ContextUtil;
import com.ralrebex.szxb.widget.NoBackListView;

import java.util.ArrayList;
import java.util.List;

public class CurrentRankActivity extends BaseActivity
{
	private ImageButton back;
	private NoBackListView listview;
	private TextView title;
	private TextView scoreA;
	private TextView scoreS;
	private TextView rank;
	private List<Top> rankList;
	private CurrentRankAdapter rankAdapter;
	private RelativeLayout layout;
	private ImageView imageViewIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_rank_list);
		// Starts as an empty list so the field is never null before the rank message arrives; the
		// handler later replaces it outright rather than adding to it.
		rankList = new ArrayList<Top>();
		findView();
		setListener();
		init();
	}

	@Override
	public void findView()
	{
		back = (ImageButton) findViewById(R.id.activity_ib_back);
		listview = (NoBackListView) findViewById(R.id.listView_current_rank);
		layout = (RelativeLayout) findViewById(R.id.relativelayout_main);
		imageViewIcon = (ImageView) findViewById(R.id.imageview_bg_icon);
		title = (TextView) findViewById(R.id.activity_tv_title);
		// The score texts live in a list header rather than a fixed view, so they scroll with the
		// rows; findView runs before init, so the header is added before setAdapter, which older
		// Android versions require.
		View header = LayoutInflater.from(this).inflate(R.layout.current_rank_header, null);
		scoreA = (TextView) header.findViewById(R.id.score_thistime);
		scoreS = (TextView) header.findViewById(R.id.score_total);
		rank = (TextView) header.findViewById(R.id.current_rank);
		listview.addHeaderView(header);
		listview.setHeaderDividersEnabled(true);

	}

	@Override
	public void setListener()
	{
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private String outputDirectory;

	@Override
	public void init()
	{
		// outputDirectory must be set before initBg runs, because initBg builds both image paths
		// from it.
		outputDirectory = ""
				+ this.getFilesDir().getAbsolutePath();
		mActiveId = getIntent().getStringExtra("id");
		mData = (PreloadData) getIntent().getSerializableExtra("data");
		if (mData != null) initBg();
		rankAdapter = new CurrentRankAdapter(this);
		listview.setAdapter(rankAdapter);
		// The rank request runs off the main thread and reports back through H, so the adapter has
		// to be created and attached before the thread starts, as done just above.
		Thread t = new Thread(new GetActionRankRunnable(this, mActiveId, H));
		t.start();

		mActivityName = getIntent().getStringExtra("name");
		title.setText(mActivityName);

	}

	private void initBg()
	{
		// With templet_id "5" and file_name "a" this reads <filesDir>/5/a/templet_tile.png; if
		// either image comes back null, that part of the background is simply left as the layout
		// defines it.
		Bitmap backgroundTile = ActionActivity.getImageFromFiles(outputDirectory + "/" + mData.templet_id + "/"
				+ mData.file_name + "/templet_tile.png");
		Bitmap backgroundIcon = ActionActivity.getImageFromFiles(outputDirectory + "/" + mData.templet_id + "/"
				+ mData.file_name + "/templet_icon.png");
		if (backgroundTile != null) layout.setBackgroundDrawable(ContextUtil.getRepeatBg(this, backgroundTile));
		if (backgroundIcon != null) imageViewIcon.setImageBitmap(backgroundIcon);
	}

	private Handler H = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// 100 is the only message code handled; the rate is shown as a percentage, so a rate
			// of 85 reads as leading 85% of users nationwide.
			case 100:
				ActionRank actionRank = (ActionRank) msg.obj;
				rankList = actionRank.top;
				rankAdapter.changeData(rankList);
				rankAdapter.notifyDataSetChanged();
				scoreA.setText("本场积分：" + actionRank.activity_score);
				scoreS.setText("栏目总积分：" + actionRank.item_score);
				rank.setText("领先全国" + actionRank.rate + "%的用户");
				break;

			default:
				break;
			}
		}
	};
	private String mActivityName;
	private String mActiveId;
	private PreloadData mData;

}
