/*
 * Fetches a department's notices from the server, stores them in the local notice table, then
 * hands over to ListOfNotices to show them. onCreate checks the admin session and connectivity,
 * then starts a worker thread that posts the department and last id to display.php. That thread
 * parses the JSON array, turns each notice's age in minutes into a label and inserts each notice
 * through the adapter opened in onCreate. Fields such as result, updatetime and jArray are written
 * on that thread and read inside runOnUiThread callbacks, and the adapter is closed in the
 * worker's finally block once the inserts are done.
 */
package com.briravio.sggsnotice.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.sggsnotic.login.AdminSessionManager;
import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListOfNoticesOnline extends Activity {

	JSONArray jArray;
	JSONObject json_data;
	AdminSessionManager session;
	LoginDataBaseAdapter loginDataBaseAdapter;
	MySimpleArrayAdapter adapter;
	ArrayAdapter<String> adapter1;
	TextView utime;
	EditText search;

	private int pYear;
	private int pMonth;
	private int pDay;
	ListView list1;

	String lastId;
	/**
	 * Built only when the response holds at least one notice, and stored with each inserted row in
	 * its UPDATETIME column.
	 */
	String updatetime;
	String clickedDept;
	String bodyString;
	String timeString;
	String nameString;
	Intent getFromMain;
	/**
	 * Assigned on the worker thread and read later on the UI thread inside the catch handler.
	 */
	String result = null;

	private ProgressDialog progressDialog;
	int hour, minute;
	String response = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This policy only logs disk and network access on the main thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_slam);

		session = new AdminSessionManager(getApplicationContext());
		session.checkLogin();
		// A session that is not logged in closes the activity before any extra, view or database
		// is touched.
		if (!session.isLoggedIn()) {
			finish();
		} else {

			Bundle extras = getIntent().getExtras();
			// The launching intent must carry extras; both values are sent unchanged as the
			// getDept and lastId POST parameters.
			clickedDept = extras.getString("dept");
			lastId = extras.getString("lastId");
			Log.e("log_tag", "Last Row!!" + lastId);

			list1 = (ListView) findViewById(R.id.listView1);
			utime = (TextView) findViewById(R.id.empty);
			loginDataBaseAdapter = new LoginDataBaseAdapter(this);
			// open returns the same adapter with a writable database, so the reassignment keeps
			// one object; the worker thread closes it.
			loginDataBaseAdapter = loginDataBaseAdapter.open();

			if (!isOnline(getApplicationContext())) {
				// Offline, no request is made and the empty-view text asks the user to refresh.
				utime.setText("Connect To Internet and then Refresh");
				Toast.makeText(getApplicationContext(),
						"No network connection", Toast.LENGTH_LONG).show();
			} else {
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("getDept", clickedDept));
				postParameters.add(new BasicNameValuePair("lastId", lastId));
				// the request runs on its own thread; what it shows goes back to the UI thread
				new Thread() {
					public void run() {
				try {
					result = MyService.getService("display.php", postParameters)
							.toString();

					// A response that isn't a JSON array throws here, after result was set, so the
					// catch shows "No New Notice" and reopens the list.
					jArray = new JSONArray(result);
					String[] nameArray = new String[jArray.length()];
					String[] timeArray = new String[jArray.length()];
					String[] bodyArray = new String[jArray.length()];

					if (jArray.length() > 0) {
						Calendar cal = Calendar.getInstance();
						pYear = cal.get(Calendar.YEAR);
						// Calendar.HOUR runs 0–11, and the minute is zero-padded. For example,
						// 14:05 is shown as "2:05 PM".
						hour = cal.get(Calendar.HOUR);
						if (hour == 0)
							hour = 12; // hour '0' means 12 o'clock
						minute = cal.get(Calendar.MINUTE);
						// Calendar.MONTH counts from 0, hence the + 1 when the label is built
						// below.
						pMonth = cal.get(Calendar.MONTH);
						pDay = cal.get(Calendar.DAY_OF_MONTH);
						int am_pm = cal.get(Calendar.AM_PM);
						String ampm;
						if (am_pm == Calendar.AM)
							ampm = "AM";
						else
							ampm = "PM";
						updatetime = "Last Update: " + pDay + "/" + (pMonth + 1)
								+ "/" + pYear + " at " + hour + ":" + String.format("%02d", minute)
								+ " " + ampm;
						// TextViews may only be changed on the UI thread, so the label is posted
						// there.
						runOnUiThread(new Runnable() {
							public void run() {
								utime.setText(updatetime);
							}
						});
					}
					for (int i = 0; i < jArray.length(); i++) {
						json_data = jArray.getJSONObject(i);

						nameString = "";
						timeString = "";
						bodyString = "";
						nameString += json_data.getString("title");
						nameArray[i] = nameString;

						// "time" holds the age of the notice in minutes
						timeString += json_data.getString("time");
						// A non-numeric "time" throws NumberFormatException and ends the whole
						// loop in the catch block, while rows already inserted stay. Worked
						// values: 0 gives "a moment ago", 45 gives "45 minute ago", 150 gives "2
						// hours ago", 3000 gives "2 days ago".
						int check = Integer.valueOf(timeString);
						if (check == 0)
							timeString = "a moment ago";
						else if ((check < 60) && (check != 0))
							timeString = new StringBuilder(String
									.valueOf(check)).append(" minute ago")
									.toString();
						else if ((check >= 60)) {
							// Integer division truncates, so 119 minutes becomes 1 hour and 47
							// hours becomes 1 day.
							check = check / 60;
							if (check >= 24) {
								check = check / 24;
								timeString = new StringBuilder(String
										.valueOf(check)).append(" days ago")
										.toString();
							} else
								timeString = new StringBuilder(String
										.valueOf(check)).append(" hours ago")
										.toString();

						}

						timeArray[i] = timeString;
						bodyString += json_data.getString("body");
						bodyArray[i] = bodyString;

						// The row stores the formatted label, not the raw minutes.
						// SQLiteDatabase.insert reports a clash on the ID primary key by returning
						// -1 instead of throwing, so a notice already stored is left as it was.
						loginDataBaseAdapter
								.insertEntry(json_data.getString("id"),
										json_data.getString("title"),
										timeString, json_data.getString("dept"),
										bodyString,
										json_data.getString("sender"),
										json_data.getString("date"), updatetime);

					}
					// Element 0 is treated as the newest notice. An empty array throws here, and the
					// catch says that nothing is new.
					String LastId = jArray.getJSONObject(0).getString("id");
					Log.e("log_tag", "Last Rowu!!" + LastId);
					// ListOfNotices gets the department under "btn_click", and this activity
					// finishes so Back does not return to the download screen.
					Intent startUpdateIntent = new Intent(
							getApplicationContext(), ListOfNotices.class);
					startUpdateIntent.putExtra("btn_click", clickedDept);
					startActivity(startUpdateIntent);
					finish();

					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Update Completed Successfully", Toast.LENGTH_SHORT)
									.show();

							if (progressDialog != null)
								progressDialog.dismiss();
						}
					});

				} catch (Exception e1) {
					Log.e("log_tag", "Error in http connection!!" + e1.toString());

					runOnUiThread(new Runnable() {

						public void run() {
							// "Notice Not Available" when the request itself failed and result is
							// still null; otherwise nothing new came, and the list opens again.
							if (result == null)
								Toast.makeText(getApplicationContext(),
										"Notice Not Available", Toast.LENGTH_LONG).show();
							else {
								Toast.makeText(getApplicationContext(), "No New Notice",
										Toast.LENGTH_SHORT).show();
								startActivity(new Intent(getApplicationContext(),
										ListOfNotices.class).putExtra("btn_click", clickedDept));
								finish();
							}
						}
					});
				} finally {
					// Runs after success and failure alike; by then the loop has ended, so the
					// database is not closed under an insert.
					loginDataBaseAdapter.close();
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}
					}
				}.start();
			}
		}
	}

	/**
	 * Counts a network that is still connecting as online; with no active network
	 * getActiveNetworkInfo returns null and the result is false.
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
