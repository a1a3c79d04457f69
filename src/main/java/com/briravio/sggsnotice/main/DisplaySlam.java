/*
 * Lists the notices stored locally for one department and lets the user open, delete or refresh
 * them. onCreate reads the department from the "btn_click" extra, queries LoginDataBaseAdapter and
 * fills parallel title, time, sender and status arrays in cursor order, so a list position is also
 * a cursor position. The cursor c stays open and is reused by the row click and context menu
 * handlers to find a row's id and fields. Refresh passes the department and the first row's id to
 * DisplaySlamOnline and closes this screen.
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
import com.briravio.sggsnotice.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplaySlam extends Activity {

	SessionManager session;
	private ProgressDialog progressDialog;

	ListView list1;
	String result;
	JSONArray jArray;
	JSONObject json_data;
	String clickedDept;
	int hour, minute;
	private int pDay, pMonth, pYear;
	String updatetime;
	String response = null;
	String nameString, timeString, senderString, lastId;
	MySimpleArrayAdapter adapter;
	ArrayAdapter<String> adapter1;
	LoginDataBaseAdapter loginDataBaseAdapter;
	Cursor c;
	EditText search;
	TextView utime;
	Intent getFromMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Violations are only logged, so the database reads below still run on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
				.detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_slam);

		session = new SessionManager(getApplicationContext());
		// The screen loads only if isLoggedIn() reports true after the check; otherwise it closes
		// with nothing shown.
		session.checkLogin();
		if (!session.isLoggedIn()) {
			finish();
		} else {

			// The launching Intent must carry extras with "btn_click"; both restart paths in this
			// package put it there.
			clickedDept = getIntent().getExtras().getString("btn_click");

			list1 = (ListView) findViewById(R.id.listView1);
			utime = (TextView) findViewById(R.id.empty);

			loginDataBaseAdapter = new LoginDataBaseAdapter(this);
			loginDataBaseAdapter = loginDataBaseAdapter.open();

			c = loginDataBaseAdapter.getAllFromLocal(clickedDept);
			if (c.getCount() > 0) {
				
				
				String[] title = new String[c.getCount()];
				String[] sender = new String[c.getCount()];
				String[] time = new String[c.getCount()];
				String[] status = new String[c.getCount()];
				int i = 0;
				// Each row becomes index i in all four arrays: column 8 goes to status, 1 to
				// title, 2 to time and 5 to sender. Concatenating with "" turns a null column into
				// the text "null".
				while (c.moveToNext()) {
					nameString = "";
					timeString = "";
					senderString = "";
		
					nameString = nameString + c.getString(8);				
					status[i] = nameString;
					
					nameString = "";
					nameString = nameString + c.getString(1);
					title[i] = nameString;
					
					timeString = timeString + c.getString(2);
					time[i] = timeString;

					senderString = senderString + c.getString(5);
					sender[i] = senderString;
					i++;
					updatetime = "";
					// After the loop this holds column 7 of the last row, while the label below
					// shows column 7 of the first row.
					updatetime = c.getString(7);
				}
				// The loop left the cursor past the end, so it is moved back; the first row's
				// column 0 becomes lastId for the refresh request.
				c.moveToFirst();
				lastId = c.getString(0);
				utime.setText(c.getString(7));
				adapter = new MySimpleArrayAdapter(this, title,time,sender,status);
				list1.setAdapter(adapter);
				list1.invalidateViews();
		
				registerForContextMenu(list1);
				list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// This works only because adapter rows and cursor rows share the same
						// order and count.
						c.moveToPosition(position);
						Intent i = new Intent();
						i.setClass(DisplaySlam.this, DetailsPageActivity.class);
						try {
							// Marks the row by its column 0 id before opening it; if a read
							// throws, the details screen still opens with whatever extras were set
							// so far.
							loginDataBaseAdapter.updateStatus(c.getString(0));
							i.putExtra("dept", c.getString(3));
							i.putExtra("title", c.getString(1));
							i.putExtra("body", c.getString(4));
							i.putExtra("sender",c.getString(5));
							i.putExtra("date", c.getString(6));
						} catch (Exception e) {
							e.printStackTrace();
						}
						startActivity(i);
						overridePendingTransition(R.anim.left_push_activity, R.anim.out_push_activity);
					}
				});

			} else {
				// With no stored rows, no click listener or context menu is registered, so refresh
				// is the only action left.
				utime.setText("Need to Refresh page");
				Toast.makeText(this, "New Notices Refresh page ", Toast.LENGTH_LONG).show();

			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, v.getId(), 0, "Delete");
		menu.add(0, v.getId(), 0, "Delete All");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position is the long-pressed list row, and it matches the cursor row that holds the
		// id to delete.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int selIndex = info.position;
		int n = 0;
		c.moveToPosition(selIndex);
		String id = c.getString(0);
		if (item.getTitle() == "Delete") {
			n = loginDataBaseAdapter.deleteAt(id);
			if (n > 0) {
				Toast.makeText(getApplicationContext(), "Notice Deleted Successfully.", Toast.LENGTH_SHORT).show();
				// Restarting with the same "btn_click" rebuilds the list from the database without
				// the deleted notice.
				finish();
				Intent newint = new Intent(getApplicationContext(),
						DisplaySlam.class);
				newint.putExtra("btn_click", clickedDept);
				startActivity(newint);
			} else {
				Toast.makeText(getApplicationContext(), "Please Try Again Later", Toast.LENGTH_SHORT).show();
			}

		} 
		if (item.getTitle() == "Delete All") {
			// Deletes every stored notice of the current department and closes the screen instead
			// of reopening an empty list.
			n = loginDataBaseAdapter.deleteAll(clickedDept);
			if (n > 0) {
				Toast.makeText(getApplicationContext(), "All Notices Deleted Successfully.",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Try Again Later", Toast.LENGTH_SHORT).show();
			}

			// Only this branch returns true; the single Delete path falls through to return false.
			return true;
		}
		return false;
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
			if (!isOnline(this)){
				Toast.makeText(this, "No Internet connection", Toast.LENGTH_SHORT).show();				
				return false;
			}else{
				// The worker starts DisplaySlamOnline with the department and lastId, closes this
				// screen, and then dismisses the dialog.
				final ProgressDialog pdialog = ProgressDialog.show(this, "", "Updating...", true);
				new Thread(new Runnable() {
					public void run() {
						Intent refintent = new Intent();
						refintent.setClass(DisplaySlam.this, DisplaySlamOnline.class);
						refintent.putExtra("dept", clickedDept);
						// lastId stays null when nothing was stored for the department, and it is
						// passed on as null.
						refintent.putExtra("lastId", lastId);
						startActivity(refintent);
						finish();
						pdialog.dismiss();
					}
				}).start();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns true when an active network is connected or connecting; a null active network counts
	 * as offline.
	 */
	private boolean isOnline(Context mContext) {

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
