/*
 * Keeps the admin login state in a private SharedPreferences file. createLoginSession writes a
 * logged-in flag with the mobile, password and full name, isLoggedIn and getUserDetails read them
 * back, and both logout methods clear the whole file. One editor made in the constructor serves
 * every write, and each change is committed synchronously. checkLogin and logoutAdmin start
 * activities with FLAG_ACTIVITY_NEW_TASK, because the stored context may be an application context
 * rather than an activity.
 */
package com.briravio.sggsnotic.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.briravio.sggsnotice.adminmenu.HomeGridMenu;

import java.util.HashMap;

public class AdminSessionManager {
	// Shared Preferences
	SharedPreferences Adminpref;
	
	// Editor for Shared preferences
	SharedPreferences.Editor editor1;
	
	// Context
	Context _context;
	
	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	
	// Sharedpref file name
	private static final String PREF_NAME = "NoticeAdminpref";
	
	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLoggedIn";
	
	// Mobile number (make variable public to access from outside)
	public static final String KEY_ADMIN_MOBILE = "mobile";
	
	// Full name (make variable public to access from outside)
	public static final String KEY_ADMIN_FULL_NAME = "fullname";
	
	// Password (make variable public to access from outside)
	public static final String KEY_ADMIN_PASS = "pass";
	
	
	// Constructor
	public AdminSessionManager(Context context){
		// Every instance opens the same PREF_NAME file, so a session written through one instance
		// is seen by all others.
		this._context = context;
		Adminpref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor1 = Adminpref.edit();
	}
	
	
	/**
	 * Create login session
	 * */
	public void createLoginSession(String mobile, String password, String fullname){
		// Storing login value as TRUE
		editor1.putBoolean(IS_LOGIN, true);
		
		
		// Storing fullname in pref
		editor1.putString(KEY_ADMIN_FULL_NAME, fullname);
		
		// Storing mobile in pref
		editor1.putString(KEY_ADMIN_MOBILE, mobile);
		
		// Storing password in pref
		editor1.putString(KEY_ADMIN_PASS, password);
		
		// commit changes
		editor1.commit();
	}	
	

	
	/**
	 * Check login method wil check user login status
	 * If false it will redirect user to login page
	 * Else won't do anything
	 * */
	public void checkLogin(){
		// Check login status
		if(!this.isLoggedIn()){
			// user is not logged in redirect him to Login Activity
			Intent i = new Intent(_context, AdminLoginActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Staring Login Activity
			_context.startActivity(i);
		}
		
	}
	
	
	
	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails(){
		// Absent keys map to null, so after a logout every value in the returned map is null while
		// the three keys remain.
		HashMap<String, String> user = new HashMap<String, String>();
		// user fullname
		user.put(KEY_ADMIN_FULL_NAME, Adminpref.getString(KEY_ADMIN_FULL_NAME, null));
		
		// mobile
		user.put(KEY_ADMIN_MOBILE, Adminpref.getString(KEY_ADMIN_MOBILE, null));
		
		// user password
		user.put(KEY_ADMIN_PASS, Adminpref.getString(KEY_ADMIN_PASS, null));
		
		// return user
		return user;
	}
	
	
	/**
	 * Clear session details
	 * */
	public void logoutAdmin(){
		// Clearing all data from Shared Preferences
		editor1.clear();
		// commit writes synchronously before the redirect starts, so the next screen already sees
		// the cleared session.
		editor1.commit();
		
		
		// After logout redirect user to the home menu
		Intent i = new Intent(_context, HomeGridMenu.class);
		// Closing all the Activities
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Add new Flag to start new Activity
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		
		
		// Starting home menu
		_context.startActivity(i);		
	}
	
	//logout just clear the session 
	public void logoutAdminForced(){
		// Clearing all data from Shared Preferences
		editor1.clear();
		// Same clearing as logoutAdmin but with no navigation, leaving the next screen to the
		// caller.
		editor1.commit();
			
	}
	
	
	/**
	 * Quick check for login
	 * **/
	// Get Login State
	public boolean isLoggedIn(){
		// Defaults to false when the flag was never written or the file was cleared.
		return Adminpref.getBoolean(IS_LOGIN, false);
	}

}
