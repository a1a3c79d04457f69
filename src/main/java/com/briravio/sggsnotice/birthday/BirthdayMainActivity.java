/*
 * Reads the logged-in student's branch and year from SessionManager and posts them to the
 * getBirthdays.php service on a background thread. Back on the UI thread, it parses the JSON array
 * answer into a list of names and birth dates. The worker thread and the UI hand-off share the
 * result field, which is written before runOnUiThread queues showBirthdays, so showBirthdays
 * always sees it. Any failure to parse, including a null or non-JSON answer, ends in a toast
 * instead of a list.
 */
package com.briravio.sggsnotice.birthday;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.sggsnotic.login.SessionManager;
import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the names and birth dates of the students of the session's branch and year.
 */
public class BirthdayMainActivity extends Activity {

	ListView list1;
	TextView utime;
	SessionManager session;
	ProgressDialog progressDialog;
	/**
	 * Raw response body, set by the worker thread and read only by showBirthdays.
	 */
	String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_activity);
		list1 = (ListView) findViewById(R.id.listView1);
		utime = (TextView) findViewById(R.id.empty);

		session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		final ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("dept", user.get("branch")));
		postParameters.add(new BasicNameValuePair("year", user.get("year")));

		// The dialog stays up until the worker's answer is handled, and it is dismissed on the UI
		// thread just before the list is built.
		progressDialog = ProgressDialog.show(this, "", "Loading...");
		new Thread() {
			public void run() {
				result = MyService.getService("getBirthdays.php", postParameters);
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						showBirthdays();
					}
				});
			}
		}.start();
	}

	/**
	 * Each array element must have name and dob strings; one missing key throws, and then no list
	 * is shown at all.
	 */
	private void showBirthdays() {
		try {
			JSONArray jArray = new JSONArray(result);
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("name", json_data.getString("name"));
				row.put("dob", json_data.getString("dob"));
				rows.add(row);
			}
			// An empty array still succeeds: the header text switches to the not-found message and
			// the list is set with no rows.
			utime.setText(rows.isEmpty() ? "No Birthdays Found" : "Birthdays of your class");
			list1.setAdapter(new SimpleAdapter(this, rows, R.layout.birthday_list_row,
					new String[] { "name", "dob" }, new int[] { R.id.biglabel, R.id.bdays }));
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection!!" + e.toString());
			Toast.makeText(this, "Server Does Not Responding", Toast.LENGTH_SHORT).show();
		}
	}
}
