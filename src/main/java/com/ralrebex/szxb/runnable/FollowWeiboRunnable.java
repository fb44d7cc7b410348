/*
 * Asks UserService to follow a Weibo account for a user. It tells the about screen only when the
 * reply's Response holds is_out equal to "1", by sending what 56 with the weibo type to the
 * activity's handler. Every other outcome, including a null reply or a JSON error, sends nothing.
 */
package com.ralrebex.szxb.runnable;

import android.os.Message;

import com.ralrebex.szxb.activity.SettingAboutActivity;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博关注的线程
 * 
 */
public class FollowWeiboRunnable implements BaseRunnable {

	private SettingAboutActivity activity;
	private String userId;
	private String weiboType;
	
	/**
	 * 微博关注的线程的构造方法。
	 * @param activity
	 * @param userId 用户ID
	 * @param weiboType 微博类型
	 */
	public FollowWeiboRunnable(SettingAboutActivity activity, String userId, String weiboType){
		this.activity = activity;
		this.userId = userId;
		this.weiboType = weiboType;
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
		String ret = service.followWeibo(this.activity, this.userId,this.weiboType); 
		if (ret != null) {
			Console.print(ret);
			try {
				final JSONObject jo = new JSONObject(ret);
				final JSONObject response = jo.getJSONObject("Response");
				// has is checked first because getString would throw JSONException on a missing
				// key.
				if (response != null && response.has("is_out")) {
					String isout = response.getString("is_out");
					//如果is_out为1 则通知界面  为0 则什么都不做
					if (isout != null && isout.equals("1")) {
						Message msg = new Message();
						msg.what = 56;
						msg.obj = this.weiboType;
						this.activity.handler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public void save() {
		
	}

}
