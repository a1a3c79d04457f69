/*
 * Lets a test act as a user by opening screens, typing, clicking and reading Robolectric's record
 * of toasts, dialogs and started screens. Each login helper opens a login screen, fills in a fixed
 * account and presses Login, then waits for the screen the app starts next and builds it from that
 * intent. `waitUntil` is the basis of every wait: it keeps running the main looper while
 * background work finishes. `withNoticeServerAt` swaps the shared static `MyService.base_url` and
 * puts it back afterwards.
 */
package com.briravio.sggsnotice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.briravio.sggsnotic.login.AdminLoginActivity;
import com.briravio.sggsnotic.login.LoginActivity;
import com.briravio.sggsnotic.login.StaffLoginActivity;
import com.briravio.sggsnotice.adminmenu.HomeGridMenu;
import com.briravio.sggsnotice.main.ListOfNotices;
import com.parse.tutorials.pushnotifications.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user does, against the running stubs. */
public final class Screens {
	public static final String STUDENT_MOBILE = "9800000002", STUDENT_PASSWORD = "rahul123";
	public static final String STAFF_MOBILE = "9700000001", STAFF_PASSWORD = "sunil123";
	public static final String ADMIN_MOBILE = "9600000001", ADMIN_PASSWORD = "admin123";

	private Screens() {
	}

	/** Runs the main looper until the condition holds; background threads run for real meanwhile. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The deadline is 30 s from the first call. The condition is tested before the deadline,
		// so a condition that turns true on the last pass still succeeds.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling runs whatever background threads have posted to the main looper, so their
			// callbacks have landed before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				// The short sleep gives background threads time to progress, and it keeps each
				// poll within about 20 ms of the change.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed, which would keep the
				// loop spinning.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The screen that the app started last, waited for. Robolectric keeps started screens as a
	 * stack; the older ones are dropped, so that the next wait sees only what starts after.
	 */
	public static Intent startedIntent() {
		return startedIntent(null);
	}

	private static Intent startedIntent(Class<? extends Activity> expected) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// With no class given, any started screen satisfies the wait. Otherwise the intent's
		// component class name must equal the class name, so an intent without a component never
		// matches.
		waitUntil(expected == null ? "a screen to start" : expected.getSimpleName() + " to start", () -> {
			Intent newest = app.peekNextStartedActivity();
			return newest != null && (expected == null
					|| (newest.getComponent() != null && expected.getName().equals(newest.getComponent().getClassName())));
		});
		// The peek inside the wait leaves the entry in place, so the matched intent is taken off
		// here.
		Intent newest = app.getNextStartedActivity();
		// Any entries still left are popped and thrown away, so the next wait cannot match them.
		while (app.getNextStartedActivity() != null)
			;
		return newest;
	}

	/** Opens the screen of the given class when the app has started it. */
	public static <T extends Activity> T next(Class<T> expected) {
		// Passing the started intent keeps its extras available to the new screen.
		return open(expected, startedIntent(expected));
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// `setup()` drives the screen through creation to resumed and visible, so its views and
		// listeners are ready.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void select(Activity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		// The condition is already true, so this only idles the main looper once. That delivers
		// any selection callback posted to it before the test continues.
		waitUntil("the selection", () -> true);
	}

	/** The rows of a list, laid out. */
	public static ListView rows(Activity screen, int list) {
		ListView rows = (ListView) screen.findViewById(list);
		// Without this, a ListView has no child row views, because it is never laid out here.
		shadowOf(rows).populateItems();
		return rows;
	}

	public static ListView rows(Activity screen) {
		return rows(screen, R.id.listView1);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Runs the steps with the app's notice server at the given port of this machine, then points it back. */
	public static void withNoticeServerAt(int port, Runnable steps) {
		// The old value is saved so that the `finally` block can restore it even if the steps
		// throw. Because the field is static, a stale URL would otherwise leak into later tests.
		String server = MyService.base_url;
		MyService.base_url = "http://127.0.0.1:" + port + "/";
		try {
			steps.run();
		} finally {
			MyService.base_url = server;
		}
	}

	/** Types the mobile number and password into a login screen and presses Login. */
	static void logIn(Activity login, String mobile, String password) {
		type(login, R.id.txtMobile, mobile);
		type(login, R.id.txtPassword, password);
		click(login, R.id.btnLogin);
	}

	/** Logs in from the student login screen; the notification registration screen opens. */
	public static MainActivity loginStudent(String mobile, String password) {
		logIn(open(LoginActivity.class), mobile, password);
		return next(MainActivity.class);
	}

	/** A student's home, reached by skipping the notification registration after login. */
	public static HomeGridMenu studentHome() {
		MainActivity registration = loginStudent(STUDENT_MOBILE, STUDENT_PASSWORD);
		// Choosing the skip menu item moves past registration, and the home screen is the next one
		// started.
		shadowOf(registration).clickMenuItem(R.id.skip);
		return next(HomeGridMenu.class);
	}

	public static HomeGridMenu staffHome() {
		// Staff login goes straight to the home grid, with no registration step.
		logIn(open(StaffLoginActivity.class), STAFF_MOBILE, STAFF_PASSWORD);
		return next(HomeGridMenu.class);
	}

	public static ListOfNotices adminList() {
		// Admin login leads to the notice list, not to the home grid.
		logIn(open(AdminLoginActivity.class), ADMIN_MOBILE, ADMIN_PASSWORD);
		return next(ListOfNotices.class);
	}
}
