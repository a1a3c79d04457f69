/*
 * Sends a feedback text to the server together with the logged-in user's full name and mobile
 * number. onCreate reads those details once, and the send button rejects empty text and a missing
 * connection before it builds the POST parameters. It then shows a progress dialog and calls
 * putmessage on a new thread. putmessage makes the network call there and posts every UI change
 * back through runOnUiThread, and its finally block dismisses the dialog whether the call
 * succeeded or threw.
 */
package com.briravio.sggsnotice.sms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briravio.sggsnotic.login.SessionManager;
import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Feedback extends Activity {
	
    private EditText msgFrom,msgBody;
    private ProgressDialog progressDialog;
    Button btnSend;
    SessionManager session;
    String mobile,fullname,result;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Only penaltyLog is set, so main-thread disk or network use is logged and not blocked.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback);
		
		msgBody = (EditText) findViewById(R.id.messageBody);
		btnSend = (Button) findViewById(R.id.uploadMessage);
		
		 session = new SessionManager(getApplicationContext());
		 // checkLogin runs before the details are read; fullname and mobile are captured once here
		 // and reused for every send.
		 session.checkLogin();
		 HashMap<String, String> userInfo = session.getUserDetails();
	        fullname = userInfo.get("fullname");
	        mobile = userInfo.get("mobile");
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a completely empty text is rejected; whitespace-only feedback passes.
				if (msgBody.getText().toString().contentEquals("")) {
					Toast.makeText(Feedback.this, "Feedback could not be empty", Toast.LENGTH_SHORT).show();
				} else if (!isOnline(Feedback.this)) {
		            Toast.makeText(Feedback.this, "No Internet connection", Toast.LENGTH_SHORT).show();
		        } else {
				    // Forming POST Parameter
				    final ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				    postParameters.add(new BasicNameValuePair("sender", fullname));
				    postParameters.add(new BasicNameValuePair("mobile", mobile));
				    postParameters.add(new BasicNameValuePair("feedback", msgBody.getText().toString()));
				    // Start db progressDialog
				    progressDialog = ProgressDialog.show(Feedback.this, "", "Sending....");
				    new Thread(new Runnable() {
				        @Override
				        public void run() {
				            putmessage(postParameters);
				      
				        }
				    }).start();
		        }
			}
		});

	}
    /**
     * Runs on the worker thread. The reply is matched by substring: "success" thanks the user and
     * closes the screen, and "fail" shows an error. The two checks are independent, so a reply
     * with both words triggers both, and one with neither shows nothing.
     */
    private void putmessage(ArrayList<NameValuePair> postParameters) {
        try {

            // Call Service
            result = MyService.getService("putFeedback.php",
                    postParameters).toString();

            // result is a field so the Runnable posted here can read it on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (result.contains("success")) {
                        Toast.makeText(
                                Feedback.this,
                                "Thank you for Giving Feedback,Have a nice day",
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                    if (result.contains("fail")) {
                        Toast.makeText(Feedback.this,
                                "Problem in Sendding Feedback",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection!!" + e.toString());
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Feedback.this, "Server Does Not Responding",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // This dismiss Runnable is posted after the result Runnable, and the main thread runs
            // them in posting order.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }

            });
        }
    }

    /**
     * Returns true when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    private boolean isOnline(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        // Only defers to the superclass.
        super.onStop();
    }
}
