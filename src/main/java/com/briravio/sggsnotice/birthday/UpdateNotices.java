/*
 * Lets the user fetch the notice list from the server's notices.php and store each entry in the
 * local database through LoginDataBaseAdapter. The response text or an error is then shown in the
 * output view. onCreate opens the adapter and wires the button, and each click starts a new
 * DownloadNotices task. That task shows a progress dialog on the UI thread, does the HTTP GET and
 * JSON parsing in doInBackground, then dismisses the dialog in onPostExecute. The two halves pass
 * results through the content and error fields.
 */
package com.briravio.sggsnotice.birthday;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;
import com.briravio.sggsnotice.main.LoginDataBaseAdapter;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotices extends Activity {

	/**
	 * Opened once in onCreate and kept open, so that DownloadNotices can insert rows from its
	 * background thread.
	 */
	LoginDataBaseAdapter loginDataBaseAdapter;
	/**
	 * Scratch fields overwritten for every array element in doInBackground; after the loop they
	 * hold only the last entry.
	 */
	JSONArray jArray;
	JSONObject json_data;
	String body;
	String id;
	String title;
	String time;
	String dept;
	String sender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asyncronoustask_android_example);

		loginDataBaseAdapter = new LoginDataBaseAdapter(this);
		// The instance returned by open() is the one kept and used for inserts.
		loginDataBaseAdapter = loginDataBaseAdapter.open();
		final Button GetServerData = (Button) findViewById(R.id.GetServerData);

		// Set event for the button
		GetServerData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set the server path here
				String serverURL = MyService.getBaseUrl() + "notices.php";

				// An AsyncTask instance can execute only once, so every click builds a fresh task.
				new DownloadNotices().execute(serverURL);
			}
		});
	}

	// Related AsyncTask Class

	private class DownloadNotices extends AsyncTask<String, Void, Void> {

		// Set the client for the http request
		private final HttpClient client = new DefaultHttpClient();
		// This is the response string of the web server
		private String content;
		// This is the error if occurred
		private String error = null;
		// Progress dialog to show user that the download is processing.
		private ProgressDialog dialog = new ProgressDialog(UpdateNotices.this);
		// THis is the textview for update
		TextView uiUpdate = (TextView) findViewById(R.id.output);

		protected void onPreExecute() {
			// NOTE: You can call UI Element here.

			// Start Progress Dialog (Message)
			uiUpdate.setText("Output : ");
			dialog.setMessage("Downloading source..");
			dialog.show();

		}

		// Call after onPreExecute method
		protected Void doInBackground(String... urls) {

			// Make Get Call To Web Server
			try {
				// Only urls[0] is read; any further arguments are ignored.
				HttpGet httpget = new HttpGet(urls[0]);

				// BasicResponseHandler returns the body as a String and throws
				// HttpResponseException, a ClientProtocolException, on a non-2xx status; that
				// lands in the catch below and sets error.
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				content = client.execute(httpget, responseHandler);
				try {

					// The body must be a top-level JSON array; for example,
					// [{"id":"7",...},{"id":"8",...}] gives two inserts.
					jArray = new JSONArray(content);
					for (int i = 0; i < jArray.length(); i++) {
						json_data = jArray.getJSONObject(i);
						// A missing key throws JSONException and ends the loop; rows already
						// inserted stay in the database.
						id = json_data.getString("id");
						title = json_data.getString("title");
						time = json_data.getString("time");
						body = json_data.getString("body");
						dept = json_data.getString("dept");
						sender = json_data.getString("sender");
						// time is passed in two argument positions, and the literal "NOW" is the
						// last argument.
						loginDataBaseAdapter.insertEntry(id, title, time, dept,
								body, sender, time, "NOW");

						json_data.getInt("id");

					} // End loop

				}

				catch (JSONException e) {
					e.printStackTrace();
					// A non-null error makes onPostExecute show the message instead of the
					// response.
					error = e.getMessage();
				}

			} catch (ClientProtocolException e) {
				error = e.getMessage();
			} catch (IOException e) {
				error = e.getMessage();
			}

			// The Void result carries nothing; the outcome travels in the content and error
			// fields.
			return null;
		}

		protected void onPostExecute(Void unused) {
			// NOTE: You can call UI Element here.

			// Close progress dialog
			dialog.dismiss();

			// error stays null only when both the request and the parsing succeeded.
			if (error != null) {

				uiUpdate.setText("Output : " + error);

			} else {

				// Show the raw response on screen (activity)
				uiUpdate.setText("Output : " + content);

			}
		}
	}
}
