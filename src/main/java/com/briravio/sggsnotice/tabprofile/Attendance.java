/*
 * Shows the logged-in user's attendance for each subject. onCreate, or the Refresh menu item,
 * builds POST parameters from the session and then starts an AttendanceTask. The task's background
 * step fetches getAttendance.php and parses the JSON array into parallel String arrays held as
 * activity fields. onPostExecute reads those arrays to show the average percentage and to fill the
 * list through AttendanceArrayAdapter. InitialiseMessageParam must run before each task, because
 * the task sends whatever postParameters currently holds.
 */
package com.briravio.sggsnotice.tabprofile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Attendance extends Activity {

	String result;

	JSONArray jArray;
	JSONObject json_data;

	/**
	 * Parallel arrays indexed by JSON position, so entry i of each array describes the same
	 * subject; the background step writes them and onPostExecute reads them.
	 */
	String[] subjectArray;
	String[] typeArray;
	String[] presentArray;
	String[] absArray;
	String[] perArray;

	private ProgressDialog progressDialog;
	private ProgressDialog pdialog;

	ListView list1;
	EditText search;
	ArrayAdapter<String> adapter1;
	ArrayList<NameValuePair> postParameters;
	TextView utime;
	SessionManager session;
	String response = null;
	/**
	 * Set only by the Refresh handler, so that onPostExecute can swap the progress view back off;
	 * it stays null after the initial load.
	 */
	MenuItem menuItem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_listview);
		session = new SessionManager(getApplicationContext());
		/** Call this function whenever you want to check user login */
		session.checkLogin();
		// close this screen if the user is not logged in
		if (!session.isLoggedIn()) {
			// When logged out, the screen closes before any view lookup or network call.
			finish();
		} else {
			list1 = (ListView) findViewById(R.id.listView1);
			utime = (TextView) findViewById(R.id.empty);
			// onCreate runs on the main thread, so this Runnable runs at once rather than being
			// queued.
			runOnUiThread(new Runnable() {
				public void run() {
					InitialiseMessageParam();
					AttendanceTask task = new AttendanceTask();
					task.execute(new String[] { "test" });

				}
			});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.display_slam, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menuRefresh:
			InitialiseMessageParam();
			runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				public void run() {
					menuItem = item;
					// Replaces the Refresh icon with a progress layout until onPostExecute clears
					// it.
					menuItem.setActionView(R.layout.actionbar_progress);
					AttendanceTask task = new AttendanceTask();
					task.execute(new String[] { "test" });
				}
			});
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * When offline, only a toast is shown and postParameters keeps its earlier value. For
	 * first-year users, the first character of the roll value becomes the year parameter and dept
	 * becomes "F.Y."; for example, year "1" with roll "B07" sends year "B" and dept "F.Y.".
	 */
	private void InitialiseMessageParam() {
		if (!MyService.isOnline(getApplicationContext()))
			Toast.makeText(getApplicationContext(), "No Internet connection",
					Toast.LENGTH_SHORT).show();
		else {
			HashMap<String, String> user = session.getUserDetails();
			String roll = user.get("year");
			String dept = user.get("branch");
			if (roll.equals("1")) {
				
					String divid = user.get("roll").substring(0, 1);
					roll = divid.substring(0, 1);
					dept = "F.Y.";
			
			}
			postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("dept", dept));
			postParameters.add(new BasicNameValuePair("year", roll));
		}
	}

	private class AttendanceTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			utime.setText("Loading Please Wait...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Cleared first so that, if the request or parsing throws before the arrays are
			// rebuilt, onPostExecute reports attendance as unavailable.
			perArray = null;
			try {

				result = MyService.getService("getAttendance.php",
						postParameters).toString();
				JSONArray jArray = new JSONArray(result);
				subjectArray = new String[jArray.length()];
				typeArray = new String[jArray.length()];
				presentArray = new String[jArray.length()];
				absArray = new String[jArray.length()];
				perArray = new String[jArray.length()];

				for (int i = 0; i < jArray.length(); i++) {
					json_data = jArray.getJSONObject(i);
					subjectArray[i] = json_data.getString("subject");
					typeArray[i] = json_data.getString("type");
					presentArray[i] = json_data.getString("present");
					// The absent count is total minus present; for example, total "40" and present
					// "32" give "8".
					int abs = Integer.parseInt(json_data.getString("total"))
							- Integer.parseInt(json_data.getString("present"));
					absArray[i] = "" + abs;
					perArray[i] = json_data.getString("per");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@SuppressLint("NewApi")
		protected void onPostExecute(String result) {
			if (menuItem != null)
				menuItem.setActionView(null);
			// Null covers a failed fetch; an empty array would otherwise divide by zero in the
			// average.
			if (perArray == null || perArray.length == 0) {
				utime.setText("Your Attendance is not available");
				return;
			}

			// A plain mean of the subject percentages, not weighted by class count: "80" and "70"
			// give 75, and "###.##" keeps at most two decimals, so 76.666… shows as 76.67.
			double attend = 0;
			for (int i = 0; i < perArray.length; i++) {
				attend = attend + Float.parseFloat(perArray[i]);
			}
			DecimalFormat df = new DecimalFormat("###.##");
			String avgAttendance = df.format(attend / perArray.length);
			
			utime.setText("Your Average Attendance is " + avgAttendance + " %");

			AttendanceArrayAdapter adapter = new AttendanceArrayAdapter(
					getApplicationContext(), subjectArray, perArray,
					presentArray, absArray);
			list1.setAdapter(adapter);
			Toast.makeText(Attendance.this, "Update completed",
					Toast.LENGTH_SHORT).show();
			list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int pos, long id) {
				}
			});

		}
	}
}
