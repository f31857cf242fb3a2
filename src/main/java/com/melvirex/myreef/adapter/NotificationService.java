package com.melvirex.myreef.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvirex.myreef.main.MainActivity;
import com.melvirex.myreef.main.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationService extends BroadcastReceiver {

	SharedPreferences sharePref;
	private boolean debug = false;

	// SharedPreference for Cycle_Date
	public String CYCLE_DATE = "CYCLE_DATE";
	
	// Date
	Date date, d1, d2;
	private int numberOfDays;

	@Override
	public void onReceive(Context context, Intent intent) {

		// declare SharedPreferences
		sharePref = PreferenceManager.getDefaultSharedPreferences(context);

		// show today's task; tapping it opens MainActivity
		buildNotification(context, getToDo());

	}

	// Notification Builder
	// #######################################################################################################
	private void buildNotification(Context context, String toDo) {

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder mBuilder = new Notification.Builder(context);
		Intent resultIntent = new Intent(context, MainActivity.class);
		// Request code 0 and no flags: a later call reuses any matching PendingIntent that already
		// exists.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

		mBuilder
		.setSmallIcon(R.drawable.ic_app_v1)
		.setContentTitle("Aquatic Manager")
		.setContentText(toDo)
		.setLights(Color.RED, 500, 500)
		.setContentIntent(resultPendingIntent)
		.setAutoCancel(true);
		Notification n = mBuilder.getNotification();

		// The icon resource id doubles as the notification id, so each new notification replaces
		// the previous one instead of stacking.
		mNotificationManager.notify(R.drawable.ic_app_v1, n);

	}

	// READ FROM Preferences
	// ##################################################################
	// get to_do from preference
	private String getToDo() {

		// the schedule stores a drawable id per cycle day
		String toDo = "";

		// Each branch calls getDate again and so re-reads and re-parses the cycle date; all the
		// calls give the same day unless midnight passes between them.
		if (sharePref.getInt("SCHEDULE_DAY" + String.valueOf(getDate()), -1) == R.drawable.h2o_v2) {

			toDo = "WATER CHANGE DAY";

		} else if (sharePref.getInt("SCHEDULE_DAY" + String.valueOf(getDate()), -1) == R.drawable.eyedropper_v1) {
			toDo = "WATER TEST DAY";

		} else if (sharePref.getInt("SCHEDULE_DAY"+ String.valueOf(getDate()), -1) == R.drawable.water_eye_dropper_v1) {
			toDo = "FULL MAINTENANCE";

		} else {
			// Used for a missing key (-1) and for any stored id other than the three task icons.
			toDo = "FREE DAY";
		}

		return toDo;
	}

	// grab difference between cycle_date and current_date
	public int getDate() {

		try {

			// current date
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
			date = new Date();

			// CYCLE DATE
			d1 = sdf.parse(sharePref.getString(CYCLE_DATE, "-1"));

			// CURRENT DATE
			d2 = sdf.parse(sdf.format(date));

			// Both dates are parsed from day-only strings, so the difference is a whole number of
			// days, e.g. 2024-01-01 to 2024-01-04 gives 3. Where a daylight-saving change falls in
			// between, the millisecond gap is an hour short or long, so it is rounded to days.
			numberOfDays = (int) Math.round((d2.getTime() - d1.getTime())/ (1000.0 * 60 * 60 * 24));
			if (debug == true)
				Log.i("myapp", "Number Of Days: " + String.valueOf(numberOfDays));

		} catch (Exception e) {
			if (debug == true)
				Log.i("myapp", "Date exception: " + e);
		}

		// Day 0 of the cycle maps to SCHEDULE_DAY1, so the result is 1-based. If parsing fails,
		// numberOfDays keeps its last value (0 on a fresh instance), so this returns 1 or the
		// previous day.
		return numberOfDays + 1;
	}

}
