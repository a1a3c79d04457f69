/*
 * Fetches notices for one department from the server on a worker thread, stores them in the local
 * database, and then opens the screen that shows that department's content. onCreate needs a
 * logged-in session and the 'dept' and 'lastId' extras. It posts both to display.php through
 * MyService, parses the reply as a JSON array, turns each entry's age into text and inserts every
 * entry through LoginDataBaseAdapter with the update time. The worker and UI threads share the
 * parsed array and the current entry through fields, and UI changes are posted back with
 * runOnUiThread. Menus add a context menu that only shows toasts and a refresh that restarts the
 * activity with its own Intent.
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
public class CopyOfGetAllTTOnline extends Activity {

	/**
	 * Raw server reply; it stays null if the fetch throws, and the error handler uses that to
	 * choose its message.
	 */
	String result = null;
	EditText search;
	ListView list1;
	String nameString;
	String timeString;
	String bodyString;
	/**
	 * Entry being read; the save loop reuses it, and so does the later item click handler, so both
	 * threads share it.
	 */
	JSONObject json_data;
	/**
	 * Parsed server reply, kept as a field so the list click handler can look up an entry by its
	 * position.
	 */
	JSONArray jArray;
	SessionManager session;
	String response = null;

	int hour;
	int minute;
	int pDay;
	int pMonth;
	int pYear;
	/**
	 * Text stored with every inserted row; it is only set when the reply has at least one entry.
	 */
	String updatetime;
	TextView utime;
	LoginDataBaseAdapter loginDataBaseAdapter;
	String lastId;
	Intent getFromMain;
	MySimpleArrayAdapter adapter;
	ArrayAdapter<String> adapter1;
	String clickedDept;
	private ProgressDialog progressDialog;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Replaces the default thread policy with one that only logs disk and network use on the
		// main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_slam);
		// Session class instance
		session = new SessionManager(getApplicationContext());
		session.checkLogin();
		// When the session is not logged in, the activity closes at once and nothing is fetched.
		if (!session.isLoggedIn()) {
			finish();
		} else {

			// The launching Intent must carry extras holding 'dept' and 'lastId'; getExtras
			// returns null when there are none.
			Bundle extras = getIntent().getExtras();
			clickedDept = extras.getString("dept");
			lastId = extras.getString("lastId");
			Log.e("log_tag", "Last Row!!" + lastId);
			list1 = (ListView) findViewById(R.id.listView1);
			utime = (TextView) findViewById(R.id.empty);
			loginDataBaseAdapter = new LoginDataBaseAdapter(this);
			// open returns the adapter to use from here on; the finally block closes it when the
			// worker thread ends.
			loginDataBaseAdapter = loginDataBaseAdapter.open();

			// When offline, no request is made and the empty-view text asks the user to refresh.
			if (!isOnline(this)) {
				utime.setText("Connect To Internet and then Refresh");
				Toast.makeText(this, "No network connection",
						Toast.LENGTH_LONG).show();
			} else {

				// Both values go to the server as form parameters; the reply is parsed as a JSON
				// array of notices.
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("getDept", clickedDept));
				postParameters.add(new BasicNameValuePair("lastId", lastId));
				// the request runs on its own thread; what it shows goes back to the UI thread
				new Thread() {
					public void run() {
				try {
					result = MyService.getService("display.php",
							postParameters).toString();
					jArray = new JSONArray(result);
					
					String[] nameArray = new String[jArray.length()];
					String[] timeArray = new String[jArray.length()];
					String[] bodyArray = new String[jArray.length()];

					// The timestamp is built only when there is at least one entry, so an empty
					// reply leaves the old text in place.
					if (jArray.length() > 0) {
						Calendar cal = Calendar.getInstance();
						pYear = cal.get(Calendar.YEAR);
						// HOUR runs 0 to 11, so 0 is shown as 12. Minutes are padded, so 9:05
						// PM renders as "9:05 PM". MONTH is zero-based, hence the +1.
						hour = cal.get(Calendar.HOUR);
						if (hour == 0) {
							hour = 12;
						}
						minute = cal.get(Calendar.MINUTE);
						pMonth = cal.get(Calendar.MONTH);
						pDay = cal.get(Calendar.DAY_OF_MONTH);

						String zone;
						int am_pm = cal.get(Calendar.AM_PM);
						if (am_pm == Calendar.AM) {
							zone = "AM";
						} else {
							zone = "PM";
						}

						updatetime = "Last Update: " + pDay + "/" + (pMonth + 1)
								+ "/" + pYear + " at " + hour + ":" + String.format("%02d", minute)
								+ " " + zone;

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
						nameString += json_data.getString("title") ;
						nameArray[i] = nameString;
						timeString += json_data.getString("time") ;
						// 'time' is an age in minutes; a non-numeric value throws
						// NumberFormatException and goes to the catch block.
						int minutes = Integer.valueOf(timeString);
						// Examples: 0 gives 'a moment ago' and 45 gives '45 minute ago'. 150
						// becomes 150/60 = 2, giving '2 hours ago'. 3000 becomes 50 hours, then
						// 50/24 = 2, giving '2 days ago'. Integer division drops the remainders.
						if (minutes == 0){
							timeString = "a moment ago" ;
						}
						else if(minutes < 60 && minutes !=0){
							timeString = ""+minutes +" minute ago" ;
						}
						else if(minutes >= 60 ){
							minutes = minutes/60;
							if(minutes >= 24){
								minutes = minutes/24;
							timeString = ""+minutes +" days ago" ;
							}
							else{
								timeString = ""+minutes +" hours ago" ;
							}
						}
						timeArray[i] = timeString;

						bodyString += json_data.getString("body");
						bodyArray[i] = bodyString;

						// For bus entries and CLASS_ department requests, the stored rows for that
						// department are deleted before the insert instead of being added to.
						if (json_data.getString("dept").equals("BUS")) {
							loginDataBaseAdapter.deleteAll("BUS");
						}
						if (clickedDept.contains("CLASS_")) {
							loginDataBaseAdapter.deleteAll(clickedDept);
						}
						// Stores the formatted age, not the raw minutes, together with the shared
						// update time.
						loginDataBaseAdapter.insertEntry(
								json_data.getString("id"),
								json_data.getString("title"), timeString,
								json_data.getString("dept"),
								bodyString, json_data.getString("sender"),
								json_data.getString("date"), updatetime);

						// getInt throws JSONException when 'id' is not numeric, which ends the
						// save through the catch block.
						json_data.getInt("id");

					}
					// With an empty array this throws, so an empty reply ends in the catch block
					// with the 'No New Notice' toast and no navigation.
					jArray.getJSONObject(0).getString("id");
 
					Intent startUpdateIntent;
					// 'BUS' must match exactly, while CLASS_ and CALENDER only need to appear
					// somewhere in the value; any other department opens DisplaySlam. The
					// department is passed on as 'btn_click'.
					if (clickedDept.equals("BUS")) {
						startUpdateIntent = new Intent(getApplicationContext(),
								BusTimeTableHtml.class);
					} else if (clickedDept.contains("CLASS_")) {
						startUpdateIntent = new Intent(getApplicationContext(),
								ClassTimeTable.class);
					}else if (clickedDept.contains("CALENDER")) {
						startUpdateIntent = new Intent(getApplicationContext(),
								AcademicCalender.class);
					}
					else {
						startUpdateIntent = new Intent(getApplicationContext(),
								DisplaySlam.class);
							
					}

					startUpdateIntent.putExtra("btn_click", clickedDept);
					startActivity(startUpdateIntent);
					// This screen finishes once the target screen is started.
					CopyOfGetAllTTOnline.this.finish();

					// A click opens DetailsPageActivity with the dept, title, body, sender and
					// date of the entry at the same position in the parsed array.
					list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								final View view, final int position, long id) {

							progressDialog = ProgressDialog.show(
									CopyOfGetAllTTOnline.this, "", "Loading...");
							new Thread() {
								public void run() {

									Intent i = new Intent();
									try {
										json_data = jArray
												.getJSONObject(position);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									i.setClass(CopyOfGetAllTTOnline.this,
											DetailsPageActivity.class);
									try {
										i.putExtra("dept",
												json_data.getString("dept"));
										i.putExtra("title",
												json_data.getString("title"));

										i.putExtra("body",
												json_data.getString("body"));

										i.putExtra("sender",
												json_data.getString("sender"));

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
					// Reached only when every step above has succeeded.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Update Completed Successfully", Toast.LENGTH_SHORT).show();
							if (progressDialog != null)
								progressDialog.dismiss();
						}
					});
				} catch (Exception e) {
					// Covers network, JSON and number errors. "Notice Not Available" when result
					// is null, meaning the fetch itself failed, else "No New Notice"; the screen
					// closes either way.
					Log.e("log_tag", "Error in http connection!!"
							+ e.toString());
					runOnUiThread(new Runnable() {
						public void run() {
							if (result == null) {
								Toast.makeText(CopyOfGetAllTTOnline.this,
										"Notice Not Available", Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(CopyOfGetAllTTOnline.this,
										"No New Notice", Toast.LENGTH_SHORT).show();
							}
							finish();
						}
					});

				} finally {
					// Runs on success and on failure, so the database is closed whenever the
					// worker finishes.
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
		// Both items use the view's id as their item id, so onContextItemSelected tells them apart
		// by title.
		menu.add(0, v.getId(), 0, "Edit");
		menu.add(0, v.getId(), 0, "Delete");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast only fits menus opened on an AdapterView row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int selIndex = info.position;
		if (item.getTitle() == "Edit") {
			// Shows the row position followed by the label, for example '3Edit Selected' for row
			// 3; nothing is edited or deleted.
			Toast.makeText(
					this.getApplicationContext(),
					(new StringBuilder()).append(selIndex)
							.append("Edit Selected").toString(),
					Toast.LENGTH_SHORT).show();
		} else if (item.getTitle() == "Delete") {
			Toast.makeText(
					this.getApplicationContext(),
					(new StringBuilder()).append(selIndex)
							.append("Delete Selected").toString(),
					Toast.LENGTH_SHORT).show();
		} else {
			// Unknown items return false so that other handlers can take them.
			return false;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.display_slam, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.menuRefresh:
			final ProgressDialog pdialog = ProgressDialog.show(this, "",
					"Loading...");

			new Thread() {
				public void run() {
					// Refresh restarts this activity with the Intent it was launched with, so the
					// same dept and lastId are fetched again.
					Intent refintent = getIntent();
					finish();
					startActivity(refintent);
					pdialog.dismiss();

				}
			}.start();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	private boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// True only when an active network exists and is connected or connecting; no active
		// network counts as offline.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
