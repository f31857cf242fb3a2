/*
 * Covers registration through the e-mail chooser, with two Google accounts added to the shadow
 * AccountManager and a ReefService started for each test. register() walks the whole path:
 * MainActivity's request for EmailSelectorActivity, the chooser dialog, the EMAIL extra it returns
 * and the background thread that stores REEFER_ID. The stored ID is then checked against GetReefer
 * for the chosen address. The remaining tests cover closing the chooser without an address and the
 * lookup results when the service is stopped.
 */
package com.melvirex.myreef.main;

import static com.melvirex.myreef.main.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melvirex.myreef.webservices.CreateReefer;
import com.melvirex.myreef.webservices.GetReefer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import reefservice.ReefService;

/** Job 2: the first start picks an e-mail account and keeps the user's REEFER_ID. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private ReefService service;
	private SharedPreferences prefs;

	@Before
	public void startService() throws Exception {
		service = new ReefService(0);
		System.setProperty("reef.service.url", service.url());
		Application app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		shadowOf(AccountManager.get(app)).addAccount(new Account("first@example.com", "com.google"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("second@example.com", "com.google"));
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Starts the app, accepts the e-mail shown checked and returns the ID it stored. */
	private int register() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// With no REEFER_ID stored, onCreate must have started the chooser for a result.
		assertEquals(EmailSelectorActivity.class.getName(), request.intent.getComponent().getClassName());

		Activity selector = Robolectric.buildActivity(EmailSelectorActivity.class, request.intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reads the address the dialog shows checked, so the rest of the helper does not depend on
		// which account that is.
		String checked = (String) dialog.getListView().getItemAtPosition(dialog.getListView().getCheckedItemPosition());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click handler, so the selector has set its result before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent result = shadowOf(selector).getResultIntent();
		assertEquals(checked, result.getStringExtra("EMAIL"));

		// RESULT_OK is passed because onActivityResult registers only on that code.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		waitUntil(() -> prefs.contains("REEFER_ID"));
		// Whether the address was new or already registered, the stored ID must be the one the
		// service holds for it.
		assertEquals(new GetReefer(checked).getReeferID(), prefs.getInt("REEFER_ID", 0));
		return prefs.getInt("REEFER_ID", 0);
	}

	@Test
	public void aNewEmailIsCreatedAndItsIdKept() throws Exception {
		// Another reefer is created first, so the checked address is new and CreateReefer gives it
		// the next ID. The expected 2 means the service numbers reefers from 1.
		new CreateReefer("someone.else@example.com");
		assertEquals(2, register());
	}

	@Test
	public void aRegisteredEmailKeepsItsId() throws Exception {
		new CreateReefer("someone.else@example.com");
		// The first account is registered second, so it already holds ID 2. The expected 2
		// requires the chooser to check the first account, in which case CreateReefer gives -1 and
		// GetReefer finds 2.
		new CreateReefer("first@example.com");
		assertEquals(2, register());
	}

	@Test
	public void theChooserClosesWithoutAnEmailOnCancelAndWhenTheDeviceHasNoAccount() {
		Activity selector = Robolectric.setupActivity(EmailSelectorActivity.class);
		// Cancel must finish the chooser.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(selector.isFinishing());

		// With every account removed, even the positive button must finish with RESULT_CANCELED,
		// because there is no address to return.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
		selector = Robolectric.setupActivity(EmailSelectorActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(selector.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
	}

	@Test
	public void withTheServiceDownTheLookupsGiveNoId() {
		service.stop();
		// These are the values onActivityResult sees when the service is down: -1 sends it on to
		// GetReefer, and 0 fails its reeferID > 0 check, so nothing is stored.
		assertEquals(-1, new CreateReefer("first@example.com").getReeferID("first@example.com"));
		assertEquals(0, new GetReefer("first@example.com").getReeferID());
	}
}
