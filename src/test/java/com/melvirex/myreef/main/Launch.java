/*
 * Drives a first launch in the order a device would. The ReefService address goes into the
 * reef.service.url system property and one Google account into the shadow AccountManager before
 * MainActivity is built. The chooser request MainActivity makes is then replayed by hand, and the
 * chooser's result is fed back to MainActivity. Nothing is asserted: the run succeeds once
 * REEFER_ID has been stored and the decor view has been drawn to a PNG.
 */
package com.melvirex.myreef.main;

import static com.melvirex.myreef.main.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import reefservice.ReefService;

/**
 * The start, kept out of the default test run (mvn -q test -Dtest=Launch): starts the service
 * stand-in and MainActivity on a device with one e-mail account, registers through the e-mail
 * chooser as a user would, and saves the window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		ReefService service = new ReefService(0);
		// This is set before any activity is built, because MainActivity starts registration as
		// soon as the chooser result arrives.
		System.setProperty("reef.service.url", service.url());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account("keeper@example.com", "com.google"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// onCreate found no REEFER_ID, so it asked for EmailSelectorActivity for a result; that
		// request's intent is reused to build the chooser here.
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		Activity selector = Robolectric.buildActivity(EmailSelectorActivity.class, chooser.intent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the main looper so the dialog's click handler has run and the selector's result
		// is set before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Passes the selector's result code and intent to MainActivity.onActivityResult, which
		// starts the registration thread.
		shadowOf(main).receiveResult(chooser.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		// The ID is stored from a background thread, so the test polls for the key instead of
		// checking once.
		waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("REEFER_ID"));

		View window = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// With GraphicsMode NATIVE the draw call renders real pixels into the ARGB_8888 bitmap
		// sized to the window.
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Registered as REEFER_ID " + PreferenceManager.getDefaultSharedPreferences(app).getInt("REEFER_ID", 0)
				+ " with " + service.url() + "; window saved to target/screenshot.png");
		service.stop();
	}
}
