/*
 * Asks the chat service to take a user out of a chat room and reports the outcome to the
 * ChatsActivity's handler: 211 when the server answers with result-code "0", 212 in every other
 * case. run takes loadServer unless fromLocal is set; loadLocal and save do nothing, so the local
 * path posts no message.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.ChatsActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.ChatMsgService;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveChatRoomRunnable implements BaseRunnable {

	private static final String TAG = GetUserScoreRunnable.class.getName();
	private ChatsActivity activity;
	private String userId;
	private boolean fromLocal;
	private String chatRoomId;

	public LeaveChatRoomRunnable(ChatsActivity activity, String userId,String chatRoomId, boolean fromLocal) {
		this.activity = activity;
		this.userId = userId;
		this.chatRoomId = chatRoomId;
		this.fromLocal = fromLocal;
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
		// A thrown service error is swallowed here, so ret stays null and the method falls through
		// to the 212 post at the end.
		try {
			ret = service.leaveChatRoom(activity, userId, chatRoomId);
		} catch (Exception e) {
		}

		if (null != ret) {
			Console.dAll(TAG, ret);
			try {
				JSONObject msg = new JSONObject(ret);
				JSONObject response = msg.getJSONObject("Response");
				if (null != response) {
					String returnCode = response.getString("result-code");
					if (null != returnCode && "0".equals(returnCode)) {
						Message msg2 = new Message();
						msg2.what = 211;
						activity.handler.sendMessage(msg2);
						// Returning here skips the 212 post below, so each server call sends one
						// message.
						return;
					}
				}
			} catch (JSONException e) {
			}
		}
		activity.handler.sendEmptyMessage(212);
	}

	@Override
	public void save() {

	}
}
