/*
 * Runs one chat room screen: it reads the room from the launching intent, shows a loading state,
 * fetches the two tool (prop) costs, and only then starts the background message poller.
 * Background runnables report back by posting numbered messages that runInUI dispatches, and
 * updateMsgsList merges each message batch into the adapter. Two timestamps, lastTimeForMsg for
 * the newest merged message and lastStartTimeForMsg for the oldest, bound what has been shown. The
 * shared flag pauseDaemonMsgThread is set before any foreground load and cleared when a batch or a
 * failure report (code 12) arrives. Sent text appears at once as a local row, and a failure report
 * (code 45) turns that row's spinner into a resend button.
 */
package com.ralrebex.szxb.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.ChatsAdapter;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.model.ActionNeededData;
import com.ralrebex.szxb.model.ChatMsg;
import com.ralrebex.szxb.model.ChatMsgs;
import com.ralrebex.szxb.model.ChatRoom;
import com.ralrebex.szxb.model.ChatTool;
import com.ralrebex.szxb.model.ChatTools;
import com.ralrebex.szxb.model.PkOption;
import com.ralrebex.szxb.runnable.GetChatMsgsRunnable;
import com.ralrebex.szxb.runnable.GetToolsScoresRunnable;
import com.ralrebex.szxb.runnable.GetUserScoreRunnable;
import com.ralrebex.szxb.runnable.LeaveChatRoomRunnable;
import com.ralrebex.szxb.runnable.SendChatMsgRunnable;
import com.ralrebex.szxb.util.DateUtil;
import com.ralrebex.szxb.util.LogRecord;
import com.ralrebex.szxb.widget.ChatAnimLayers;
import com.ralrebex.szxb.widget.ChatRoomIdentifyDialog;
import com.ralrebex.szxb.widget.DropDownListView;
import com.ralrebex.szxb.widget.RalrebexToast;
import com.ralrebex.szxb.widget.ShakeWidgetManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One switch on view id handles every view registered in setListener, plus the per-row resend
 * views that runInUI attaches when a send fails.
 */
