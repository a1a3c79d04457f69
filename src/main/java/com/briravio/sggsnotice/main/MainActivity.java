/*
 * Downloads a department's timetable entry from display.php, replaces the stored copy with it,
 * then opens the matching timetable screen. onCreate checks the session, opens the database and
 * starts MyTask. onPreExecute reads the department and shows a blocking dialog, doInBackground
 * fetches and parses the answer, and onPostExecute writes the result to the database. The
 * S-prefixed fields carry the last notice of the answer from the background step to the UI step,
 * and clickedDept picks which stored rows are deleted.
 */
package com.briravio.sggsnotice.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.sggsnotic.login.SessionManager;
import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

	JSONArray jArray;
	JSONObject json_data;
	SessionManager session;
	LoginDataBaseAdapter loginDataBaseAdapter;
	ArrayList<String> resultSub;
	ArrayList<String> resultGrade;
	ListView list;
	StringBuffer gradeBUFF;
	StringBuffer subBUFF;
	TextView nameText;
	TextView name;
	TextView regnoText;
	TextView regno;
	TextView resultrow;
	TextView grade;
	TextView status;
	TextView fullname;
	TextView statusText;
	EditText search;

	ListView list1;
	String lastId;
	String clickedDept;
	String rreg;
	String rname;
	String rstatus;
	Intent getFromMain;
	String result = null;
	String resultRegno;
	String resultYear;
	String resultDept;
	String resultStatus;
	String Sid;
	String Sbody;
	String Sdate;
	String Sdept;
	String Stitle;
	String Stime;
	String Ssender;
	String Sutime;
	ArrayList<NameValuePair> postParameters;

	private static final int SLEEP_TIME = 600;

	String response = null;
	Button btnStart;
	MyTask objMyTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		list = (ListView) findViewById(R.id.listResult);
		resultSub = new ArrayList<String>();
		resultGrade = new ArrayList<String>();

		session = new SessionManager(getApplicationContext());
		session.checkLogin();
		if (!session.isLoggedIn()) {
			finish();
		} else {
			Log.e("log_tag", "Last Row!!" + lastId);

			loginDataBaseAdapter = new LoginDataBaseAdapter(this);
			loginDataBaseAdapter = loginDataBaseAdapter.open();

			// The task needs the adapter opened just above, since onPostExecute deletes and
			// inserts through it.
			objMyTask = new MyTask();
			objMyTask.execute();
		}
	}

	class MyTask extends AsyncTask<Void, Integer, Void> {

		Dialog dialog;
		ProgressBar progressBar;
		Button btnCancel;
		TextView tvLoading, tvPer;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(MainActivity.this);
			// setCancelable(false) keeps the dialog up until onPostExecute dismisses it.
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progressdialog);
			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
			tvLoading = (TextView) dialog.findViewById(R.id.tv1);
			tvPer = (TextView) dialog.findViewById(R.id.tvper);
			// Offline, only a toast appears; doInBackground still runs with clickedDept unset, and
			// its failure ends in "Not Updated...".
			if (!MyService.isOnline(getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						"No network connection", Toast.LENGTH_LONG).show();
			} else {
				Bundle extras = getIntent().getExtras();
				// The launching intent must carry extras, or this throws on the UI thread.
				clickedDept = extras.getString("dept");
				lastId = "83";
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Only the department is sent.
				postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("getDept", clickedDept));

				result = MyService.getService("display.php", postParameters)
						.toString();

				JSONArray jArray = new JSONArray(result);

				// The last element of the array is taken as the entry to keep. An empty array
				// gives index -1, getJSONObject throws, the error is logged and Sdept stays null.
				json_data = jArray.getJSONObject(jArray.length() - 1);
				// Both this runnable and onPostExecute are queued on the main thread, this one
				// first, so the fields are set before onPostExecute reads them.
				runOnUiThread(new Runnable() {

					public void run() {

						try {
							Sid = json_data.getString("id");
							Stime = json_data.getString("time");
							Stitle = json_data.getString("title");
							Sdept = json_data.getString("dept");
							Sbody = json_data.getString("body");
							Ssender = json_data.getString("sender");
							Sdate = json_data.getString("date");
							// This fixed text goes into the UPDATETIME column.
							Sutime = "current time";
						} catch (Exception e) {
						}
						// Shown even when the copy above stopped early.
						Toast.makeText(getApplicationContext(),
								"TimeTable Updated", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
				Log.e("log_tag",
						"Error in http connection!!" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Shows values[0] as a percentage on the bar and in both labels.
			progressBar.setProgress(values[0]);

			tvLoading.setText("Loading...  " + values[0] + " %");
			tvPer.setText(values[0] + " %");
		}

		@Override
		protected void onPostExecute(Void result1) {
			super.onPostExecute(result1);
			dialog.dismiss();
			try {
				// The jArray field is never assigned, so this falls through to
				// the catch block that stores the downloaded entry.
				jArray.length();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Sdept is set only when the answer held a notice; otherwise nothing is
						// stored.
						if (result != null && Sdept != null) {
							Intent startUpdateIntent = null;
							// A BUS entry replaces every stored BUS row; a CLASS_ entry replaces
							// only the rows of clickedDept. Deleting first lets the insert below,
							// which would keep an existing row with the same ID, store the new
							// one.
							if (Sdept.equals("BUS")) {
								loginDataBaseAdapter.deleteAll("BUS");
								startUpdateIntent = new Intent(
										getApplicationContext(),
										BusTimeTableHtml.class);
							} else if (Sdept.contains("CLASS_")) {
								loginDataBaseAdapter.deleteAll(clickedDept);
								startUpdateIntent = new Intent(
										getApplicationContext(),
										ClassTimeTable.class);
							}
							loginDataBaseAdapter.insertEntry(Sid, Stitle,
									Stime, Sdept, Sbody, Ssender, Sdate, Sutime);
							// The target screen gets the department under "btn_click", and
							// finishing removes this screen from the back stack.
							startUpdateIntent.putExtra("btn_click", clickedDept);
							startActivity(startUpdateIntent);
							finish();
							Toast.makeText(getApplicationContext(),
									"Result Updated Successfully", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Not Updated...", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
}
