/*
 * After a boot broadcast, reads the default shared preferences and, only when NOTIFICATION_STATUS
 * is "on", registers a repeating wake-up alarm whose broadcast goes to NotificationService. With
 * the preference off or missing, nothing is scheduled.
 */
package com.melvirex.myreef.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class DeviceBootReciever extends BroadcastReceiver {

	/**
	 * Reassigned on each onReceive before it is read.
	 */
	SharedPreferences sharePref;

	// reschedules the daily notification alarm after the device boots
	@Override
	public void onReceive(Context context, Intent intent) {

		// Check boot_completed()
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

			sharePref = PreferenceManager.getDefaultSharedPreferences(context);

			// check if notification is ON, schedule the alarm
			if (sharePref.getString("NOTIFICATION_STATUS", "off").equals("on")) {

				// today at 08:00
				Calendar updateTime = Calendar.getInstance();
			    // Only hour and minute are overwritten, so seconds and milliseconds keep the
			    // current time's values. If boot happens after 08:00, this first trigger time is
			    // already past.
			    updateTime.setTimeInMillis(System.currentTimeMillis());
			    updateTime.set(Calendar.HOUR_OF_DAY, 8);
			    updateTime.set(Calendar.MINUTE, 0);

				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent updateIntent = new Intent(context,
						NotificationService.class);
				PendingIntent recurringUpdate = PendingIntent.getBroadcast(context,
						0, updateIntent, 0);

				// repeat every 24 hours
				alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
						updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, recurringUpdate);

			}
		}
	}
}
