/*
 * Shows the logged-in student's profile from the session, caches their photo on external storage,
 * and opens a result screen for the student or for a scanned registration number. onCreateView
 * reads the session, fills the views, and wires the two spinners and buttons; the spinner
 * listeners write selectedStatus and selectedYear, which the buttons check before GetResult builds
 * the intent. The friend path goes through a barcode scan whose reply arrives in onActivityResult.
 * The options menu opens a password dialog that posts to the server on a worker thread and logs
 * out on success.
 */
package com.briravio.sggsnotice.tabprofile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.sggsnotic.login.AlertDialogManager;
import com.briravio.sggsnotic.login.SessionManager;
import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;
import com.briravio.sggsnotice.profile.MyResult;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfileFragment extends Fragment {

	TextView name, city, birth, roll, blood, branch, mobile, mail,year;
	TextView regno;
	EditText newPass,cnewPass;
	Button getresult, getFriendresult;
	ImageView img;
	Bitmap bitmap;
	SessionManager session;
	/**
	 * Hold the chosen spinner texts; the listeners store "" when the placeholder at position 0 is
	 * chosen, and the button handlers treat that as nothing selected.
	 */
	String selectedStatus,selectedYear;
	/**
	 * Session details keyed by names such as "sid", "fullname" and "branch"; later read by the
	 * buttons, the scan reply and the password change.
	 */
	HashMap<String, String> user;

	/**
	 * Rebuilt for each password change and read by the worker thread in ChangePass.
	 */
	ArrayList<NameValuePair> postParameters;
	AlertDialogManager alert;
	String RegNo;
	Intent intent;
	ProgressDialog progressDialog;
	String result;
	View rootView;
	// Folder on external storage holding the cached profile pictures
	String path_pic = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/SggsApp/ProfilePicture/";

	/**
	 * Views must be bound before the spinner setup and DisplayProfilePic run, since those use
	 * rootView and img.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_profile, container, false);
		// Needed so that onCreateOptionsMenu is called and the change-password item appears.
		setHasOptionsMenu(true);
		// Set all TextView
		name = (TextView) rootView.findViewById(R.id.textName);
		city = (TextView) rootView.findViewById(R.id.textcity);
		birth = (TextView) rootView.findViewById(R.id.textdbo);
		year = (TextView) rootView.findViewById(R.id.textyear);
		mobile = (TextView) rootView.findViewById(R.id.textMobile);
		mail = (TextView) rootView.findViewById(R.id.textEmail);
		regno = (TextView) rootView.findViewById(R.id.regno);
		roll = (TextView) rootView.findViewById(R.id.textRoll);
		blood = (TextView) rootView.findViewById(R.id.textBlood);
		branch = (TextView) rootView.findViewById(R.id.textdBranch);

		getresult = (Button) rootView.findViewById(R.id.getresult);
		getFriendresult = (Button) rootView.findViewById(R.id.getFriendResult);
		img = (ImageView) rootView.findViewById(R.id.prof_pic);

		// Spinner Drop down elements
		doSpinnerResultType();
		doSpinnerYearType();
		alert = new AlertDialogManager();
		// Session class instance
		session = new SessionManager(getActivity().getApplicationContext());
		// checkLogin runs before the details are read, so the fields below are filled from the
		// session it has just checked.
		session.checkLogin();

		// get user data from session
		user = session.getUserDetails();
		// The session's "sid" serves as the registration number for the photo file name, the
		// own-result request and the password change.
		RegNo = user.get("sid");
		// Show user data on activity
		name.setText(user.get("fullname"));
		mobile.setText(user.get("mobile"));
		city.setText(user.get("city"));
		birth.setText(user.get("dob"));
		year.setText(user.get("year"));
		mail.setText(user.get("email"));
		regno.setText(RegNo);
		roll.setText(user.get("roll"));
		blood.setText(user.get("blood"));
		branch.setText(user.get("branch"));
		// Picks the cached file named after the registration number, e.g. "ab12" gives "ab12.jpg".
		DisplayProfilePic(RegNo + ".jpg");

		getresult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Only an explicit choice passes: position 0 in either spinner stores "" and stops
				// here with a toast.
				if (selectedStatus == "") {

					Toast.makeText(getActivity().getApplicationContext(),
							"Please Select Status", Toast.LENGTH_SHORT).show();
				} else if (selectedYear == "") {
					Toast.makeText(getActivity().getApplicationContext(),
							"Please Select Year", Toast.LENGTH_SHORT).show();
				} else {
					if (!MyService.isOnline(getActivity()
							.getApplicationContext())) {
					Toast.makeText(getActivity().getApplicationContext(),
								"No Internet connection", Toast.LENGTH_LONG)
								.show();
				} else {
					// Own result: the registration number from the session, plus the branch stored
					// in the session.
					GetResult(RegNo, user.get("branch"));
					}
				}
			}

		});

		getFriendresult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same checks as the own-result button, so a scan only starts once status and year
				// are chosen and the device is online.
				if (selectedStatus == "") {

					Toast.makeText(getActivity().getApplicationContext(),
							"Please Select Status", Toast.LENGTH_SHORT).show();
			} else if (selectedYear == "") {
				Toast.makeText(getActivity().getApplicationContext(),
							"Please Select Year", Toast.LENGTH_SHORT).show();
			} else {
					if (!MyService.isOnline(getActivity()
							.getApplicationContext())) {
					Toast.makeText(getActivity().getApplicationContext(),
								"No Internet connection", Toast.LENGTH_LONG)
								.show();
				} else {
						// The scan is started on the hosting activity; the scanned text comes back
						// through onActivityResult.
						IntentIntegrator scanIntegrator = new IntentIntegrator(
								getActivity());
					scanIntegrator.initiateScan();
				}
			}
		}
		});

		return rootView;
	}

	/**
	 * Uses the local copy when it exists; otherwise downloads it, and LoadImage writes it back
	 * under the same folder and name, so later calls read the file.
	 */
	private void DisplayProfilePic(String pic_name) {
		try {

			File f = new File(path_pic, pic_name);
			if (f.exists()) {
				Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
				img.setImageBitmap(b);
			} else {
				// Load from server and Save image
				new LoadImage().execute(MyService.getProfileImageUrl()
						+ RegNo.toUpperCase() + ".jpg");

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the scan reply: the scanned text is used directly as the registration number, paired
	 * with the viewer's own branch and the current spinner choices.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		// A null parse result or empty contents both lead to the "No scan data received!" toast.
		if (scanningResult != null && scanningResult.getContents() != null) {

			String scanRegNo = scanningResult.getContents();
			scanningResult.getFormatName();
			// get result of scan
			GetResult(scanRegNo, user.get("branch"));
		} else {
			// we have an error!
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					"No scan data received!", Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	// Get result
	private void GetResult(String regno, String branch) {

		// Start new activity
		Intent getresultintent = new Intent(getActivity()
				.getApplicationContext(), MyResult.class);
		// MyResult receives status, year, dept and regno as string extras; the values are read at
		// click or scan time, so later spinner changes do not affect an intent already sent.
		getresultintent.putExtra("status", selectedStatus);
		getresultintent.putExtra("year", selectedYear);
		getresultintent.putExtra("dept", branch);
		getresultintent.putExtra("regno", regno);
		startActivity(getresultintent);
	}

	/**
	 * Status spinner from R.array.Result_array; position 0 is the placeholder that the listener
	 * maps to "".
	 */
	private void doSpinnerResultType() {
		Spinner StatusSpinner = (Spinner) rootView
				.findViewById(R.id.resultType);
		// Application of the Array to the Spinner
		ArrayAdapter<CharSequence> StatusSpinnerAdapter = ArrayAdapter.createFromResource(
				getActivity().getApplicationContext(), R.array.Result_array,
				android.R.layout.simple_spinner_item);
		StatusSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		StatusSpinner.setAdapter(StatusSpinnerAdapter);

		StatusSpinner.setOnItemSelectedListener(new StatusSelectedListener());
		// Preselects the first real entry, so the status counts as chosen without user action once
		// the listener fires.
		StatusSpinner.setSelection(1);
	}

	private void doSpinnerYearType() {
		Spinner YearSpinner = (Spinner) rootView.findViewById(R.id.YearType);
		// Application of the Array to the Spinner
		ArrayAdapter<CharSequence> YearSpinnerAdapter = ArrayAdapter.createFromResource(
				getActivity().getApplicationContext(), R.array.Year_array,
				android.R.layout.simple_spinner_item);
		YearSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		YearSpinner.setAdapter(YearSpinnerAdapter);

		YearSpinner.setOnItemSelectedListener(new YearSelectedListener());
		// Year starts on the placeholder, so a year must be picked before either button proceeds.
		YearSpinner.setSelection(0);
	}

	// Option menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.my_profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the change-password item is handled here; other items go to the superclass.
		switch (item.getItemId()) {
		case R.id.changePass:
			ChangePass();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Builds the password dialog; the button validates locally, then sends the request off the UI
	 * thread and reacts to the server's text.
	 */
	void ChangePass() {
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.change_password);
		dialog.setTitle("Change Password");

		newPass = (EditText) dialog.findViewById(R.id.newPassFromXml);
		cnewPass = (EditText) dialog.findViewById(R.id.cnewPassFromXml);

		Button btnChangePass = (Button) dialog
				.findViewById(R.id.buttonSubmit);

		btnChangePass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!MyService.isOnline(getActivity().getApplicationContext())) {
					Toast.makeText(getActivity().getApplicationContext(),
							"No network connection", Toast.LENGTH_LONG).show();

				} else {
					// Both inputs are trimmed, so spaces at either end never count toward length
					// or matching.
					String newPassword = newPass.getText().toString().trim();
					String cnewPassword = cnewPass.getText().toString().trim();

					// Check if both password fields are empty
					if (newPassword.trim().length() == 0
							&& cnewPassword.trim().length() == 0) {
						// Show alert box Here
						alert.showAlertDialog(getActivity(), "Failed",
								"Please Enter New password", false);

					} else if (newPassword.length() < 5) {
						// For example "abcd" has four characters and stops here; "abcde" moves on
						// to the match check.
						newPass.setError("Password at least 5 charecter");

					} else if (!newPassword.equals(cnewPassword)) {

						// "abcde" against "abcdf" fails here; only equal trimmed strings reach the
						// request.
						cnewPass.setError("Password Does Not Match");

					} else {

						// The request sends the new password and the session registration number
						// as form pairs.
						postParameters = new ArrayList<NameValuePair>();
						postParameters.add(new BasicNameValuePair("newpass",
								newPassword));
						postParameters.add(new BasicNameValuePair("regno", user
								.get("sid")));

						// The progress dialog stays up until the worker thread ends, on success,
						// failure or exception.
						progressDialog = ProgressDialog.show(
								getActivity(), "",
								"Loading...");

						// the screen this runs for, kept in case the fragment leaves it meanwhile
						final Activity activity = getActivity();
						// Network work runs on a plain thread; each toast and the logout are
						// posted back through runOnUiThread.
						Thread t = new Thread() {

							public void run() {
								try {
									// Lowercasing lets the checks below match any case, e.g.
									// "SUCCESS" contains "success".
									result = MyService.getService(
											"ChangePassword.php",
											postParameters).toString()
											.toLowerCase();
									activity.runOnUiThread(
											new Runnable() {
												public void run() {

													// Replies containing neither word produce no message
													// at all.
													if (result.contains("success")) {
														Log.e("log_tag",
																"Error in http connection!!"
																		+ result);
														Toast.makeText(
																activity
																		.getApplicationContext(),
																"Your Password is Changed",
																Toast.LENGTH_LONG)
																.show();
														// After a successful change the session is ended, so
														// the user must log in again with the new password.
														session.logoutUser();
													}
													if (result
															.contains("fail")) {
														Toast.makeText(
																activity
																		.getApplicationContext(),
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
									Log.e("log_tag",
											"Error in http connection!!"
													+ e.toString());
									// Any exception from the request or from reading its text
									// gives the "Server Does Not Responding" toast.
									activity.runOnUiThread(
											new Runnable() {
												public void run() {

													Toast.makeText(
															activity
																	.getApplicationContext(),
															"Server Does Not Responding",
															Toast.LENGTH_SHORT)
															.show();

												}
											});
								}

								// Reached on every path after the try, so the loading dialog
								// always closes.
								progressDialog.dismiss();
							}

						};
						t.start();
						dialog.show();
					}

				}
			}
		});
		dialog.show();
	}

	/**
	 * Maps position 0 to "" and any other position to the item's text, e.g. the third entry gives
	 * its label.
	 */
	public class StatusSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (pos == 0) {
				selectedStatus = "";
			} else {
				String status = parent.getSelectedItem().toString();
				selectedStatus = status;
			}

		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}

	/**
	 * Same mapping for the year spinner, e.g. position 0 gives "" and position 1 gives its label.
	 */
	public class YearSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (pos == 0) {
				selectedYear = "";
			} else {
				String year = parent.getSelectedItem().toString();
				selectedYear = year;
			}

		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}

	/**
	 * Background Async Task to Load Image by url
	 * */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * getting Image by making http request
		 * */
		protected Bitmap doInBackground(String... args) {

			// The URL's content is cast to an InputStream and decoded straight into the shared
			// bitmap field.
			try {
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(
						args[0]).getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the field, which stays null if nothing has been decoded, and then
			// onPostExecute shows nothing.
			return bitmap;
		}

		/**
		 * After completing background task > show and cache the image
		 * **/
		protected void onPostExecute(Bitmap image) {

			// Only a decoded image is shown and cached; a null one leaves the view unchanged.
			if (image != null) {
				img.setImageBitmap(image);
				saveProfile();
			}
		}

		/**
		 * Writes the shown image to the same folder that DisplayProfilePic checks, so the next
		 * display reads it locally.
		 */
		void saveProfile() {

			// Reads the bitmap back from the ImageView, which onPostExecute has just set, so this
			// must run after setImageBitmap.
			bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
			File filepath = Environment.getExternalStorageDirectory();

			// Create a new folder in SD Card
			File dir = new File(filepath.getAbsolutePath() + "/SggsApp/ProfilePicture/");
			// Creates any missing folders; if they already exist, nothing changes.
			dir.mkdirs();

			// Create a name for the saved image
			File file = new File(dir, RegNo + ".jpg");
			// The "Done" toast appears before the write, so it shows even if saving then fails.
			Toast.makeText(getActivity().getApplicationContext(), "Done",
					Toast.LENGTH_SHORT).show();
			try {

				OutputStream output = new FileOutputStream(file);

				// Compress into jpeg format image at 50% quality
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
				// The stream is flushed and closed only when compress returns normally; an
				// exception is printed and skips both.
				output.flush();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
