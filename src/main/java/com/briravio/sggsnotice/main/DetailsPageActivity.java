/*
 * Shows one notice passed in through the launching Intent's "title", "date", "sender" and "body"
 * extras, and lets the user share it as plain text. onCreate fills the text views and renders the
 * body in a WebView. The share item reads the same extras again from the kept intent field, so
 * both places depend on the caller supplying those keys.
 */
package com.briravio.sggsnotice.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.briravio.sggsnotice.R;

public class DetailsPageActivity extends Activity {

	ProgressDialog progressDialog;
	WebView body;
	TextView title, date, sender;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The policy only logs disk and network access made on the main thread; it does not stop
		// the activity.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
				.detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_page);
		title = (TextView) findViewById(R.id.texttitle);
		date = (TextView) findViewById(R.id.textTime);
		body = (WebView) findViewById(R.id.WebView1);
		sender = (TextView) findViewById(R.id.textsender);

		// The body is put into %s unchanged, so any markup it carries is rendered; the five
		// non-breaking spaces indent its first line.
		String htmlText = "<html><body style=\"text-align:justify;line-height:21px\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; %s </body></Html>";
		intent = getIntent();
		body.loadDataWithBaseURL(null, String.format(htmlText, intent.getStringExtra("body")), "text/html", "utf-8", null);

		title.setText(intent.getStringExtra("title"));
		date.setText(intent.getStringExtra("date"));
		sender.setText(intent.getStringExtra("sender"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.details_page, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.iconShare:
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			// The shared text is the title, a colon and newline, the raw body with any markup,
			// then the sender; a missing extra appears as "null" through string concatenation.
			i.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("title") + ":\n" +intent.getStringExtra("body") +
					"\nFROM:"+ intent.getStringExtra("sender") +
					"\n(Notice Shared From SGGSIE&T NOTICE APP)");
			startActivity(Intent.createChooser(i, "share Notice"));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
