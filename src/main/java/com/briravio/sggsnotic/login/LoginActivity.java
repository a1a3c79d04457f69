/*
 * Signs a student in against a remote service, keeps the result in SessionManager, and offers
 * password recovery by SMS. The login button checks the mobile and password fields on the UI
 * thread. A worker thread then posts them to LoginUser.php through MyService, parses the JSON
 * array and fills the profile fields; when the branch check passes it stores a session and opens
 * MainActivity. forgotPass follows the same pattern with getPassword.php and texts the returned
 * password to the entered number. postParameters, result and the profile strings are fields shared
 * between the click handlers and their worker threads.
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

import com.parse.tutorials.pushnotifications.MainActivity;
import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	Button btnLogin;
	EditText txtPassword;
	EditText txtmobile;
	TextView reg, forgot;

	/**
	 * Rebuilt on every login or recovery attempt before its worker thread starts, so the latest
	 * tap decides what is posted.
	 */
	ArrayList<NameValuePair> postParameters;
	String mobile, password;
	/**
	 * Raw server response of the last request. Worker threads write it and their catch blocks read
	 * it again, so it can still hold an earlier attempt's text when a later request fails before
	 * assignment.
	 */
	String result;
	SessionManager session;
	ProgressDialog progressDialog;

	AlertDialogManager alert = new AlertDialogManager();

	String response = null;
	/**
	 * Profile values copied from the last element of the login response and passed to
	 * createLoginSession; forgotPass also reuses sid and fullname.
	 */
	String sid = null, fullname, dob, email, gender, roll, city, blood,
			branch, year, progid;

	String pass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Logs, without crashing, any disk or network access on the main thread; the login and
		// recovery requests run on their own threads.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		session = new SessionManager(getApplicationContext());

		txtmobile = (EditText) findViewById(R.id.txtMobile);
		txtPassword = (EditText) findViewById(R.id.txtPassword);

		reg = (TextView) findViewById(R.id.textRegister);
		forgot = (TextView) findViewById(R.id.textForgot);

		// Shows the stored login flag from SessionManager each time the screen is created.
		Toast.makeText(getApplicationContext(),
				"User Login Status: " + session.isLoggedIn(),
				Toast.LENGTH_LONG).show();

		// Login button click event
		btnLogin = (Button) findViewById(R.id.btnLogin);

		reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The register link opens StaffLoginActivity and finishes this one, so Back does
				// not return here. The transition override follows startActivity so that it
				// applies to this switch.
				Intent regIntent = new Intent(LoginActivity.this,
						StaffLoginActivity.class);
				startActivity(regIntent);
				finish();
				overridePendingTransition(R.anim.fade_in_animation,
						R.anim.fade_out_animation);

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
				// Checked before the fields are read, so nothing is posted without an active or
				// connecting network.
				if (isOnline(LoginActivity.this) == false) {
					Toast.makeText(LoginActivity.this, "No Internet connection", Toast.LENGTH_SHORT).show();
				} else {
					mobile = txtmobile.getText().toString();
					password = txtPassword.getText().toString();

					// put post variable in array for posting in http.
					postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("mobile", mobile));

					postParameters.add(new BasicNameValuePair("password",
							password));

					Log.e("devuser", "login attempt");

					// The alert appears only when both fields are blank after trimming. A single
					// blank field falls through to the checks below; for example, an empty mobile
					// fails the 10-character test.
					if (mobile.trim().length() == 0
							&& password.trim().length() == 0) {

						// Prompt user to enter credentials
						alert.showAlertDialog(LoginActivity.this,
								"Login failed..",
								"Please enter mobile and password", false);

					}

					else if (mobile.length() != 10) {
						// Length is measured on the untrimmed text, so a leading space makes an
						// otherwise valid 10-digit number fail.
						txtmobile.setError("Invalid Mobile Number");
					} else if (password.equals("")) {

						txtPassword.setError("Please Enter Password");
					}

					else {

						// Indeterminate progress dialog covering the request; it is dismissed at
						// the end of the worker thread's run.
						progressDialog = ProgressDialog.show(LoginActivity.this,
								"", "Loading...", true);

						new Thread() {

							public void run() {

								try {
									// Lowercasing the whole response makes the JSON keys read
									// below lowercase and the "null" test case-insensitive; progid
									// is uppercased again after parsing.
									result = MyService.getService(
											"LoginUser.php", postParameters)
											.toString().toLowerCase();

									// Any occurrence of "null" in the response, including a JSON
									// null inside a record, takes this branch.
									if (result.contains("null")) {
										alert.showAlertDialog(LoginActivity.this,
												"Login failed..",
												"Mobile No. or Password is incorrect",
												false);
										return;
									}

									else {

										JSONArray jArray = new JSONArray(result);

										// Each element overwrites the same fields, so only the
										// last record is kept. With an empty array, sid keeps its
										// previous value (null on the first attempt) and the
										// substring call below throws into the catch block.
										for (int i = 0; i < jArray.length(); i++) {
											JSONObject json_data = jArray
													.getJSONObject(i);
											sid = json_data.getString("regno");
											String fn = json_data
													.getString("fname"), ln = json_data
													.getString("sname");
											dob = json_data.getString("dob");
											email = json_data
													.getString("email1");
											branch = json_data
													.getString("branch");
											roll = json_data.getString("div1");
											city = json_data.getString("city");
											gender = json_data
													.getString("gender");
											blood = json_data
													.getString("bloodgrp");

											progid = json_data
													.getString("progid").toUpperCase();
											year = json_data.getString("yearid");

											// Capitalises the first letter of each name, e.g.
											// "rahul" becomes "R" + "ahul" = "Rahul". An empty
											// name makes substring(0, 1) throw, and the attempt
											// ends in the catch block.
											String name_first = fn.toUpperCase()
													.substring(0, 1);
											fn = name_first
													+ fn.substring(1,
															fn.length());
											String sirn_first = ln.toUpperCase()
													.substring(0, 1);
											ln = sirn_first
													+ ln.substring(1,
															ln.length());

											fullname = fn + " " + ln;

										}

										// Takes characters 4 to 6 of the registration number.
										// Because sid comes from the lowercased response they are
										// lowercase, e.g. "2013bcs045" gives "bcs". A sid shorter
										// than 7 characters throws here.
										String reg = sid.substring(4, 7);
										Log.i("REG", reg);

										// The session is stored and MainActivity started only when
										// reg equals none of these codes; otherwise the thread
										// goes on to dismiss the progress dialog without any
										// message.
										if (!reg.equals("BCS")
												&& !reg.equals("BEC")
												&& !reg.equals("BEL")
												&& !reg.equals("BIT")
												&& !reg.equals("BIN")
												&& !reg.equals("BCW")
												&& !reg.equals("BCH")
												&& !reg.equals("BME")
												&& !reg.equals("BPR")
												&& !reg.equals("BTT")) {

											result = result.toLowerCase()
													.substring(1, 11);

											// Persists the credentials and profile so
											// SessionManager.isLoggedIn reports true on later
											// launches; finish then removes this screen from the
											// back stack.
											session.createLoginSession(mobile,
													password, sid, fullname,
													dob, email, branch, roll,
													gender, year, city, blood,
													progid);

											Intent i = new Intent(
													getApplicationContext(),
													MainActivity.class);
											startActivity(i);
											finish();

										}

									}
								} catch (Exception e) {
									Log.e("log_tag",
											"Error in http connection!!"
													+ e.toString() + "devuser "
													+ result);
									// Toasts and dialogs must be shown on the UI thread, so the
									// failure message is posted there. A response containing
									// "null" still gets the credentials message; any other failure
									// is reported as a server problem.
									runOnUiThread(new Runnable() {
										public void run() {
											if (result != null && result.contains("null")) {
												alert.showAlertDialog(
														LoginActivity.this,
														"Login failed..",
														"Mobile No. or Password is incorrect",
														false);

											} else {

												Toast.makeText(
														LoginActivity.this,
														"Server Does NOT Responding",
														Toast.LENGTH_LONG)
														.show();

											}

										}
									});

								}
								// Reached after both a successful parse and a caught exception, so
								// the progress dialog closes in either case.
								progressDialog.dismiss();
							}

						}.start();
					}
				}
			}
		});
		// Separate start-up warning, shown once when the screen opens with no network.
		if (isOnline(this)==false) {
			Toast.makeText(this, "No network connection", Toast.LENGTH_LONG)
					.show();
		}
	}

	public void forgotPass() {
		// Builds the recovery dialog. The captcha text comes from the layout's text view and is
		// compared to the typed text as an exact, case-sensitive string.
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.forgot_password);
		dialog.setTitle("Forgot Password");

		final EditText editTextMobileNumber = (EditText) dialog
				.findViewById(R.id.editTextMobileNumberFromXml);
		final EditText editTextCaptchaCode = (EditText) dialog
				.findViewById(R.id.editTextCaptchaFromXml);

		final TextView textCaptcha = (TextView) dialog
				.findViewById(R.id.textCaptchaFromXml);

		Button btnGetPass = (Button) dialog.findViewById(R.id.buttonSubmit);

		btnGetPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String mobileNumber = editTextMobileNumber.getText().toString();
				String captchaText = editTextCaptchaCode.getText().toString();
				String oriCaptcha = textCaptcha.getText().toString();

				// Mobile length is checked before the captcha, so only one error is flagged per
				// tap.
				if (mobileNumber.length() != 10) {
					editTextMobileNumber.setError("Invalid Mobile Number");
				} else if (!captchaText.equals(oriCaptcha)) {

					editTextCaptchaCode.setError("Image Text Does Not Match");
				} else {

					// Replaces the shared postParameters with only the mobile number for
					// getPassword.php.
					postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("mobile",
							mobileNumber));

					progressDialog = ProgressDialog.show(LoginActivity.this,
							"", "Loading...");
					new Thread() {

						public void run() {

							try {
								// Unlike login, this response is not lowercased, so the keys read
								// below are uppercase and the "null" test is case-sensitive.
								result = MyService.getService(
										"getPassword.php", postParameters)
										.toString();

								if (result.contains("null")) {
									alert.showAlertDialog(LoginActivity.this,
											"Login failed..",
											"Mobile No. or Password is incorrect",
											false);
									return;

								} else {
									JSONArray jArray;
									jArray = new JSONArray(result);

									// Same last-record-wins loop as login; REGNO, FNAME, LNAME and
									// PASSWORD fill sid, fullname and pass.
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject json_data = jArray
												.getJSONObject(i);
										sid = json_data.getString("REGNO");
										String fn = json_data.getString("FNAME"), ln = json_data
												.getString("LNAME");
										pass = json_data.getString("PASSWORD");
										String name_first = fn.toUpperCase()
												.substring(0, 1);
										fn = name_first
												+ fn.substring(1, fn.length());
										String sirn_first = ln.toUpperCase()
												.substring(0, 1);
										ln = sirn_first
												+ ln.substring(1, ln.length());
										fullname = fn + " " + ln;

									}

									// The inner try keeps SMS failures apart from request
									// failures: they show the exception text instead of the server
									// message.
									try {
										String msg = "Hi,\n" + fullname
												+ "\nYour mobile:"
												+ mobileNumber + "\npassword:"
												+ pass
												+ "\nFor Any Query Mail on notices@college.example";

										SmsManager smsManager = SmsManager
												.getDefault();
										// Sends the recovered password as plain text to the number
										// typed in the dialog. No sent or delivery intents are
										// passed, so only exceptions thrown by the call itself are
										// noticed.
										smsManager.sendTextMessage(
												mobileNumber, null, msg, null,
												null);

										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getApplicationContext(),
														"Password Sent on Your Mobile"
																+ mobileNumber,
														Toast.LENGTH_LONG).show();
											}
										});

									} catch (final Exception e) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(LoginActivity.this,
														"errro" + e, Toast.LENGTH_LONG)
														.show();
											}
										});

										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								Log.e("log_tag", "Error in http connection!!"
										+ e.toString());
								runOnUiThread(new Runnable() {
									public void run() {
										if (result != null && result.contains("null")) {
											alert.showAlertDialog(
													LoginActivity.this,
													"Login failed..",
													"Mobile No. Not Registered",
													false);

										} else {

											Toast.makeText(
													LoginActivity.this,
													"Server Does NOT Responding",
													Toast.LENGTH_LONG).show();
											// Re-shows the recovery dialog after a server failure
											// so the user can retry.
											dialog.show();

										}

									}
								});

							}
							// Closes the progress dialog after either outcome of the request.
							progressDialog.dismiss();
						}

					}.start();

					dialog.show();

				}

			}
		});
		dialog.show();
	}

	public void AboutMe() {

		Dialog dialog = new Dialog(this);

		dialog.getWindow();
		// requestWindowFeature has to precede setContentView, since window features cannot be
		// requested once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.about_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.textView6);
		text.setText("2014-15 \u00A9 Example Institute");
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.app_login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();
		// Help and about items open their dialogs and consume the event; any other item goes to
		// the superclass.
		switch (id) {
		case R.id.help:
			LoginHelp();
			break;

		case R.id.about:
			AboutMe();
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; a network that is still
		// connecting already counts as online.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void LoginHelp() {

		Dialog dialog = new Dialog(this);

		dialog.getWindow();
		// Same title-less dialog setup as AboutMe, using the student help layout.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.student_login_help_dialogbox);
		dialog.show();
	}

	private boolean doubleBackToExitPressedOnce;

}
