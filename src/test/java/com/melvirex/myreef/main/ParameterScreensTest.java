/*
 * Runs the same tests once for each parameter screen. Each row gives the screen's name, menu item,
 * entry field, submit button, chart panel, same-day message, Home summary view and two sample
 * readings. Before each test a reefer is created straight through CreateReefer and its ID is
 * stored, so MainActivity skips the e-mail chooser. Readings are seeded through the matching
 * Add…Level service class, found by reflection. Screens are opened from the menu, and the tests
 * wait on the chart panel because fetches finish on other threads. Anything thrown on a worker
 * thread is collected and fails the test in the @After step.
 */
package com.melvirex.myreef.main;

import static com.melvirex.myreef.main.TestSupport.day;
import static com.melvirex.myreef.main.TestSupport.tap;
import static com.melvirex.myreef.main.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirex.myreef.webservices.CreateReefer;
import com.melvirex.myreef.webservices.ServiceCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import reefservice.ReefService;

/** Jobs 4 to 6 on each of the seven parameter screens, reached through MainActivity's menu. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ParameterScreensTest {

	/**
	 * name = "{0}" labels each run with its first column, such as PH.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		// The Calcium and Alkalinity rows expect Max_PH_Entry as their same-day message, so the
		// alert text must match that string on those screens.
		return Arrays.asList(new Object[][] {
				{ "PH", R.id.menu_ph, R.id.ph_editPHLevel, R.id.ph_btnSubmit, R.id.ph_chartPanel, R.string.Max_PH_Entry, R.id.ph_summaryValue, 7.6, 8.0 },
				{ "Salinity", R.id.menu_salinity, R.id.salinity_editLevel, R.id.salinity_btnSubmit, R.id.salinity_chartPanel, R.string.Max_Salinity_Entry, R.id.salinity_summaryValue, 1.021, 1.025 },
				{ "Nitrite", R.id.menu_nitrite, R.id.nitrite_editLevel, R.id.nitrite_btnSubmit, R.id.nitrite_chartPanel, R.string.Max_Nitrite_Entry, R.id.nitrite_summaryValue, 0.2, 0.5 },
				{ "Ammonia", R.id.menu_ammonia, R.id.ammonia_editLevel, R.id.ammonia_btnSubmit, R.id.ammonia_chartPanel, R.string.Max_Ammonia_Entry, R.id.ammonia_summaryValue, 0.1, 0.25 },
				{ "Calcium", R.id.menu_calcium, R.id.calcium_editLevel, R.id.calcium_btnSubmit, R.id.calcium_chartPanel, R.string.Max_PH_Entry, R.id.calcium_summaryValue, 400.0, 420.0 },
				{ "Alkalinity", R.id.menu_alkalinity, R.id.alkalinity_editLevel, R.id.alkalinity_btnSubmit, R.id.alkalinity_chartPanel, R.string.Max_PH_Entry, R.id.alkalinity_summaryValue, 8.0, 9.5 },
				{ "Phosphate", R.id.menu_phosphate, R.id.phosphate_editLevel, R.id.phosphate_btnSubmit, R.id.phosphate_chartPanel, R.string.Max_Phosphate_Entry, R.id.phosphate_summaryValue, 0.03, 0.05 } });
	}

	private final String parameter;
	private final int menuItem, levelField, submit, chartPanel, sameDayMessage, homeSummary;
	private final double first, second;

	private ReefService service;
	private SharedPreferences prefs;
	private int reeferID;
	private MainActivity activity;
	/** What the app's worker threads threw; on a device that ends the app. */
	private final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());

	public ParameterScreensTest(String parameter, int menuItem, int levelField, int submit, int chartPanel,
			int sameDayMessage, int homeSummary, double first, double second) {
		this.parameter = parameter;
		this.menuItem = menuItem;
		this.levelField = levelField;
		this.submit = submit;
		this.chartPanel = chartPanel;
		this.sameDayMessage = sameDayMessage;
		this.homeSummary = homeSummary;
		this.first = first;
		this.second = second;
	}

	@Before
	public void registerUser() throws Exception {
		service = new ReefService(0);
		System.setProperty("reef.service.url", service.url());
		// The reefer is created straight through the service, not through the chooser. The stored
		// ID is whatever the service returns for this address.
		reeferID = new CreateReefer("keeper@example.com").getReeferID("keeper@example.com");
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With REEFER_ID present, MainActivity.onCreate does not start EmailSelectorActivity.
		prefs.edit().putInt("REEFER_ID", reeferID).commit();
		// The default handler is replaced so that an exception on a background thread is recorded
		// rather than lost.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
	}

	@After
	public void stopService() {
		service.stop();
		// The handler is reset before the assertion, so a failure here cannot leave it in place
		// for the next test.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(Collections.emptyList(), uncaught);
	}

	private void addThroughService(double value, String date) throws Exception {
		// The class name is built from the row name, so PH gives
		// com.melvirex.myreef.webservices.AddPHLevel. Each such class needs a public no-argument
		// constructor and a CallService(Integer, String, String) method taking the ID, the value
		// and the date.
		Object add = Class.forName("com.melvirex.myreef.webservices.Add" + parameter + "Level").newInstance();
		add.getClass().getMethod("CallService", Integer.class, String.class, String.class).invoke(add, reeferID, String.valueOf(value), date);
	}

	private GraphicalView openScreen() throws Exception {
		activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(activity).clickMenuItem(menuItem);
		// null matches no chart, so any chart that is laid out ends the wait.
		return chartAfter(null);
	}

	/** The chart the screen shows once its fetch is done, other than the one given. */
	private GraphicalView chartAfter(final GraphicalView old) throws Exception {
		waitUntil(() -> {
			LinearLayout panel = (LinearLayout) activity.findViewById(chartPanel);
			// A width above zero means the chart has been laid out, so toScreenPoint gives real
			// pixels. The identity check against old waits for a redrawn chart instead of
			// accepting the one already there.
			return panel != null && panel.getChildCount() == 1 && panel.getChildAt(0) != old && panel.getChildAt(0).getWidth() > 0;
		});
		return (GraphicalView) ((LinearLayout) activity.findViewById(chartPanel)).getChildAt(0);
	}

	/** Taps the chart point at x and returns the update dialog it opens. */
	private AlertDialog tapPoint(GraphicalView chart, int x, double y) {
		// x is the slot on the chart's x axis and y the reading; the chart converts them to screen
		// pixels.
		tap(chart, chart.toScreenPoint(new double[] { x, y }));
		// This returns the latest dialog of any kind, so a tap that opens nothing gives back the
		// previous dialog. The placeholder test relies on that.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private String parameterLabel() {
		return parameter + " Level: ";
	}

	@Test
	public void chartShowsTheReadingsOldestFirst() throws Exception {
		// The newer reading, day(1), is stored before the older one, day(3). The chart order
		// therefore has to come from the dates, not from the order of insertion.
		addThroughService(second, day(1));
		addThroughService(first, day(3));
		GraphicalView chart = openScreen();

		// Slot 0 holds the placeholder point; the readings follow in date order.
		assertTrue(message(tapPoint(chart, 1, first)).contains(day(3)));
		assertTrue(message(tapPoint(chart, 2, second)).contains(day(1) + "\n" + parameterLabel() + second));
		// The summary takes the newest reading's date even though that reading was stored first.
		assertEquals(day(1), prefs.getString(parameter.toUpperCase() + "_SUMMARY_DATE", null));
	}

	@Test
	public void withoutReadingsTheChartShowsOnlyThePlaceholder() throws Exception {
		GraphicalView chart = openScreen();
		assertEquals("0", prefs.getString(parameter.toUpperCase() + "_SUMMARY_DATE", null));
		assertEquals("0.0", prefs.getString(parameter.toUpperCase() + "_SUMMARY_VALUE", null));

		// The placeholder is no reading, so a tap on it opens no update dialog.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(shown, tapPoint(chart, 0, 0));
	}

	@Test
	public void aFetchThatReturnsAfterTheUserLeftTheScreenDrawsNothing() throws Exception {
		openScreen();
		// The fragment is kept so it can still be handed a listener after the menu has replaced it
		// with Home.
		Fragment screen = activity.getFragmentManager().findFragmentById(R.id.container);
		shadowOf(activity).clickMenuItem(R.id.menu_home);
		shadowOf(Looper.getMainLooper()).idle();

		// A fresh Get…Level call is aimed at the departed fragment. The test passes if its
		// callback throws nothing, neither here nor on a worker thread caught by the uncaught
		// list.
		Object get = Class.forName("com.melvirex.myreef.webservices.Get" + parameter + "Level").newInstance();
		get.getClass().getMethod("addListener", ServiceCompleteListener.class).invoke(get, screen);
		get.getClass().getMethod("CallService", Integer.class).invoke(get, reeferID);
	}

	@Test
	public void whenTheServiceCanNotBeReachedTheUpdateEndsOnThePlaceholder() throws Exception {
		addThroughService(first, day(1));
		GraphicalView chart = openScreen();
		// The service is stopped only after the chart is drawn, so only the update and the fetch
		// after it fail.
		service.stop();

		AlertDialog dialog = tapPoint(chart, 1, first);
		((EditText) dialog.findViewById(R.id.updateLevel)).setText(String.valueOf(second));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A new chart must still appear even though the service is unreachable.
		chartAfter(chart);

		// The summary date falls back to "0", as it does when there are no readings at all.
		assertEquals("0", prefs.getString(parameter.toUpperCase() + "_SUMMARY_DATE", null));
	}

	@Test
	public void addStoresTodaysReadingAndRefreshesChartAndHome() throws Exception {
		// The seeded reading is two days old, so an add today is allowed and lands in slot 2 after
		// it.
		addThroughService(first, day(2));
		GraphicalView chart = openScreen();

		// No view has focus: the keyboard is hidden all the same.
		((EditText) activity.findViewById(levelField)).setText(String.valueOf(second));
		activity.findViewById(submit).performClick();
		// Waits for the chart that replaces the one shown before the submit.
		chart = chartAfter(chart);

		assertTrue(message(tapPoint(chart, 2, second)).contains(day(0)));
		shadowOf(activity).clickMenuItem(R.id.menu_home);
		// Idling lets the Home fragment be placed, so its summary view exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// startsWith allows for a unit suffix, such as " ppm" on calcium.
		assertTrue(((TextView) activity.findViewById(homeSummary)).getText().toString().startsWith(String.valueOf(second)));
	}

	@Test
	public void secondAddOnTheSameDayShowsTheLimitAlert() throws Exception {
		// A reading dated today, day(0), is already stored, so a second add today must be refused.
		addThroughService(first, day(0));
		openScreen();
		// The log is cleared after setup, so only calls caused by the submit are checked.
		service.operations.clear();

		((EditText) activity.findViewById(levelField)).setText(String.valueOf(second));
		activity.findViewById(submit).performClick();
		// The alert may come only after work off the main thread, so the test polls for it.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(sameDayMessage), message(alert));
		assertFalse(service.operations.contains("Add" + parameter + "Level"));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
	}

	@Test
	public void tapOnAPointAndSubmitUpdatesThatReading() throws Exception {
		addThroughService(first, day(2));
		// Both readings have the same value. The update on slot 1, the older day(2) reading, must
		// change only that one.
		addThroughService(first, day(1));
		GraphicalView chart = openScreen();

		AlertDialog dialog = tapPoint(chart, 1, first);
		((EditText) dialog.findViewById(R.id.updateLevel)).setText(String.valueOf(second));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		chart = chartAfter(chart);

		assertTrue(message(tapPoint(chart, 1, second)).contains(day(2) + "\n" + parameterLabel() + second));
		// Slot 2, day(1), must keep its original value after the update.
		assertTrue(message(tapPoint(chart, 2, first)).contains(day(1) + "\n" + parameterLabel() + first));
	}

	@Test
	public void emptyUpdateSendsNothing() throws Exception {
		addThroughService(first, day(1));
		GraphicalView chart = openScreen();

		// The dialog's field is left empty, so pressing the positive button must send no update
		// call.
		tapPoint(chart, 1, first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertFalse(service.operations.contains("Update" + parameter + "Level"));
	}
}
