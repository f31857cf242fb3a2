package com.melvirex.myreef.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.melvirex.myreef.webservices.CreateReefer;
import com.melvirex.myreef.webservices.GetReefer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Hosts the screens: Home first, the others from the options menu. On each start it keeps the
 * 15-day schedule cycle, and with no REEFER_ID stored it asks for an e-mail account to register.
 */
public class MainActivity extends Activity {

	private boolean debug = false;
	private static final int SELECT_EMAIL = 1;
	private static final int CYCLE_DAYS = 15;

	/**
	 * These key strings are also read by their literal names in other screens and tests. Renaming
	 * one here splits the stored value in two.
	 */
	private String REEFER_ID = "REEFER_ID";
	private String CYCLE_DATE = "CYCLE_DATE";
	private String LOOPER = "LOOPER";

	SharedPreferences sharePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sharePref = PreferenceManager.getDefaultSharedPreferences(this);

		// Runs before the first screen is added, so Home and Schedule read this start's CYCLE_DATE
		// and LOOPER.
		keepScheduleCycle();

		// After a recreation the fragment manager restores the screen that was shown. Adding Home
		// again would put it over that screen.
		if (savedInstanceState == null) {
			showScreen(new Home());
		}
		// Nothing is stored unless registration yields a positive ID, so the chooser opens again
		// on each start until one is kept.
		if (!sharePref.contains(REEFER_ID)) {
			startActivityForResult(new Intent(this, EmailSelectorActivity.class), SELECT_EMAIL);
		}
	}

	/**
	 * CYCLE_DATE is day 1 of the current cycle: set to today when missing and moved on by whole
	 * cycles once 15 or more days have passed. LOOPER is today's 0-based place in the cycle. Days
	 * are counted as NotificationService counts them, so both name the same day.
	 */
	private void keepScheduleCycle() {
		// Formatting today and parsing it back drops the time of day. Both dates are then local
		// midnight, and only whole days differ.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
		String today = sdf.format(new Date());
		try {
			Date cycleDate = sdf.parse(sharePref.getString(CYCLE_DATE, today));
			// Rounding instead of truncating absorbs a daylight-saving change. For example, four
			// days with one hour lost is 95 hours, which is 3.958 days and rounds to 4.
			int numberOfDays = (int) Math.round((sdf.parse(today).getTime() - cycleDate.getTime()) / (1000.0 * 60 * 60 * 24));
			Calendar cycleStart = Calendar.getInstance();
			cycleStart.setTime(cycleDate);
			// Moves on by whole cycles only. For example, 17 days moves CYCLE_DATE on 15 days, and
			// LOOPER becomes 17 % 15 = 2. A missing CYCLE_DATE counts as today, which gives 0 days
			// and a LOOPER of 0.
			cycleStart.add(Calendar.DAY_OF_MONTH, numberOfDays / CYCLE_DAYS * CYCLE_DAYS);
			sharePref.edit().putString(CYCLE_DATE, sdf.format(cycleStart.getTime()))
					.putInt(LOOPER, numberOfDays % CYCLE_DAYS).apply();
		} catch (Exception e) {
			// On a parse failure nothing is written, so the stored CYCLE_DATE and LOOPER stay as
			// they were.
			if (debug)
				Log.i("myapp", "Cycle date exception: " + e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_EMAIL && resultCode == RESULT_OK) {
			final String email = data.getStringExtra("EMAIL");
			// The service calls run in their constructors, so they stay off the UI thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						int reeferID = new CreateReefer(email).getReeferID(email);
						// -1: the email is registered already, so its ID is looked up.
						if (reeferID == -1) {
							reeferID = new GetReefer(email).getReeferID();
						}
						// GetReefer gives 0 and CreateReefer gives -1 when the service can't be
						// reached. Neither is stored, so a failed registration is retried on the
						// next start.
						if (reeferID > 0) {
							sharePref.edit().putInt(REEFER_ID, reeferID).apply();
						}
					} catch (Exception e) {
						if (debug)
							Log.i("myapp", "Register Error: " + e);
					}
				}
			}).start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each pick builds a new fragment, so a chart screen fetches its readings again every time
		// it is chosen.
		switch (item.getItemId()) {
			case R.id.menu_home:
				showScreen(new Home());
				return true;
			case R.id.menu_ph:
				showScreen(new PH());
				return true;
			case R.id.menu_salinity:
				showScreen(new Salinity());
				return true;
			case R.id.menu_nitrite:
				showScreen(new Nitrite());
				return true;
			case R.id.menu_ammonia:
				showScreen(new Ammonia());
				return true;
			case R.id.menu_calcium:
				showScreen(new Calcium());
				return true;
			case R.id.menu_alkalinity:
				showScreen(new HardnessAlkalinity());
				return true;
			case R.id.menu_phosphate:
				showScreen(new Phosphate());
				return true;
			case R.id.menu_schedule:
				showScreen(new Schedule());
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showScreen(Fragment screen) {
		// replace leaves a single screen in the container. Nothing goes on the back stack, so Back
		// leaves the activity rather than returning to the previous screen.
		getFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
	}
}
