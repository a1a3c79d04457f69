/*
 * Fetches one department's notices from the server, stores each in the local database with a
 * relative age label and a "Last Update" stamp, then opens the screen for that department and
 * closes itself. onCreate checks the login session and connectivity. It then runs the request, the
 * parsing and the database writes on a background thread, and posts only text and toasts back to
 * the UI thread. The worker shares fields such as result, jArray, json_data and updatetime with
 * the callbacks it creates. The database adapter is opened before the thread starts and closed in
 * the thread's finally block, so every write has to happen inside that thread.
 */
package com.briravio.sggsnotice.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.sggsnotic.login.SessionManager;
import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GetAllTTOnline extends Activity {

	String response = null;
	SessionManager session;
	JSONObject json_data;
	ListView list1;
	JSONArray jArray;
	/**
	 * Raw response text; the catch block reads it to tell a missing response (null) from one that
	 * arrived but was empty or could not be parsed.
	 */
	String result;
	/**
	 * updatetime is built once per fetch and stored with every row; clickedDept decides both which
	 * rows are deleted before inserts and which screen opens next.
	 */
	String lastId, updatetime, clickedDept, nameString, timeString,
			bodyString;
	MySimpleArrayAdapter adapter;
	LoginDataBaseAdapter loginDataBaseAdapter;
	ArrayAdapter<String> adapter1;
	private ProgressDialog progressDialog;
	EditText search;
	Intent getFromMain;
	private int mYear;
	private int mMonth;
	private int mDay;
	TextView utime;
	int hour, minute;
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		// The policy only logs disk and network use on the main thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.display_slam);

		session = new SessionManager(getApplicationContext());
		session.checkLogin();

		// checkLogin runs first; if the session is still not logged in, the activity closes before
		// any extras are read.
		if (!session.isLoggedIn()) {
			finish();
		} else {
			Bundle extras = getIntent().getExtras();

			// Both extras are expected to be present; dept is posted as "getDept" and lastId is
			// posted unchanged.
			clickedDept = extras.getString("dept");
			lastId = extras.getString("lastId");
			Log.e("log_tag", "Last Row!!" + lastId);
			list1 = (ListView) findViewById(R.id.listView1);

			utime = (TextView) findViewById(R.id.empty);

			loginDataBaseAdapter = new LoginDataBaseAdapter(
					GetAllTTOnline.this);
			// open() returns the adapter to use, so the returned instance replaces the one just
			// built.
			loginDataBaseAdapter = loginDataBaseAdapter.open();

			// When offline, only the empty-view message and a toast are shown; the activity stays
			// open so the refresh menu can try again.
			if (!isOnline(GetAllTTOnline.this)) {
				utime.setText("Connect To Internet and then Refresh");
				Toast.makeText(GetAllTTOnline.this, "No network connection",
						Toast.LENGTH_LONG).show();
			} else {
				// params passed to the php script
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("getDept",
						clickedDept));
				postParameters.add(new BasicNameValuePair("lastId", lastId));
				// the request runs on its own thread; what it shows goes back to the UI thread
				new Thread() {
					public void run() {
				try {
					result = MyService.getService("display.php",
							postParameters).toString();
					// A response that is not a JSON array throws here and goes to the catch.
					jArray = new JSONArray(result);

					String[] nameArray = new String[jArray.length()];
					String[] timeArray = new String[jArray.length()];
					String[] bodyArray = new String[jArray.length()];

					// The stamp is built only when at least one notice came back, so with an empty
					// array updatetime keeps its previous value, which is null on a first run.
					if (jArray.length() > 0) {
						final Calendar c = Calendar.getInstance();
						mYear = c.get(Calendar.YEAR);
						// HOUR runs from 0 to 11, and 0 is shown as 12, so midnight and noon both
						// read 12. With minute 5 and PM the stamp ends "at 12:05 PM". Month gets
						// +1 because Calendar.MONTH counts from zero.
						hour = c.get(Calendar.HOUR);
						if (hour == 0) {
							hour = 12;
						}
						minute = c.get(Calendar.MINUTE);
						mMonth = c.get(Calendar.MONTH);
						mDay = c.get(Calendar.DAY_OF_MONTH);
						int am_pm = c.get(Calendar.AM_PM);
						String str = null;

						if (am_pm == Calendar.AM)
							str = "AM";
						else
							str = "PM";
						// Show the date when data was last fetched-updated
						updatetime = "Last Update: " + mDay + "/" + (mMonth + 1)
								+ "/" + mYear + " at " + hour + ":" + String.format("%02d", minute)
								+ " " + str;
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

						// get the name string
						nameString = nameString
								+ json_data.getString("title");
						nameArray[i] = nameString;

						// get the time string
						timeString = timeString + json_data.getString("time");

						// turn the age in minutes into a relative time label
						int time = Integer.valueOf(timeString);
						if (time == 0) {
							timeString = "a moment ago";
						} else if (time < 60 && time != 0) {

							timeString = time + " minute ago";
						} else if (time >= 60) {
							time = time / 60;
							if (time >= 24) {
								time = time / 24;
								timeString = time + " days ago";
							} else {
								timeString = time + " hours ago";
							}

						}

						timeArray[i] = timeString;
						// get the body string
						bodyString = bodyString
								+ json_data.getString("body");
						bodyArray[i] = bodyString;
						// These deletes run on every iteration, just before that iteration's
						// insert, not once per fetch; BUS is tested on the row's own dept, CLASS_
						// on the requested department.
						if (json_data.getString("dept").equals("BUS")) {
							loginDataBaseAdapter.deleteAll("BUS");
						}
						if (clickedDept.contains("CLASS_")) {
							loginDataBaseAdapter.deleteAll(clickedDept);
						}
						// The stored time is the relative label, not the raw minutes, and every
						// row of the fetch gets the same updatetime.
						loginDataBaseAdapter.insertEntry(
								json_data.getString("id"),
								json_data.getString("title"), timeString,
								json_data.getString("dept"), bodyString,
								json_data.getString("sender"),
								json_data.getString("date"), updatetime);

						// The value is discarded; the call throws when id is not an integer, which
						// sends the whole fetch to the catch.
						json_data.getInt("id");
					}
					// With an empty array this throws, so no screen is opened; the catch then
					// shows "No New Notice" because result is non-null, and closes the activity.
					jArray.getJSONObject(0).getString("id");
					Intent startUpdateIntent = null;
					// The next screen is chosen by department: exactly "BUS", a name containing
					// "CLASS_", a name containing "CALENDER", or else DisplaySlam. Each receives
					// the department as "btn_click".
					if (clickedDept.equals("BUS")) {
						startUpdateIntent = new Intent(
								getApplicationContext(),
								BusTimeTableHtml.class);
					} else if (clickedDept.contains("CLASS_")) {
						startUpdateIntent = new Intent(
								getApplicationContext(), ClassTimeTable.class);
					} else if (clickedDept.contains("CALENDER")) {
						startUpdateIntent = new Intent(
								getApplicationContext(),
								AcademicCalender.class);
					} else {
						startUpdateIntent = new Intent(
								getApplicationContext(), DisplaySlam.class);
					}
					startUpdateIntent.putExtra("btn_click", clickedDept);
					startActivity(startUpdateIntent);

					finish();

					// A tap reads that position's object back from jArray and passes its dept,
					// title, body, sender and date to DetailsPageActivity, with a progress dialog
					// shown while the start runs.
					list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								AdapterView<?> parent, View view,
								final int position, long id) {

							progressDialog = ProgressDialog.show(
									GetAllTTOnline.this, "",
									"Loading...");
							new Thread() {
								public void run() {
									Intent i = new Intent();

									try {
										json_data = jArray
												.getJSONObject(position);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

									i.setClass(GetAllTTOnline.this,
											DetailsPageActivity.class);
									try {
										i.putExtra("dept",
												json_data.getString("dept"));
										i.putExtra("title",
												json_data.getString("title"));
										i.putExtra("body",
												json_data.getString("body"));
										i.putExtra("sender", json_data
												.getString("sender"));
										i.putExtra("date",
												json_data.getString("date"));
									} catch (JSONException e) {
										e.printStackTrace();
									}

									startActivity(i);

									overridePendingTransition(
											R.anim.left_push_activity,
											R.anim.out_push_activity);
									progressDialog.dismiss();
								}
							}.start();
						}

					});
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Update Completed Successfully", Toast.LENGTH_SHORT)
									.show();
							// progressDialog is set only by the item-click handler, hence the null
							// check.
							if (progressDialog != null)
								progressDialog.dismiss();
						}
					});
				} catch (Exception e) {
					// This catch handles network, JSON and number failures alike. It says "Notice
					// Not Available" when no response text was received at all, else "No New
					// Notice", and closes the screen.
					Log.e("log_tag",
							"Error in http connection!!" + e.toString());
					runOnUiThread(new Runnable() {
						public void run() {
							if(result==null){
								Toast.makeText(GetAllTTOnline.this, "Notice Not Available",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(GetAllTTOnline.this, "No New Notice",
										Toast.LENGTH_SHORT).show();
							}
							finish();
							
						}
					});

				} finally {
					// Runs after both success and failure, so the adapter opened in onCreate is
					// closed once per fetch.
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

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Edit");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Delete");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int selIndex = info.position;
		// The item is matched by its title and the toast shows only the row position; any other
		// item returns false so default handling continues.
		if (item.getTitle() == "Edit") {
			Toast.makeText(getApplicationContext(),
					selIndex + "Edit Selected", Toast.LENGTH_SHORT).show();
		} else if (item.getTitle() == "Delete") {
			Toast.makeText(getApplicationContext(),
					selIndex + "Delete Selected", Toast.LENGTH_SHORT).show();
		} else {
			return false;
		}

		return true;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.display_slam, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Refresh relaunches this activity with its original intent, so the same dept and lastId
		// are requested again; the current instance finishes before the new one starts.
		case R.id.menuRefresh:
			final ProgressDialog pdialog = ProgressDialog.show(this, "",
					"Loading...");
			new Thread() {

				public void run() {

					Intent refintent = getIntent();
					finish();
					startActivity(refintent);
					pdialog.dismiss();

				};
			}.start();
			return true;

		}
		return super.onOptionsItemSelected(item);

	}

	// To check whether connection is available
	private boolean isOnline(Context mContext) {

		// Returns true only when there is an active network that is connected or connecting; a
		// null NetworkInfo counts as offline.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
