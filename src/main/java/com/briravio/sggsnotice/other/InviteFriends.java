/*
 * Shows one button. Each press builds a plain-text ACTION_SEND intent with a fixed invitation
 * message and hands it to the system chooser.
 */
package com.briravio.sggsnotice.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.briravio.sggsnotice.R;

/**
 * Shares an invitation to download the app through the share chooser.
 */
public class InviteFriends extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends);

		Button btnInvite = (Button) findViewById(R.id.btnInvite);
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent invite = new Intent(Intent.ACTION_SEND);
				invite.setType("text/plain");
				invite.putExtra(Intent.EXTRA_TEXT,
						"Get the college notices on your phone with the CAMPUS NOTICE BOARD APP\n"
								+ " Download- http://noticeboard.example/notice/");
				// Wrapping the intent in a chooser makes the system ask each time which app sends
				// the text, instead of using a remembered default.
				startActivity(Intent.createChooser(invite, "Invite Friends"));
			}
		});
	}
}
