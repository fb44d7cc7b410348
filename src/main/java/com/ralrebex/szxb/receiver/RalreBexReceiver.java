/*
 * Handles the boot-completed broadcast by scheduling AlarmService to start 15 seconds later
 * through AlarmManager; any other action is only logged.
 */
package com.ralrebex.szxb.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.service.AlarmService;

public class RalreBexReceiver extends BroadcastReceiver{

    private final static String TAG = "RalreBexReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Console.d(TAG, "action ----------- "+action);
		if (action !=null && Intent.ACTION_BOOT_COMPLETED.equals(action)){
			Toast.makeText(context, "", Toast.LENGTH_LONG);
			Console.d(TAG, "15秒后开启酷云站外消息");
			PendingIntent mAlarmSender = PendingIntent.getService(context, 0, new Intent(context,AlarmService.class), 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP with a wall-clock target of now plus 15*1000 ms wakes the device if it is
			// asleep, and set replaces any earlier alarm that uses an equal PendingIntent.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+15*1000, mAlarmSender);
		}
	}

}
