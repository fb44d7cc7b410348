/*
 * Builds parameter lists for chat-room requests and sends each as an HTTP GET to
 * URLHelper.HOST_CHAT, returning the raw response body. Every method lets exceptions from the
 * request reach its caller. Most lists are filled through addParams, which adds every pair it is
 * given.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.model.ChatMsg;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgService {

    private static ChatMsgService instance;

    private static final String TAG = ChatMsgService.class.getName();

    private ChatMsgService() {
    }

    public static synchronized ChatMsgService getService() {
        if (instance == null) {
            instance = new ChatMsgService();
        }
        return instance;
    }

    /**
     * Fetches chat messages (Action=chat, cmd=get) for room id. activity_id, tv_column_id,
     * last_time and up are sent as given, even when null or empty, because addParams never skips a
     * value.
     */
    public String getChatMsgs(Context ctx, String user_id, String id, String activity_id, String tv_column_id,
            String last_time, String up) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();
        addParams(params, "Action", "chat");
        addParams(params, "cmd", "get");
        addParams(params, "id", id);
        addParams(params, "activity_id", activity_id);
        addParams(params, "tv_column_id", tv_column_id);
        addParams(params, "last_time", last_time);
        addParams(params, "up", up);

        String paramsString = URLHelper.getParamsString(ctx, params, true);
        HttpClient client = new HttpClient();
        return client.httpGet(URLHelper.HOST_CHAT, paramsString);
    }

    /**
     * Appends one name/value pair in call order; a null value is passed on unchanged to
     * getParamsString.
     */
    private void addParams(List<Parameter> params, String key, String value) {
        Parameter p = new Parameter();
        p.setName(key);
        p.setValue(value);
        params.add(p);
    }

    /**
     * Sends msg's prop_id and content to room chat_room_id with cmd=chat; the values are read from
     * msg's fields, so msg must not be null.
     */
    public String sendChatMsg(Context ctx, ChatMsg msg, String chat_room_id) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();
        addParams(params, "Action", "chat");
        addParams(params, "cmd", "chat");
        addParams(params, "id", chat_room_id);
        addParams(params, "prop_id", msg.prop_id);
        addParams(params, "content", msg.content);
        String paramsString = URLHelper.getParamsString(ctx, params, true);
        HttpClient client = new HttpClient();
        return client.httpGet(URLHelper.HOST_CHAT, paramsString);
    }

    /**
     * Requests the user's total score with Action=activity and cmd=getUserTotalScore, sent to the
     * chat host like the other methods here.
     */
    public String getUserScore(Context ctx, String user_id) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();
        {
            Parameter pAction = new Parameter();
            pAction.setName("Action");
            pAction.setValue("activity");
            params.add(pAction);
        }
        {
            Parameter pCmd = new Parameter();
            pCmd.setName("cmd");
            pCmd.setValue("getUserTotalScore");
            params.add(pCmd);
        }

        String paramsString = URLHelper.getParamsString(ctx, params, true);
        HttpClient client = new HttpClient();
        return client.httpGet(URLHelper.HOST_CHAT, paramsString);
    }

    /**
     * Tells the server the user leaves room chat_room_id (cmd=leave).
     */
    public String leaveChatRoom(Context ctx, String user_id, String chat_room_id) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();
        addParams(params, "Action", "chat");
        addParams(params, "cmd", "leave");
        addParams(params, "id", chat_room_id);
        String paramsString = URLHelper.getParamsString(ctx, params, true);
        HttpClient client = new HttpClient();
        return client.httpGet(URLHelper.HOST_CHAT, paramsString);
    }

    /**
     * Sends cmd=prop_list with only the two fixed parameters.
     */
    public String getToolsScores(Context context) throws Exception{
        List<Parameter> prams = new ArrayList<Parameter>();
        addParams(prams, "Action", "chat");
        addParams(prams, "cmd", "prop_list");
        String paramsString = URLHelper.getParamsString(context, prams, true);
        HttpClient client = new HttpClient();
        return client.httpGet(URLHelper.HOST_CHAT, paramsString);
    }
}
