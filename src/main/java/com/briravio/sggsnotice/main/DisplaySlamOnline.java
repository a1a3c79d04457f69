/*
 * Fetches notices for one department from the server, stores them locally, then hands over to
 * DisplaySlam to show them. onCreate reads the "dept" and "lastId" extras and posts them to
 * display.php through MyService on a worker thread. It parses the JSON array and inserts each
 * notice with a relative age text and an update stamp. On success it restarts DisplaySlam with the
 * department and finishes. Every failure, including an empty reply, goes through the catch block,
 * which picks its message by whether a reply arrived, and finally closes the database adapter.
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
public class DisplaySlamOnline extends Activity {

	SessionManager session;
	private ProgressDialog progressDialog;

	ListView list1;
	String result;
	JSONArray jArray;
	JSONObject json_data;
	String clickedDept, lastId;
	int hour, minute;
	private int pDay, pMonth, pYear;
	String updatetime;
	String response = null;
	String nameString, timeString, bodyString;
	MySimpleArrayAdapter adapter;
	ArrayAdapter<String> adapter1;
	LoginDataBaseAdapter loginDataBaseAdapter;
	EditText search;
	TextView utime;
	Intent getFromMain;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		// Main-thread disk and network use is only logged; the request itself runs on a separate
		// thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
				.detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_slam);

		session = new SessionManager(getApplicationContext());

		session.checkLogin();
		if (!session.isLoggedIn()) {
			finish();
		} else {
			
			Bundle extras = getIntent().getExtras();
			// Both extras come from DisplaySlam's refresh; lastId may be null when nothing was
			// stored for the department.
			clickedDept = extras.getString("dept");
			lastId = extras.getString("lastId");
			Log.e("log_tag", "Last Row!!" + lastId);
			list1 = (ListView) findViewById(R.id.listView1);
			utime = (TextView) findViewById(R.id.empty);

			loginDataBaseAdapter = new LoginDataBaseAdapter(this);
			loginDataBaseAdapter = loginDataBaseAdapter.open();
			// When offline, nothing is requested and the screen stays open with the hint text
			// until the user refreshes.
			if (!isOnline(this)) {
				utime.setText("Connect To Internet and then Refresh");
				Toast.makeText(this, "No network connection", Toast.LENGTH_LONG).show();
			}else{
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

				postParameters.add(new BasicNameValuePair("getDept", clickedDept));
				postParameters.add(new BasicNameValuePair("lastId", lastId));
				// the request runs on its own thread; what it shows goes back to the UI thread
				new Thread() {
					public void run() {
				try{
					// result is assigned only if the call and toString() both succeed, so in the
					// catch block a non-null result means a reply came back but could not be used.
					result = MyService.getService("display.php", postParameters).toString();

					jArray = new JSONArray(result);

					// The arrays take their size from the reply; an empty array gives zero-length
					// arrays and skips the update stamp.
					String[] nameArray = new String[jArray.length()];
					String[] timeArray = new String[jArray.length()];
					String[] bodyArray = new String[jArray.length()];				
					if (jArray.length() > 0) {
						Calendar cal = Calendar.getInstance();
						pYear = cal.get(Calendar.YEAR);
						// Calendar.HOUR runs from 0 to 11, so 0 is shown as 12 for both noon and
						// midnight.
						hour = cal.get(Calendar.HOUR);
						if (hour == 0) {
							hour = 12;
						}
						minute = cal.get(Calendar.MINUTE);
						pMonth = cal.get(Calendar.MONTH);
						pDay = cal.get(Calendar.DAY_OF_MONTH);
						int am_pm = cal.get(Calendar.AM_PM);
						String zone;
						if (am_pm == Calendar.AM) {
							zone = "AM";
						} else {
							zone = "PM";
						}
						// Calendar.MONTH is zero-based, hence the +1, and minutes are zero-padded.
						// For example, day 9, month index 2 and 14:05 give "9/3/<year> at 2:05
						// PM".
						updatetime = "Last Update: " + pDay + "/" + (pMonth + 1) + "/"
								+ pYear + " at " + hour + ":" + String.format("%02d", minute) + " "
								+ zone;
						runOnUiThread(new Runnable() {
							public void run() {
								utime.setText(updatetime);
							}
						});
					}
					// Each notice is inserted as soon as it is parsed, so a failure partway
					// through leaves the earlier rows stored.
					for (int i = 0; i < jArray.length(); i++) {
						json_data = jArray.getJSONObject(i);
						nameString = "";
						timeString = "";
						bodyString = "";
						nameString = nameString + json_data.getString("title");
						nameArray[i] = nameString;
						timeString = timeString + json_data.getString("time");
						// The value is read as minutes. For example, 45 gives "45 minute ago",
						// 150/60 = 2 gives "2 hours ago", and 3000/60 = 50 then 50/24 = 2 gives "2
						// days ago". Negative values land in the minute branch, and a non-numeric
						// value throws into the catch path.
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
						bodyString = bodyString + json_data.getString("body");
						bodyArray[i] = bodyString;
						// The stored time column holds the relative text computed above, not the
						// raw number, and updatetime is stored as the row's update stamp.
						loginDataBaseAdapter.insertEntry(json_data.getString("id"),json_data.getString("title"), timeString, 
								json_data.getString("dept"), bodyString, 
								json_data.getString("sender"),
								json_data.getString("date"),updatetime);
						// The value is discarded; an id that is not an integer throws here and
						// sends control to the catch path.
						json_data.getInt("id");
					}
					
					// Throws when no notices came back, which leads to the "No New Notice" path
					jArray.getJSONObject(0).getString("id");
					Intent startUpdateIntent = new Intent(getApplicationContext(), DisplaySlam.class);
					startUpdateIntent.putExtra("btn_click", clickedDept);
					// DisplaySlam rebuilds its list from the rows just inserted; the department
					// goes under "btn_click", the key that DisplaySlam reads.
					startActivity(startUpdateIntent);
					finish();
					
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Update Completed Successfully", Toast.LENGTH_SHORT).show();
						}
					});
					// Row positions index jArray, so this relies on the list showing the reply in
					// its original order.
					list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,View view, final int position, long id) {
							progressDialog = ProgressDialog.show(DisplaySlamOnline.this, "", "Loading...");
							new Thread() {
								public void run() {
									Intent i = new Intent();
									try {
										json_data = jArray.getJSONObject(position);
									} catch (JSONException e1) {

										e1.printStackTrace();
									}
									i.setClass(DisplaySlamOnline.this,DetailsPageActivity.class);
									try {

										i.putExtra("dept",json_data.getString("dept"));
										i.putExtra("title",json_data.getString("title"));
										i.putExtra("body",json_data.getString("body"));
										i.putExtra("sender",json_data.getString("sender"));
										i.putExtra("date",json_data.getString("date"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									startActivity(i);
									overridePendingTransition(R.anim.left_push_activity, R.anim.out_push_activity);
									progressDialog.dismiss();
								}
							}.start();
						}
					});
					
					runOnUiThread(new Runnable() {
						public void run() {
							// progressDialog is only set by a row click, hence the null check.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							if(result==null){
								Toast.makeText(DisplaySlamOnline.this, "Notice Not Available", Toast.LENGTH_LONG).show();
								finish();
							}
						}
					});

				} catch (Exception e) {
					Log.e("log_tag",
							"Error in http connection!!" + e.toString());
					runOnUiThread(new Runnable() {
						public void run() {
							// A non-null result means the reply arrived but was empty or
							// malformed, so the user goes back to the stored list; a null result
							// means the request itself failed, and the screen just closes.
							if(result!=null){
							Toast.makeText(DisplaySlamOnline.this, "No New Notice", Toast.LENGTH_SHORT).show();
							Intent startUpdateIntent = new Intent(getApplicationContext(),
									DisplaySlam.class);
							startUpdateIntent.putExtra("btn_click",
									clickedDept);
							finish();
							startActivity(startUpdateIntent);
							}else{
								Toast.makeText(DisplaySlamOnline.this, "Notice Not Available", Toast.LENGTH_LONG).show();
								finish();
							}
						}
					});

				}finally{
					// This runs after both success and failure, so the adapter opened in onCreate
					// is closed once the worker ends.
					loginDataBaseAdapter.close();
					runOnUiThread(new Runnable() {
						public void run() {
							
						}});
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
		// create the menu by adding items to it.
		menu.add(0, v.getId(), 0, "Edit");
		menu.add(0, v.getId(), 0, "Delete");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int selIndex = info.position;
		// The handler only reports the chosen row position, for example "2Edit Selected", and
		// changes nothing.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menuRefresh:
			final ProgressDialog pdialog = ProgressDialog.show(this, "",
					"Loading...");
			new Thread() {
				public void run() {
					// Restarting with the same Intent repeats the request with the same dept and
					// lastId extras.
					Intent refintent = getIntent();					
					finish();
					startActivity(refintent);
					pdialog.dismiss();
				}
			}.start();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}
	
	/**
	 * Uses the same test as DisplaySlam: no active network counts as offline, and a connecting
	 * network counts as online.
	 */
	private boolean isOnline(Context mContext){
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
