/*
 * Sends the user's edited profile to the user host as a GET request and tells the
 * PersonalSettingActivity whether it was saved: 16 on result-code "0", 15 otherwise. The
 * constructor copies the Account's field values when the runnable is created, so fields reassigned
 * on that Account afterwards are not sent. run always goes straight to loadServer, and loadLocal
 * and save do nothing.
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

import org.json.JSONObject;

public class PersonalSettingUpdateRunnable implements BaseRunnable {
	private PersonalSettingActivity activity;
	
	private static final String TAG = "PSUR";
	private String cmdType = "upd";
	private String user_id;
	private String nick_name;
	private String real_name;
	private int sex;
	private String birthday;
	private String province;
	private String city;
	private int card_type;
	private String card_num;
	private String address;
	private String postalcode;
	private String email;

	/**
	 * Takes a snapshot of the account's fields; a null account throws NullPointerException here,
	 * on the caller's thread, instead of on the worker thread.
	 */
	public PersonalSettingUpdateRunnable(PersonalSettingActivity activity, Account account){
		this.activity = activity;
		user_id = account.userId;
		nick_name = account.nickName;
		real_name = account.real_name;
		sex = account.sex;
		birthday = account.birthday;
		province = account.province;
		city = account.city;
		card_type = account.card_type;
		card_num = account.card_number;
		address = account.address;
		postalcode = account.postalcode;
		email = account.email;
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
		// Parameters are appended in a fixed order: Action and cmd first, then each profile field
		// under its server-side name, for example card_num goes out as card_number.
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter actionParameter = new Parameter();
		actionParameter.setName("Action");
		actionParameter.setValue("user");
		params.add(actionParameter);
		
		Parameter cmdParameter = new Parameter();
		cmdParameter.setName("cmd");
		cmdParameter.setValue(cmdType);
		params.add(cmdParameter);
		
		Parameter pNickName = new Parameter();
		pNickName.setName("nick_name");
		pNickName.setValue(nick_name);
		params.add(pNickName);
		
		Parameter pRealName = new Parameter();
		pRealName.setName("real_name");
		pRealName.setValue(real_name);
		params.add(pRealName);
		
		Parameter pSex = new Parameter();
		pSex.setName("sex");
		// The int fields are turned into decimal strings, so a sex of 1 is sent as "1" and a
		// card_type of 0 as "0".
		pSex.setValue(Integer.valueOf(sex).toString());
		params.add(pSex);
		
		Parameter pBirthday = new Parameter();
		pBirthday.setName("birthday");
		pBirthday.setValue(birthday);
		params.add(pBirthday);
		
		Parameter pProvince = new Parameter();
		pProvince.setName("province");
		pProvince.setValue(province);
		params.add(pProvince);
		
		Parameter pCity = new Parameter();
		pCity.setName("city");
		pCity.setValue(city);
		params.add(pCity);
		
		Parameter pCardType = new Parameter();
		pCardType.setName("card_type");
		pCardType.setValue(Integer.valueOf(card_type).toString());
		params.add(pCardType);
		
		Parameter pCardNumber = new Parameter();
		pCardNumber.setName("card_number");
		pCardNumber.setValue(card_num);
		params.add(pCardNumber);
		
		Parameter pAddress = new Parameter();
		pAddress.setName("address");
		pAddress.setValue(address);
		params.add(pAddress);
		
		Parameter pPostalcode = new Parameter();
		pPostalcode.setName("postalcode");
		pPostalcode.setValue(postalcode);
		params.add(pPostalcode);
		
		Parameter pEmail = new Parameter();
		pEmail.setName("email");
		pEmail.setValue(email);
		params.add(pEmail);
		
		// The parameter list is turned into one query string by URLHelper, with the activity
		// passed along as its context.
		String paramsString = URLHelper.getParamsString(activity, params, true);
		HttpClient client = new HttpClient();
		try{
			// Any exception from the request, the log call or the JSON parsing, including a
			// missing Response or result-code key, lands in the catch below and posts 15.
			String ret = client.httpGet(URLHelper.HOST_USER, paramsString);
			Console.e(TAG,ret);
			JSONObject jo= new JSONObject(ret);
			JSONObject response = jo.getJSONObject("Response");
			if(null != response){
				String returncode = response.getString("result-code");
				// Only the exact string "0" counts as success and posts 16; any other code, such
				// as "1", posts 15.
				if(null !=returncode && "0".equals(returncode)){
					Message msg = new Message();
					msg.what = 16;
					activity.handler.sendMessage(msg);
				} else {
					activity.handler.sendEmptyMessage(15);
				}
			} else {
				activity.handler.sendEmptyMessage(15);
			}
			
		} catch (Exception e){
			activity.handler.sendEmptyMessage(15);
		}
	}

	@Override
	public void save() {
		
	}

}
