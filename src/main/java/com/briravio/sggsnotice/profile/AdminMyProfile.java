/*
 * Shows the signed-in admin's full name and mobile number, read from the AdminSessionManager user
 * map after a login check, and adds the my_profile menu to the action bar.
 */
package com.briravio.sggsnotice.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.briravio.sggsnotic.login.AdminSessionManager;
import com.briravio.sggsnotice.R;

import java.util.HashMap;

public class AdminMyProfile extends Activity {
	
	AdminSessionManager session;
	TextView profName,mobNum,regno;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		 session = new AdminSessionManager(getApplicationContext());
		 
		 profName = (TextView) findViewById(R.id.textPrfileName);
		 mobNum = (TextView) findViewById(R.id.textMobileNumber);
		 regno = (TextView) findViewById(R.id.textregno);
		 // The login check runs before the map is read; a missing "fullname" or "mobile" key makes
		 // get return null, which is then handed to setText.
		 session.checkLogin();
		 // get user data from session
	        HashMap<String, String> user = session.getUserDetails();
	        String regno = user.get("mobile");     
	        String fullname = user.get("fullname");   
	        profName.setText(fullname);
	        mobNum.setText(regno);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_profile, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

}
