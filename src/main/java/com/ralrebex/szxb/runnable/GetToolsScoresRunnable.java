/*
 * Makes one ChatMsgService request and posts either 219 with the parsed tools or 220 to the
 * activity's handler. A null reply, bad JSON or a non-zero result-code all send 220.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.ChatsActivity;
import com.ralrebex.szxb.model.ChatTools;
import com.ralrebex.szxb.service.ChatMsgService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the score cost of each chat tool. It sends 219 with ChatTools, or 220 on failure.
 */
public class GetToolsScoresRunnable implements BaseRunnable {

	private ChatsActivity activity;

	public GetToolsScoresRunnable(ChatsActivity activity) {
		this.activity = activity;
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
			// Exceptions are swallowed; a null ret leads to 220.
			ret = ChatMsgService.getService().getToolsScores(activity);
		} catch (Exception e) {
		}
		if (ret != null) {
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				if ("0".equals(response.getString("result-code"))) {
					Message msg = new Message();
					msg.what = 219;
					msg.obj = ChatTools.json2ChatTools(activity, response);
					activity.handler.sendMessage(msg);
					// Returning here keeps 220 from also being sent.
					return;
				}
			} catch (JSONException e) {
			}
		}
		activity.handler.sendEmptyMessage(220);
	}

	@Override
	public void save() {
	}

}
