/*
 * Tests the schedule screen, the 15-day cycle that MainActivity keeps on each start, the
 * daily-alarm switch, the notification NotificationService posts and the alarm DeviceBootReciever
 * re-arms at boot. Each test starts with REEFER_ID stored so MainActivity skips the chooser; no
 * ReefService is started. Dates come from day(n), which the cycle assertions show must be the
 * yyyy-MM-dd date n days back.
 */
package com.melvirex.myreef.main;

import static com.melvirex.myreef.main.TestSupport.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.melvirex.myreef.adapter.DeviceBootReciever;
import com.melvirex.myreef.adapter.NotificationService;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7 to 9: the 15-day schedule, today's reminder and the daily notification. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private Application app;
	private SharedPreferences prefs;
	private MainActivity activity;

	@Before
	public void registered() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Any value works, since MainActivity only checks that the key exists.
		prefs.edit().putInt("REEFER_ID", 1).commit();
	}

	private void openSchedule() {
		activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(activity).clickMenuItem(R.id.menu_schedule);
		// Idling lets the Schedule fragment be placed and its grid built before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GridView grid() {
		return (GridView) activity.findViewById(R.id.schedule_mySchedule);
	}

	@Test
	public void choosingATaskForADayStoresItsIconAndTheGridShowsIt() {
		openSchedule();
		// The icons are listed in the order of the task dialog's items, so one index gives both
		// the item clicked and the icon expected.
		int[] icons = { R.drawable.h2o_v2, R.drawable.eyedropper_v1, R.drawable.water_eye_dropper_v1, R.drawable.avbird_v1 };
		for (int task = 0; task < icons.length; task++) {
			// Free day goes to the day given a water change just before, so it replaces a task.
			int position = task == 3 ? 1 : task + 1;
			grid().performItemClick(grid().getChildAt(position), position, position);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dialog).clickOnItem(task);
			shadowOf(Looper.getMainLooper()).idle();

			// SCHEDULE_DAY keys are 1-based: grid position 1 is stored as SCHEDULE_DAY2.
			assertEquals(icons[task], prefs.getInt("SCHEDULE_DAY" + (position + 1), -1));
			// ScheduleAdapter adds the icon before the label, so the cell's first child is the
			// icon.
			ImageView icon = (ImageView) ((ViewGroup) grid().getChildAt(position)).getChildAt(0);
			assertEquals(icons[task], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void afterTheCycleRollsOverHomeAndScheduleShowTodaysDay() {
		// With CYCLE_DATE 17 days back, keepScheduleCycle counts 17 days. It moves the date on by
		// 17 / 15 * 15 = 15 days to day(2) and stores LOOPER 17 % 15 = 2, the third cell.
		// SCHEDULE_DAY3 marks that cell as a water change.
		prefs.edit().putString("CYCLE_DATE", day(17)).putInt("SCHEDULE_DAY3", R.drawable.h2o_v2).commit();
		activity = Robolectric.setupActivity(MainActivity.class);

		assertEquals(day(2), prefs.getString("CYCLE_DATE", null));
		assertEquals(2, prefs.getInt("LOOPER", -1));
		assertEquals("REMINDER: WATER CHANGE DAY",
				((TextView) activity.findViewById(R.id.home_todoAlert)).getText().toString());

		shadowOf(activity).clickMenuItem(R.id.menu_schedule);
		shadowOf(Looper.getMainLooper()).idle();
		// The grid checks the LOOPER position, and ScheduleAdapter's state list draws an activated
		// cell in yellow.
		assertEquals(2, grid().getCheckedItemPosition());
		assertTrue(grid().getChildAt(2).isActivated());
	}

	@Test
	public void theSwitchSetsAndCancelsTheDailyAlarm() {
		openSchedule();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ComponentName bootReceiver = new ComponentName(app, DeviceBootReciever.class);
		Switch notification = (Switch) activity.findViewById(R.id.switch_scheduleNotification);

		// Turning the switch on must schedule a daily repeating alarm at hour 8 aimed at
		// NotificationService, enable the boot receiver and store "on".
		notification.setChecked(true);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(8, trigger.get(Calendar.HOUR_OF_DAY));
		assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(bootReceiver));
		assertEquals("on", prefs.getString("NOTIFICATION_STATUS", null));

		// Turning it off must cancel that alarm, disable the receiver again and store "off".
		notification.setChecked(false);
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(bootReceiver));
		assertEquals("off", prefs.getString("NOTIFICATION_STATUS", null));
	}

	private Notification notifyToday() {
		// onReceive is called directly, as the alarm would call it. The notification is then
		// looked up under the ID R.drawable.ic_app_v1.
		new NotificationService().onReceive(app, new Intent(app, NotificationService.class));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(R.drawable.ic_app_v1);
	}

	@Test
	public void theNotificationNamesTheTaskOfTheDayCountedFromTheCycleDate() {
		// With CYCLE_DATE 4 days back, today's index is 4, so the text comes from SCHEDULE_DAY5.
		// SCHEDULE_DAY4 belongs to yesterday and must not be used.
		prefs.edit().putString("CYCLE_DATE", day(4)).putInt("SCHEDULE_DAY5", R.drawable.eyedropper_v1)
				.putInt("SCHEDULE_DAY4", R.drawable.h2o_v2).commit();
		Notification notification = notifyToday();
		assertEquals("WATER TEST DAY", shadowOf(notification).getContentText());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// One more day back makes today's index 5. SCHEDULE_DAY6 holds no task, so FREE DAY is
		// shown.
		prefs.edit().putString("CYCLE_DATE", day(5)).commit();
		assertEquals("FREE DAY", shadowOf(notifyToday()).getContentText());
	}

	@Test
	public void aDaylightSavingChangeSinceTheCycleDateCostsNoDay() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// Clocks went forward an hour two days ago, so four days since CYCLE_DATE are an hour short.
			Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			start.add(Calendar.DAY_OF_MONTH, -2);
			Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			end.add(Calendar.DAY_OF_MONTH, 5);
			// The zone has a UTC offset of 0 and one hour of daylight saving from two days ago
			// until five days ahead, switching at 02:00 on those exact dates.
			TimeZone.setDefault(new SimpleTimeZone(0, "Reef", start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0,
					2 * 3600000, end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 2 * 3600000));
			prefs.edit().putString("CYCLE_DATE", day(4)).putInt("SCHEDULE_DAY5", R.drawable.eyedropper_v1).commit();

			Robolectric.setupActivity(MainActivity.class);
			// Local midnights four days apart are an hour short of four days. keepScheduleCycle
			// rounds the quotient, so it still counts 4 where truncation would give 3.
			assertEquals(4, prefs.getInt("LOOPER", -1));
			assertEquals("WATER TEST DAY", shadowOf(notifyToday()).getContentText());
		} finally {
			// The default zone is restored so the rest of the tests run in the usual zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void bootReArmsTheAlarmOnlyWhileNotificationsAreOn() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

		prefs.edit().putString("NOTIFICATION_STATUS", "off").commit();
		// With notifications off, boot must leave no alarm scheduled.
		new DeviceBootReciever().onReceive(app, boot);
		assertNull(alarms.getNextScheduledAlarm());

		prefs.edit().putString("NOTIFICATION_STATUS", "on").commit();
		// With notifications on, the same boot broadcast must schedule the daily alarm again.
		new DeviceBootReciever().onReceive(app, boot);
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().getIntervalMs());
	}
}
