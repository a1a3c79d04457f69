/*
 * Stores the logged-in user's credentials and profile in a private SharedPreferences file and
 * reports whether a login is active. createLoginSession writes all values and the login flag in
 * one commit, while isLoggedIn and getUserDetails read them back. checkLogin sends the user to
 * LoginActivity when no session exists, and logoutUser does so after clearing it. All writes go
 * through one Editor created in the constructor.
 */
package com.briravio.sggsnotic.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
	SharedPreferences pref;
	/**
	 * A single editor shared by every write; each method commits its own changes.
	 */
	SharedPreferences.Editor editor;

	Context _context;
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	private static final String PREF_NAME = "Noticepref";

	private static final String IS_LOGIN = "IsLoggedIn";

	/**
	 * Keys under which createLoginSession stores values and getUserDetails returns them; the
	 * registration number is stored under "sid".
	 */
	public static final String KEY_REG_NO = "sid";
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_PASS = "pass";
	public static final String KEY_DOB = "dob";
	public static final String KEY_FULL_NAME = "fullname";
	public static final String KEY_PROGID = "progid";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_BLOOD = "blood";
	public static final String KEY_CITY = "city";
	public static final String KEY_ROLL = "roll";
	public static final String KEY_BRANCH = "branch";
	public static final String KEY_YEAR = "year";

	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	/**
	 * Create login session
	 * */
	public void createLoginSession(String mobile, String password,
			String regno, String fullname, String dob, String email,
			String branch, String roll, String gender, String year,
			String city, String blood, String progid) {
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);

		// All values, including the plain password, are written together and made durable by the
		// synchronous commit below.
		editor.putString(KEY_FULL_NAME, fullname);
		editor.putString(KEY_MOBILE, mobile);
		editor.putString(KEY_PASS, password);
		editor.putString(KEY_REG_NO, regno);
		editor.putString(KEY_DOB, dob);
		editor.putString(KEY_EMAIL, email);
		editor.putString(KEY_BRANCH, branch);
		editor.putString(KEY_ROLL, roll);
		editor.putString(KEY_GENDER, gender);
		editor.putString(KEY_YEAR, year);
		editor.putString(KEY_CITY, city);
		editor.putString(KEY_BLOOD, blood);
		editor.putString(KEY_PROGID, progid);

		editor.commit();
	}

	/**
	 * Check login method wil check user login status If false it will redirect
	 * user to login page Else won't do anything
	 * */
	public void checkLogin() {

		// The flag defaults to false, so a fresh install or cleared preferences always redirects
		// to login.
		if (!this.isLoggedIn()) {
			Intent i = new Intent(_context, LoginActivity.class);
			
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// NEW_TASK is required when the stored context is not an Activity, such as the
			// application context that LoginActivity passes in.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(i);
		}

	}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		// Every key is present in the returned map; values never stored, for example after logout,
		// map to null.
		user.put(KEY_FULL_NAME, pref.getString(KEY_FULL_NAME, null));
		user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
		user.put(KEY_PASS, pref.getString(KEY_PASS, null));
		user.put(KEY_REG_NO, pref.getString(KEY_REG_NO, null));
		user.put(KEY_DOB, pref.getString(KEY_DOB, null));
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		user.put(KEY_BRANCH, pref.getString(KEY_BRANCH, null));
		user.put(KEY_ROLL, pref.getString(KEY_ROLL, null));
		user.put(KEY_GENDER, pref.getString(KEY_GENDER, null));
		user.put(KEY_YEAR, pref.getString(KEY_YEAR, null));
		user.put(KEY_CITY, pref.getString(KEY_CITY, null));
		user.put(KEY_BLOOD, pref.getString(KEY_BLOOD, null));
		user.put(KEY_PROGID, pref.getString(KEY_PROGID, null));

		// return user
		return user;
	}

	/**
	 * Clear session details
	 * */

	public void logoutUser() {
		// Clearing all data from Shared Preferences
		editor.clear();
		// clear removes every key in this file, including the login flag, so isLoggedIn returns
		// false afterwards.
		editor.commit();
		
		
		  // The admin session is ended as well before the redirect.
		  AdminSessionManager adminsession = new
		  AdminSessionManager(_context);
		  adminsession.logoutAdminForced();
		 
		// After logout redirect user to Loing Activity
		Intent i = new Intent(_context, LoginActivity.class);
		
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Staring Login Activity
	
		_context.startActivity(i);
	}

	/**
	 * Quick check for login
	 * **/
	// Get Login State
	public boolean isLoggedIn() {
		// Returns false when the flag was never written or has been cleared.
		return pref.getBoolean(IS_LOGIN, false);
	}

}
