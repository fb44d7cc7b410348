/*
 * Shows an activity's rule text under a templated background and title, all taken from Intent
 * extras. When the "rule" extra is missing or empty, GetActionRuleRunnable fetches it on a new
 * thread. That runnable reports back through Handler H, which updates the text on the main thread.
 * Background tile and icon images are read from the app's files directory when preload data is
 * supplied.
 */
package com.ralrebex.szxb.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.ActionRule;
import com.ralrebex.szxb.model.PreloadData;
import com.ralrebex.szxb.runnable.GetActionRuleRunnable;
import com.ralrebex.szxb.util.ContextUtil;

public class ActionRuleActivity extends BaseActivity {
	private static final String TAG = "ActionRuleActivity";

	private PreloadData mData;
	private String outputDirectory;
	private String mActiveId;
	private String mActivityName;

	private TextView textView;
	// 标题
	private TextView title;
	private String rule;
	private RelativeLayout layout;
	private ImageButton back;
	// 活动icon
	private ImageView imageViewIcon;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler H = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// msg.obj must be an ActionRule for this code.
			case 100:
				ActionRule ar = (ActionRule) msg.obj;
				Console.e(TAG, "update rule");
				setRuleText(ar.description);

				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_view);
		this.findView();
		this.setListener();
		// init() needs the views found first, as it sets the title and rule text.
		this.init();
	}

	@Override
	public void findView() {
		this.back = (ImageButton) findViewById(R.id.activity_ib_back);
		this.textView = (TextView) findViewById(R.id.rule_text);
		this.layout = (RelativeLayout) findViewById(R.id.relativelayout_main);
		this.imageViewIcon = (ImageView) findViewById(R.id.imageview_bg_icon);
		this.title = (TextView) findViewById(R.id.activity_tv_title);
	}

	@Override
	public void setListener() {
		this.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	@Override
	public void init() {
		outputDirectory = "" + getFilesDir().getAbsolutePath();
		mActiveId = getIntent().getStringExtra("id");
		// Null means no template images, so the layout keeps its own background.
		mData = (PreloadData) getIntent().getSerializableExtra("data");
		rule = getIntent().getStringExtra("rule");

		Console.e(TAG, "rule = " + getIntent().getStringExtra("rule"));
		mActivityName = getIntent().getStringExtra("name");

		if (mData != null) {
			initBg();
		}

		// Only an absent or empty rule extra triggers a network fetch; otherwise the text is shown
		// immediately.
		if (rule == null || rule.length() < 1) {
			Console.e(TAG, "load rule");
			// 请求活动的规则。
			Thread t1 = new Thread(new GetActionRuleRunnable(
					ActionRuleActivity.this, mActiveId, H));
			t1.start();
		} else {
			setRuleText(rule);
		}

		title.setText(mActivityName);
	}

	void setRuleText(String rule) {
		// An empty rule leaves the existing text unchanged; rule must not be null.
		if (rule.length() > 0) {
			textView.setText(rule);
		}

	}

	private void initBg() {
		// The path reads <filesDir>/<templet_id>/<file_name>/templet_tile.png, and the icon uses
		// the same folder.
		Bitmap tileBitmap = ActionActivity
				.getImageFromFiles(outputDirectory + "/" + mData.templet_id
						+ "/" + mData.file_name + "/templet_tile.png");
		Bitmap iconBitmap = ActionActivity
				.getImageFromFiles(outputDirectory + "/" + mData.templet_id
						+ "/" + mData.file_name + "/templet_icon.png");
		// A missing image leaves that part of the layout as defined.
		if (tileBitmap != null) {
			layout.setBackgroundDrawable(ContextUtil.getRepeatBg(
					ActionRuleActivity.this, tileBitmap));
		}
		if (iconBitmap != null) {
			imageViewIcon.setImageBitmap(iconBitmap);
		}
	}
}
