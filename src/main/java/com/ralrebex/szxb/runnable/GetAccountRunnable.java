/*
 * Fetches one user's account over HTTP GET and hands it to PersonalSettingActivity's handler.
 * loadServer builds the Action, cmd and target_user_id parameters, turns them into a query string
 * with URLHelper, then parses the Response object of the reply. A parsed Account goes out as what
 * 11. A transport exception, null body, non-zero result-code or JSON error each send what 12. When
 * result-code is "0" but json2Account returns null, no message is sent.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.PersonalSettingActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountRunnable implements BaseRunnable {
	
	private PersonalSettingActivity activity;
	private String target_user_id;
	
	public GetAccountRunnable(PersonalSettingActivity activity,String target_user_id){
		this.activity = activity;
		this.target_user_id = target_user_id;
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
		final List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter p = new Parameter();
		p.setName("Action");
		p.setValue("user");
		parameters.add(p);
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("get");
		parameters.add(pCmd);
		Parameter pTargetUserId = new Parameter();
		pTargetUserId.setName("target_user_id");
		pTargetUserId.setValue(target_user_id);
		parameters.add(pTargetUserId);
		String ps = URLHelper.getParamsString(activity, parameters, true);
		
		String ret = null;
		HttpClient client = new HttpClient();
		try {
			// ps is the parameter string built above from the three parameters.
			ret = client.httpGet(URLHelper.HOST_USER, ps);
		} catch (Exception e) {
			// After an exception, the failure is reported here and nothing more is sent.
			activity.handler.sendEmptyMessage(12);
			return;
		}
		if (ret != null) {
			Console.e("GAR", ret);
			try {
				final JSONObject jo = new JSONObject(ret);
				final JSONObject response = jo.getJSONObject("Response");
				if (response != null) {
					// getString throws JSONException when result-code is absent, which also ends
					// in what 12.
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						Account mAccount = Account.json2Account(activity, response);
						if(mAccount != null){
							Message msg = new Message();
							msg.what = 11;
							msg.obj = mAccount;
							activity.handler.sendMessage(msg);
						}
					} else {
						activity.handler.sendEmptyMessage(12);
					}
				} else {
					activity.handler.sendEmptyMessage(12);
				}
			} catch (JSONException e) {
				activity.handler.sendEmptyMessage(12);
			}
		} else {
			activity.handler.sendEmptyMessage(12);
		}
	}

	@Override
	public void save() {
		
	}
}
