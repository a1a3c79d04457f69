/*
 * Collects a new user's name, mobile, password and registration number, checks them locally, and
 * posts them to RegisterUser.php. onCreate wires the register button, whose handler validates in a
 * fixed order, builds the POST parameters and hands them to getResults on a new thread. getResults
 * performs the request and posts every UI change back to the UI thread, including dismissing the
 * progress dialog.
 */
package com.briravio.sggsnotic.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;
import com.briravio.sggsnotice.main.CustomHttpClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends Activity {
	EditText fn, ln, mobi, pass, cpass, regno;
	Button btnRegister;
	/**
	 * Created in the click handler before the worker starts, and dismissed in the finally block of
	 * getResults.
	 */
	private ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Logs main-thread disk or network access; the registration request itself runs on a
		// worker thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		fn = (EditText) findViewById(R.id.RegTxtFirst);
		ln = (EditText) findViewById(R.id.RegTxtLast);
		mobi = (EditText) findViewById(R.id.RegTxtMobile);
		pass = (EditText) findViewById(R.id.RegTxtPass);
		cpass = (EditText) findViewById(R.id.RegTxtCpass);
		regno = (EditText) findViewById(R.id.Reg_reg_number);

		btnRegister = (Button) findViewById(R.id.btnRegister);

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first failing rule is reported per tap: blank field, then mobile
				// length, then password mismatch, then branch code.
				if (fn.getText().toString().contentEquals("")
						|| ln.getText().toString().contentEquals("")
						|| mobi.getText().toString().contentEquals("")
						|| pass.getText().toString().contentEquals("")
						|| cpass.getText().toString().contentEquals("")
						|| regno.getText().toString().contentEquals("")) {
					Toast.makeText(RegisterActivity.this,
							"Please Fill ALL details", Toast.LENGTH_SHORT)
							.show();
					Toast.makeText(RegisterActivity.this,
							"All Fields Are Mandetory", Toast.LENGTH_LONG)
							.show();
				} else if (mobi.length() != 10) {
					// mobi.length() counts the characters in the field, so a number needs exactly
					// 10 characters, spaces included.
					Toast.makeText(RegisterActivity.this,
							"Invalid Mobile Number", Toast.LENGTH_SHORT)
							.show();
					mobi.setError("Invalid Mobile Number");
				} else if (!pass.getText().toString()
						.equals(cpass.getText().toString())) {

					cpass.setError("Password Does Not Match");
				} else {

					String regText = regno.getText().toString();
					// too short to hold a branch code: treated as invalid
					String reg = regText.length() >= 7 ? regText.substring(4, 7)
							.toUpperCase() : "";
					// The accepted code sits at characters 4 to 6 of the uppercased registration
					// number; for example, "2013bcs045" yields "BCS" and is accepted.
					if (reg.equals("BCS") || reg.equals("BEC")
							|| reg.equals("BEL") || reg.equals("BIT")
							|| reg.equals("BIN") || reg.equals("BCW")
							|| reg.equals("BCH") || reg.equals("BME")
							|| reg.equals("BPR") || reg.equals("BTX")) {

						// The network is checked only after all input rules pass.
						if(isOnline(RegisterActivity.this)==false){
							Toast.makeText(RegisterActivity.this, "No Internet connection", Toast.LENGTH_LONG).show();
						} else{
						final ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
						postParameters.add(new BasicNameValuePair("fn", fn
								.getText().toString()));

						postParameters.add(new BasicNameValuePair("ln", ln
								.getText().toString()));

						postParameters.add(new BasicNameValuePair("mobile", mobi
								.getText().toString()));
						postParameters.add(new BasicNameValuePair("pass", pass
								.getText().toString()));
						// The registration number is sent uppercased, whatever case was typed.
						postParameters.add(new BasicNameValuePair("regno", regno
								.getText().toString().toUpperCase()));
						progressDialog = ProgressDialog.show(RegisterActivity.this,
								"", "Loading...");
						new Thread(new Runnable() {

							public void run() {
								// Runs off the UI thread because getResults makes a blocking HTTP
								// call.
								getResults(postParameters);

							}
						}).start();
					}
					} else {

						regno.setError("Registration Number Invalid");

					}
				}
			}
		});

	}

	private void getResults(ArrayList<NameValuePair> postParameters) {
		try {

			// Posts to the MyService base URL plus RegisterUser.php and reads the reply as text.
			// Any reply containing "true" counts as success and closes the screen; every other
			// reply is reported as a mobile number already registered.
			final String result = CustomHttpClient.executeHttpPost(
					MyService.getBaseUrl() + "RegisterUser.php",
					postParameters).toString();

			runOnUiThread(new Runnable() {
				public void run() {

					if (result.contains("true")) {

						Toast.makeText(RegisterActivity.this,
								"Successfully Registerd", Toast.LENGTH_LONG)
								.show();
						finish();
					} else {
						mobi.setError("Not Available");
						Toast.makeText(RegisterActivity.this,
								"Mobile No. Already registered ",
								Toast.LENGTH_LONG).show();
					}
				}
			});

		} catch (Exception e) {
			// Network or I/O failures end here and are shown as two toasts on the UI thread.
			Log.e("log_tag", "Error in http connection!!" + e.toString());
			runOnUiThread(new Runnable() {
				public void run() {

					Toast.makeText(RegisterActivity.this,
							"Server Does NOT responding", Toast.LENGTH_LONG)
							.show();
					Toast.makeText(RegisterActivity.this,
							"Please Try Again Later", Toast.LENGTH_SHORT)
							.show();
				}
			});

		} finally {
			// finally guarantees the progress dialog closes after both success and failure, again
			// through the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					progressDialog.dismiss();
				}
			});
		}

	}

	// Creating Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main1, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		int id = item.getItemId();

		switch (id) {

		case R.id.icon:

			Intent in = new Intent(this, LoginActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing LoginActivity in this task and
			// removes the activities above it, instead of stacking a new copy.
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);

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
		// Same check as in LoginActivity: no active network gives null, and a connecting network
		// counts as online.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

}
