/*
 * Fetches the rules for one activity id through ActionService on the calling thread and posts them
 * to the given Handler as what 100 with an ActionRule. A JSON error sends what 12. A null reply, a
 * result-code other than "0" or a null parse result sends nothing.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.ActionRule;
import com.ralrebex.szxb.service.ActionService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetActionRuleRunnable implements Runnable{

	private static final String TAG = "GetActionRuleRunnable";
	private Handler H;
	private String mActiveId;
	private Context mContext;
	

	public GetActionRuleRunnable(Context context, String activeId, Handler handler) {
		this.H = handler;
		this.mActiveId = activeId;
		this.mContext = context;
	}
	@Override
	public void run() {
		final String ret = ActionService.getService().getActionRule(this.mContext, this.mActiveId);
    	Console.e(TAG,ret);
		if(ret != null){
			try {
				final JSONObject jo = new JSONObject(ret);
				final JSONObject response = jo.getJSONObject("Response");
				// actionRule is set only when result-code is "0"; every other path leaves it null
				// and skips the send.
				ActionRule actionRule = null;
				if(response != null){
					String returnCode = response.getString("result-code");
					if(returnCode != null && "0".equals(returnCode)){
						actionRule = ActionRule.json2ActionRule(response);
					}
				}
				
				if(actionRule != null){
					Message msg = new Message();
					msg.what = 100;
					msg.obj = actionRule;
					this.H.sendMessage(msg);
				}
			} catch (JSONException e) {
				this.H.sendEmptyMessage(12);
			}
		}
	}

}
