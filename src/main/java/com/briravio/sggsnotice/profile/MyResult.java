/*
 * Takes a registration number, status, year and department from the launching intent's extras,
 * shows the first three at once, and posts all four to getResult.php on a background thread. When
 * the answer arrives, the UI thread parses it as a JSON array of rows. Each row carries a name, a
 * subject and a grade, and they fill the name field and a subject and grade list. The result field
 * is the hand-off between the worker and showResult.
 */
package com.briravio.sggsnotice.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the result of the registration number in the extras for the chosen status and year,
 * one row of subject and grade each.
 */
public class MyResult extends Activity {

	TextView regnoText, nameText, statusText, yearText;
	ListView list;
	ProgressDialog progressDialog;
	String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_result);

		regnoText = (TextView) findViewById(R.id.regnotext);
		nameText = (TextView) findViewById(R.id.nametext);
		statusText = (TextView) findViewById(R.id.statustext);
		yearText = (TextView) findViewById(R.id.Yeartext);
		list = (ListView) findViewById(R.id.listResult);

		// getExtras returns null when the intent has no extras, so this screen must be started
		// with them. Missing keys give null texts and null form values.
		Bundle extras = getIntent().getExtras();
		regnoText.setText(extras.getString("regno"));
		statusText.setText(extras.getString("status"));
		yearText.setText(extras.getString("year"));

		final ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("regno", extras.getString("regno")));
		postParameters.add(new BasicNameValuePair("status", extras.getString("status")));
		postParameters.add(new BasicNameValuePair("year", extras.getString("year")));
		postParameters.add(new BasicNameValuePair("dept", extras.getString("dept")));

		progressDialog = ProgressDialog.show(this, "", "Loading...");
		new Thread() {
			public void run() {
				result = MyService.getService("getResult.php", postParameters);
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						showResult();
					}
				});
			}
		}.start();
	}

	/**
	 * Runs on the UI thread after the progress dialog is gone, so it may touch the views directly.
	 */
	private void showResult() {
		try {
			// Any occurrence of the substring null in the body is taken as no result, for example
			// a JSON null in one field or a bare null answer. A null result itself throws here and
			// ends in the catch.
			if (result.contains("null")) {
				nameText.setText("Result Not Available");
				return;
			}
			JSONArray jArray = new JSONArray(result);
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				// Every row overwrites the name, so the name shown is the one from the last row.
				nameText.setText(json_data.getString("name"));
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("subject", json_data.getString("subject"));
				row.put("grade", json_data.getString("grade"));
				rows.add(row);
			}
			// The list gets one row per array element, in server order; an empty array leaves the
			// name field blank and the list empty.
			list.setAdapter(new SimpleAdapter(this, rows, R.layout.show_result_row,
					new String[] { "subject", "grade" }, new int[] { R.id.rowSub, R.id.rowGrade }));
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection!!" + e.toString());
			Toast.makeText(this, "Server Does Not Responding", Toast.LENGTH_SHORT).show();
		}
	}
}
