/*
 * Checks MainActivity's menu navigation and Home's summary fields under Robolectric. A fresh
 * ReefService runs for each test, and its url() is put in reef.service.url before any activity
 * starts. The menu test clicks the items in turn and waits until the container holds the expected
 * fragment class and that screen's key view. The summary test seeds SharedPreferences before
 * start, so Home reads the values in its first layout.
 */
package com.melvirex.myreef.main;

import static com.melvirex.myreef.main.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reefservice.ReefService;

/** Job 1: the menu moves between the nine screens; job 3: Home's summary. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ReefService service;

	@Before
	public void startService() throws Exception {
		service = new ReefService(0);
		System.setProperty("reef.service.url", service.url());
	}

	@After
	public void stopService() {
		service.stop();
	}

	@Test
	public void eachMenuItemShowsItsScreen() throws Exception {
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Each row is a menu item, the fragment class it should show and a view found only in that
		// screen's layout. Home comes last, so the walk ends where the activity began.
		Object[][] screens = {
				{ R.id.menu_ph, PH.class, R.id.ph_chartPanel },
				{ R.id.menu_salinity, Salinity.class, R.id.salinity_chartPanel },
				{ R.id.menu_nitrite, Nitrite.class, R.id.nitrite_chartPanel },
				{ R.id.menu_ammonia, Ammonia.class, R.id.ammonia_chartPanel },
				{ R.id.menu_calcium, Calcium.class, R.id.calcium_chartPanel },
				{ R.id.menu_alkalinity, HardnessAlkalinity.class, R.id.alkalinity_chartPanel },
				{ R.id.menu_phosphate, Phosphate.class, R.id.phosphate_chartPanel },
				{ R.id.menu_schedule, Schedule.class, R.id.schedule_mySchedule },
				{ R.id.menu_home, Home.class, R.id.home_todoAlert } };
		// onCreate shows Home when there is no saved state, so this holds before any click.
		assertEquals(Home.class, shown(activity).getClass());
		for (final Object[] screen : screens) {
			shadowOf(activity).clickMenuItem((Integer) screen[0]);
			// A chart screen is done once its fetch has drawn the chart in its panel.
			waitUntil(() -> {
				View view = activity.findViewById((Integer) screen[2]);
				// A key view that is not a LinearLayout, such as the schedule grid, counts as
				// ready as soon as it exists.
				return screen[1].equals(shown(activity).getClass()) && view != null
						&& (!(view instanceof LinearLayout) || ((LinearLayout) view).getChildCount() > 0);
			});
		}
	}

	private static Fragment shown(MainActivity activity) {
		// showScreen replaces the fragment in R.id.container, so the fragment found there is the
		// one on screen.
		return activity.getFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void homeShowsStoredSummariesAndNotAvailableElsewhere() {
		// commit() writes the values synchronously, so they are in place before the activity reads
		// them during setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PH_SUMMARY_DATE", "2026-12-01").putString("PH_SUMMARY_VALUE", "8.1")
				.putString("CALCIUM_SUMMARY_DATE", "2026-12-02").putString("CALCIUM_SUMMARY_VALUE", "420.0").commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		assertEquals("2026-12-01", text(activity, R.id.ph_summaryDate));
		assertEquals("8.1", text(activity, R.id.ph_summaryValue));
		assertEquals("2026-12-02", text(activity, R.id.calcium_summaryDate));
		// Calcium's value is shown with a ppm suffix and pH's without one, so the stored "420.0"
		// reads "420.0 ppm".
		assertEquals("420.0 ppm", text(activity, R.id.calcium_summaryValue));
		// A parameter with no stored summary shows N/A in both fields, and phosphate keeps its
		// unit even then.
		assertEquals("N/A", text(activity, R.id.salinity_summaryDate));
		assertEquals("N/A", text(activity, R.id.salinity_summaryValue));
		assertEquals("N/A ppm", text(activity, R.id.phosphate_summaryValue));
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
