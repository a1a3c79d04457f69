/*
 * Implements the staff login screen, which checks the typed mobile number and password against the
 * LoginStaff.php service, stores the returned profile in a SessionManager and opens HomeGridMenu.
 * Each network call runs on its own Thread behind a ProgressDialog, and any failure is reported
 * back through runOnUiThread. A forgot-password dialog uses the same pattern with getPassword.php
 * and sends the returned password to the typed number by SMS. The fields result, postParameters
 * and progressDialog are shared by both flows, and each click overwrites them before its thread
 * starts.
 */
package com.briravio.sggsnotic.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;
import com.briravio.sggsnotice.adminmenu.HomeGridMenu;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StaffLoginActivity extends Activity {

	AlertDialogManager alert = new AlertDialogManager();
	EditText txtmobile;
	EditText txtPassword;

	/**
	 * Filled from the server's JSON reply during login and then passed to the session; fields the
	 * reply never supplies stay null.
	 */
	String fullname, mobile, password, pass, email, dob, city, branch, gender, roll,
			blood, progid,mobi;
	String response = null;
	ProgressDialog progressDialog;
	/**
	 * result keeps the lowercased raw reply so the catch handler can tell a "null" reply from a
	 * server or parsing failure.
	 */
	String result, sid = null;
	Button btnLogin;
	TextView reg, forgot;
	private boolean doubleBackToExitPressedOnce;

	ArrayList<NameValuePair> postParameters;

	SessionManager session;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Logs, rather than crashes on, disk or network access on the main thread, which is why
		// both service calls run on background threads.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_activity_login);

		session = new SessionManager(getApplicationContext());

		txtmobile = (EditText) findViewById(R.id.txtMobile);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		reg = (TextView) findViewById(R.id.textRegister);
		forgot = (TextView) findViewById(R.id.textForgot);

		// Shows the stored session state on every launch, before any login attempt.
		Toast.makeText(getApplicationContext(),
				"User Login Status: " + session.isLoggedIn(), Toast.LENGTH_LONG)
				.show();

		btnLogin = (Button) findViewById(R.id.btnLogin);
		reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LoginHelp();

			}
		});

		forgot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				forgotPass();

			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Connectivity is checked again on every click, because the check at the end of
				// onCreate runs only once.
				if (!isOnline(StaffLoginActivity.this)) {
					Toast.makeText(StaffLoginActivity.this,
							"No Internet connection", Toast.LENGTH_LONG)
							.show();
				} else {
					mobile = txtmobile.getText().toString();
					password = txtPassword.getText().toString();
					// The parameters are built before validation, so a rejected attempt still
					// replaces the previous list.
					postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("mobile", mobile));
					postParameters.add(new BasicNameValuePair("password",
							password));
					// Check if fields are empty
					if (mobile.trim().length() == 0
							|| password.trim().length() == 0) {
						// Prompt user to enter credentials
						alert.showAlertDialog(StaffLoginActivity.this,
								"Login failed..",
								"Please enter mobile and password", false);

						// Check for valid mobile number
					} else if (mobile.length() != 10) {
						// The length is checked only after the trimmed fields are non-empty, and
						// it counts any characters, so "98765 4321" passes as ten.
						txtmobile.setError("Invalid Mobile Number");
					}

					else {
						// For authentication check

						progressDialog = ProgressDialog.show(
								StaffLoginActivity.this, "", "Loading...", true);
						// The request runs off the UI thread; the progress dialog stays up until
						// the dismiss after the try/catch.
						new Thread() {
							public void run() {

								try {

									result = MyService.getService(
											"LoginStaff.php", postParameters)
											.toString().toLowerCase();
									// The reply is lowercased first, so a literal "null" anywhere
									// in it, including inside a field value, is treated as wrong
									// credentials.
									if (result.contains("null")) {
										alert.showAlertDialog(
												StaffLoginActivity.this,
												"Login failed..",
												"Mobile No. or Password is incorrect",
												false);
										{
											return;
										}
									}

									JSONArray jArray = new JSONArray(result);
									// Every element overwrites the same fields, so the last object
									// wins; an empty array leaves them unchanged and the session
									// is still created.
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject json_data = jArray
												.getJSONObject(i);

										sid = "STAFF";
										String fn = json_data
												.getString("first");
										String ln = json_data.getString("last");
										dob = json_data.getString("dob");
										branch = json_data.getString("dept");
										mobi = json_data.getString("mobile");
										blood = json_data.getString("blood");
										password = json_data
												.getString("password");
										// Uppercases only the first letter: "ravi" becomes "R" +
										// "avi" = "Ravi". An empty name throws in substring and
										// lands in the catch below.
										String name_first = fn.toUpperCase()
												.substring(0, 1);
										fn = name_first.concat(fn.substring(1,
												fn.length()));
										String sirn_first = ln.toUpperCase()
												.substring(0, 1);
										ln = sirn_first.concat(ln.substring(1,
												ln.length()));
										fullname = fn + " " + ln;

									}
									// Keeps characters 1 to 10 of the reply; a reply shorter than
									// 11 characters throws and goes to the catch.
									result = result.toLowerCase().substring(1,
											11);

									// These locals shadow the fields of the same names, so the
									// session gets empty strings for them, while gender and progid
									// are passed as the fields, which nothing in this class
									// assigns.
									String email = "";
									String roll = "";
									String year = "";
									String city = "";
									// Stores the typed mobile but the password from the server,
									// which was lowercased along with the rest of the reply.
									session.createLoginSession(mobile, password,
											sid, fullname, dob, email, branch,
											roll, gender, year, city,
											blood, progid);

									// Starting HomeGridMenu
									Intent i = new Intent(
											getApplicationContext(),
											HomeGridMenu.class);
									// finish() removes the login screen, so Back from HomeGridMenu
									// does not return to it.
									startActivity(i);
									finish();
								} catch (Exception e) {
									Log.e("log_tag", "Error in http connection!!"
											+ e.toString());
									// Error feedback must run on the UI thread, because toasts and
									// dialogs cannot be shown from this worker thread.
									StaffLoginActivity.this
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (result != null && result
															.contains("null")) {
														alert.showAlertDialog(
																StaffLoginActivity.this,
																"Login failed..",
																"Mobile No. or Password is incorrect",
																false);
													} else {
														Toast.makeText(
																StaffLoginActivity.this,
																"Server Does NOT Responding",
																Toast.LENGTH_LONG)
																.show();
													}
												}
											});
								}
								progressDialog.dismiss();
							}
						}.start();

					}

				}

			}
		});

		// Warns once at startup; the login button still performs its own check.
		if (!isOnline(StaffLoginActivity.this)) {
			Toast.makeText(StaffLoginActivity.this, "No network connection",
					Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * The dialog compares the typed code with the text of textCaptcha, so the check depends only
	 * on what that view shows.
	 */
	public void forgotPass() {
		final Dialog dialog = new Dialog(StaffLoginActivity.this);

		dialog.setContentView(R.layout.forgot_password);
		dialog.setTitle("Forgot Password");
		final EditText editTextMobileNumber = (EditText) dialog
				.findViewById(R.id.editTextMobileNumberFromXml);
		final EditText editTextCaptchaCode = (EditText) dialog
				.findViewById(R.id.editTextCaptchaFromXml);
		final TextView textCaptcha = (TextView) dialog
				.findViewById(R.id.textCaptchaFromXml);

		final Button btnGetPass = (Button) dialog
				.findViewById(R.id.buttonSubmit);
		btnGetPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String mobileNumber = editTextMobileNumber
						.getText().toString();
				String captchaText = editTextCaptchaCode.getText().toString();
				String oriCaptcha = textCaptcha.getText().toString();

				// Same ten-character rule as login; the captcha comparison is exact and
				// case-sensitive.
				if (mobileNumber.length() != 10) {
					editTextMobileNumber.setError("Invalid Mobile Number");
				}

				else if(!captchaText.equals(oriCaptcha)){
					editTextCaptchaCode.setError("Image Text Does Not Match");

				} 
				
				else {
					
					postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("mobile", mobileNumber));
					// "whois" is sent as STAFF to tell the service which kind of account the
					// mobile belongs to.
					postParameters.add(new BasicNameValuePair("whois", "STAFF")); 
					progressDialog = ProgressDialog.show(StaffLoginActivity.this, "", "Loading...");
					new Thread() {
							public void run() {

								try {

									// The reply goes through the same lowercase, "null" check and
									// parsing steps as the login reply.
									result = MyService.getService("getPassword.php", postParameters)
											.toString().toLowerCase();
									
									if (result.contains("null")) {
										alert.showAlertDialog(
												StaffLoginActivity.this,
												"Login failed..",
												"Mobile No. or Password is incorrect",
												false);
										{
											return;
										}
									}

									JSONArray jArray = new JSONArray(result);
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject json_data = jArray.getJSONObject(i);
										
										
										String fn = json_data.getString("first");
										String ln = json_data.getString("last");
										
										// Kept in pass, not password, so the login flow's field is
										// left untouched.
										pass = json_data.getString("password");
										
										String name_first = fn.toUpperCase().substring(0, 1);
										fn = name_first.concat(fn.substring(1, fn.length()));
										String sirn_first = ln.toUpperCase().substring(0, 1);
										ln = sirn_first.concat(ln.substring(1, ln.length()));
										fullname = fn + " " + ln;

									}
									result = result.toLowerCase().substring(1,11);
									
									
									try {
									// Built from the last parsed name and the lowercased password,
									// and sent to the number the user typed.
									String msg="Hi,\n"+fullname+"\nYour mobile:"+mobileNumber+"\npassword:"+pass+"\nFor Any Query Mail on help@notice.example";
										SmsManager smsManager = SmsManager.getDefault();
										// Passing null for both PendingIntents means no sent or
										// delivery result is reported, so the success toast only
										// means the call did not throw.
										smsManager.sendTextMessage(mobileNumber, null, msg, null, null);
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getApplicationContext(), "Password Sent on tou Mobile", Toast.LENGTH_LONG).show();
											}
										});
									} catch (final Exception e) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(StaffLoginActivity.this,"errro"+e, Toast.LENGTH_LONG).show();
											}
										});
										e.printStackTrace();
									}
									
								} catch (Exception e) {
									Log.e("log_tag", "Error in http connection!!"+ e.toString());
									
									// On a server failure the forgot dialog is shown again so the
									// user can retry without reopening it.
									StaffLoginActivity.this.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (result != null && result
															.contains("null")) {
														alert.showAlertDialog(
																StaffLoginActivity.this,
																"Login failed..",
																"Mobile No. Not Registered",
																false);
													} else {
													
														
														Toast.makeText(StaffLoginActivity.this,"Server Does NOT Responding", Toast.LENGTH_LONG).show();
														dialog.show();
													}
												}
											});
								}
								progressDialog.dismiss();
							}
												
						}.start();
						
						dialog.show();
						
						
							
				}	
			}
		});

		dialog.show();
	}
	
	/**
	 * Removes the title bar before setting the content view, because requestWindowFeature must
	 * come before setContentView.
	 */
	public void AboutMe() {

		final Dialog dialog = new Dialog(StaffLoginActivity.this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.about_dialog);
		TextView t = (TextView) dialog.findViewById(R.id.textView6);
		t.setText("2014-15 \u00A9 Example Institute");
		dialog.show();
	}

	/**
	 * Opened from the Register text; it only shows the staff_login_help_dialogbox layout and has
	 * no actions.
	 */
	public void LoginHelp() {
		final Dialog dialog = new Dialog(StaffLoginActivity.this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.staff_login_help_dialogbox);

		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.app_login, menu);
		// Returning the super result lets the system decide whether the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the about item is handled here; every other item goes to the default handling.
		switch (item.getItemId()) {
		case R.id.about:
			AboutMe();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Counts a network that is still connecting as online, and returns false when there is no
	 * active network.
	 */
	private boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

}
