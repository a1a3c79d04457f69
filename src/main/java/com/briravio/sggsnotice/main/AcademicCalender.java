/*
 * Shows the locally stored academic calendar, the rows saved under the key "CALENDER", as HTML in
 * a WebView, with a stored value in the date view. onCreate reads the first row, then closes the
 * cursor and the adapter, so the screen never reads the database again. The refresh menu item
 * checks connectivity with isOnline, then finishes this screen and opens GetAllTTOnline with the
 * same key in its "dept" extra.
 */
package com.briravio.sggsnotice.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.sggsnotice.R;

public class AcademicCalender extends Activity {

	TextView sender;
	TextView date;
	TextView title;
	WebView body;
	ProgressDialog pdialog;
	
	LoginDataBaseAdapter loginDataBaseAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_time_table);
		loginDataBaseAdapter = new LoginDataBaseAdapter(this);
		loginDataBaseAdapter = loginDataBaseAdapter.open();
		
		
		date = (TextView) findViewById(R.id.textTime);
		
		
		body = (WebView) findViewById(R.id.WebView1);
		// JavaScript stays off, so the stored HTML renders as static markup; the zoom settings let
		// the user scale the page.
		body.getSettings().setJavaScriptEnabled(false);
		body.getSettings().setSupportZoom(true);
		body.getSettings().setBuiltInZoomControls(true);
		
		// String.format puts the stored text in place of %s after five non-breaking spaces; the
		// stored text is an argument, so any % inside it is not read as a format code.
		String htmlText = "<html><body style=\"text-align:justify;line-height:21px\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; %s "
				+ "</body></Html>";
		
		// If the cursor have some data save before
		Cursor c = loginDataBaseAdapter.getAllFromLocal("CALENDER");
		
		
		// An empty cursor means nothing is stored under "CALENDER"; only a toast appears and the
		// WebView stays blank.
		if(c.getCount() <= 0){
			Toast.makeText(AcademicCalender.this, "Refresh For New Academic Calender",
					Toast.LENGTH_LONG).show();
		}else{
		   	
	         	// Only the first row is shown: column 4 goes into the page and column 6 into the
	         	// date view.
	         	c.moveToFirst();
	         	// Retrieve to Web View
	         	body.loadDataWithBaseURL(null, String.format(htmlText, c.getString(4)),
						"text/html", "utf-8", null);
	         	date.setText(c.getString(6));
	            	
	         	// The offline warning appears only when cached data is being shown.
	         	if(!isOnline(this))
	     		{
	     			Toast.makeText(AcademicCalender.this, "No network connection",
	     					Toast.LENGTH_LONG).show();
	     		}

	               }
		// Both are closed here because nothing later in this class uses the database.
		c.close();
		loginDataBaseAdapter.close();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.class_time_table, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		case R.id.menuRefresh:
			// Returns false when offline, and no refresh starts.
			if (!isOnline(this)) {
				Toast.makeText(AcademicCalender.this, "No Internet connection",
						Toast.LENGTH_SHORT).show();
				result = false;
				
			} else {
				
				
				// The dialog appears before the worker thread runs; that thread finishes this
				// screen, starts GetAllTTOnline and then dismisses the dialog.
				pdialog = ProgressDialog.show(AcademicCalender.this, "",
						"Updating...");
				new Thread(new Runnable() {
					public void run() {
						Intent refintent = new Intent();
						refintent.setClass(
								AcademicCalender.this.getApplicationContext(), GetAllTTOnline.class);
						// The "dept" value matches the key this screen passes to getAllFromLocal.
						refintent.putExtra("dept","CALENDER");
						finish();
						startActivity(refintent);
						pdialog.dismiss();
					}
				}).start();
				result = true;
			}
			break;

		default:
			result = super.onOptionsItemSelected(item);

		}

		return result;
	}
	
	/**
	 * A null active network gives false; a connection that is still connecting counts as online.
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
