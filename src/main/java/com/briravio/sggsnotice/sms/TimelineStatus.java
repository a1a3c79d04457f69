/*
 * Only calls the superclass onCreate and sets the test layout as the content view; none of the
 * declared fields receives a value.
 */
package com.briravio.sggsnotice.sms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briravio.sggsnotice.R;

import org.json.JSONObject;

public class TimelineStatus extends Activity {
	ProgressDialog progressDialog;
	JSONObject json_data;
	String timeString, senderString, statusString, userMobile, result;
	ListView list1;
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);

	}

}
