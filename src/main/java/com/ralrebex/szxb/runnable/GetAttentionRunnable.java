/*
 * Loads one page of attention data from UserService and posts it to PersonalCenterActivity's
 * handler as what 24 with an Attentions object. Service exceptions, a non-zero result-code and
 * JSON errors send what 12 with arg1 set to 0. A null reply uses sendEmptyMessage(12), whose arg1
 * is also 0, so every failure looks the same to the handler. A result-code of "0" with a null
 * parse result sends nothing.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.PersonalCenterActivity;
import com.ralrebex.szxb.model.Attentions;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAttentionRunnable implements BaseRunnable {
	
	private PersonalCenterActivity activity;
	/**
	 * Page number passed unchanged to getUserAttention.
	 */
	private int page;
	
	public GetAttentionRunnable(PersonalCenterActivity activity,int page){
		this.activity = activity;
		this.page = page;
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
		String ret = null ;
		try{
			ret = service.getUserAttention(this.activity, this.page);
		}catch(Exception e){
			final Message msg = new Message();
			msg.what = 12;
			msg.arg1 = 0;
			this.activity.handler.sendMessage(msg);
			// Returning here stops the null-ret branch below from sending a second 12.
			return;
		}
		if (ret != null) {
			try {
				final JSONObject jo = new JSONObject(ret);
				final JSONObject response = jo.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						Attentions attentions = Attentions.json2Attentions(activity,response);
						if(attentions != null){
							final Message msg = new Message();
							msg.what = 24;
							msg.obj = attentions;
							activity.handler.sendMessage(msg);
						}
						
					} else {
						final Message msg = new Message();
						msg.what = 12;
						msg.arg1 = 0;
						this.activity.handler.sendMessage(msg);
					}
				} else {
					final Message msg = new Message();
					msg.what = 12;
					msg.arg1 = 0;
					this.activity.handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				final Message msg = new Message();
				msg.what = 12;
				msg.arg1 = 0;
				this.activity.handler.sendMessage(msg);
			}
		} else {
			this.activity.handler.sendEmptyMessage(12);
		}
	}

	@Override
	public void save() {
	}

}
