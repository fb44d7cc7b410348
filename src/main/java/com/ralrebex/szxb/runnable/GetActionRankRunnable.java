/*
 * Fetches the ranking for one activity id through ActionService on the calling thread and posts it
 * to the given Handler as what 100 with an ActionRank. A JSON error sends what 12. A null reply, a
 * result-code other than "0" or a null parse result sends nothing, so the receiver gets no message
 * in those cases.
 */
package com.ralrebex.szxb.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.ActionRank;
import com.ralrebex.szxb.service.ActionService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetActionRankRunnable
 */
public class GetActionRankRunnable implements Runnable{
	private static final String TAG = "GetActionRankRunnable";
	private Handler H;
	private String mActiveId;
	private Context mContext;

	public GetActionRankRunnable(Context context, String activeId, Handler handler) {
		this.H = handler;
		this.mActiveId = activeId;
		this.mContext = context;
	}
	@Override
	public void run() {
		final String ret = ActionService.getService().getActionRank(this.mContext, this.mActiveId);
    	Console.e(TAG,ret);
		if(ret != null){
			try {
				final JSONObject jo = new JSONObject(ret);
				final JSONObject response = jo.getJSONObject("Response");
				// actionRank stays null unless result-code is "0" and parsing yields an object;
				// the send below checks only this.
				ActionRank actionRank = null;
				if(response != null){
					String returnCode = response.getString("result-code");
					if(returnCode != null && "0".equals(returnCode)){
						actionRank = ActionRank.json2ActionRank(response);
					}
				}
				
				if(actionRank != null){
					Message msg = new Message();
					msg.what = 100;
					msg.obj = actionRank;
					this.H.sendMessage(msg);
				}
			} catch (JSONException e) {
				this.H.sendEmptyMessage(12);
			}
		}
	}

}
