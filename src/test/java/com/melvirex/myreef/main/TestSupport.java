package com.melvirex.myreef.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Waits for the app's worker threads and taps views as a finger would. */
class TestSupport {

	/** Runs the main looper until the condition holds; the app's fetches post their results to it. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds with a 20 ms sleep each, so about ten seconds of waiting before the
		// test fails.
		for (int i = 0; i < 500; i++) {
			// Idling comes before the check, so results already posted to the main looper count on
			// the first round.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static void tap(View view, double[] where) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, (float) where[0], (float) where[1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// A view posts its click on ACTION_UP, so idling here runs it before the caller checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The date daysAgo days before today, as the app writes it. */
	static String day(int daysAgo) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA).format(calendar.getTime());
	}
}
