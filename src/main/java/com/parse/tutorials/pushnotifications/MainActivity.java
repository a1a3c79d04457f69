/*
 * Registers the logged-in student's device for notices. It reads the student session and prefills
 * the age field with the department number followed by the year. On save it writes age, regno,
 * dept, year and gender into the current Parse installation in the background. On start it shows
 * the locally held installation values, then refreshes them from the backend and shows them again.
 * A stored age above zero marks the device as registered, and a successful save or the skip menu
 * item moves on to HomeGridMenu.
 */
package com.parse.tutorials.pushnotifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.RefreshCallback;
import com.parse.SaveCallback;
import com.briravio.sggsnotic.login.SessionManager;
import com.briravio.sggsnotice.R;
import com.briravio.sggsnotice.adminmenu.HomeGridMenu;

import java.util.HashMap;

/**
*	MainActivity.java
*	Activity Which shows reqistration completed first time after its first registration
*	
*	
*/
public class MainActivity extends Activity {

	public static final String GENDER_FEMALE = "female";
	public static final String GENDER_MALE = "male";
	private EditText ageEditText;
	private RadioGroup genderRadioGroup;
	private RadioButton genderMaleButton;
	private RadioButton genderFemaleButton;

	TextView status;
	/**
	 * Upper-cased registration number and department and the raw year from the session, filled
	 * once in onCreate and written to the installation on save.
	 */
	String REGNO,DEPT,YEAR;
	SessionManager session;
	HashMap<String, String> user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_parse);
		ParseAnalytics.trackAppOpened(getIntent());
		
		genderFemaleButton = (RadioButton) findViewById(R.id.gender_female_button);
		genderMaleButton = (RadioButton) findViewById(R.id.gender_male_button);
		ageEditText = (EditText) findViewById(R.id.age_edit_text);
		genderRadioGroup = (RadioGroup) findViewById(R.id.gender_radio_group);
		status = (TextView) findViewById(R.id.STATUS);
		//To get logged in user details
		
		session = new SessionManager(getApplicationContext());
		// checkLogin may start the login screen but does not stop this method; the lines below
		// call toString on branch, sid and year, so each must be present in the session map.
		session.checkLogin();
		user = session.getUserDetails();
		// Adding an int to a String concatenates them, so branch "CSE" (1) with year "3" gives
		// "13", which saveUserProfile later parses as the number 13.
		ageEditText.setText(Department.GetDeptId(user.get("branch").toString())+user.get("year"));
		REGNO = user.get("sid").toString().toUpperCase();
		DEPT = user.get("branch").toString().toUpperCase();
		YEAR = user.get("year").toString();

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Shows the cached values at once; refreshUserProfile then redraws them if the backend
		// fetch succeeds.
		displayUserProfile();
		refreshUserProfile();
	}
	
	public void saveUserProfile(View view) {
		// Age, regno, dept and year are written only when the field is non-empty; Integer.valueOf
		// throws NumberFormatException for text that is not a whole number.
		String ageTextString = ageEditText.getText().toString();
		// Do a check to avoid errors when the age field is empty.
		if (ageTextString.length() > 0) {
			// Save the age in Parse
			// Add a custom field "age" to the current Parse Installation
			ParseInstallation.getCurrentInstallation().put("age", Integer.valueOf(ageTextString));
			// Store the regno in Parse
			ParseInstallation.getCurrentInstallation().put("regno",REGNO);
			ParseInstallation.getCurrentInstallation().put("dept",DEPT);
			ParseInstallation.getCurrentInstallation().put("year",YEAR);
		} 

		if (genderRadioGroup.getCheckedRadioButtonId() == genderFemaleButton.getId()) {
			// Save the gender as "female" in Parse
			// Add a custom field "gender" to the current Parse Installation
			ParseInstallation.getCurrentInstallation().put("gender",GENDER_FEMALE);
		} else if (genderRadioGroup.getCheckedRadioButtonId() == genderMaleButton.getId()) {
			// Save the gender as "male" in Parse
			// Add a custom field "gender" to the current Parse Installation
			ParseInstallation.getCurrentInstallation().put("gender", GENDER_MALE);
		} else {
			// Remove the gender field in case the user removed their choice
			ParseInstallation.getCurrentInstallation().remove("gender");
		}

		// Hide the virtual keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ageEditText.getWindowToken(), 0);

		// The callback runs after the save finishes; nothing here waits for it, so the screen
		// stays until then.
		ParseInstallation.getCurrentInstallation().saveInBackground(	new SaveCallback() {

					@Override
					public void done(ParseException e) {
						if (e == null) {
							status.setText("Registered");
							Toast toast = Toast.makeText(getApplicationContext(),	R.string.alert_dialog_success,Toast.LENGTH_SHORT);
				    		toast.show();
					// Take user to the home menu
							Intent home = new Intent(getApplicationContext(),HomeGridMenu.class);
							startActivity(home);
							// Called after finish, overridePendingTransition sets the animation
							// for leaving this screen.
							finish();
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						} else {
							// On failure the screen stays open, so the user can press save again.
							e.printStackTrace();
							Toast toast = Toast.makeText(getApplicationContext(),	R.string.alert_dialog_failed,Toast.LENGTH_SHORT);
				    		toast.show();
						}
					}
				});

	}

	private void displayUserProfile() {
		String gender = ParseInstallation.getCurrentInstallation().getString("gender");
		// getInt gives 0 when no age was stored, so age > 0 separates registered from unregistered
		// devices.
		int age = ParseInstallation.getCurrentInstallation().getInt("age");
		ParseInstallation.getCurrentInstallation().getString("regno");
		ParseInstallation.getCurrentInstallation().getString("dept");
		ParseInstallation.getCurrentInstallation().getString("year");
		// Display the age in the age EditText
		if(age > 0) {
			ageEditText.setText(Integer.valueOf(age).toString());
			status.setText("Registered");
            status.setTextColor(Color.rgb(0, 100, 0)); //dark green
			Toast.makeText(getApplicationContext(), "Your Registered", Toast.LENGTH_SHORT).show();
		}
		else {
			status.setText("Not Registered");
			status.setTextColor(Color.RED);
			Toast.makeText(getApplicationContext(), "Click on Register Button", Toast.LENGTH_SHORT).show();
		}


		// Display the gender as the selected radio button
		if (gender != null) {
			genderMaleButton.setChecked(gender.equalsIgnoreCase(GENDER_MALE));
			genderFemaleButton.setChecked(gender.equalsIgnoreCase(GENDER_FEMALE));
		} else {
			genderMaleButton.setChecked(false);
			genderFemaleButton.setChecked(false);
		}
	}

	/**
	 * Refreshes the current Installation from the backend and, on success,
	 * displays the stored profile again.
	 */
	private void refreshUserProfile() {
		ParseInstallation.getCurrentInstallation().refreshInBackground(	new RefreshCallback() {
					@Override
					public void done(ParseObject object, ParseException e) {
						// Refresh errors are ignored, and the display from onStart stays as it
						// was.
						if (e == null) {
							displayUserProfile();
						}
					}
				});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_parse, menu);
		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		
			case R.id.skip:
				// Skipping requires a connection; offline it only shows a toast and result stays
				// false.
				if(isOnline(this)) {
					Intent home = new Intent(getApplicationContext(), HomeGridMenu.class);
					startActivity(home);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					result = true;
				} else {
					Toast.makeText(this, "No Internet connection", Toast.LENGTH_SHORT).show();
				}
				break;
			
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Returns false with no active network and counts a connecting network as online.
	 */
	private boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager)
				mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
