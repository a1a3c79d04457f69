/*
 * Lets a logged-in user set a new password. The submit button validates the two fields, then posts
 * the new password with the session's sid to ChangePassword.php on a background thread. The
 * lowercased reply is handled on the main thread. A reply containing "success" logs the user out
 * and closes the screen, and one containing "fail" shows a retry toast.
 */
package com.briravio.sggsnotice.tabprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briravio.sggsnotic.login.SessionManager;
import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePassword extends Activity {

	EditText newPass;
	EditText cnewPass;
	String result;
	HashMap<String, String> user;
	ArrayList<NameValuePair> postParameters;
	ProgressDialog progressDialog;
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		session = new SessionManager(getApplicationContext());
		/** Call this function whenever you want to check user login */
		session.checkLogin();
		newPass = (EditText) findViewById(R.id.newPassFromXml);
		cnewPass = (EditText) findViewById(R.id.cnewPassFromXml);
		Button btnChangePass = (Button) findViewById(R.id.buttonSubmit);

		btnChangePass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!MyService.isOnline(getApplicationContext()))
					Toast.makeText(getApplicationContext(),
							"No network connection", Toast.LENGTH_LONG).show();
				else {
					String newPassword = newPass.getText().toString().trim();
					String cnewPassword = cnewPass.getText().toString().trim();
					// Checks run in this order: if both fields are empty, a toast is shown;
					// otherwise a new password under five characters marks the first field, which
					// also catches an empty new password with a filled confirmation; then a
					// mismatch marks the confirmation field.
					if (newPassword.trim().length() == 0
							&& cnewPassword.trim().length() == 0)
						Toast.makeText(getApplicationContext(),
								"Please Enter New password", Toast.LENGTH_SHORT)
								.show();
					else if (newPassword.length() < 5) {
						newPass.setError("Password at least 5 charecter");
					} else if (!newPassword.equals(cnewPassword))
						cnewPass.setError("Password Does Not Match");
					else {
						user = session.getUserDetails();
						postParameters = new ArrayList<NameValuePair>();
						postParameters.add(new BasicNameValuePair("newpass",
								newPassword));
						postParameters
								.add(new BasicNameValuePair("regno", user.get("sid")));

						// The dialog covers the screen until the worker thread dismisses it, after
						// either the reply or an exception.
						progressDialog = ProgressDialog.show(
								ChangePassword.this, "", "Loading...");
						new Thread() {
							public void run() {
								try {
									// Lowercased so the substring checks below match any case,
									// such as "SUCCESS" or "Failed".
									result = MyService
											.getService("ChangePassword.php",
													postParameters).toString()
											.toLowerCase();

									// The result checks touch toasts and the activity, so they are
									// posted to the main thread; a reply containing neither word
									// shows nothing.
									runOnUiThread(new Runnable() {
										public void run() {
											if (result.contains("success")) {
												Log.e("log_tag",
														"Error in http connection!!"
																+ result);
												Toast.makeText(
														getApplicationContext(),
														"Your Password is Changed",
														Toast.LENGTH_LONG)
														.show();
												session.logoutUser();
												finish();
											}
											if (result.contains("fail")) {
												Toast.makeText(
														getApplicationContext(),
														"Please Try Again Later1"
																+ result,
														Toast.LENGTH_SHORT)
														.show();
												Log.e("log_tag",
														"Error in http connection!!"
																+ result);
											}
										}
									});

								} catch (Exception e) {
									// Network and parsing failures land here; the toast is posted
									// to the main thread because this code runs on the worker
									// thread.
									Log.e("log_tag",
											"Error in http connection!!"
													+ e.toString());
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													"Server Does Not Responding",
													Toast.LENGTH_SHORT).show();
										}
									});

								}
								// dismiss the dialog once got all details
								progressDialog.dismiss();
							}
						}.start();
					}
				}
			}
		});
	}
}
