/*
 * Shows messages for a logged-in user, first from a local database table and, after the Refresh
 * menu action, from the server. onCreate checks the session and runs getLocalMessage, which reads
 * the stored rows into three parallel arrays for StatusArrayAdapter and keeps the cursor for row
 * taps. Refresh first builds POST parameters from session details in InitialiseMessageParam, then
 * runs MessageTask. That task replaces the stored table with the server's list and restarts this
 * activity, so getLocalMessage displays the new rows. Tapping a row shares that row's sender and
 * message as plain text.
 */
package com.briravio.sggsnotice.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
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
import com.briravio.sggsnotice.main.LoginDataBaseAdapter;
import com.briravio.sggsnotice.main.MySimpleArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DirectorMessage extends Activity {
	Intent getFromMain;
	JSONArray jArray;

	JSONObject json_data;
	SessionManager session;
	String timeString, messageString, senderString, updatetime;
	String[] senderArray, timeArray, messageArray;

	MySimpleArrayAdapter adapter;

	LoginDataBaseAdapter loginDataBaseAdapter;

	ArrayAdapter<String> adapter1;
	ArrayList<NameValuePair> postParameters;

	MenuItem menuItem;

	private ProgressDialog pdialog, progressDialog;

	EditText search;

	TextView utime;

	ListView list1;

	private int pDay;
	private int pMonth;
	private int pYear;

	String result = null;
	String response = null;

	int LastId, hour, minute;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The policy's only penalty is penaltyLog, so disk and network access on the main thread
		// is logged and not stopped.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.status_listview);

		session = new SessionManager(getApplicationContext());
		// checkLogin runs before isLoggedIn is tested; if the session still reports logged out,
		// the activity finishes without building the list.
		session.checkLogin();
		if (!session.isLoggedIn()) {
			finish();
		} else {
			list1 = (ListView) findViewById(R.id.listView1);
			utime = (TextView) findViewById(R.id.empty);
			loginDataBaseAdapter = new LoginDataBaseAdapter(
					DirectorMessage.this);
			// open() returns the adapter instance that every later read and write uses, so the
			// returned value replaces the field.
			loginDataBaseAdapter = loginDataBaseAdapter.open();
			// onCreate already runs on the main thread, so runOnUiThread executes this Runnable at
			// once instead of deferring it.
			runOnUiThread(new Runnable() {
				public void run() {
					getLocalMessage();
				}
			});
		}

	}
	/**
	 * Cursor columns used here are 0 id, 1 sender, 2 message, 3 time text and 4 update stamp. The
	 * cursor stays open for the click listener, which moves it to the tapped position; list
	 * positions match cursor positions because the arrays are filled in cursor order.
	 */
	protected void getLocalMessage() {
		Cursor c = loginDataBaseAdapter.getAllMsgFromLocal();
		try {
	        //if cursor is not empty, show the stored messages.
	        if (c.getCount() > 0) {
	        	// Arrays are sized to the row count, so index i always matches the cursor position
	        	// it came from.
	        	String[] sender = new String[c.getCount()];
	    		String[] msg = new String[c.getCount()];
	    		String[] time = new String[c.getCount()];
	    		int i = 0;
	            while (c.moveToNext()) {
	                String senderString = "";
	                String msgString = "";
	                String timeString = "";
	                senderString += c.getString(1);
					sender[i] = senderString;
					
					msgString += c.getString(2);
					msg[i] = msgString;
					
					timeString += c.getString(3);
					time[i] = timeString;
					i++;
					// updatetime is overwritten on each row, so after the loop it holds the last
					// row's column 4; MessageTask writes the same stamp into every row.
					updatetime="";
					updatetime = c.getString(4);
	            }
	            c.moveToLast();
	            LastId = c.getInt(0);
	            utime.setText(updatetime);
	            StatusArrayAdapter adapter1 = new StatusArrayAdapter(DirectorMessage.this, sender, time, msg);
				list1.setAdapter(adapter1);
	        } 
		}catch (Exception e) {
			// Any exception while reading the cursor only logs and shows a toast; an empty cursor
			// skips the block and leaves the list without an adapter.
			Log.e("log_tag", "Error in http connection!!" + result);
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(DirectorMessage.this,
							"Server Does Not Responding", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
		// The listener is attached even when no rows were shown.
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Get the cursor, positioned to the corresponding row in the
				// result set
				c.moveToPosition(pos);

				final Intent shareIntent = new Intent(
						android.content.Intent.ACTION_SEND);

				shareIntent.setType("text/plain");

				// The shared text uses the tapped row's sender (column 1) and message (column 2),
				// read straight from the repositioned cursor.
				final String shareBodyText =  "Message From "+c.getString(1)+":\n"+ c.getString(2)+ "\n"
				+ "(This Notice is Shared From CAMPUS NOTICE BOARD APP)\n"
				+ " Download- http://noticeboard.example/notice/";
				
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
				// createChooser asks the user to pick the receiving app on every share.
				startActivity(Intent.createChooser(shareIntent, "Share Notice"));
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.display_slam, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuRefresh:
			// Parameters are built before the task starts, because doInBackground reads the
			// postParameters field.
			InitialiseMessageParam();
			runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				public void run() {
					// The item is kept in a field so onPostExecute can remove the progress view
					// from it.
					menuItem = item;
					menuItem.setActionView(R.layout.actionbar_progress);
					MessageTask task = new MessageTask();
					// The "test" argument is never read by doInBackground.
					task.execute("test");
				}
			});
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds the "dept" and "year" POST values. For year "1" with progid "B", year becomes the
	 * first character of the roll value and branch is fixed to "F.Y."; otherwise the stored year
	 * and branch are sent.
	 */
	private void InitialiseMessageParam() {
		// Check if Internet present
		if (!MyService.isOnline(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "No Internet connection",
					Toast.LENGTH_SHORT).show();
		} else {

     HashMap<String, String> userInfo = session.getUserDetails();
     String year = userInfo.get("year");
     String progid = userInfo.get("progid");
     String branch = null;
 	if(year.equals("1") && progid.equals("B")){
 		String div = userInfo.get("roll");
 		String year1 = div.substring(0,1);
 		// Both substring calls keep only the first character, so a roll starting with "2" yields
 		// year "2".
 		year = year1.substring(0,1);
 		branch = "F.Y.";
 	}else{
 		branch = userInfo.get("branch");
 	}

			// Forming POST Parameter
			postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("dept", branch));
			postParameters.add(new BasicNameValuePair("year", year));
		}
	}

	/**
	 * Reads the field arrays. MessageTask fills local arrays of the same names.
	 */
	public void DrawList() {
		StatusArrayAdapter adapter = new StatusArrayAdapter(DirectorMessage.this,
				senderArray, timeArray, messageArray);
		list1.setAdapter(adapter);
	}

	/**
	 * Runs the server fetch and database rewrite off the main thread and always returns null;
	 * onPostExecute ignores the result and restarts the activity to redraw.
	 */
	private class MessageTask extends AsyncTask<String, Void, String> {
		@Override
		// Fetch the messages from the server and store them locally
		protected String doInBackground(String... params) {
			try {
				result = MyService
						.getService("getMessages.php", postParameters)
						.toString();
				// The reply must be a JSON array whose elements each carry "sender", "message" and
				// "time" strings.
				JSONArray jArray = new JSONArray(result);
				String[] senderArray = new String[jArray.length()];
				String[] messageArray = new String[jArray.length()];
				String[] timeArray = new String[jArray.length()];

				// The update stamp is rebuilt only when the array has entries; an empty reply
				// keeps the previous updatetime value.
				if (jArray.length() > 0) {
					Calendar c = Calendar.getInstance();
					pYear = c.get(Calendar.YEAR);

					// HOUR is 0–11, so 0 shows as 12. MONTH is zero-based, hence the +1. Minute is
					// padded to two digits, so 9:05 prints as 9:05.
					hour = c.get(Calendar.HOUR);
					if (hour == 0) {
						hour = 12;
					}
					minute = c.get(Calendar.MINUTE);

					pMonth = c.get(Calendar.MONTH);

					pDay = c.get(Calendar.DAY_OF_MONTH);

					int APM = c.get(Calendar.AM_PM);
					String time = null;
					if (APM == Calendar.AM) {

						time = "AM";
					} else
						time = "PM";
					updatetime = "Last Update: " + pDay + "/" + (pMonth + 1)
							+ "/" + pYear + " at " + hour + ":" + String.format("%02d", minute) + " "
							+ time;
				}
				// The server sends the whole list, which replaces the stored one.
				loginDataBaseAdapter.getDatabaseInstance().delete("message", null, null);
				for (int i = 0; i < jArray.length(); i++) {
					json_data = jArray.getJSONObject(i);
					senderString = "";
					senderString += json_data.getString("sender");
					senderArray[i] = (senderString);

					messageString = "";
					messageString += json_data.getString("message");
					messageArray[i] = (messageString);

					timeString = "";
					timeString += json_data.getString("time");
					// "time" is in minutes, and the divisions truncate: 45 gives "45 minute ago",
					// 90 gives "1 hours ago", 1500 gives "1 days ago". A non-numeric value throws
					// NumberFormatException, which the catch below takes.
					int time = Integer.valueOf(timeString);
					// Negative values fall into the minute branch, so -5 gives "-5 minute ago";
					// 1439 becomes 23 and gives "23 hours ago".
					if (time == 0)
						timeString = "a moment ago";
					else if (time < 60 && time != 0)
						timeString = time + " minute ago";
					else if (time >= 60) {
						time = time / 60;
						if (time >= 24) {
							time = time / 24;
							timeString = time + " days ago";
						} else
							timeString = time + " hours ago";
					}
					timeArray[i] = (timeString);
					// Row id is the array index as text; the list stored before was cleared above.
					loginDataBaseAdapter.insertMsg(i+"", messageArray[i], senderArray[i], timeString,updatetime);
				}

			} catch (Exception e) {
				// Every failure is printed and swallowed, so onPostExecute still clears the
				// spinner and restarts the activity.
				e.printStackTrace();
			}
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final String result) {
			menuItem.setActionView(null);
			// The activity finishes and then starts a fresh instance, whose onCreate rereads the
			// rewritten table.
			finish();
			Intent i = new Intent(getApplicationContext(), DirectorMessage.class);
			startActivity(i);
			Toast.makeText(DirectorMessage.this, "Update completed", Toast.LENGTH_SHORT)
			.show();
		}
	}

}
