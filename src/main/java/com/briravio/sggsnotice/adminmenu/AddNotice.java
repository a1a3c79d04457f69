/*
 * Lets a user compose a notice and post it to the server. Two spinners fill in department and
 * designation values through their listeners, and three text fields hold title, body and sender.
 * The upload button checks all of these before handing them to a worker thread. UploadNotice sends
 * the five fields as form parameters to insertNotice.php under MyService's base URL, then goes
 * back to the UI thread to report the outcome, close the activity on success and dismiss the
 * progress dialog it shares with the click handler. The spinners are set up in onCreate before any
 * click, since the check reads the values their listeners write.
 */
package com.briravio.sggsnotice.adminmenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;
import com.briravio.sggsnotice.main.CustomHttpClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddNotice extends Activity {

	EditText ntitle, nbody, nsender;
	Button update;
	ProgressDialog progressUpdate;
	ArrayList<NameValuePair> postParameters;
	Spinner deptSpin, desigSpin;

	/**
	 * Written only by the spinner listeners; an empty string means the placeholder at position 0
	 * is selected.
	 */
	String deptValue, desigValue;
	/**
	 * Set on the worker thread in UploadNotice and read inside the runnable it posts to the UI
	 * thread.
	 */
	String response = "";
	String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_add_notice);
		doSpinnerDepartment();
		doSpinnerDesignation();
		ntitle = (EditText) findViewById(R.id.editTextTitle);
		nbody = (EditText) findViewById(R.id.edittextBody);
		nsender = (EditText) findViewById(R.id.edittextsender);

		update = (Button) findViewById(R.id.uploadNotice);
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rejects the click if either spinner still shows its placeholder (its listener
				// stored the empty literal) or any text field is empty; nothing is sent in that
				// case.
				if (deptValue == ""
						|| desigValue == ""
						|| ntitle.getText().toString().equals("") == true
						|| nbody.getText().toString().equals("") == true
						|| nsender.getText().toString().equals("") == true) {
					Toast.makeText(AddNotice.this, "Please Fill ALL details",
							Toast.LENGTH_SHORT).show();
					Toast.makeText(AddNotice.this, "All Fields Are Mandetory",
							Toast.LENGTH_LONG).show();

				} else {

					// Network presence is checked before the parameters are built, so an offline
					// click only shows a toast and no progress dialog is opened.
					if (!isOnline(AddNotice.this)) {
						Toast.makeText(AddNotice.this, "No Internet connection",
								Toast.LENGTH_LONG).show();
					} else {

						// A fresh list is built on each click; the keys dept, title, body, desig
						// and sender are the form field names sent to the server script.
						postParameters = new ArrayList<NameValuePair>();

						postParameters.add(new BasicNameValuePair("dept",
								String.valueOf(deptValue)));
						postParameters.add(new BasicNameValuePair("title",
								ntitle.getText().toString()));
						postParameters.add(new BasicNameValuePair("body",
								nbody.getText().toString()));
						postParameters.add(new BasicNameValuePair("desig",
								String.valueOf(desigValue)));
						postParameters.add(new BasicNameValuePair("sender",
								nsender.getText().toString()));
						progressUpdate = ProgressDialog.show(AddNotice.this,
								"Loading...", "Loading...");
						// The HTTP call runs off the UI thread; the dialog shown just above stays
						// up until the finally block in UploadNotice dismisses it.
						new Thread(new Runnable() {
							public void run() {
								UploadNotice(postParameters);
							}
						}).start();

					}
				}
			}
		});
	}

	

	/**
	 * Blocking POST meant to run on a background thread; success and failure are both shown by
	 * posting runnables back to the UI thread, since toasts and finish must run there.
	 */
	public void UploadNotice(ArrayList<NameValuePair> postParameters) {
		try {

			response = CustomHttpClient.executeHttpPost(
					MyService.getBaseUrl() + "insertNotice.php",
					postParameters);
			result = response.toString();

			runOnUiThread(new Runnable() {
				public void run() {
					// Success is judged only by the reply containing the text true anywhere; any
					// other reply, including an empty one, gets the retry toast and keeps the form
					// open.
					if (result.contains("true")) {

						Toast.makeText(AddNotice.this, "Notice Successfully Uploaded",
								Toast.LENGTH_SHORT).show();
						AddNotice.this.finish();
					} else {

						Toast.makeText(AddNotice.this,"Server Not Responding Please Try Again",
								Toast.LENGTH_SHORT).show();
					}
				}
			});


		} catch (Exception e) {
			// Any exception from the request lands here, and the user sees the server toasts
			// instead of the app crashing.
			Log.e("log_tag", "Error in http connection!!" + e.toString());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(AddNotice.this,"Server Does NOT responding", Toast.LENGTH_LONG).show();
					Toast.makeText(AddNotice.this, "Please Try Again Later",Toast.LENGTH_SHORT).show(); 
				}
			});

		} finally {
			// Runs on both the success and failure paths, so the progress dialog is always closed
			// once the request ends.
			runOnUiThread(new Runnable() {
				public void run() {
					progressUpdate.dismiss();
				}
			});

		}

	}

	// Add items into spinner dynamically
	private void doSpinnerDepartment() {

		Spinner genderSpinner = (Spinner) findViewById(R.id.spinnerDept);
		ArrayAdapter<CharSequence> genderSpinnerAdapter = ArrayAdapter
				.createFromResource(this, R.array.dept_array,
						android.R.layout.simple_spinner_item);
		genderSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(genderSpinnerAdapter);
		genderSpinner
				.setOnItemSelectedListener(new DeptSelectedListener());
	}

	/**
	 * Translates the department spinner position into the code sent as dept, so the order of cases
	 * must match R.array.dept_array; for example, position 6 stores cse.
	 */
	public class DeptSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			switch (pos) {
			case 0:
				deptValue = "";
				break;
			case 1:
				deptValue = "admin";
				break;
			case 2:
				deptValue = "sport";
				break;
			case 3:
				deptValue = "inno";
				break;
			case 4:
				deptValue = "tnp";
				break;
			case 5:
				deptValue = "other";
				break;
			case 6:
				deptValue = "cse";
				break;
			case 7:
				deptValue = "entc";
				break;
			case 8:
				deptValue = "tequip";
				break;
			case 9:
				deptValue = "civil";
				break;
			case 10:
				deptValue = "elec";
				break;
			case 11:
				deptValue = "it";
				break;
			case 12:
				deptValue = "mech";
				break;
			case 13:
				deptValue = "instru";
				break;
			case 14:
				deptValue = "prod";
				break;
			case 15:
				deptValue = "chem";
				break;
			case 16:
				deptValue = "text";
				break;
			// Positions above 16 leave the previous deptValue unchanged.
			default:
				break;
			}

		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}

	}

	private void doSpinnerDesignation() {

		Spinner genderSpinner = (Spinner) findViewById(R.id.spinnerDesignation);
		ArrayAdapter<CharSequence> genderSpinnerAdapter = ArrayAdapter
				.createFromResource(this, R.array.Desi_array,
						android.R.layout.simple_spinner_item);
		genderSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(genderSpinnerAdapter);
		genderSpinner
				.setOnItemSelectedListener(new DesigSelectedListener());

	}

	public class DesigSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Unlike the department list, the designation is sent as the displayed item text
			// itself; position 0 is the placeholder and clears the value.
			if (pos==0){
				desigValue = "";
			}else{
			
			String desig = parent.getSelectedItem().toString();
			desigValue = desig;
			}
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_notice, menu);
		return true;
	}

	/**
	 * Returns false when there is no active network (getActiveNetworkInfo gives null) and true
	 * while one is connected or still connecting.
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
