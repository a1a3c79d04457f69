/*
 * Shows an administrator one department's notices read from the local database, with no network
 * call while loading. onCreate checks the admin session and copies every stored row for the
 * department from a cursor into parallel title, time, sender and status arrays for
 * MySimpleArrayAdapter. It also keeps the update stamp and the id of the last row. Tapping a row
 * re-queries the department, marks that row through updateStatus and opens DetailsPageActivity.
 * The refresh menu passes the department and that last id to ListOfNoticesOnline and closes this
 * screen; other menu items open admin screens or log out.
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

import com.briravio.sggsnotic.login.AdminSessionManager;
import com.briravio.sggsnotice.R;
import com.briravio.sggsnotice.adminmenu.AddNotice;
import com.briravio.sggsnotice.profile.AdminMyProfile;
import com.briravio.sggsnotice.sms.UploadMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListOfNotices extends Activity {

	String response = null;
	AdminSessionManager session;
	JSONObject json_data;
	ListView list1;
	JSONArray jArray;
	String result;
	/**
	 * lastId is set only when at least one row was loaded, so a refresh from an empty list sends
	 * null.
	 */
	String lastId, updatetime, clickedDept, nameString, timeString,
			senderString;
	MySimpleArrayAdapter adapter;
	LoginDataBaseAdapter loginDataBaseAdapter;
	ArrayAdapter<String> adapter1;
	private ProgressDialog progressDialog;
	EditText search;
	Intent getFromMain;
	TextView utime;
	int hour, minute;

	public void onCreate(Bundle savedInstanceState) {

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.display_slam);

		session = new AdminSessionManager(getApplicationContext());
		session.checkLogin();

		if (!session.isLoggedIn()) {
			finish();
		} else {
			Bundle extras = getIntent().getExtras();

			// The department arrives under the key "btn_click", not "dept".
			clickedDept = extras.getString("btn_click");

			list1 = (ListView) findViewById(R.id.listView1);
			utime = (TextView) findViewById(R.id.empty);
			loginDataBaseAdapter = new LoginDataBaseAdapter(
					ListOfNotices.this);
			loginDataBaseAdapter = loginDataBaseAdapter.open();

			Cursor c1 = loginDataBaseAdapter.getAllFromLocal(clickedDept);

			// Columns are read by index, matching the extras set in the click handler: 0 id, 1
			// title, 2 time label, 3 dept, 4 body, 5 sender, 6 date. Index 7 is read as update
			// text and 8 as status.
			if (c1.getCount() > 0) {
				String[] titles = new String[c1.getCount()];
				String[] times = new String[c1.getCount()];
				String[] senders = new String[c1.getCount()];
				String[] statuses = new String[c1.getCount()];
				int i = 0;
				while (c1.moveToNext()) {
					String nameString = "";
					String senderString = "";
					String timeString = "";
					String status = "";
					// get the status string
					status = status + c1.getString(8);
					statuses[i] = status;

					// get the name string
					nameString = nameString + c1.getString(1);
					titles[i] = nameString;

					// get the time string
					timeString = timeString + c1.getString(2);
					times[i] = timeString;
					// get the sender string
					senderString = senderString + c1.getString(5);
					senders[i] = senderString;

					i = i + 1;
					// updatetime is overwritten on every row, so the label shows the value from
					// the last row.
					updatetime = "";
					updatetime = c1.getString(7);
				}
				// After the loop the cursor sits past the end; moveToLast returns it to the final
				// row so its id can be read.
				c1.moveToLast();
				lastId = c1.getString(0);
				utime.setText(updatetime);
				adapter = new MySimpleArrayAdapter(this, titles, times,
						senders, statuses);
				list1.setAdapter(adapter);
				list1.invalidateViews();

				registerForContextMenu(list1);

				list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {

						// A fresh cursor is queried for the same department; the tapped position
						// maps to the right row only while the query returns rows in the same
						// order as at load time.
						Cursor c1 = loginDataBaseAdapter
								.getAllFromLocal(clickedDept);
						c1.moveToPosition(position);

						Intent i = new Intent();
						i.setClass(getApplicationContext(),
								DetailsPageActivity.class);
						try {
							// The status is updated before the extras are added; any exception is
							// printed, and the details screen still opens with whatever extras
							// were already set.
							loginDataBaseAdapter.updateStatus(c1
									.getString(0));
							i.putExtra("dept", c1.getString(3));
							i.putExtra("title", c1.getString(1));
							i.putExtra("body", c1.getString(4));
							i.putExtra("sender", c1.getString(5));
							i.putExtra("date", c1.getString(6));

						} catch (Exception e) {
							e.printStackTrace();
						}
						c1.close();

						startActivity(i);

						overridePendingTransition(
								R.anim.left_push_activity,
								R.anim.out_push_activity);

					}

				});

			} else {
				// With no stored rows, no adapter or click listener is attached; only a prompt to
				// refresh is shown.
				utime.setText("Need to Refresh page");
				Toast.makeText(getApplicationContext(),
						"New Notices Refresh page ", Toast.LENGTH_LONG)
						.show();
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
		getMenuInflater().inflate(R.menu.list_of_notices, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh while offline is the only case that leaves result false, so that menu selection
		// is reported as unhandled.
		boolean result;
		switch (item.getItemId()) {
		case R.id.menuRefresh:
			if (!isOnline(getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						"No Internet connection", Toast.LENGTH_SHORT)
						.show();
				result = false;
			} else {
				// The online refresh starts ListOfNoticesOnline with dept and lastId and finishes
				// this screen.
				new Thread(new Runnable() {

					public void run() {

						Intent refintent = new Intent();
						refintent
								.setClass(
										getApplicationContext(),
										ListOfNoticesOnline.class);
						refintent.putExtra("dept", clickedDept);
						refintent.putExtra("lastId", lastId);
						finish();
						startActivity(refintent);

					}
				}).start();
				result = true;
			}
			break;
		case R.id.menuHome:
			// Home is consumed without any action.
			result = true;
			break;
		case R.id.itemMyProfile:
			CallMyProfile();
			result = true;
			break;
		case R.id.itemLogout:
			LogoutUser();
			result = true;
			break;
		case R.id.itemAddNotice:
			Intent noticeintent = new Intent(getApplicationContext(),
					AddNotice.class);
			startActivity(noticeintent);
			overridePendingTransition(R.anim.fade_in_animation,
					R.anim.fade_in_animation);
			result = true;
			break;
		case R.id.itemAddMessage:

			Intent messageintent = new Intent(getApplicationContext(), UploadMessage.class);
			startActivity(messageintent);
			overridePendingTransition(R.anim.fade_in_animation,
					R.anim.fade_in_animation);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void LogoutUser() {
		// Offline gives only a toast. Otherwise logoutAdmin runs on a background thread behind a
		// progress dialog, and the dialog is dismissed whether or not it throws; a thrown
		// exception is logged.
		if (!isOnline(ListOfNotices.this)) {
			Toast.makeText(ListOfNotices.this, "No network connection",
					Toast.LENGTH_LONG).show();
		} else {

			progressDialog = ProgressDialog.show(ListOfNotices.this, "",
					"Loading...");
			new Thread() {
				public void run() {
					try {
						session.logoutAdmin();
					} catch (Exception e) {
						Log.e("tag", e.getMessage());
					}

					progressDialog.dismiss();
				}
			}.start();
		}
	}

	private void CallMyProfile() {
		// open the admin profile screen
		Intent intentMyProf = new Intent(ListOfNotices.this,
				AdminMyProfile.class);
		startActivity(intentMyProf);

	}

	// To check whether connection is available
	private boolean isOnline(Context mContext) {

		// Returns true only when an active network exists and is connected or connecting; a null
		// NetworkInfo counts as offline.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
