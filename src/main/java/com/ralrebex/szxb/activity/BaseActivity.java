/*
 * Base for the app's activities. onCreate stores the application object and keeps the screen on,
 * and onResume registers the activity with the application as current. Screen dimming runs through
 * handler messages, which runInUI turns into window brightness. Any user touch relights a dark
 * screen, calls the wakeUp hook and reports the interaction to the application. Subclasses supply
 * findView, init and setListener.
 */
package com.ralrebex.szxb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.ralrebex.szxb.RalreBexApplication;
import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.util.Constants;

public abstract class BaseActivity extends Activity{
	private static final String TAG = BaseActivity.class.getName();
	public static final int WAITING_TIME = 20000;
	/**
	 * Set in onCreate, so subclasses must call super.onCreate before using it.
	 */
	public RalreBexApplication application;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			runInUI(msg);
		}
	};
	
	public void runInUI(Message msg) {
		switch (msg.what) {
			case Constants.MSG_HANDLER_SCREEN_DARK:
				setBrightness(0);
				break;
			case Constants.MSG_HANDLER_SCREEN_LIGHT:
				setBrightness(1);
				break;
			
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		application.setActivity(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		application = (RalreBexApplication) getApplication();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}

	public void setScreen(String value) {
		
		if(RalreBexApplication.SCREEN_DARK.equals(value)) {
			Console.d(TAG, "变暗");
			handler.sendEmptyMessage(Constants.MSG_HANDLER_SCREEN_DARK);
		}
		else {
			Console.d(TAG, "亮");
			handler.sendEmptyMessage(Constants.MSG_HANDLER_SCREEN_LIGHT);
		}
		
	}
	
	public void setBrightness(int type) {
		// Type 0 gives 10/255, about 0.04, for a dim screen; any other type sets 255.
		float lightValue = type == 0? (float)10 / 255 : (float)255;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = lightValue;
        getWindow().setAttributes(lp);
	}
	
	public Activity getActivity() {
		return this;
	}
	
	public abstract void findView();
	public abstract void init();
	public abstract void setListener();
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void wakeUp() {
	}
	
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if(RalreBexApplication.SCREEN_DARK.equals(application.screenMode)) {
			setScreen(RalreBexApplication.SCREEN_LIGHT);
			wakeUp();
		}
		
		application.touch();
		Console.d(TAG, "User interaction to "+ this.toString());
	}
}
