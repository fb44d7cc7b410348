package com.ralrebex.szxb.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches share content for an activity. It sends 305 with the content, or 306 on failure.
 */
public class GetActionShareRunnable implements BaseRunnable {
	
	private Activity activity;
	private Handler mHandler;
	private String mActionId;
	
	public GetActionShareRunnable(Activity activity, Handler handler, String actionId){
		this.activity = activity;
		this.mHandler = handler;
		this.mActionId = actionId;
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
		// ret starts as "" rather than null. If the service throws, 306 is sent once and the
		// method returns.
		String ret = "";		
		UserService service = UserService.getService();
		try{
			ret = service.getActionShareContent(this.activity, this.mActionId);
			Console.e("jxj getActionShareContent:", ret);
		}catch(Exception e){
			this.mHandler.sendEmptyMessage(306);
			return;
		}
		if(ret != null){
			try{
				final JSONObject jo = new JSONObject(ret);
				final JSONObject response = jo.getJSONObject("Response");
				if(response != null){
					final String returnCode = response.getString("result-code");
					// Only a result-code of "0" is treated as success. A missing
					// "content" gives an empty string through optString.
					if("0".equals(returnCode)){
						final Message msg = new Message();
						msg.what = 305;
						msg.obj = response.optString("content");
						this.mHandler.sendMessage(msg);
					}else{
						this.mHandler.sendEmptyMessage(306);
					}
				}
			}catch(JSONException e){
				this.mHandler.sendEmptyMessage(306);
			}
		}else{
			this.mHandler.sendEmptyMessage(306);
		}

	}

	@Override
	public void save() {
	}

}
