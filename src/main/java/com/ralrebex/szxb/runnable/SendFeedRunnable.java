/*
 * Submits a feedback text through UserService and tells SettingActivity whether the server
 * answered: 48 once any result-code is present, 49 on a null reply or a JSON error, including a
 * missing Response or result-code key.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.SettingActivity;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFeedRunnable implements BaseRunnable {

	private SettingActivity activity;
	private String content;

	public SendFeedRunnable(SettingActivity activity, String content) {
		super();
		this.activity = activity;
		this.content = content;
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

		UserService service = UserService.getService();
		String ret = null;

		// There is no try here, so an exception from sendFeed propagates out of run and no message
		// is posted.
		ret = service.sendFeed(activity, content);

		if (null != ret) {
			try {
				JSONObject msg = new JSONObject(ret);
				JSONObject response = msg.getJSONObject("Response");
				if (null != response) {
					String returnCode = response.getString("result-code");
					// Any result-code value, including non-zero ones, leads to 48; the handler
					// receives an empty message without the code.
					if (null != returnCode) {
						Message msg2 = new Message();
						msg2.what = 11;
						msg2.obj = returnCode;
						activity.handler.sendEmptyMessage(48);
					} else {
						activity.handler.sendEmptyMessage(49);
					}
				}
			} catch (JSONException e) {
				activity.handler.sendEmptyMessage(49);
			}
		} else {
			activity.handler.sendEmptyMessage(49);
		}
	}

	@Override
	public void save() {

	}

}
