/*
 * Sends one chat message to a chat room through ChatMsgService and reports the result to
 * ChatsActivity's handler: 21 on success, 213 when the server returns code "4113", and 45 with the
 * unsent ChatMsg in obj otherwise, so the activity gets the message back. With fromLocal set, run
 * calls loadLocal, which does nothing.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.ChatsActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.ChatMsg;
import com.ralrebex.szxb.service.ChatMsgService;

import org.json.JSONException;
import org.json.JSONObject;

public class SendChatMsgRunnable implements BaseRunnable {

	private static final String TAG = SendChatMsgRunnable.class.getName();
	private ChatsActivity activity;
	private ChatMsg chatMsg;
	private String chatroomId;
	private boolean fromLocal;

	public SendChatMsgRunnable(ChatsActivity activity, ChatMsg chatMsg,
			String chatroomId, boolean fromLocal) {
		super();
		this.fromLocal = fromLocal;
		this.activity = activity;
		this.chatMsg = chatMsg;
		this.chatroomId = chatroomId;
	}

	@Override
	public void run() {
		if (fromLocal)
			loadLocal();
		else
			loadServer();
	}

	@Override
	public void loadLocal() {

	}

	@Override
	public void loadServer() {

		ChatMsgService service = ChatMsgService.getService();
		String ret = null;
		// One Message is created up front and reused: each branch sets what, and only the failure
		// path at the end also sets obj.
		Message msg = new Message();
		try {
			ret = service.sendChatMsg(activity, chatMsg, chatroomId);
		} catch (Exception e) {
		}

		if (null != ret) {
			Console.dAll(TAG, ret);
			try {
				JSONObject msg2 = new JSONObject(ret);
				JSONObject response = msg2.getJSONObject("Response");
				if (null != response) {
					String returnCode = response.getString("result-code");

					if (null != returnCode
							&& "0".equals(returnCode)) {
						msg.what = 21;
						activity.handler.sendMessage(msg);
						return;
					}else if("4113".equals(returnCode)){
						msg.what = 213;
						activity.handler.sendMessage(msg);
						return;
					}
				}
			} catch (JSONException e) {
			}
		}
		msg.what = 45;
		msg.obj = chatMsg;
		activity.handler.sendMessage(msg);
	}

	@Override
	public void save() {

	}

}
