/*
 * Parses a chat room listing: a cover string and the rooms in "chat_list", each built by
 * ChatRoom.json2ChatRoom. PK rooms (type "1") with an empty option list are logged and dropped, so
 * the result may hold fewer rooms than the array.
 */
package com.ralrebex.szxb.model;

import android.app.Activity;

import com.ralrebex.szxb.debug.Console;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK节目
 */
public class ChatRooms extends BaseObject {
	private static final long serialVersionUID = 2954145485370499727L;
	private final static String TAG = "ChatRooms";
	public String cover;

	public List<ChatRoom> chatRoomsList = new ArrayList<ChatRoom>();

	public static ChatRooms json2ChatRooms(Activity activity, JSONObject jo) throws JSONException {
		if (jo == null) {
			return null;
		}
		ChatRooms chatRooms = new ChatRooms();
		init(activity, jo);
		chatRooms.cover = jo.optString("cover", "");
		JSONArray chatRoomsArray = jo.getJSONArray("chat_list");
		int chatRoomsArraylength = chatRoomsArray.length();
		ChatRoom item;
		for (int i = 0; i < chatRoomsArraylength; i++) {
			item = ChatRoom.json2ChatRoom(activity, chatRoomsArray.getJSONObject(i));
			//如果为PK聊天，要判断PkList是否齐全
			if ("1".equals(item.type) && (item.pkList == null || item.pkList.size() < 1)) {
				Console.e(TAG, "Chatrooms info wrong, ChatRoomId is " + item.chatID);
				continue;
			}
			chatRooms.chatRoomsList.add(item);
		}

		return chatRooms;
	}

}
