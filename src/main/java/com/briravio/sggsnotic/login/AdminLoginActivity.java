/*
 * Signs a staff administrator in. The login button validates the mobile number and password, then
 * posts them to LoginAdmin.php through MyService on a worker thread. The returned JSON array is
 * parsed into an id and a capitalised full name, the session is stored through
 * AdminSessionManager, and ListOfNotices opens. A reply containing "null" counts as wrong
 * credentials, and any exception lands in a catch block that reports back on the UI thread. A
 * forgot-password dialog checks a typed captcha and sends an SMS, and the options menu opens an
 * about dialog.
 */
package com.briravio.sggsnotic.login;

import android.annotation.SuppressLint;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;
import com.briravio.sggsnotice.main.ListOfNotices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminLoginActivity extends Activity {
	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();
	// Session Manager Class
	AdminSessionManager session;
	// Button Login;
	Button btnLogin;
	TextView reg, forgot;
	// EditText Login, Password
	EditText txtmobile, txtPassword;
	// JSON response
	String response = null;

	private boolean doubleBackToExitPressedOnce;

	// User details to send to server
	String mobile, password, fullname, admin_id = null;
	/**
	 * Shown on the UI thread when a login starts, and dismissed from the worker thread at the end
	 * of its run.
	 */
	ProgressDialog progressDialog;
	/**
	 * Raw server reply of the latest login attempt, kept as a field so the worker thread and the
	 * runOnUiThread callback can both read it.
	 */
	String result;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Flags disk and network access on the main thread but only logs violations, so it never
		// stops the app; the login request itself runs on a separate thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		TextView text = (TextView) findViewById(R.id.textView1);
		text.setText("Admin Login");
		// Session Manager Class
		session = new AdminSessionManager(getApplicationContext());
		// Find EditText views
		txtmobile = (EditText) findViewById(R.id.txtMobile);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		reg = (TextView) findViewById(R.id.textRegister);
		forgot = (TextView) findViewById(R.id.textForgot);
		reg.setText("Login Help? Click Here");
		// Toast Message
		Toast.makeText(getApplicationContext(),
				"User Login Status: " + session.isLoggedIn(), Toast.LENGTH_LONG)
				.show();

		// Find Login button
		btnLogin = (Button) findViewById(R.id.btnLogin);

		// Login help for staff
		reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(),
						"This is only for staff/office, if your are staff then you can get username and password from your depaerment ",
						Toast.LENGTH_LONG).show();
			}
		});

		// Check for forgot password
		forgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				forgotPass();
			}
		});

		// Login button click event
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checked first, so nothing is validated or sent while offline.
				if (!isOnline(AdminLoginActivity.this)) {
					Toast.makeText(AdminLoginActivity.this,
							"No Internet connection", Toast.LENGTH_LONG).show();
					return;
				}

				// get details from edit boxes
				mobile = txtmobile.getText().toString();
				password = txtPassword.getText().toString();

				// Array for Parameters
				final ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				// The parameters are built before validation, so they exist even when the input is
				// rejected below.
				postParameters.add(new BasicNameValuePair("mobile", mobile));
				postParameters.add(new BasicNameValuePair("password", password));

				// Validation on edit Data
				if (mobile.trim().length() == 0	|| password.trim().length() == 0) {
					alert.showAlertDialog(AdminLoginActivity.this,
							"Login failed..",
							"Please enter mobile and password", false);
				} else if (mobile.length() != 10) {
					// Any value that is not exactly 10 characters long is rejected, for example 9
					// digits or a number with a country prefix.
					txtmobile.setError("Invalid Mobile Number");
					return;
				} else {
					// Showing progress screen
					progressDialog = ProgressDialog.show(
							AdminLoginActivity.this, "", "Loading...");
					{
						// Network work runs off the main thread, which shares the activity fields
						// mobile, password, result, admin_id and fullname with it.
						new Thread() {
							public void run() {

								try {
									result = MyService.getService("LoginAdmin.php", postParameters)
											.toString();
									// A reply containing the text "null" anywhere is treated as a
									// failed login before any JSON parsing is tried.
									if (result.contains("null")) {
										alert.showAlertDialog(
												AdminLoginActivity.this,
												"Login failed..",
												"Mobile No. or Password is incorrect",
												false);
										return;
									} else {
										JSONArray jArray = new JSONArray(result);
										// Each element overwrites admin_id and fullname, so with
										// several rows the last one wins; with an empty array
										// fullname keeps its previous value.
										for (int i = 0; i < jArray.length(); i++) {
											JSONObject json_data = jArray
													.getJSONObject(i);
											admin_id = json_data.getString("id");
											String fn = json_data.getString("first");
											String ln = json_data.getString("last");
											// Upper-cases only the first character and keeps the
											// rest, for example "abc" becomes "Abc"; an empty name
											// makes substring throw, which goes to the catch
											// block.
											String name_first = fn.toUpperCase()
													.substring(0, 1);
											fn = name_first.concat(fn
													.substring(1, fn.length()));
											String sirn_first = ln.toUpperCase()
													.substring(0, 1);
											ln = sirn_first.concat(ln
													.substring(1, ln.length()));
											fullname = fn + " " + ln;
										}
									}

									// Checking response
									result = result.toLowerCase().substring(1,11);
									// The session is written only after parsing succeeds; a reply
									// shorter than 11 characters makes the substring above throw
									// first, so no session is stored.
									session.createLoginSession(mobile,
											password, fullname);

									Intent intent = new Intent(AdminLoginActivity.this.getApplicationContext(),
											ListOfNotices.class);
									intent.putExtra("btn_click", "all");
									AdminLoginActivity.this.startActivity(intent);
									// Finishing removes the login screen from the back stack, so
									// Back from the notice list does not return here.
									AdminLoginActivity.this.finish();

								} catch (Exception e) {
									Log.e("log_tag", "Error in http connection!!"+ e.toString());
									// Dialogs and toasts must be shown on the UI thread, so the
									// error report is posted there; result may still be null if
									// the service call itself threw.
									AdminLoginActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											if (result != null && result.contains("null")) {
												alert.showAlertDialog(
														AdminLoginActivity.this,
														"Login failed..",
														"Mobile No. or Password is incorrect",
														false);
											} else {
												Toast.makeText(
														AdminLoginActivity.this,
														"Server Does NOT Responding",
														Toast.LENGTH_LONG)
														.show();
											}

										}
									});

								}
								// Reached after a normal finish of the try block or after the
								// catch block, so the spinner closes in both cases.
								progressDialog.dismiss();
							}
						}.start();
					}

				}

			}

		});

		// Only warns at startup; the screen stays usable and each login click checks the network
		// again.
		if (!isOnline(AdminLoginActivity.this)) {
			Toast.makeText(AdminLoginActivity.this, "No network connection", Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 * Opens the forgot-password dialog. Its submit button requires a 10-character mobile number
	 * and a captcha entry equal, case-sensitively, to the displayed captcha text, then sends an
	 * SMS with a fixed body through the platform SmsManager.
	 */
	public void forgotPass() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.forgot_password);
		dialog.setTitle("Forgot Password");
		final EditText editTextMobileNumber = (EditText) dialog.findViewById(R.id.editTextMobileNumberFromXml);
		final EditText editTextCaptchaCode = (EditText) dialog.findViewById(R.id.editTextCaptchaFromXml);
		final TextView textCaptcha = (TextView) dialog.findViewById(R.id.textCaptchaFromXml);
		Button btnGetPass = (Button) dialog.findViewById(R.id.buttonSubmit);
		
		
		  btnGetPass.setOnClickListener(new View.OnClickListener() {
			  
			  @Override public void onClick(View v) {
				String mobileNumber = editTextMobileNumber.getText().toString();
		        String captchaText = editTextCaptchaCode.getText().toString();
		        String oriCaptcha = textCaptcha.getText().toString();
		        if (mobileNumber.length() != 10) {
					editTextMobileNumber.setError("Invalid Mobile Number");
					return;
				} else if(!captchaText.equals(oriCaptcha)) {
					editTextCaptchaCode.setError("Image Text Does Not Match");
					return;
				} else {
					try{
			            SmsManager smsManager = SmsManager.getDefault();
			            smsManager.sendTextMessage(mobileNumber, null, "22222", null, null);
			            Toast.makeText(getApplicationContext(), "Password Sent on tou Mobile", Toast.LENGTH_LONG).show();
			        }
			        catch (Exception e) {
			            Toast.makeText(AdminLoginActivity.this, "errro"+e,Toast.LENGTH_LONG).show();
			            e.printStackTrace();
			        }
					// Showing the dialog again keeps it open after submit; this listener never
					// dismisses it.
					dialog.show();

				}
			}
		});

		dialog.show();
	}

	public void AboutMe() {
		Dialog dialog = new Dialog(this);
		dialog.getWindow();
		// The no-title feature must be requested before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.about_dialog);
		TextView tx = (TextView) dialog.findViewById(R.id.textView6);
		tx.setText("2014-15 \u00a9 SGGSIE&T");
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.app_login, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
		switch (menuItem.getItemId()) {
		// Only the about item is handled here; every other item goes to the superclass.
		case R.id.about:
			AboutMe();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}

	/**
	 * Returns false when there is no active network, and treats a network that is still connecting
	 * as online.
	 */
	private boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

}
