/*
 * Only the server path does anything; with fromLocal set, run calls the empty loadLocal and sends
 * no message. On a zero result-code the score string goes out as 208. Otherwise, including network
 * and JSON errors, nothing is sent.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.ChatsActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.ChatMsgService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's total score and sends it to the activity's handler as message 208. A failed
 * request sends nothing.
 */
public class GetUserScoreRunnable implements BaseRunnable {

	private static final String TAG = GetUserScoreRunnable.class.getName();
	private ChatsActivity activity;
	private String userId;
	private boolean fromLocal;

	public GetUserScoreRunnable(ChatsActivity activity, String userId, boolean fromLocal) {
		this.activity = activity;
		this.userId = userId;
		this.fromLocal = fromLocal;
	}

	@Override
	public void run() {
		// With fromLocal true nothing is fetched or sent.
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
		String ret = null;
		try {
			ret = ChatMsgService.getService().getUserScore(activity, userId);
		} catch (Exception e) {
		}

		if (null != ret) {
			// Replies can exceed logcat's line limit, so dAll logs them in chunks.
			Console.dAll(TAG, ret);
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				if ("0".equals(response.getString("result-code"))) {
					// The activity family (Action=activity) names the user's total "total_score".
					Message msg = new Message();
					msg.what = 208;
					// optString gives "" when total_score is missing, so the handler may receive
					// an empty string.
					msg.obj = response.optString("total_score");
					activity.handler.sendMessage(msg);
				}
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public void save() {

	}
}
