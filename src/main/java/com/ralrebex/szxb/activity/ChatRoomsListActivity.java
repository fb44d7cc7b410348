/*
 * Lists the chat rooms of the column named in the launching intent and lets the user join one.
 * Loading, joining and timeouts run on separate threads, and their outcomes arrive as message
 * codes on the public handler, which updates the waiting, error and no-data views. A checker
 * thread posts a given error code after a delay unless it is interrupted first, so it acts as a
 * timeout for each request. Rooms of type "1" need a recorded vote: without vote ids, VoteDialog
 * is shown, and a vote-success message appends the new ids and joins the remembered room. A
 * successful join opens ChatsActivity. The list is requested in init and on every resume; the
 * second request interrupts the first if it is still running.
 */
package com.ralrebex.szxb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.ChatRoomsListAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.ChatRooms;
import com.ralrebex.szxb.model.Vote;
import com.ralrebex.szxb.runnable.GetChatRoomsListRunnable;
import com.ralrebex.szxb.runnable.JoinChatRoomRunnable;
import com.ralrebex.szxb.util.Constants;
import com.ralrebex.szxb.util.ImageUtil;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.NoBackListView;
import com.ralrebex.szxb.widget.VoteDialog;

public class ChatRoomsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = "ChatRoomsListActivity";
	private ImageButton mButtonBack;
	private TextView mTextTitle;
	private NoBackListView mChatRoomsListView;

	private String mColumnID;
	private String mColumnName;
	private ChatRoomsListAdapter mAdapter;
	private View viewWaiting;
	private View viewErrorInfo;
	private View viewNoDate;
	private ImageView bg;
	/**
	 * Position of the last tapped room. The vote-success and join-success paths read it later, so
	 * it must still index the same mChatRooms list.
	 */
	private int onItemClickIndex;
	private ChatRooms mChatRooms;
	private Vote mVote;
	private VoteDialog mVoteDialog;
	private RalrebexToast mToast;

	private String mActiveId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatroomslist);
		findView();
		setListener();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getChatRooms();
	}

	@Override
	protected void onDestroy() {
		// The flag makes the handler drop late messages. Worker threads are interrupted and queued
		// messages removed before the activity goes away.
		destroyed = true;
		stopLoadingChecker();
		if (getChatRoomsThread != null)
			getChatRoomsThread.interrupt();
		if (joinChatRoomThread != null)
			joinChatRoomThread.interrupt();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void findView() {
		mButtonBack = (ImageButton) findViewById(R.id.ib_chatroomslist_back);
		mTextTitle = (TextView) findViewById(R.id.tv_chatroomslist_title);
		mChatRoomsListView = (NoBackListView) findViewById(R.id.lv_chatroomslist_list);
		viewWaiting = findViewById(R.id.view_chatrooms_main_waiting);
		viewErrorInfo = findViewById(R.id.view_chatrooms_main_error_info);
		viewNoDate = findViewById(R.id.view_chatrooms_main_no_data_info);
		mAdapter = new ChatRoomsListAdapter(this);
		mChatRoomsListView.setAdapter(mAdapter);
		mChatRoomsListView.setOnItemClickListener(this);

		bg = (ImageView) findViewById(R.id.iv_chatroomslist_bg);
	}

	@Override
	public void setListener() {
		mButtonBack.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(this);
		viewNoDate.setOnClickListener(this);
	}

	@Override
	public void init() {
		handleIntent();
		mTextTitle.setText(mColumnName);
		mToast = new RalrebexToast(this);
		getChatRooms();
	}
	
	private void handleIntent() {
		// getExtras() must be non-null, so this activity must be started with extras.
		mColumnID = getIntent().getExtras().getString("intent_name_column_id");
		mColumnName = getIntent().getExtras().getString("intent_name_column_name");
		mVote = (Vote) getIntent().getSerializableExtra("intent_name_user_vote");
		mActiveId = getIntent().getExtras().getString("active_id");
	}
	
	/* 获取聊天室列表 */
	private Thread getChatRoomsThread;
	private void getChatRooms() {
		viewErrorInfo.setVisibility(View.GONE);
		viewWaiting.setVisibility(View.VISIBLE);
		// If a checker thread is already alive, no new one starts, and the earlier timeout and its
		// message code stay in effect.
		startLoadingChecker(WAITING_TIME, MSG_HANDLER_GET_CHATROOMS_ERROR);
		if (getChatRoomsThread != null && getChatRoomsThread.isAlive())
			getChatRoomsThread.interrupt();
		getChatRoomsThread = new Thread(new GetChatRoomsListRunnable(this, mColumnID));
		getChatRoomsThread.start();
	}
	
	/* 加入聊天室 */
	private Thread joinChatRoomThread;
	private void joinChatRoom(String chatRoomID) {
		viewWaiting.setVisibility(View.VISIBLE);
		startLoadingChecker(WAITING_TIME, MSG_HANDLER_JOIN_CHATROOM_ERROR);	
		if (joinChatRoomThread != null && joinChatRoomThread.isAlive())
			joinChatRoomThread.interrupt();
		joinChatRoomThread = new Thread(new JoinChatRoomRunnable(this, chatRoomID));
		joinChatRoomThread.start();
	}
	
	/**
	 * Replaces mChatRooms, which onItemClick and startChatsActivity index into. The rooms are
	 * added to the adapter through addData before the list refreshes.
	 */
	private void InitUI(ChatRooms aChatRooms) {
		mChatRooms = aChatRooms;
		ImageUtil.getInstance().setImage(this, null, bg, aChatRooms.cover);
		mAdapter.addData(aChatRooms);
		mAdapter.notifyDataSetChanged();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_chatroomslist_back:
			finish();
			break;
		case R.id.view_chatrooms_main_error_info:
			getChatRooms();
			break;
		case R.id.view_chatrooms_main_no_data_info:
			getChatRooms();
			break;
		default:
			break;
		}
	}

	//以下重写AdapterView.OnItemClickListener接口
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		LogRecord.getInstance(this).setLogData(this, "86", "", "", "", "", "", "", "", "");
		// Type "1" rooms are gated by voting and type "0" rooms are joined directly. Any other
		// type does nothing beyond the log call.
		if ("1".equals(mChatRooms.chatRoomsList.get(position).type)) {
			if (mVote == null) {
				mToast.showToast(getString(R.string.join_chatroom_fail_not_exist));
			}
			else if (null == mVote.userVoteIds || mVote.userVoteIds.length() <= 0) {	//未投票
				Console.e(TAG, "userVoteIds: " + mVote.userVoteIds);
				doVote();
				onItemClickIndex = position;
			}
			else if (mVote.userVoteIds.length() > 0) {		//已投票
				Console.e(TAG, "userVoteIds: " + mVote.userVoteIds);
				joinChatRoom(mChatRooms.chatRoomsList.get(position).chatID);
				onItemClickIndex = position;
			}
		} else if ("0".equals(mChatRooms.chatRoomsList.get(position).type)) {
			joinChatRoom(mChatRooms.chatRoomsList.get(position).chatID);
			onItemClickIndex = position;
		}
	}
	
	//用户投票
	private void doVote() {
		if (mVoteDialog == null ) {
			mVoteDialog = new VoteDialog(this, mVote);
		}
		mVoteDialog.show();
	}

	private static final int MSG_HANDLER_START_LOGINING = 216;
	private static final int MSG_HANDLER_GET_CHATROOMS_SUCCESS = 11;
	private static final int MSG_HANDLER_GET_CHATROOMS_ERROR = 12;
	private static final int MSG_HANDLER_JOIN_CHATROOM_SUCCESS = 206;
	private static final int MSG_HANDLER_JOIN_CHATROOM_ERROR = 207;
	private static final int MSG_HANDLER_VOTE_SUCCESS = 210;
	private static final int MSG_HANDLER_VOTE_ERROR = 217;
	private static final int MSG_HANDLER_GET_COLUMN_NO_LIVE = 218;

	private boolean destroyed;

	/**
	 * Runs on the thread that created the activity. Every branch except the start-login branch
	 * stops the timeout checker before updating views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed)
				return;
			switch (msg.what) {
			case MSG_HANDLER_START_LOGINING:
				viewWaiting.setVisibility(View.VISIBLE);
				// The vote gets a 20-second timeout, after which the vote-error branch runs.
				startLoadingChecker(20000L, MSG_HANDLER_VOTE_ERROR); 	
				break;
			case MSG_HANDLER_VOTE_SUCCESS:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				mToast.showToast(getString(R.string.vote_sucess));
				//重新获取UserVoteIDs
				String userVoteIds = (String) msg.obj;
				// The new ids are appended after a comma. For example, existing "3" plus new "7"
				// gives "3,7", while null or empty existing ids give just "7".
				StringBuilder ids = new StringBuilder();
				if (mVote.userVoteIds != null) ids.append(mVote.userVoteIds);
				if (mVote.userVoteIds != null && mVote.userVoteIds.length() > 0) {
					ids.append(",");
				}
				ids.append(userVoteIds);
				mVote.userVoteIds = ids.toString();
				Console.e(TAG, "MSG_HANDLER_VOTE_SUCCESS, voteIds is : " + mVote.userVoteIds);
				//继续聊天操作
				joinChatRoom(mChatRooms.chatRoomsList.get(onItemClickIndex).chatID);
				break;
			case MSG_HANDLER_VOTE_ERROR:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				mToast.showToast(getString(R.string.vote_failed));
				break;
			case MSG_HANDLER_JOIN_CHATROOM_SUCCESS:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				startChatsActivity();
				break;
			case MSG_HANDLER_JOIN_CHATROOM_ERROR:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				if(msg.obj!=null){
					String first_result_code = (String)msg.obj;
					// msg.obj must be a numeric string, because Integer.parseInt throws on
					// anything else.
					switch (Integer.parseInt(first_result_code)) {
					case Constants.RESULT_CODE_CHATROOM_NOT_EXIST:
						mToast.showToast(getString(R.string.join_chatroom_fail_not_exist));
						break;
					case Constants.RESULT_CODE_CHATROOM_FULL:
						mToast.showToast(getString(R.string.join_chatroom_fail_full));
						break;
					default :
						mToast.showToast(getString(R.string.join_chatroom_fail));
						break;
					}
				}else{
					mToast.showToast(getString(R.string.join_chatroom_fail));
				}
				// The list is reloaded after every join failure, whatever the code.
				getChatRooms();
				break;
			case MSG_HANDLER_GET_CHATROOMS_SUCCESS:
				ChatRooms ralrebexColumnsList = (ChatRooms) msg.obj;
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				InitUI(ralrebexColumnsList);
				break;
			case MSG_HANDLER_GET_CHATROOMS_ERROR:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				viewErrorInfo.setVisibility(View.VISIBLE);
				break;
			case MSG_HANDLER_GET_COLUMN_NO_LIVE:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				viewNoDate.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Codes 40, 41, 1 and 2 sent by these helpers have no case in the handler's switch, so they
	 * fall to default.
	 */
	protected void showErrorInfo() {
		handler.sendEmptyMessage(40);
	}

	protected void hideErrorInfo() {
		handler.sendEmptyMessage(41);
	}

	protected void startLoading(int status) { 
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = status;
		handler.sendMessage(msg);
	}

	protected void stopLoading() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * 开始一个线程，在time毫秒后,发送一个消息到handler，此线程可以手动中断；
	 */
	private Thread loadingCheckerThread;
	/**
	 * Sleeps for time milliseconds and then posts msgWhat. If interrupted it calls stopLoading
	 * instead, whose code 2 the handler ignores.
	 */
	private void startLoadingChecker(final long time, final int msgWhat){
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				try{
					Thread.sleep(time);
					Message msg = handler.obtainMessage();
					msg.what = msgWhat;
					handler.sendMessage(msg);
				}catch(InterruptedException e){
					stopLoading();
				}
			}
		};
		if(loadingCheckerThread == null || !loadingCheckerThread.isAlive()){
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		}
	}

	/**
	 *  停止于startLoadingChecker开始的线程；
	 */
	private void stopLoadingChecker(){
		if(loadingCheckerThread != null && loadingCheckerThread.isAlive())
			loadingCheckerThread.interrupt();
		// Clearing the field lets the next startLoadingChecker create a fresh thread even if the
		// old one has not yet exited.
		loadingCheckerThread = null;
	}
	
	private void startChatsActivity() {
		Intent intent = new Intent(ChatRoomsListActivity.this, ChatsActivity.class);
		// Relies on onItemClickIndex still pointing into the current list. A reload through InitUI
		// between the tap and the join replaces mChatRooms.
		intent.putExtra("intent_name_chatroom", mChatRooms.chatRoomsList.get(onItemClickIndex));	
		intent.putExtra("intent_name_column_id", mColumnID);
		intent.putExtra("active_id", mActiveId);
		intent.putExtra("intent_name_column_name", mColumnName);
		// Vote data is passed only when the intent supplied a Vote. It is sent both as the ids
		// string and as the whole object.
		if (mVote != null) {
			intent.putExtra("intent_name_user_vote_str", mVote.userVoteIds);
			intent.putExtra("intent_name_user_vote", mVote);
		}
		startActivity(intent);
	}
}
