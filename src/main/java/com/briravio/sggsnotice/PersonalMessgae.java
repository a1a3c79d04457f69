/*
 * Screen that only shows the personal_messgae layout and adds its menu to the action bar.
 */
package com.briravio.sggsnotice;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class PersonalMessgae extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_messgae);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.personal_messgae, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

}
