/*
 * Fetches the page number given at construction and posts the parsed Orders as 25 to the
 * activity's handler. Every failure path, whether no reply, bad JSON or a non-zero code, ends in
 * the single 12 message below.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.PersonalCenterActivity;
import com.ralrebex.szxb.model.Orders;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the user's orders. It sends 25 with the result, or 12 with arg1 PAGE_ORDER
 * on failure.
 */
public class GetOrderRunnable implements BaseRunnable {

	private PersonalCenterActivity activity;
	private int page;

	public GetOrderRunnable(PersonalCenterActivity activity,int page){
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
		String ret = null ;
		try{
			ret = UserService.getService().getUserOrder(this.activity, this.page);
		}catch(Exception e){
		}
		if (ret != null) {
			try {
				final JSONObject response = new JSONObject(ret).getJSONObject("Response");
				// A missing result-code throws JSONException, which is caught and falls through to
				// failure.
				if ("0".equals(response.getString("result-code"))) {
					final Message msg = new Message();
					msg.what = 25;
					msg.obj = Orders.json2Orders(activity, response);
					activity.handler.sendMessage(msg);
					return;
				}
			} catch (JSONException e) {
			}
		}
		final Message msg = new Message();
		msg.what = 12;
		// 12 is a shared failure code, so arg1 tells the handler it was the order page that
		// failed.
		msg.arg1 = PersonalCenterActivity.PAGE_ORDER;
		this.activity.handler.sendMessage(msg);
	}

	@Override
	public void save() {
	}

}
