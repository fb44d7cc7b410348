/*
 * Always sends exactly one message to the activity's handler. It starts out as 207 and becomes 206
 * only when result-code is "0".
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.ChatRoomsListActivity;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a chat room. It sends 206 on success, or 207 with the result-code (if any) as obj.
 */
public class JoinChatRoomRunnable implements BaseRunnable {

	private ChatRoomsListActivity activity;
	private String chatRoomId;

	public JoinChatRoomRunnable(ChatRoomsListActivity activity, String chatRoomId) {
		this.activity = activity;
		this.chatRoomId = chatRoomId;
	}

	@Override
	public void run() {
		loadServer();
	}

	@Override
	public void loadLocal() {
	}

	@Override
	public void loadServer() {
		String ret = null;
		try {
			ret = UserService.getService().joinChatRoom(activity, chatRoomId);
		} catch (Exception e) {
		}
		// The default 207 with a null obj covers no reply and bad JSON.
		Message msg = new Message();
		msg.what = 207;
		if (ret != null) {
			try {
				String returnCode = new JSONObject(ret).getJSONObject("Response").getString("result-code");
				if ("0".equals(returnCode)) {
					msg.what = 206;
				} else {
					// For example, result-code "5" sends 207 with obj "5", so the handler can tell
					// the reason.
					msg.obj = returnCode;
				}
			} catch (JSONException e) {
			}
		}
		// Reached on every path, so the activity always gets an answer.
		activity.handler.sendMessage(msg);
	}

	@Override
	public void save() {
	}

}
