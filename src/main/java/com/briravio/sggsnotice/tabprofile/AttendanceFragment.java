/*
 * The fragment form of the attendance screen. onCreateView picks a layout from network state and
 * login, then, unless the user's progid is "M", builds POST parameters and starts an
 * AttendanceTask. The task fetches getAttendance.php into parallel String arrays held as fragment
 * fields. onPostExecute averages the percentages into the status text and hands the arrays to
 * AttendanceArrayAdapter. InitialiseMessageParam also sets the loading text, so utime must be
 * looked up before it runs.
 */
package com.briravio.sggsnotice.tabprofile;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class AttendanceFragment extends Fragment {

	String result;

	JSONArray jArray;
	JSONObject json_data;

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
	MenuItem menuItem;

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When offline, a separate layout is returned and no session check or fetch happens.
		if (!MyService.isOnline(getActivity().getApplicationContext())) {
			Toast.makeText(getActivity().getApplicationContext(),
					"No Internet connection", Toast.LENGTH_SHORT).show();
			rootView = inflater.inflate(
					R.layout.fragment_attendance, container,
					false);
			return rootView;
		} else {

			rootView = inflater.inflate(R.layout.attendance_listview, container,
					false);

			session = new SessionManager(getActivity()
					.getApplicationContext());
			/** Call this function whenever you want to check user login */
			session.checkLogin();
			// close the activity if the user is not logged in
			if (!session.isLoggedIn()) {
				// When not logged in, the host activity is finished, but the inflated view is
				// still returned.
				getActivity().finish();
				return rootView;
			} else {
				list1 = (ListView) rootView.findViewById(R.id.listView1);
				utime = (TextView) rootView.findViewById(R.id.empty);
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						HashMap<String, String> user = session.getUserDetails();
						String progid = user.get("progid");
						// Users whose progid is "M" get the list layout with no request sent, so
						// the status text stays as the layout defines it.
						if (!progid.equals("M")) {
							InitialiseMessageParam();
							AttendanceTask task = new AttendanceTask();
							task.execute(new String[] { "test" });
						}
					}
				});

				return rootView;
			}
		}
	}

	private void InitialiseMessageParam() {

		HashMap<String, String> user = session.getUserDetails();
		String roll = user.get("year");
		String progid = user.get("progid");
		String dept = user.get("branch");
		// First-year users with progid "B" send the first character of roll as year and "F.Y." as
		// dept; for example, roll "C15" sends year "C". Unlike the activity, this version also
		// sends div (the full roll) and regno (sid).
		if (roll.equals("1") && progid.equals("B")) {

			String divid = user.get("roll").substring(0, 1);
			roll = divid.substring(0, 1);
			dept = "F.Y.";

		}
		postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("dept", dept));
		postParameters.add(new BasicNameValuePair("year", roll));
		postParameters.add(new BasicNameValuePair("div", user.get("roll")));
		postParameters.add(new BasicNameValuePair("regno", user.get("sid")));

		utime.setText("Loading Please Wait...");

	}

	private class AttendanceTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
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
					// Absent is total minus present; for example, 30 and 24 give "6".
					int abs = Integer.parseInt(json_data.getString("total"))
							- Integer.parseInt(json_data.getString("present"));
					absArray[i] = "" + abs;
					perArray[i] = json_data.getString("per");

				}
			} catch (Exception e) {
				// On any failure the exception is only printed; the task still returns null, and
				// onPostExecute decides from perArray what to show.
				e.printStackTrace();
			}

			return null;

		}

		@SuppressLint("NewApi")
		protected void onPostExecute(String result) {
			// If perArray is null because no fetch succeeded, reading its length throws
			// NullPointerException, which the catch turns into the unavailable message.
			try {
				double attend = 0;
				for (int i = 0; i < perArray.length; i++) {
					attend = attend + Float.parseFloat(perArray[i]);
				}
				// An unweighted mean of subject percentages, formatted to at most two decimals;
				// for example, "90.5" and "60" give 75.25.
				DecimalFormat df = new DecimalFormat("###.##");
				String avgAttendance = df.format(attend / perArray.length);

				utime.setText("Your Average Attendance is " + avgAttendance
						+ " %");

				AttendanceArrayAdapter adapter = new AttendanceArrayAdapter(
						getActivity().getApplicationContext(), subjectArray,
						perArray, presentArray, absArray);
				list1.setAdapter(adapter);
				Toast.makeText(getActivity().getApplicationContext(),
						"Update completed", Toast.LENGTH_SHORT).show();
			} catch (NullPointerException ex) {

				utime.setText("Your Attendance is not available");
			}
			// Registered in both outcomes; the click handler does nothing.
			list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int pos, long id) {
				}
			});

		}
	}
}