public class ChatsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ChatsActivity.class.getName();
	
	/**
	 * Used as lastTimeForMsg when the first batch is empty, so later date comparisons have a
	 * parseable floor older than any real message; it follows MsgTimeFormat.
	 */
	private static final String initTime = "1970-01-01 00:00:00:001"; 
	/**
	 * Millisecond precision, so two messages in the same second still compare as before or after
	 * each other.
	 */
	private static final String MsgTimeFormat = "yyyy-MM-dd HH:mm:ss:SSS";
	/**
	 * Enforced twice: the text watcher checks the trimmed length, and the send handler cuts the
	 * untrimmed text.
	 */
	private static final int maxMsgChars = 110;
	/**
	 * When the adapter holds this many rows or fewer after a batch, the pull-down style is
	 * switched off.
	 */
	private static final int maxMsgs = 20;
	/**
	 * Milliseconds, so the interactive link stays visible for 10 seconds before code 214 hides it.
	 */
	private static final int InteractiveTitleShowTime = 10000;

	private ChatsAdapter chatsListAdapter;
	private DropDownListView chatsListView;
	private ChatAnimLayers animLayers;

	private Button sendBtn;
	private EditText inputText;

	private ActivityReceiver receiver;

	private Account account;
	private InputMethodManager inputMethodManager;
	private boolean isShowingTools = false;
	private View toolsContainer;
	private ImageView tools;
	private ImageView leave;
	private ImageView splitView;
	private TextView roomName;

	private TextView userScoreText;
	private ImageView tomatoView;
	private ImageView eggView;
	private TextView tomatoScoreView;
	private TextView eggScoreView;
	private PopupWindow noticeWindow;
	private ShakeWidgetManager shakeWidgetManager;
	private ChatRoomIdentifyDialog identifyDialog;
	private Thread daemonChatMsgsThread;
	private Thread loadChatMsgsThread;
	private Thread sendChatMsgThread;
	private Thread leaveChatRoomThread;
	private Thread loadUserScoreThread;
	private Thread loadingCheckThread;
	private Thread loadToolsScoreThread;

	private View viewWaitting, viewErrorInfo;
	private boolean isFirstLoad = true;
	private String roomId = "";
	private String roomNameStr = "";
	private String roomTypeStr = "";
	public String mActiveId = ""; // 活动战的活动id，可能为空

	/**
	 * Option id of the first PK option; doReceivedToolsMsg compares a tool message's optionId with
	 * it to choose the animation direction.
	 */
	private String leftVote = "";
	private String tvColumnId = "";
	private List<PkOption> voteOptions;
	private TextView interactiveLinear;
	private ChatMsgs interactiveMsgs;
	private String userVoteId = "";
	private String userVoteContent = "";
	private RalrebexToast toast;
	private ToolsDialog toolsDialog;
	private String toolMsgTemplate, scoreStart, scoreEnd;
	private ExitDialog exitDialog;
	/**
	 * createTime of the newest merged message; it stays empty until the first batch and is
	 * replaced only by a strictly later time.
	 */
	public String lastTimeForMsg = "";
	/**
	 * createTime of the oldest merged message; it is replaced only by a strictly earlier time.
	 */
	public String lastStartTimeForMsg = "";
	/**
	 * Set to true before every foreground load, and cleared by code 12 or at the end of
	 * updateMsgsList.
	 */
	public boolean pauseDaemonMsgThread = false;

	/**
	 * Keyed by toolID ("1" tomato, "2" egg) and filled by loadTools; updateMsgsList looks up tool
	 * names here, so it must be filled before polling starts.
	 */
	private Map<String, ChatTool> chatTools = new HashMap<String, ChatTool>();
	/**
	 * Parsed from the score text in updateToolsView, and 0 when that text is not a number;
	 * ToolsDialog compares tool costs against it.
	 */
	private int userScore = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Console.d(TAG, "onCreate");

		setContentView(R.layout.chat_room);

		// Views are looked up first because setListener and init both dereference them.
		findView();
		setListener();
		init();

		// This runs after init, so text saved across a recreation replaces the draft that init
		// restored from application.savedMsgs.
		if (savedInstanceState != null) {
			Console.d(TAG, "savedInstanceState not null");
			String curText = savedInstanceState.getString("inputText");
			if(curText != null){
				inputText.setText(curText);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resend:
			// The tag holds the failed message, and its index finds the row view the adapter kept
			// for it.
			ChatMsg curMsg = (ChatMsg)v.getTag();
			int curIndex = curMsg.index;
			LinearLayout itemView = (LinearLayout) chatsListAdapter.chatMsgsViews.get(curIndex);
			View sentFailedView = itemView.findViewById(R.id.resend);
			View sendingView = itemView.findViewById(R.id.sending);
			
			sendingView.setVisibility(View.VISIBLE);
			sentFailedView.setVisibility(View.GONE);
			
			// Removing the listener stops a second tap from starting a duplicate send while this
			// retry is in flight.
			sentFailedView.setOnClickListener(null);
			
			sendChatMsg(curMsg);
			break;

		case R.id.leave:
			leaveChatRoom();
			break;

		case R.id.interactive_linear:
			LogRecord.getInstance(this).setLogData(this, "87", tvColumnId, "",
					"", "", "", "", "", "");
			Console.d(TAG, "before interactive, pauseDamonMsgThread = "
					+ pauseDaemonMsgThread);
			Intent curIntent = new Intent(this, ActionActivity.class);
			ActionNeededData data = new ActionNeededData();
			data.mActionId = interactiveMsgs.activityId;
			data.mActionHostUrl = interactiveMsgs.apiDomain;
			curIntent.putExtra("data_sent_by_intent", data);
			startActivity(curIntent);
			Console.d(TAG, "after interactive, pauseDamonMsgThread = "
					+ pauseDaemonMsgThread);
			break;

		case R.id.view_main_error_info:
			// A tap on the error view retries as a foreground load, which pauses the daemon
			// poller.
			v.setVisibility(View.GONE);
			startLoading();
			pauseDaemonMsgThread = true;
			loadChatMsgs(false);
			break;

		case R.id.tools:
			// Both branches toggle the panel, and isShowingTools is flipped once after the if.
			if (isShowingTools) {
				Console.d(TAG, "gone curposition = "
						+ chatsListView.getLastVisiblePosition());
				toolsContainer.setVisibility(View.GONE);
				Console.d(TAG, "gone after curposition = "
						+ chatsListView.getLastVisiblePosition());
			} else {
				LogRecord.getInstance(this).setLogData(this, "88", tvColumnId,
						"", "", "", "", "", "", "");
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							inputText.getWindowToken(), 0);
				}
				toolsContainer.setVisibility(View.VISIBLE);
				loadUserScore();

				// Posted so the selection runs after the list has laid out with the panel shown;
				// the index rule matches the one updateMsgsList uses when the list is not
				// scrolled.
				chatsListView.post(new Runnable() {
					@Override
					public void run() {
						chatsListView
								.setSelection(chatsListView.isDropDownStyle() ? chatsListAdapter
										.getCount() : chatsListAdapter
										.getCount() - 1);
					}
				});
			}
			isShowingTools = !isShowingTools;
			break;

		case R.id.input_text:
			if (isShowingTools) {
				toolsContainer.setVisibility(View.GONE);
				isShowingTools = false;
			}
			break;

		case R.id.send:
			String content = inputText.getText().toString();
			// Whitespace-only input is rejected as well as empty input.
			if (TextUtils.isEmpty(content) || "".equals(content.trim())) {
				toast.showToast(getString(R.string.message_null_alert));
			} else {
				// For example, 150 characters are sent as the first 110; the field is cleared
				// either way.
				if (content.length() > maxMsgChars) {
					content = content.substring(0, maxMsgChars);
				}

				inputText.setText("");
				inputText.clearFocus();
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							inputText.getWindowToken(), 0);
				}

				ChatMsg msg = new ChatMsg();
				msg.userId = account.userId;
				msg.content = content;
				msg.nickName = account.nickName;
				// In vote rooms (type "1") each message carries the side the user voted for.
				if ("1".equals(roomTypeStr)) {
					msg.optionContent = userVoteContent;
					msg.optionId = userVoteId;
				}
				// Type "1" is ordinary text and "2" is a tool message; the failure handler for
				// code 45 branches on this value.
				msg.type = "1";

				// The local row is added first and its index is stored on the message, so a later
				// failure can find this exact row.
				final int index = chatsListAdapter.addMsg(msg, true);
				msg.index = index;
				chatsListAdapter.notifyDataSetChanged();
				chatsListView.post(new Runnable() {
					@Override
					public void run() {
						chatsListView.setSelection(index);
					}
				});

				sendChatMsg(msg);
			}

			break;

		case R.id.tomato:
			showToolsDialog((ChatTool) v.getTag());
			break;

		case R.id.egg:
			showToolsDialog((ChatTool) v.getTag());
			break;
		default:
			break;
		}
	}

	/**
	 * At most one leave request runs at a time. The draft is saved under tvColumnId + roomId,
	 * which is the key init reads when the room is opened again.
	 */
	public void leaveChatRoom() {
		if (leaveChatRoomThread == null || !leaveChatRoomThread.isAlive()) {
			leaveChatRoomThread = new Thread(new LeaveChatRoomRunnable(this,
					account.userId, roomId, false));
			leaveChatRoomThread.start();
		}

		application.savedMsgs.put(tvColumnId + roomId, inputText.getText().toString());
		finish();
	}

	/**
	 * Builds the two fixed tools from the server map of id to cost, tags the tool buttons with
	 * them and shows each cost.
	 */
	private void loadTools(ChatTools tools) {
		Map<String, String> toolsMap = tools.list;
		Console.d(TAG, "score1 = " + toolsMap.get("1") + "," + toolsMap.get("2"));
		ChatTool tomatoTool = new ChatTool("1", R.string.tool_tomato,
				toolsMap.get("1"), R.drawable.tomato, R.drawable.tomato_broken);
		ChatTool eggTool = new ChatTool("2", R.string.tool_egg,
				toolsMap.get("2"), R.drawable.egg, R.drawable.egg_broken);
		chatTools.put(tomatoTool.toolID, tomatoTool);
		chatTools.put(eggTool.toolID, eggTool);
		tomatoView.setTag(tomatoTool);
		eggView.setTag(eggTool);
		
		Console.d(TAG, "score = " + tomatoTool.score + "," + eggTool.score);
		tomatoScoreView.setText(tomatoTool.score + scoreEnd);
		eggScoreView.setText(eggTool.score + scoreEnd);
		// Messages are polled once the tools are known: a tool message names its tool.
		loadChatMsgs(true);
	}

	/**
	 * show() comes before setToolInfo because a Dialog runs onCreate, which looks up the views
	 * setToolInfo writes to, during its first show().
	 */
	private void showToolsDialog(ChatTool toolObj) {
		if (toolsDialog == null) {
			toolsDialog = new ToolsDialog(this, R.style.identify_dialog);
		}

		toolsDialog.show();
		toolsDialog.setToolInfo(toolObj);
	}

	/**
	 * Only one score request runs at a time; its result arrives as code 208.
	 */
	private void loadUserScore() {
		Console.d(TAG, "start to loadUserScore");
		if (loadUserScoreThread == null || !loadUserScoreThread.isAlive()) {
			loadUserScoreThread = new Thread(new GetUserScoreRunnable(this,
					account.userId, false));
			loadUserScoreThread.start();
		}
	}

	/**
	 * Nothing prevents parallel sends: each call starts a new thread.
	 */
	private void sendChatMsg(ChatMsg chatMsg) {
		sendChatMsgThread = new Thread(new SendChatMsgRunnable(this,
				chatMsg, roomId, false));
		sendChatMsgThread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Console.d(TAG, "onstart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Console.d(TAG, "onResume");
		Console.d(TAG, "the inputText = " + inputText.getText().toString());
		// The receiver is registered here and unregistered in onPause, so active-id broadcasts are
		// handled only while the screen is in the foreground.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent_active_id");
		if (receiver == null) {
			receiver = new ActivityReceiver(this);
		}
		registerReceiver(receiver, intentFilter);
		
		if (shakeWidgetManager != null) {
			boolean suceess = shakeWidgetManager.registerListener();
			Console.i(TAG, "success = " + suceess);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Console.d(TAG, "onPause");
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (noticeWindow != null && noticeWindow.isShowing()) {
			noticeWindow.dismiss();
		}

		if (shakeWidgetManager != null) {
			shakeWidgetManager.unregisterListener();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Console.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Console.d(TAG, "onDestroy");
		// Only the daemon poller is interrupted; whether it stops depends on how its runnable
		// handles the interrupt.
		if (daemonChatMsgsThread != null && daemonChatMsgsThread.isAlive()) {
			daemonChatMsgsThread.interrupt();
		}
		if (identifyDialog != null) {
			identifyDialog.cancel();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Console.d(TAG, "onSaveInstanceState");
		String text = inputText.getText().toString();
		// Empty text is not saved, so onCreate finds no key and leaves the field as init set it.
		if(!TextUtils.isEmpty(text)){
			outState.putString("inputText", text);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void findView() {

		// Created lazily because doReceivedToolsMsg makes the same null check and creates it if
		// needed.
		if(animLayers == null){
			View view = findViewById(R.id.layout_chat_anim_layer);
			animLayers = new ChatAnimLayers(this, view);
		}
		
		chatsListView = (DropDownListView) findViewById(R.id.chat_container);
		
		sendBtn = (Button) findViewById(R.id.send);
		toolsContainer = findViewById(R.id.tools_container);
		userScoreText = (TextView) findViewById(R.id.user_score);
		inputText = (EditText) findViewById(R.id.input_text);
		tools = (ImageView) findViewById(R.id.tools);
		splitView = (ImageView) findViewById(R.id.split);
		roomName = (TextView) findViewById(R.id.room_name);
		interactiveLinear = (TextView) findViewById(R.id.interactive_linear);
		// Hidden until showInteractiveMsg gets a batch with a link title and an activity id.
		interactiveLinear.setVisibility(View.GONE);
		leave = (ImageView) findViewById(R.id.leave);

		tomatoView = (ImageView) findViewById(R.id.tomato);
		eggView = (ImageView) findViewById(R.id.egg);
		tomatoScoreView = (TextView) findViewById(R.id.tomato_score);
		eggScoreView = (TextView) findViewById(R.id.egg_score);

		viewWaitting = findViewById(R.id.view_main_waiting);
		viewErrorInfo = findViewById(R.id.view_main_error_info);
	}

	@Override
	public void setListener() {

		sendBtn.setOnClickListener(this);
		inputText.setOnClickListener(this);
		tools.setOnClickListener(this);
		interactiveLinear.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(this);
		leave.setOnClickListener(this);
		tomatoView.setOnClickListener(this);
		eggView.setOnClickListener(this);

		// Pulling the list down asks for older messages through loadMoreData.
		chatsListView.setOnDropDownListener(new DropDownListener());

		// Focusing the input hides the tools panel, just as tapping it does.
		inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (isShowingTools) {
						toolsContainer.setVisibility(View.GONE);
						isShowingTools = false;
					}
				}
			}
		});
	}

	@Override
	public void init() {
		Intent intent = this.getIntent();
		// Without extras the room fields keep their empty defaults, so roomTypeStr matches neither
		// "0" nor "1".
		if (intent != null && intent.getExtras() != null) {
			ChatRoom chatRoom = (ChatRoom) intent.getExtras().getSerializable(
					"intent_name_chatroom");
			roomId = chatRoom.chatID;
			roomNameStr = chatRoom.name;
			roomTypeStr = chatRoom.type;
			mActiveId = intent.getExtras().getString("active_id");
			tvColumnId = intent.getExtras().getString(
					"intent_name_column_id");
			if ("1".equals(roomTypeStr)) {
				// 从外边获取投票结果
				voteOptions = chatRoom.pkList;
				// A vote room must have at least one PK option, because the first one is read
				// here.
				leftVote = voteOptions.get(0).optionId;
				userVoteId = intent.getExtras().getString("intent_name_user_vote_str");
				Console.d(TAG, "userVoteId = " + userVoteId + ",leftVote = " + leftVote);
				// userVoteContent stays empty when no option id matches the vote passed in.
				if(userVoteId != null && voteOptions != null) {
					for(int k = 0; k < voteOptions.size(); k++) {
						PkOption op = voteOptions.get(k);
						if(op.optionId.equals(userVoteId)){
							userVoteContent = op.content;
							break;
						}
					}
				}
			}
		}

		Console.d(TAG, "activeId = " + mActiveId);

		account = ((RalreBexApplication) getApplication()).account;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		chatsListAdapter = new ChatsAdapter(this, roomTypeStr, leftVote,
				account);
		chatsListView.setAdapter(chatsListAdapter);

		roomName.setText(roomNameStr);

		scoreStart = getString(R.string.score_content);
		scoreEnd = getString(R.string.user_score);
		toolMsgTemplate = getString(R.string.chat_tool_msg);
		userScoreText.setText(scoreStart + scoreEnd);

		toast = new RalrebexToast(this);
		viewErrorInfo.setVisibility(View.GONE);

		// Rooms of type "0" have no tools, so the button and its divider are hidden and the button
		// gets no click handling.
		if ("0".equals(roomTypeStr)) {
			tools.setVisibility(View.GONE);
			tools.setOnClickListener(null);
			splitView.setVisibility(View.GONE);
		}
		
		// The watcher is added before the saved draft is restored, so a restored draft enables the
		// send button through onTextChanged.
		sendBtn.setEnabled(false);
		sendBtn.setBackgroundResource(R.drawable.send_msg_bg_disable);
		inputText.addTextChangedListener(new TextContentWatcher());
		//恢复保存的数据
		String tempContent = application.savedMsgs.get(tvColumnId + roomId);
		if(tempContent != null) {
			inputText.setText(tempContent);
		}

		// Loading starts before the tool costs arrive; polling begins only after code 219 or 220
		// reaches loadTools.
		startLoading();

		if (loadToolsScoreThread == null || !loadToolsScoreThread.isAlive()) {
			loadToolsScoreThread = new Thread(new GetToolsScoresRunnable(this));
		}
		// The result is posted as 219, or as 220 if fetching the costs failed.
		loadToolsScoreThread.start();

		try {
			// If the shake manager cannot be built, the field stays null and onResume and onPause
			// skip it.
			shakeWidgetManager = new ShakeWidgetManager(this, new ShakeWidgetManager.OnShakeEventListener() {
				@Override
				public void onShake() {
					Console.i(TAG, "onShake");
					if (identifyDialog == null) {
						identifyDialog = new ChatRoomIdentifyDialog(ChatsActivity.this, tvColumnId);
					}
					if (!identifyDialog.isShowing()) {
						identifyDialog.playSound();
						identifyDialog.showDialog();
					}
				}
			});
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	/**
	 * "1" asks for the newest messages; loadMoreData passes "0" to pull older ones.
	 */
	private void loadChatMsgs(boolean isDaemon) {
		loadChatMsgs(isDaemon, "1");
	}

	/**
	 * The daemon and foreground loads use separate thread slots, so a pull for older messages can
	 * run while the poller is alive. Each slot holds one live thread, and calls made while it is
	 * alive are ignored.
	 */
	private void loadChatMsgs(boolean isDaemon, String up) {
		if (isDaemon) {
			if (daemonChatMsgsThread == null
					|| !daemonChatMsgsThread.isAlive()) {
				daemonChatMsgsThread = new Thread(new GetChatMsgsRunnable(
						application, this, account.userId, roomId, tvColumnId,
						up, isDaemon, false));
				daemonChatMsgsThread.start();
			}
		} else {
			if (loadChatMsgsThread == null || !loadChatMsgsThread.isAlive()) {
				loadChatMsgsThread = new Thread(new GetChatMsgsRunnable(
						application, this, account.userId, roomId, tvColumnId,
						up, isDaemon, false));
				loadChatMsgsThread.start();
			}
		}
	}

	@Override
	public void runInUI(Message msg) {
		super.runInUI(msg);
		switch (msg.what) {
		// Code 1, posted by startLoading: show the spinner and arm the timeout checker.
		case 1:
			if (viewErrorInfo != null) {
				viewErrorInfo.setVisibility(View.GONE);
			}

			if (viewWaitting != null) {
				viewWaitting.setVisibility(View.VISIBLE);
			}

			// 设置定时检查，如果数据回来了或者出现异常，就不会触发下边的循环，否则就会正常触发
			startLoadingChecker(WAITING_TIME);
			break;

		// Code 2, posted by stopLoading: cancel the checker and hide both the spinner and the
		// error view.
		case 2:
			stopLoadingChecker();
			if (viewErrorInfo.getVisibility() == View.VISIBLE) {
				viewErrorInfo.setVisibility(View.GONE);
			}
			if (viewWaitting.getVisibility() == View.VISIBLE) {
				viewWaitting.setVisibility(View.GONE);
			}
			break;

		// Code 45: a send failed. A text message's row switches from spinner to resend, and the
		// resend view carries the message as its tag; a tool message only gets a toast.
		case 45:
			ChatMsg chatMsg = (ChatMsg)msg.obj;
			Console.d(TAG, "chatMsg = " + chatMsg.content + "," + chatMsg.type);
			if ("1".equals(chatMsg.type)) {
				int index = chatMsg.index;
				LinearLayout itemView = (LinearLayout) chatsListAdapter.chatMsgsViews.get(index);
				LinearLayout resendView = (LinearLayout) itemView.findViewById(R.id.resend);
				View sendingView = itemView.findViewById(R.id.sending);

				sendingView.setVisibility(View.GONE);
				resendView.setVisibility(View.VISIBLE);
				resendView.setOnClickListener(this);
				resendView.setTag(chatMsg);
			} else if ("2".equals(chatMsg.type)) {
				toast.showToast(getString(R.string.tool_msg_sent_failed));
			}
			break;

		case 11:
			updateMsgsList(msg);
			break;

		// Code 12: a load failed. The poller is released, and for an older-messages pull the
		// header shows the failure.
		case 12:
			pauseDaemonMsgThread = false;
			String up = (String) msg.obj;
			if (up != null && "0".equals(up)) {
				chatsListView.setHeaderStatusLoadingFailed();
			}
			break;

		// Code 40 comes from the checker timing out; the error view is shown only when no message
		// has been merged yet.
		case 40:
			if (chatsListAdapter.chatMsgsList.size() == 0) {
				viewErrorInfo.setVisibility(View.VISIBLE);
			}
			break;

		case 21:
			pauseDaemonMsgThread = true;
			loadChatMsgs(false);
			break;

		case 219:
			ChatTools chatTools = (ChatTools) msg.obj;
			loadTools(chatTools);
			break;

		// Code 220: fetching the tool costs failed. Zero costs are used, so both tools still exist
		// and loadTools still starts polling.
		case 220:
			ChatTools tempChatTools = new ChatTools();
			tempChatTools.list.put("1", "0");
			tempChatTools.list.put("2", "0");
			loadTools(tempChatTools);
			toast.cancel();
			toast.showToast(getString(R.string.tool_score_get_failed));
			break;

		case 208:
			String score = (String) msg.obj;
			updateToolsView(score);
			break;

		// Code 213: shows the not-enough-score toast.
		case 213:
			toast.showToast(getString(R.string.score_lack));
			break;

		// Code 214 comes from SleepRunnable when the link's display time is over.
		case 214:
			hiddenInteractiveMsg();
			break;

		case 215:
			closeChatRoom();
			break;

		default:
			break;
		}
	}

	/**
	 * Built once and reused; its button only finishes the activity and sends no leave request.
	 */
	private void closeChatRoom() {
		if(exitDialog == null) {
			exitDialog = new ExitDialog(this, R.style.identify_dialog, this);
		}
		exitDialog.show();
	}

	/**
	 * The server list is read from the last index to the first, so index 0 is treated as the
	 * newest message. With up "0", the message at k goes to position size-1-k: for size 3, k=2
	 * goes to 0, k=1 to 1 and k=0 to 2, so the older batch sits above the existing rows in the
	 * same order normal appends use. lastTimeForMsg changes only at k==0, the last pass, so every
	 * comparison within one batch uses the value from before the batch.
	 */
	private synchronized void updateMsgsList(Message msg) {
		ChatMsgs chatMsgs = (ChatMsgs) msg.obj;
		List<ChatMsg> msgsList = chatMsgs.msgList;
		int size = msgsList.size();
		
		// After an empty first batch, later tool messages compare against initTime and so always
		// animate.
		if(size == 0 && "".equals(lastTimeForMsg)) {
			lastTimeForMsg = initTime;
		}
		
		// A foreground load drops the locally added pending row, so the server copy is not shown
		// twice.
		if (!chatMsgs.isFromDaemon) {
			// 发送信息后，首先直接加到列表中，需要在有新的信息到来时把这条本地临时的信息去除
			chatsListAdapter.removeLocalMsg();
		}
		// 显示该条消息的活动入口
		showInteractiveMsg(chatMsgs);
		
		for (int k = size - 1; k >= 0; k--) {
			ChatMsg chatMsg = msgsList.get(k);
			
			Console.d(TAG, "chatMsg content = " + chatMsg.content);

			// 如果本地已经有该条消息，就不再显示该条消息
			if (lastTimeForMsg.equals(chatMsg.createTime)) {
				continue;
			}
			
			// Messages with a null type are not added, but they still move both timestamps when
			// they are first or last in the batch.
			if (chatMsg.type != null) {
				Console.d(TAG, "msg type = " + chatMsg.type);
				// 如果是道具信息，需要单独处理
				if ("2".equals(chatMsg.type)) {
					// The template is filled with sender, the other PK side and the tool name;
					// chatTools.get must find prop_id, which is why tools load before polling.
					chatMsg.content = String.format(toolMsgTemplate,
							chatMsg.nickName,
							getOppositeName(chatMsg.optionId), getString(chatTools
									.get(chatMsg.prop_id).toolNameResourceID));
					if (chatMsgs.up != null && "0".equals(chatMsgs.up)) {
						chatsListAdapter.addMsg(chatMsg, false, size - 1 - k);
					} else {
						chatsListAdapter.addMsg(chatMsg, false);
					}
					// Only tool messages newer than anything already merged animate, so history
					// and older pulls do not replay throws. On the first batch lastTimeForMsg is
					// empty and nothing animates.
					if (!"".equals(lastTimeForMsg)
							&& DateUtil.parse(lastTimeForMsg, MsgTimeFormat)
									.before(DateUtil.parse(
											chatMsg.createTime,
											MsgTimeFormat))) {
						doReceivedToolsMsg(chatMsg);
					}
				} else {
					if (chatMsgs.up != null && "0".equals(chatMsgs.up)) {
						chatsListAdapter.addMsg(chatMsg, false, size - 1 - k);
					} else {
						chatsListAdapter.addMsg(chatMsg, false);
					}
				}
			}
			
			if(k == 0) {
				if(lastTimeForMsg != null && !"".equals(lastTimeForMsg)) {
					if(DateUtil.parse(lastTimeForMsg, MsgTimeFormat).before(DateUtil.parse(chatMsg.createTime, MsgTimeFormat))){
						lastTimeForMsg = chatMsg.createTime;
					}
				} else {
					lastTimeForMsg = chatMsg.createTime;
				}
			}
			
			if(k == size - 1) {
				if(lastStartTimeForMsg != null && !"".equals(lastStartTimeForMsg)) {
					if(DateUtil.parse(lastStartTimeForMsg, MsgTimeFormat).after(DateUtil.parse(chatMsg.createTime, MsgTimeFormat))){
						lastStartTimeForMsg = chatMsg.createTime;
					}
				} else {
					lastStartTimeForMsg = chatMsg.createTime;
				}
			}
		}
		Console.d(TAG, "lastTimeForMsg = " + lastTimeForMsg);
		Console.d(TAG, "lastStartTimeForMsg = " + lastStartTimeForMsg);
		
		// This only switches the pull-down style off; nothing here switches it back on.
		if (chatsListAdapter.getCount() <= maxMsgs) {
			chatsListView.setDropDownStyle(false);
		}

		if (size > 0) {
			chatsListAdapter.notifyDataSetChanged();
			
			final int position;
			int i;
			// If the user has scrolled, the list stays near the current first row; otherwise it
			// jumps to the end.
			if (chatsListView.scrolled) {
				i = chatsListView.getFirstVisiblePosition() + 1;
			} else {
				if (chatsListView.isDropDownStyle()) {
					i = chatsListAdapter.getCount();
				} else {
					i = chatsListAdapter.getCount() - 1;
				}
			}
			Console.d(TAG, "position = " + i + ",scrolled = " + chatsListView.scrolled);
			position = i;

			chatsListView.post(new Runnable() {
				@Override
				public void run() {
					chatsListView.setSelection(position);
				}
			});
		}

		Console.d(TAG, "stopLoading");
		stopLoading(); // 此处应该停止加载
		pauseDaemonMsgThread = false; // 一开始会置为true，现在加载回来数据了，需要置回来

		// For an older-messages pull an empty batch marks the header as having no more messages.
		if ("0".equals(chatMsgs.up)) { // 这里说明是界面上自己往上拉取下面的信息
			Console.d(TAG, "size = " + size);
			if (size > 0) {
				chatsListView.onDropDownComplete();
			} else {
				chatsListView.setHeaderStatusNoMoreInfo();
			}
		}
	}

	/**
	 * Returns the content of the first option whose id differs from the given one, which in a
	 * two-option PK is the other side. With options "1":A and "2":B, "1" gives B.
	 */
	private String getOppositeName(String optionId) {
		if (voteOptions == null || (voteOptions.size() < 1)) {
			return "";
		} else if (optionId == null || "".equals(optionId)) {
			return "";
		}

		for (int k = 0; k < voteOptions.size(); k++) {
			PkOption op = voteOptions.get(k);
			if (op != null && !optionId.equals(op.optionId)) {
				return op.content;
			}
		}

		return "";
	}

	private void updateToolsView(String score) {
		if (score != null && !"".equals(score)) {
			// Spaces surround the score, so the span from 1+len(start) to 1+len(start+score)
			// covers exactly the score. With start "Score:" (6 characters) and score "35", it
			// colours positions 7 to 9.
			SpannableStringBuilder scoreText = new SpannableStringBuilder(
					(scoreStart + " " + score + " " + scoreEnd));
			scoreText.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.score_color)), 1 + scoreStart.length(), 1
							+ (scoreStart + score).length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			userScoreText.setText(scoreText);
			int tempScore = 0;
			try {
				// A non-numeric score is still displayed, but userScore becomes 0.
				tempScore = Integer.parseInt(score);
			} catch (Exception e) {
			}
			this.userScore = tempScore;
		}
	}

	/**
	 * The loading state is changed only through handler messages, so the checker thread can call
	 * stopLoading too.
	 */
	private void startLoading() {
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	private void stopLoading() {
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	private void stopLoadingChecker() {
		if (loadingCheckThread != null && loadingCheckThread.isAlive()) {
			loadingCheckThread.interrupt();
		}
	}

	/**
	 * The checker sleeps waitingTime; if code 2 has not interrupted it, it posts stop plus 40. An
	 * interrupt also posts stop, which causes one more harmless code 2. While a checker is alive,
	 * a new call does not restart its timer.
	 */
	private void startLoadingChecker(final long waitingTime) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(waitingTime);
					stopLoading();
					Message msg = new Message();
					msg.what = 40;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					stopLoading();
				}
			}
		};

		if (loadingCheckThread == null || !loadingCheckThread.isAlive()) {
			loadingCheckThread = new Thread(runnable);
			loadingCheckThread.start();
		}
	}

	/**
	 * Only broadcasts for this column matter: a non-null, different activity id replaces
	 * mActiveId, and a missing one clears it to "". The intent must carry extras, since
	 * getExtras() is dereferenced directly.
	 */
	class ActivityReceiver extends BroadcastReceiver {
		private ChatsActivity activityRec;

		public ActivityReceiver(ChatsActivity activity) {
			this.activityRec = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String activityId = intent.getExtras().getString(
					"intent_active_id");
			String columnId = intent.getExtras().getString(
					"intent_name_column");
			Console.d(TAG, "have received broadcast, " + activityId + ",columnId = " + columnId + ",cur = " + activityRec.tvColumnId);
			if(columnId != null && columnId.equals(activityRec.tvColumnId)) {
				if(activityId != null && !activityId.equals(activityRec.mActiveId)) {
					activityRec.mActiveId = activityId;
				}
			}
			if(columnId != null && columnId.equals(activityRec.tvColumnId)) {
				if(activityId == null) {
					activityRec.mActiveId = "";
				}
			}
		}
	}

	/**
	 * Tool messages from the leftVote side play toward the right, and all others toward the left;
	 * in rooms without a vote leftVote is "", so they play left. prop_id must be a key in
	 * chatTools.
	 */
	private void doReceivedToolsMsg(ChatMsg msg) {
		if (isShowingTools) {
			toolsContainer.setVisibility(View.GONE);
			isShowingTools = false;
		}
		ChatTool curTool = chatTools.get(msg.prop_id);
		if(animLayers == null){
			View view = findViewById(R.id.layout_chat_anim_layer);
			animLayers = new ChatAnimLayers(this, view);
		}
		// The optionId is passed as the argument, so a null optionId simply fails the match and
		// does not throw.
		if (leftVote.equals(msg.optionId)) {
			animLayers.palyToRight(curTool.startDrawable,
					curTool.endDrawable);
		} else {
			animLayers.palyToLeft(curTool.startDrawable,
					curTool.endDrawable);
		}
	}

	class DropDownListener implements DropDownListView.OnDropDownListener {

		@Override
		public void onDropDown() {
			loadMoreData();
		}

	}

	/**
	 * onTextChanged enables the send button only while the field has text. afterTextChanged cuts
	 * the text to 110 characters when its trimmed length exceeds 110, and the cut text cannot
	 * trigger another cut. For example, 115 characters with 10 leading spaces trim to 105 and
	 * stay; the send handler later keeps the first 110.
	 */
	class TextContentWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			//关联到UI
			if(TextUtils.isEmpty(inputText.getText().toString())) {
				sendBtn.setEnabled(false);
				sendBtn.setBackgroundResource(R.drawable.send_msg_bg_disable);
			} else {
				sendBtn.setEnabled(true);
				sendBtn.setBackgroundResource(R.drawable.send_msg_bg);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			//限制字符长度
			String current = s.toString();
			if (null != current && current.trim().length() > maxMsgChars) {
				inputText.setText(current.substring(0, maxMsgChars));
				Spannable spanText = inputText.getText();
				// Resetting the text moves the cursor to the start, so it is put back at the end.
				Selection.setSelection(spanText, inputText.getText().length());
			}
		}
	}

	/**
	 * Confirming sends a type "2" message carrying the tool id. Unlike text it adds no local row,
	 * so a failure only shows a toast.
	 */
	class ToolsDialog extends Dialog implements View.OnClickListener {
		private Button confirm;
		private Button exit;
		private TextView scoreContent;
		private ChatTool curTool;

		public ToolsDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.setContentView(R.layout.chat_tools_confirm);
			confirm = (Button) findViewById(R.id.tool_confirm);
			exit = (Button) findViewById(R.id.tool_cancel);
			scoreContent = (TextView) findViewById(R.id.tools_content);

			confirm.setOnClickListener(this);
			exit.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tool_cancel:
				this.dismiss();
				break;

			case R.id.tool_confirm:
				LogRecord.getInstance(ChatsActivity.this).setLogData(
						ChatsActivity.this, "89", "", "", "", "", "", "", "",
						curTool.toolID);
				ChatMsg msg = new ChatMsg();
				msg.userId = account.userId;
				
				msg.nickName = account.nickName;
				if ("1".equals(roomTypeStr)) {
					msg.optionContent = userVoteContent;
					msg.optionId = userVoteId;
				}
				msg.type = "2";
				msg.prop_id = curTool.toolID;

				this.dismiss();
				toolsContainer.setVisibility(View.GONE);
				isShowingTools = false;

				sendChatMsg(msg);
			default:
				break;
			}
		}

		/**
		 * A cost that is not a number counts as 0, so it is always affordable. With userScore 30
		 * and cost 50, the dialog shows the shortage, hides confirm and labels the other button
		 * OK.
		 */
		public void setToolInfo(ChatTool tool) {
			curTool = tool;
			int tempScore = 0;
			try {
				tempScore = Integer.parseInt(curTool.score);
			} catch (Exception e) {
			}
			if (userScore >= tempScore) {
				scoreContent.setText(getString(R.string.score_alert)
						+ curTool.score + getString(R.string.user_score));
				exit.setText(getString(R.string.cancel));
				confirm.setVisibility(View.VISIBLE);
			} else {
				scoreContent.setText(getString(R.string.score_lack));
				exit.setText(getString(R.string.ok));
				confirm.setVisibility(View.GONE);
			}
		}
	}
	
	class ExitDialog extends Dialog implements View.OnClickListener {
		private Button exit;
		private ChatsActivity activity;

		public ExitDialog(Context context, int theme, ChatsActivity activity) {
			super(context, theme);
			this.activity = activity;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.setContentView(R.layout.chat_room_close);
			exit = (Button) findViewById(R.id.chatroom_exit);

			exit.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chatroom_exit:
				this.dismiss();
				activity.finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The link appears only when the title and the activity id are both non-blank and the view is
	 * hidden. The title must also differ from the current text, so the same title is not shown
	 * again after it hides. A 10-second timer then posts 214.
	 */
	private void showInteractiveMsg(ChatMsgs item) {
		Console.d(TAG, "activityId = " + item.activityId + ",title ="
				+ item.linkTitle + ",END");
		if(item.linkTitle != null && !"".equals(item.linkTitle.trim()) && item.activityId != null && !"".equals(item.activityId)) {
			if (interactiveLinear.getVisibility() == View.GONE
					&& !item.linkTitle.trim().equals(interactiveLinear.getText())) {
				interactiveLinear.setVisibility(View.VISIBLE);
				interactiveLinear.setText(item.linkTitle.trim());
				interactiveMsgs = item;
				interactiveMsgSleep(InteractiveTitleShowTime);
			}
		}
	}

	private void hiddenInteractiveMsg() {
		interactiveLinear.setVisibility(View.GONE);
	}

	private void interactiveMsgSleep(int sleepTime) {
		Thread sleepThread = new Thread(new SleepRunnable(this, sleepTime));
		sleepThread.start();
	}

	/**
	 * An interrupted sleep posts nothing, so the link stays visible.
	 */
	class SleepRunnable implements Runnable {

		private int sleepTime;
		private ChatsActivity activity;

		public SleepRunnable(ChatsActivity activity, int time) {
			this.activity = activity;
			this.sleepTime = time;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(sleepTime);

				Message msg = new Message();
				msg.what = 214;
				activity.handler.sendMessage(msg);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Back closes the notice first, then the tools panel, and leaves the room only when neither is
	 * showing.
	 */
	@Override
	public void onBackPressed() {
		if (noticeWindow != null && noticeWindow.isShowing()) {
			noticeWindow.dismiss();
		} else {
			if (toolsContainer != null
					&& toolsContainer.getVisibility() == View.VISIBLE) {
				toolsContainer.setVisibility(View.GONE);
				isShowingTools = false;
			} else {
				leaveChatRoom();
				super.onBackPressed();
			}
		}
	}

	/**
	 * The poller is paused first so it does not fetch the newest messages while the older ones
	 * load.
	 */
	private void loadMoreData() {
		// 往上向下拉取，要先防止后台的线程去取最新的数据
		pauseDaemonMsgThread = true;

		Console.d(TAG, "loadMoreData");
		loadChatMsgs(false, "0");
	}

}
