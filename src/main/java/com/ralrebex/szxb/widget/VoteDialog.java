/*
 * Shows a two-option vote as two buttons and a close button. The vote must have at least two
 * options, because init reads options 0 and 1 without checking. A choice starts VoteRunnable on a
 * new thread and at once sends message 216 to the host activity's handler, then logs and dismisses
 * without waiting for that thread.
 */
package com.ralrebex.szxb.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.activity.ChatRoomsListActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Vote;
import com.ralrebex.szxb.runnable.VoteRunnable;

public class VoteDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = RalrebexImgShowDialog.class.getSimpleName();

	private Context context;
	private Vote mVote;
	private Button mVote1,mVote2;
	private Button close;
	public VoteDialog(Context context,Vote vote) {
		super(context, R.style.identify_dialog);
		this.context = context;
		// The views are looked up in onCreate, so the vote is stored here until the dialog is
		// first shown.
		mVote = vote;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vote);
		init();
	}

	private void init() {
		mVote1 = (Button) findViewById(R.id.btn1_dialog_vote);
		mVote2 = (Button) findViewById(R.id.btn2_dialog_vote);
		close = (Button) findViewById(R.id.btn_close);
		
		mVote1.setText(mVote.optionList.get(0).content);
		mVote2.setText(mVote.optionList.get(1).content);
		
		mVote1.setOnClickListener(this);
		mVote2.setOnClickListener(this);
		close.setOnClickListener(this);

	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1_dialog_vote:
			doVote(0);
			break;
		case R.id.btn2_dialog_vote:
			doVote(1);
			break;
		case R.id.btn_close:
			dismiss();
			break;
		default:
			break;
		}
	}

	
	private void doVote(int index) {
		// The option index matches the button, 0 or 1, and picks the optionId sent with the vote.
		VoteRunnable voteRunnable = new VoteRunnable(context, mVote.voteId,mVote.optionList.get(index).optionId);
		voteRunnable.setContext(context);
		Thread voteThread = new Thread(voteRunnable);
		voteThread.start();
		
		Message msg = new Message();
		// The context must be a ChatRoomsListActivity, or the cast on the next line throws; the
		// message is sent right after the thread starts.
		msg.what = 216;
		((ChatRoomsListActivity) context).handler.sendMessage(msg);
		
		Console.e(TAG, "VoteDialog vote success");
		dismiss();
	}
	
}
