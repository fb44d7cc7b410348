/*
 * Fetches the status of one activity through ActionService on the calling thread and reports to
 * the given Handler. On success it sends what 100 with the parsed Action. Otherwise it sends what
 * 101, whether the reply was null, unparsable or had a non-zero result-code.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.model.Action;
import com.ralrebex.szxb.service.ActionService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetActionRunnable implements Runnable{

	private static final String TAG = "GetActionRunnable";
	private Handler H;
	private String mActiveId;
	private Context mContext;
	

	public GetActionRunnable(Context context, String activeId, Handler handler) {
		this.H = handler;
		this.mActiveId = activeId;
		this.mContext = context;
	}
	@Override
	public void run() {
		// The four trailing arguments are empty strings; only the activity id varies between
		// calls.
		final String ret = ActionService.getService().getActionStatus(this.mContext, this.mActiveId, "", "", "", "");
		// result turns true only after the success message is sent, so every other path, including
		// a caught JSONException, ends with 101.
		boolean result = false;
		if(ret != null){
			try {
				final JSONObject jo = new JSONObject(ret);
				final JSONObject response = jo.getJSONObject("Response");
				Action action = null;
				if(response != null){
					String returnCode = response.getString("result-code");
					if(returnCode != null && "0".equals(returnCode)){
						action = Action.json2Action(response);
					}
				}
				
				if(action != null){
					result = true;
					Message msg = new Message();
					msg.what = 100;
					msg.obj = action;
					this.H.sendMessage(msg);
				}
			} catch (JSONException e) {
			}
		}
		
		if(!result){
			this.H.sendEmptyMessage(101);
		}
	}

}
