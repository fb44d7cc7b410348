/*
 * A single server call whose outcome is turned into exactly one handler message on the activity. A
 * network error, a bad JSON reply or a non-zero result-code all lead to 12. Success is split into
 * 218 and 11 by whether the room list is empty.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.ChatRoomsListActivity;
import com.ralrebex.szxb.model.ChatRooms;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the chat rooms of a column. It sends 11 with ChatRooms, 218 when the column has no room,
 * or 12 on failure.
 */
public class GetChatRoomsListRunnable implements BaseRunnable {

	private ChatRoomsListActivity activity;
	private String columnId;

	public GetChatRoomsListRunnable(ChatRoomsListActivity activity, String columnId) {
		this.activity = activity;
		this.columnId = columnId;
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
			// Errors are dropped and leave ret null, which falls through to 12.
			ret = UserService.getService().getChatRoomsList(activity, columnId);
		} catch (Exception e) {
		}
		if (ret != null) {
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				// getString throws when result-code is missing; the catch then falls through to
				// 12.
				if ("0".equals(response.getString("result-code"))) {
					ChatRooms chatRooms = ChatRooms.json2ChatRooms(activity, response);
					if (chatRooms.chatRoomsList.isEmpty()) {
						activity.handler.sendEmptyMessage(218);
					} else {
						Message msg = new Message();
						msg.what = 11;
						msg.obj = chatRooms;
						activity.handler.sendMessage(msg);
					}
					// Skips the failure message below, so only one message is sent.
					return;
				}
			} catch (JSONException e) {
			}
		}
		activity.handler.sendEmptyMessage(12);
	}

	@Override
	public void save() {
	}

}
