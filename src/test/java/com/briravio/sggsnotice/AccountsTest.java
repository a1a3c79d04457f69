/*
 * Robolectric tests that drive the student, staff, admin and registration screens through the
 * shared Screens helpers, then check what the app stored or showed: session contents, alert and
 * toast texts, field errors, sent SMS and the saved Parse installation. Many screen actions finish
 * on background threads, so checks on their outcome go through waitUntil rather than asserting at
 * once. The tests rely on the account constants from Screens, and they make a unique mobile where
 * they add an account.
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
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.briravio.sggsnotic.login.AdminLoginActivity;
import com.briravio.sggsnotic.login.AdminSessionManager;
import com.briravio.sggsnotic.login.LoginActivity;
import com.briravio.sggsnotic.login.RegisterActivity;
import com.briravio.sggsnotic.login.SessionManager;
import com.briravio.sggsnotic.login.StaffLoginActivity;
import com.briravio.sggsnotice.adminmenu.HomeGridMenu;
import com.briravio.sggsnotice.main.ListOfNotices;
import com.parse.ParseInstallation;
import com.parse.tutorials.pushnotifications.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, logins, forgotten passwords, registering, notification registration, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Built anew on each call, so every check reads the session as the screens last left it.
	 */
	private SessionManager session() {
		return new SessionManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * Waits for the latest alert that is not a progress dialog and returns its message. An alert
	 * left over from an earlier step would satisfy the wait, which is why studentLoginChecks
	 * resets ShadowAlertDialog before it expects a new one.
	 */
	private static String alertMessage() {
		// the progress dialog is an AlertDialog too
		waitUntil("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Waits until the shadow SmsManager has recorded a sent text and returns it. As with
	 * alertMessage, a text left from an earlier send in the same test would also satisfy the wait.
	 */
	private static String lastSms() {
		waitUntil("an SMS", () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
	}

	/** Fills the forgot-password dialog that the screen opened and submits it. */
	private static Dialog forgotPassword(Activity screen, String mobile, boolean rightCaptcha) {
		click(screen, R.id.textForgot);
		Dialog dialog = dialog();
		// The captcha shown is read back from the dialog so the right answer can be typed;
		// appending x guarantees a wrong one.
		String captcha = ((TextView) dialog.findViewById(R.id.textCaptchaFromXml)).getText().toString();
		((EditText) dialog.findViewById(R.id.editTextMobileNumberFromXml)).setText(mobile);
		((EditText) dialog.findViewById(R.id.editTextCaptchaFromXml)).setText(rightCaptcha ? captcha : captcha + "x");
		dialog.findViewById(R.id.buttonSubmit).performClick();
		return dialog;
	}

	@Test
	public void appStartWithoutSessionOpensLogin() {
		HomeGridMenu home = open(HomeGridMenu.class);
		// isFinishing confirms that the home screen closed itself rather than staying under the
		// login screen.
		assertTrue(home.isFinishing());
		LoginActivity login = next(LoginActivity.class);
		assertEquals("Login", text(login.getWindow().getDecorView(), R.id.btnLogin));
	}

	@Test
	public void studentLoginStoresSessionAndOpensNotificationRegistration() {
		// loginStudent hands back the notification registration screen that the login opens next.
		// By then the session must already hold the registration number, name and programme id.
		MainActivity registration = loginStudent(STUDENT_MOBILE, STUDENT_PASSWORD);
		assertTrue(session().isLoggedIn());
		assertEquals("2012bcs035", session().getUserDetails().get(SessionManager.KEY_REG_NO));
		assertEquals("Rahul Deshmukh", session().getUserDetails().get(SessionManager.KEY_FULL_NAME));
		assertEquals("B", session().getUserDetails().get(SessionManager.KEY_PROGID));
		// CSE is department 1, the student is in year 3
		assertEquals("13", text(registration.getWindow().getDecorView(), R.id.age_edit_text));
	}

	@Test
	public void studentLoginChecks() {
		// Three failures are tried in order. Empty fields give an alert, and a short mobile gives
		// a field error only. A wrong password gives an alert and leaves no session.
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.btnLogin);
		assertEquals("Please enter mobile and password", alertMessage());

		type(login, R.id.txtMobile, "98000");
		type(login, R.id.txtPassword, "x");
		click(login, R.id.btnLogin);
		assertEquals("Invalid Mobile Number", ((EditText) login.findViewById(R.id.txtMobile)).getError().toString());

		// Clearing the recorded alerts first stops the earlier empty-fields alert from satisfying
		// the wait in alertMessage.
		ShadowAlertDialog.reset();
		type(login, R.id.txtMobile, STUDENT_MOBILE);
		type(login, R.id.txtPassword, "wrong");
		click(login, R.id.btnLogin);
		assertEquals("Mobile No. or Password is incorrect", alertMessage());
		assertFalse(session().isLoggedIn());
	}

	@Test
	public void studentForgotPasswordSendsItBySms() {
		LoginActivity login = open(LoginActivity.class);
		// A wrong captcha is refused on the captcha field itself, and the dialog is handed back so
		// that error can be read.
		Dialog dialog = forgotPassword(login, STUDENT_MOBILE, false);
		assertEquals("Image Text Does Not Match",
				((EditText) dialog.findViewById(R.id.editTextCaptchaFromXml)).getError().toString());

		// A second account's mobile with the right captcha yields an SMS sent to that same number,
		// carrying the account's name and password.
		forgotPassword(login, "9800000003", true);
		String sms = lastSms();
		assertTrue(sms, sms.contains("Neha Kulkarni") && sms.contains("password:neha123"));
		assertEquals("9800000003", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		shadowOf(login).clickMenuItem(R.id.help);
		assertTrue(dialog().isShowing());
		shadowOf(login).clickMenuItem(R.id.about);
		assertEquals("2014-15 \u00A9 Example Institute", text(dialog().getWindow().getDecorView(), R.id.textView6));
	}

	@Test
	public void staffLoginFromLoginScreenOpensHome() {
		LoginActivity login = open(LoginActivity.class);
		// The textRegister link on the student login screen leads to the staff login, not to
		// registration.
		click(login, R.id.textRegister);
		StaffLoginActivity staff = next(StaffLoginActivity.class);

		forgotPassword(staff, STAFF_MOBILE, true);
		assertTrue(lastSms().contains("password:" + STAFF_PASSWORD));

		type(staff, R.id.txtMobile, STAFF_MOBILE);
		type(staff, R.id.txtPassword, STAFF_PASSWORD);
		click(staff, R.id.btnLogin);
		next(HomeGridMenu.class);
		// Staff login stores the literal STAFF in the registration-number slot of the student
		// session, along with the staff member's name.
		assertEquals("STAFF", session().getUserDetails().get(SessionManager.KEY_REG_NO));
		assertEquals("Sunil Kale", session().getUserDetails().get(SessionManager.KEY_FULL_NAME));
	}

	@Test
	public void adminLoginFromAdminListOpensIt() {
		// Opening the admin notice list with no admin session finishes it and opens the admin
		// login. After the login, the list reopens with the same btn_click extra.
		ListOfNotices list = open(ListOfNotices.class, new android.content.Intent().putExtra("btn_click", "all"));
		assertTrue(list.isFinishing());
		AdminLoginActivity login = next(AdminLoginActivity.class);

		forgotPassword(login, ADMIN_MOBILE, true);
		// The admin's SMS must equal a fixed string exactly, unlike the student and staff checks,
		// which search inside the text.
		assertEquals("22222", lastSms());
		shadowOf(login).clickMenuItem(R.id.about);
		assertTrue(dialog().isShowing());

		type(login, R.id.txtMobile, ADMIN_MOBILE);
		type(login, R.id.txtPassword, ADMIN_PASSWORD);
		click(login, R.id.btnLogin);
		assertEquals("all", next(ListOfNotices.class).getIntent().getStringExtra("btn_click"));
		assertEquals("Office Admin", new AdminSessionManager(login).getUserDetails().get(AdminSessionManager.KEY_ADMIN_FULL_NAME));
	}

	@Test
	public void loginsWithTheServerDownSaySo() throws Exception {
		adminList();
		// Binding port 0 picks a free loopback port, and closing the socket at once leaves a port
		// that refuses connections, so every request inside the block fails fast.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		gone.close();
		// The block runs with the notice server set to that dead port, and each of the three
		// actions must end in the same not-responding toast.
		withNoticeServerAt(gone.getLocalPort(), () -> {
			// Each toast is reset before its action, so the wait matches the new toast and not the
			// one before it.
			ShadowToast.reset();
			logIn(open(AdminLoginActivity.class), ADMIN_MOBILE, ADMIN_PASSWORD);
			waitUntil("the admin's answer", () -> "Server Does NOT Responding".equals(toast()));

			StaffLoginActivity staff = open(StaffLoginActivity.class);
			ShadowToast.reset();
			logIn(staff, STAFF_MOBILE, STAFF_PASSWORD);
			waitUntil("the staff's answer", () -> "Server Does NOT Responding".equals(toast()));
			ShadowToast.reset();
			forgotPassword(staff, STAFF_MOBILE, true);
			waitUntil("the password's answer", () -> "Server Does NOT Responding".equals(toast()));
		});
		// None of the failed attempts may leave a started screen behind.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Fills every registration field in the same order and presses Register, so each check in
	 * registerChecks varies just one input.
	 */
	private static void fillRegistration(RegisterActivity register, String mobile, String pass, String cpass, String regno) {
		type(register, R.id.RegTxtFirst, "meera");
		type(register, R.id.RegTxtLast, "pawar");
		type(register, R.id.RegTxtMobile, mobile);
		type(register, R.id.RegTxtPass, pass);
		type(register, R.id.RegTxtCpass, cpass);
		type(register, R.id.Reg_reg_number, regno);
		click(register, R.id.btnRegister);
	}

	@Test
	public void registerStoresANewStudentWhoThenLogsIn() {
		// The mobile is 97 followed by the leading eight digits of System.nanoTime, ten digits in
		// all; for 512345678901234 it is 9751234567.
		String mobile = "97" + String.valueOf(System.nanoTime()).substring(0, 8);
		RegisterActivity register = open(RegisterActivity.class);
		fillRegistration(register, mobile, "meera1", "meera1", "2014bcs150");
		// Registration answers from a background thread, and the activity finishing marks success
		// before the toast is read.
		waitUntil("registration", register::isFinishing);
		assertEquals("Successfully Registerd", toast());

		loginStudent(mobile, "meera1");
		assertEquals("2014bcs150", session().getUserDetails().get(SessionManager.KEY_REG_NO));
	}

	@Test
	public void registerChecks() {
		RegisterActivity register = open(RegisterActivity.class);
		// Each call changes one input so that the matching check fires: empty mobile, short
		// mobile, unequal passwords, malformed registration number. Last comes a mobile already in
		// use, whose answer arrives later and so is waited for.
		fillRegistration(register, "", "a", "a", "2014bcs150");
		assertEquals("All Fields Are Mandetory", toast());
		fillRegistration(register, "98765", "a", "a", "2014bcs150");
		assertEquals("Invalid Mobile Number", ((EditText) register.findViewById(R.id.RegTxtMobile)).getError().toString());
		fillRegistration(register, "9876543210", "a", "b", "2014bcs150");
		assertEquals("Password Does Not Match", ((EditText) register.findViewById(R.id.RegTxtCpass)).getError().toString());
		fillRegistration(register, "9876543210", "a", "a", "2014XYZ150");
		assertEquals("Registration Number Invalid", ((EditText) register.findViewById(R.id.Reg_reg_number)).getError().toString());
		fillRegistration(register, STUDENT_MOBILE, "a", "a", "2014bcs150");
		waitUntil("the answer", () -> "Mobile No. Already registered ".equals(toast()));
		assertFalse(register.isFinishing());
	}

	/**
	 * Reads the installation back through the Parse REST class endpoint, sending the app id and
	 * master key headers. The \A delimiter makes Scanner return the whole body as one token, which
	 * is parsed as one JSON object.
	 */
	private static JSONObject installationOnServer(String objectId) throws Exception {
		HttpURLConnection get = (HttpURLConnection) new URL(System.getProperty("parse.server")
				+ "classes/_Installation/" + objectId).openConnection();
		get.setRequestProperty("X-Parse-Application-Id", System.getProperty("parse.appId"));
		get.setRequestProperty("X-Parse-Master-Key", System.getProperty("parse.masterKey", "sggsnotice-master"));
		try (InputStream in = get.getInputStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(body.next());
		}
	}

	@Test
	public void notificationRegistrationSavesTheInstallationOnParseServer() throws Exception {
		MainActivity registration = loginStudent(STUDENT_MOBILE, STUDENT_PASSWORD);
		// Before saving, the status reads Not Registered. Choosing a gender and saving opens home
		// and updates the status on the registration screen, which still exists.
		assertEquals("Not Registered", text(registration.getWindow().getDecorView(), R.id.STATUS));

		click(registration, R.id.gender_male_button);
		click(registration, R.id.save_button);
		next(HomeGridMenu.class);
		assertEquals("Registered", text(registration.getWindow().getDecorView(), R.id.STATUS));

		// The stored installation must carry the age value from the form, the upper-cased
		// registration number, and the department, year and gender.
		JSONObject stored = installationOnServer(ParseInstallation.getCurrentInstallation().getObjectId());
		assertEquals(13, stored.getInt("age"));
		assertEquals("2012BCS035", stored.getString("regno"));
		assertEquals("CSE", stored.getString("dept"));
		assertEquals("3", stored.getString("year"));
		assertEquals("male", stored.getString("gender"));

		// A fresh instance of the screen must show the saved status and gender again.
		MainActivity again = open(MainActivity.class);
		assertEquals("Registered", text(again.getWindow().getDecorView(), R.id.STATUS));
		assertTrue(((android.widget.RadioButton) again.findViewById(R.id.gender_male_button)).isChecked());
	}

	@Test
	public void notificationRegistrationSkipOpensHome() {
		MainActivity registration = loginStudent(STUDENT_MOBILE, STUDENT_PASSWORD);
		shadowOf(registration).clickMenuItem(R.id.skip);
		assertNotNull(next(HomeGridMenu.class));
	}

	@Test
	public void logoutClearsBothSessionsAndAdminLogoutReturnsHome() {
		// A student session and an admin session are opened together. Admin logout ends only the
		// admin session and returns home, while student logout ends both and returns to login.
		HomeGridMenu home = studentHome();
		ListOfNotices admin = adminList();
		shadowOf(admin).clickMenuItem(R.id.itemLogout);
		next(HomeGridMenu.class);
		assertFalse(new AdminSessionManager(admin).isLoggedIn());
		assertTrue(session().isLoggedIn());

		// The admin logs in again so the student logout can be shown to clear that session too.
		adminList();
		shadowOf(home).clickMenuItem(R.id.itemLogout);
		next(LoginActivity.class);
		assertFalse(session().isLoggedIn());
		assertFalse(new AdminSessionManager(home).isLoggedIn());
	}
}
