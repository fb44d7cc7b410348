package com.ralrebex.szxb.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches share content for a column, like GetActionShareRunnable does for an activity. It sends
 * 305 with the content, or 306 on failure.
 */
public class GetColumnShareRunnable implements BaseRunnable {

	private Activity activity;
	private Handler mHandler;
	private String mColumnId;

	public GetColumnShareRunnable(Activity activity, Handler handler, String columnId){
		this.activity = activity;
		this.mHandler = handler;
		this.mColumnId = columnId;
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
		try{
			ret = UserService.getService().getColumnShareContent(this.activity, this.mColumnId);
		}catch(Exception e){
		}
		if(ret != null){
			try{
				final JSONObject response = new JSONObject(ret).getJSONObject("Response");
				// As for the activity share, only a zero result-code counts as success.
				if("0".equals(response.optString("result-code"))){
					final Message msg = new Message();
					msg.what = 305;
					msg.obj = response.optString("content");
					this.mHandler.sendMessage(msg);
					return;
				}
			}catch(JSONException e){
			}
		}
		this.mHandler.sendEmptyMessage(306);
	}

	@Override
	public void save() {
	}

}
