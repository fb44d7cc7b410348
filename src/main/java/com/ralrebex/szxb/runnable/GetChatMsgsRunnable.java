/*
 * Fetches chat messages for a chatroom through ChatMsgService and delivers them to ChatsActivity's
 * handler, either once or in a polling loop. run calls loadServer unless fromLocal is set, in
 * which case loadLocal runs and does nothing. In daemon mode it repeats every
 * application.sysMsgIntervalTime milliseconds, skips the fetch while activity.pauseDaemonMsgThread
 * is true, and stops once the thread is interrupted. loadServer reads the activity's
 * lastTimeForMsg or lastStartTimeForMsg depending on up. It reports what 11 with ChatMsgs on
 * success, and every other outcome ends with what 40.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.activity.ChatsActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.ChatMsgs;
import com.ralrebex.szxb.service.ChatMsgService;
import com.ralrebex.szxb.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChatMsgsRunnable implements BaseRunnable {
	private RalreBexApplication application;
	private ChatsActivity activity;
	private String userId;
	private String chatroomId;
	private String tvColumnId;
	// "1" 拉取新消息, "0" 拉取更早的消息
	private String up;

	private static final String TAG = GetChatMsgsRunnable.class.getName();
	
	/**
	 * True selects the polling loop in run; the flag is also copied onto each ChatMsgs result as
	 * isFromDaemon.
	 */
	private boolean isDaemon;
	private boolean fromLocal;

	public GetChatMsgsRunnable(RalreBexApplication application, ChatsActivity activity, String userId, String chatroomId, String tvColumnId, final String up, boolean isDaemon, boolean fromLocal) {
		this.fromLocal = fromLocal;
		this.application = application;
		this.activity = activity;
		this.userId = userId;
		this.chatroomId = chatroomId;
		this.tvColumnId = tvColumnId;
		this.isDaemon = isDaemon;
		this.up = up;
	}

	@Override
	public void run() {
		if (isDaemon) {
			while (true) {
				if (!activity.pauseDaemonMsgThread) {
					Console.d("ChatsActivity", "daemon thread, running");
					if (fromLocal) {
						loadLocal();
					} else {
						loadServer();
					}
				}
				try {
					Console.d("ChatsActivity", "daemon thread, sleeping");
					// The interval is read on each pass, so a change to sysMsgIntervalTime applies
					// from the next sleep.
					Thread.sleep(application.sysMsgIntervalTime);
				} catch (InterruptedException e) {
					// Throwing InterruptedException clears the interrupt flag. Setting it again
					// lets the Thread.interrupted check below see it and break. An interrupt that
					// arrives during a fetch has the same effect, because sleep then throws at
					// once.
					Thread.currentThread().interrupt();
					Console.e(TAG, "需要重新启动聊天室中的消息轮询");
				}
				if (Thread.interrupted()) {
					break;
				}
			}
		} else {
			if (fromLocal) {
				loadLocal();
			} else {
				loadServer();
			}
		}
	}
	
	@Override
	public void loadLocal() {
	}

	@Override
	public void loadServer() {
		ChatMsgService service = ChatMsgService.getService();
		String ret = null;
		try {
			Console.d(TAG, "activity = " + activity + ",userId = " + userId + ",chatroomId = " + chatroomId + ",tvColumnId = " + tvColumnId + ",lastTime = " + activity.lastTimeForMsg);
			// Any up value other than "1" or "0" makes no request and leaves ret null, so only
			// what 40 is sent.
			if (up != null && "1".equals(up)) {
				ret = service.getChatMsgs(activity, userId, chatroomId, activity.mActiveId, tvColumnId, activity.lastTimeForMsg, up);				
			} else if ("0".equals(up)) {
				ret = service.getChatMsgs(activity, userId, chatroomId, activity.mActiveId, tvColumnId, activity.lastStartTimeForMsg, up);
			}
		} catch (Exception e) {
			// ret stays null after this, so what 40 is also sent at the end.
			final Message msg = new Message();
			msg.what = 12;
			msg.obj = up;
			activity.handler.sendMessage(msg);
		}
		
		if (ret != null) {
			Console.dAll(TAG, ret);
			try {
				final JSONObject jo = new JSONObject(ret);
				final JSONObject response = jo.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						ChatMsgs chatMsgs = ChatMsgs.json2Msgs(activity, response);
						chatMsgs.isFromDaemon = isDaemon;
						chatMsgs.up = up;
						if (chatMsgs != null) {
							final Message msg = new Message();
							msg.what = 11;
							msg.obj = chatMsgs;
							activity.handler.sendMessage(msg);
							// This return is the only path that skips the what 40 below.
							return;
						}
					} else if (returnCode != null && Constants.VALUE_RESULT_CODE_CHATROOM_CLOSED.equals(returnCode)) {
						// 活动状态异常
						final Message msg = new Message();
						// A closed-chatroom code sends 215, and what 40 still follows because
						// there is no return here.
						msg.what = 215;
						activity.handler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
			}
		}
		// 未成功取得消息时通知界面
		activity.handler.sendEmptyMessage(40);
	}

	@Override
	public void save() {
	}

}
