/*
 * Exercises the student and staff profile screens under Robolectric. It covers the profile tabs
 * with details, cached picture and attendance list, result lookups by year or by a scanned
 * registration number, and the three ways to change a password. Each test logs in through the
 * Screens helpers, opens a screen, acts on it and follows the started activity with next, and
 * waits for background loads with waitUntil. The password tests first register a new student, so
 * the shared accounts are never changed. Each one ends by logging in with the new password.
 */
package com.briravio.sggsnotice;

import static com.briravio.sggsnotice.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.briravio.sggsnotic.login.LoginActivity;
import com.briravio.sggsnotic.login.SessionManager;
import com.briravio.sggsnotice.adminmenu.HomeGridMenu;
import com.briravio.sggsnotice.main.CustomHttpClient;
import com.briravio.sggsnotice.profile.MyProfile1;
import com.briravio.sggsnotice.profile.MyProfileStaff;
import com.briravio.sggsnotice.profile.MyResult;
import com.briravio.sggsnotice.sms.TimelineStatus;
import com.briravio.sggsnotice.tabprofile.Attendance;
import com.briravio.sggsnotice.tabprofile.ChangePassword;
import com.briravio.sggsnotice.tabprofile.ProfileDetailsTabs;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Profiles, attendance, results, changing the password and the plain screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** The scanner app answers the scan that the screen started with a registration number. */
	private static void scan(Activity screen, String regno) {
		// The scan is started for a result, so it is read from the for-result queue. startedIntent
		// is also called and its value dropped, so that this start is not left for a later check.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		startedIntent();
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		// Answers as a scanner would: RESULT_OK, with the code in SCAN_RESULT and its format in
		// SCAN_RESULT_FORMAT.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", regno).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
	}

	/**
	 * Registers an activity for the SCAN action with the package manager. The DEFAULT category is
	 * added because an implicit intent passed to startActivity only resolves to filters that carry
	 * it.
	 */
	private static void installScanner() {
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);
	}

	/**
	 * Registration number, status and year are checked at once, while the name is polled because
	 * it arrives later.
	 */
	private static MyResult result(String regno, String status, String year) {
		MyResult result = next(MyResult.class);
		View shown = result.getWindow().getDecorView();
		assertEquals(regno, text(shown, R.id.regnotext));
		assertEquals(status, text(shown, R.id.statustext));
		assertEquals(year, text(shown, R.id.Yeartext));
		waitUntil("the result", () -> !text(shown, R.id.nametext).isEmpty());
		return result;
	}

	@Test
	public void studentProfileTabsShowDetailsPictureResultsAndScans() {
		HomeGridMenu home = studentHome();
		installScanner();
		shadowOf(home).clickMenuItem(R.id.itemMyProfile);
		ProfileDetailsTabs tabs = next(ProfileDetailsTabs.class);
		View page = tabs.getWindow().getDecorView();
		assertEquals("Rahul Deshmukh", text(page, R.id.textName));
		assertEquals("2012bcs035", text(page, R.id.regno));
		assertEquals("cse", text(page, R.id.textdBranch));

		// The picture is cached on external storage under the registration number. The ImageView
		// is checked only once that file exists.
		File cached = new File(Environment.getExternalStorageDirectory(), "SggsApp/ProfilePicture/2012bcs035.jpg");
		waitUntil("the cached picture", cached::exists);
		assertNotNull(((ImageView) page.findViewById(R.id.prof_pic)).getDrawable());

		// Without a year the result button only shows a toast. Spinner index 2 gives year "2".
		click(tabs, R.id.getresult);
		assertEquals("Please Select Year", toast());
		select(tabs, R.id.YearType, 2);
		click(tabs, R.id.getresult);
		MyResult mine = result("2012bcs035", "Regular", "2");
		assertEquals("rahul deshmukh", text(mine.getWindow().getDecorView(), R.id.nametext));
		assertEquals("AA", text(rows(mine, R.id.listResult).getChildAt(0), R.id.rowGrade));

		click(tabs, R.id.getFriendResult);
		// The scanned code is upper case and reaches MyResult unchanged.
		scan(tabs, "2012BCS036");
		assertEquals("neha kulkarni", text(result("2012BCS036", "Regular", "2").getWindow().getDecorView(), R.id.nametext));
	}

	@Test
	public void attendanceShowsSubjectsAverageAndColours() {
		studentHome();
		ProfileDetailsTabs tabs = open(ProfileDetailsTabs.class);
		waitUntil("the attendance", () -> text(tabs.getWindow().getDecorView(), R.id.empty).startsWith("Your Average"));
		// 90, 66.67 and 90 per cent
		assertEquals("Your Average Attendance is 82.22 %", text(tabs.getWindow().getDecorView(), R.id.empty));
		ListView rows = rows(tabs, R.id.listView1);
		assertEquals(3, rows.getCount());
		// The middle subject has 20 attended and 10 absent, so 20 of 30 gives 66.67 %, shown in
		// red. The 90 % first row is green, and the average is (90 + 66.67 + 90) / 3 = 82.22.
		TextView networks = (TextView) rows.getChildAt(1).findViewById(R.id.bdays);
		assertEquals("66.67 %", networks.getText().toString());
		assertEquals(Color.rgb(206, 14, 14), networks.getCurrentTextColor());
		assertEquals(Color.rgb(34, 139, 34), ((TextView) rows.getChildAt(0).findViewById(R.id.bdays)).getCurrentTextColor());
		assertEquals("20", text(rows.getChildAt(1), R.id.smalllabel));
		assertEquals("10", text(rows.getChildAt(1), R.id.txtAbs));
	}

	@Test
	public void postgraduateAttendanceIsNotFetched() {
		loginStudent("9800000006", "kiran123");
		ProfileDetailsTabs tabs = open(ProfileDetailsTabs.class);
		waitUntil("the pages", () -> true);
		// For this student attendance is never fetched: the placeholder stays empty and the list
		// gets no adapter.
		assertEquals("", text(tabs.getWindow().getDecorView(), R.id.empty));
		assertNull(((ListView) tabs.findViewById(R.id.listView1)).getAdapter());
	}

	@Test
	public void attendanceNotRecordedIsNotAvailable() {
		loginStudent("9800000004", "vikas123");
		ProfileDetailsTabs tabs = open(ProfileDetailsTabs.class);
		waitUntil("the attendance", () -> !text(tabs.getWindow().getDecorView(), R.id.empty).startsWith("Loading"));
		// When the server has no attendance, the tab and the Attendance screen show the same
		// message instead of a list.
		assertEquals("Your Attendance is not available", text(tabs.getWindow().getDecorView(), R.id.empty));
		Attendance attendance = open(Attendance.class);
		waitUntil("the attendance screen", () -> !text(attendance.getWindow().getDecorView(), R.id.empty).startsWith("Loading"));
		assertEquals("Your Attendance is not available", text(attendance.getWindow().getDecorView(), R.id.empty));
	}

	@Test
	public void firstYearAttendanceScreenUsesTheDivision() {
		loginStudent("9800000001", "asha123");
		Attendance attendance = open(Attendance.class);
		waitUntil("the attendance", () -> text(attendance.getWindow().getDecorView(), R.id.empty).startsWith("Your Average"));
		// For this student the average is 80 % and the first subject row is Mathematics I.
		assertEquals("Your Average Attendance is 80 %", text(attendance.getWindow().getDecorView(), R.id.empty));
		assertEquals("Mathematics I", text(rows(attendance, R.id.listView1).getChildAt(0), R.id.biglabel));

		MenuItem refresh = shadowOf(attendance).getOptionsMenu().findItem(R.id.menuRefresh);
		// Earlier toasts are cleared so that only the refresh's own "Update completed" can end the
		// wait. While the refresh runs, the item holds an action view, and it is cleared when the
		// refresh is done.
		ShadowToast.reset();
		attendance.onOptionsItemSelected(refresh);
		assertNotNull(refresh.getActionView());
		waitUntil("the refresh", () -> "Update completed".equals(toast()));
		assertNull(refresh.getActionView());
	}

	@Test
	public void resultOfAnUnknownYearSaysSo() {
		studentHome();
		// When no result exists for the year and status asked for, the message is put in the name
		// field.
		MyResult result = open(MyResult.class, new Intent().putExtra("regno", "2012bcs035")
				.putExtra("status", "Backlog").putExtra("year", "2").putExtra("dept", "cse"));
		waitUntil("the result", () -> !text(result.getWindow().getDecorView(), R.id.nametext).isEmpty());
		assertEquals("Result Not Available", text(result.getWindow().getDecorView(), R.id.nametext));
	}

	@Test
	public void staffProfileShowsDetailsAndAStudentsResult() {
		staffHome();
		MyProfileStaff profile = open(MyProfileStaff.class);
		View page = profile.getWindow().getDecorView();
		assertEquals("Sunil Kale", text(page, R.id.textName));
		assertEquals("STAFF", text(page, R.id.regno));
		// The year is chosen but the branch is not, so the first try only shows a toast. Branch
		// index 1 gives "CSE", and the number typed in lower case comes back in upper case.
		type(profile, R.id.edittextregno, "2012bcs036");
		select(profile, R.id.YearType, 2);
		click(profile, R.id.getresult);
		assertEquals("Please Select Department", toast());
		select(profile, R.id.branch, 1);
		click(profile, R.id.getresult);
		MyResult result = result("2012BCS036", "Regular", "2");
		assertEquals("CSE", result.getIntent().getStringExtra("dept"));
		assertEquals("BB", text(rows(result, R.id.listResult).getChildAt(0), R.id.rowGrade));

		shadowOf(profile).clickMenuItem(R.id.changePass);
		// The staff dialog reports an empty password in an alert dialog rather than a toast.
		dialog().findViewById(R.id.buttonSubmit).performClick();
		assertEquals("Please Enter New password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** A student registered for this test, logged in; the password is "first1". */
	private static String newStudent() throws Exception {
		// The mobile number is "96" followed by the first 8 digits of System.nanoTime. For
		// example, 123456789012 gives 9612345678, and the registration number then ends in its
		// last three digits, 678. Registration succeeds when the server answers "true".
		String mobile = "96" + String.valueOf(System.nanoTime()).substring(0, 8);
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("fn", "omkar"));
		form.add(new BasicNameValuePair("ln", "joshi"));
		form.add(new BasicNameValuePair("mobile", mobile));
		form.add(new BasicNameValuePair("pass", "first1"));
		form.add(new BasicNameValuePair("regno", "2014BME" + mobile.substring(7)));
		assertEquals("true", CustomHttpClient.executeHttpPost(MyService.getBaseUrl() + "RegisterUser.php", form));
		loginStudent(mobile, "first1");
		return mobile;
	}

	private static String error(Activity screen, int id) {
		CharSequence error = ((EditText) screen.findViewById(id)).getError();
		// Returns null when the field shows no error.
		return error == null ? null : error.toString();
	}

	@Test
	public void changePasswordScreenLogsOutAfterTheChange() throws Exception {
		String mobile = newStudent();
		ChangePassword change = open(ChangePassword.class);
		// The checks run in this order: an empty password gives a toast, fewer than 5 characters
		// ("abc" has 3) marks the new field, and a differing confirmation marks the confirm field.
		click(change, R.id.buttonSubmit);
		assertEquals("Please Enter New password", toast());
		type(change, R.id.newPassFromXml, "abc");
		click(change, R.id.buttonSubmit);
		assertEquals("Password at least 5 charecter", error(change, R.id.newPassFromXml));
		type(change, R.id.newPassFromXml, "second2");
		type(change, R.id.cnewPassFromXml, "second9");
		click(change, R.id.buttonSubmit);
		assertEquals("Password Does Not Match", error(change, R.id.cnewPassFromXml));

		type(change, R.id.cnewPassFromXml, "second2");
		click(change, R.id.buttonSubmit);
		// A successful change logs out: the session is cleared and LoginActivity is started.
		// Logging in with the new password then shows that the server took it.
		waitUntil("the change", () -> "Your Password is Changed".equals(toast()));
		next(LoginActivity.class);
		assertFalse(new SessionManager(change).isLoggedIn());
		loginStudent(mobile, "second2");
	}

	@Test
	public void studentProfileScreenResultScanAndPasswordDialog() throws Exception {
		String mobile = newStudent();
		installScanner();
		MyProfile1 profile = open(MyProfile1.class);
		assertEquals("Omkar Joshi", text(profile.getWindow().getDecorView(), R.id.textName));
		// The scan path still needs a year, so one is selected first.
		select(profile, R.id.YearType, 2);
		click(profile, R.id.getFriendResult);
		scan(profile, "2012BCS035");
		assertEquals("rahul deshmukh", text(result("2012BCS035", "Regular", "2").getWindow().getDecorView(), R.id.nametext));

		shadowOf(profile).clickMenuItem(R.id.changePass);
		// After the change through the dialog, this screen also goes to the login screen.
		submitNewPassword(dialog(), "third3");
		next(LoginActivity.class);
		loginStudent(mobile, "third3");
	}

	/** Types the new password twice into the change-password dialog and submits it. */
	private static void submitNewPassword(Dialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.newPassFromXml)).setText(password);
		((EditText) dialog.findViewById(R.id.cnewPassFromXml)).setText(password);
		dialog.findViewById(R.id.buttonSubmit).performClick();
	}

	@Test
	public void profileTabsChangePasswordLogsOut() throws Exception {
		String mobile = newStudent();
		ProfileDetailsTabs tabs = open(ProfileDetailsTabs.class);
		// The options menu is awaited before its item is looked up and clicked.
		waitUntil("the options menu", () -> shadowOf(tabs).getOptionsMenu() != null);
		assertNotNull(shadowOf(tabs).getOptionsMenu().findItem(R.id.changePass));
		shadowOf(tabs).clickMenuItem(R.id.changePass);
		Dialog dialog = dialog();
		// A password that is too short leaves the dialog open with an error on the field, so the
		// same dialog is used again for the valid password.
		submitNewPassword(dialog, "abc");
		assertEquals("Password at least 5 charecter",
				((EditText) dialog.findViewById(R.id.newPassFromXml)).getError().toString());
		submitNewPassword(dialog, "fourth4");
		next(LoginActivity.class);
		loginStudent(mobile, "fourth4");
	}

	@Test
	public void plainScreensOpenWithTheirLayout() {
		// These screens are only checked to open with a content view, and TimelineStatus to be
		// shown.
		assertNotNull(open(PersonalMessgae.class).findViewById(android.R.id.content));
		assertNotNull(open(ProfileDetailsTest.class).findViewById(android.R.id.content));
		assertTrue(open(TimelineStatus.class).getWindow().getDecorView().isShown());
	}
}
