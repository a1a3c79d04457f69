/*
 * Fetches and lists the staff messages for the logged-in user's branch. onCreate checks the
 * session and connectivity, builds the parameters dept=branch and whose=STAFF, shows a progress
 * dialog and starts getMessage on a new thread. getMessage posts those parameters to
 * getMessages.php and parses the reply as a JSON array. It fills parallel sender, message and age
 * arrays and hands them to a StatusArrayAdapter, and tapping a row shares that message as plain
 * text. The refresh menu item restarts the activity with its own intent, which repeats the whole
 * fetch.
 */
package com.briravio.sggsnotice.sms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.briravio.sggsnotice.main.MySimpleArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showMessageStaff extends Activity {
	
	Intent getFromMain;
	ListView list1;
	EditText search;
	String result;
	int hour, minute;
	private int pYear, pMonth, pDay;
    String timeString,updatetime;
    ArrayAdapter<String> adapter1;
	MySimpleArrayAdapter adapter;
	JSONArray jArray;
	/**
	 * Shared by the parsing loop and the row-click listener; each click overwrites it with the
	 * tapped entry.
	 */
	JSONObject json_data;
	String senderString, messageString;
	SessionManager session;
	String response = null;
	/**
	 * Built in onCreate before the worker thread starts, which getMessage relies on because it
	 * reads this field directly.
	 */
	ArrayList<NameValuePair> postParameters;
	TextView utime;
	private ProgressDialog progressDialog;
	private ProgressDialog pdialog;
		
	public void onCreate(Bundle savedInstanceState){
			        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
			        		detectDiskReads().detectDiskWrites().detectNetwork()
			                .penaltyLog().build();
			        StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_listview);
		
		session = new SessionManager(getApplicationContext());
		session.checkLogin();
		
		// When the session is not logged in the screen finishes, and no views are looked up or
		// data requested.
		if(!session.isLoggedIn()){
			finish();
		}else{
			
			list1 = (ListView) findViewById(R.id.listView1);
			utime = (TextView)findViewById(R.id.empty);
			         
	    // When offline only a toast is shown; no dialog appears and the list stays empty.
	    if (!isOnline(this)) 
			    		{
			    			Toast.makeText(this, "No network connection", Toast.LENGTH_LONG).show();
			    			      } 
			    	else
			    	{
	    		HashMap<String, String> user = session.getUserDetails();
	    	    String branch = user.get("branch");
	    		postParameters = new ArrayList<NameValuePair>();
	    		postParameters.add(new BasicNameValuePair("dept", branch));
	    		postParameters.add(new BasicNameValuePair("whose", "STAFF"));
	    		progressDialog = ProgressDialog.show(this, "", "Loading...");
			  // getMessage runs on its own thread, and what it shows goes back to the UI thread.
			  new Thread(new Runnable() { 
			  public void run() { 
			  showMessageStaff.this.getMessage(); } }).start();}
		}
		 
	}

		protected void getMessage()
		{
			

			  try{
				  result=(MyService.getService("getMessages.php",postParameters)).toString();

			// A reply that is not a JSON array throws JSONException, which the catch below turns
			// into the "Server Does Not Responding" toast.
			final JSONArray jArray = new JSONArray(result);
			 
			
			 
			// The three arrays share one index, so adapter row i shows the sender, age and text of
			// array entry i.
			String senders[], messages[], times[]; 
			
	        	 senders= new String[jArray.length()];
	        	 messages= new String[jArray.length()];
	        	 times= new String[jArray.length()];
	        	 // The update time is shown only when at least one message arrives. Calendar.HOUR
	        	 // runs 0–11, so 0 is shown as 12. MONTH is zero-based, hence the +1. Minutes are
	        	 // padded to two digits, so 9:05 appears as "9:05".
	        	 if (jArray.length() > 0)
	 			{
	 				//GET CURRENT TIME
	 				Calendar cal = Calendar.getInstance();
	 				pYear = cal.get(Calendar.YEAR);
	 				hour = cal.get(Calendar.HOUR);
	 				if (hour == 0)
	 					hour = 12;
	 				minute = cal.get(Calendar.MINUTE);
	 				pMonth = cal.get(Calendar.MONTH);
	 				pDay = cal.get(Calendar.DAY_OF_MONTH);
	 				String zone;
	 				if (cal.get(Calendar.AM_PM) == Calendar.AM)
	 					zone = "AM";
	 				else
	 					zone = "PM";
	 				updatetime = "Last Update: " + pDay + "/" + (pMonth + 1)
	 						+ "/" + pYear + " at " + hour + ":" + String.format("%02d", minute) + " "
	 						+ zone;
	 				runOnUiThread(new Runnable() {
	 					public void run() {
	 						utime.setText(updatetime);
	 					}
	 				});
	 			}
		for(int i=0;i<jArray.length();i++)
		{
			 json_data = jArray.getJSONObject(i);
			 senderString = "";
				// getString throws when a key is missing, so one bad entry aborts the whole list
				// through the catch below.
				senderString = senderString +json_data.getString("sender");
				senders[i]=senderString;
				
				 messageString = "";
					messageString = messageString +json_data.getString("message");
					messages[i]=messageString;
					
			         timeString = "";
						timeString = timeString +json_data.getString("time");
						// the server sends the age of the message in minutes
						int time = Integer.valueOf(timeString);
						// Integer division truncates: 45 gives "45 minute ago", 150 gives 150/60 =
						// 2 "hours ago", and 3000 gives 50 hours, then 50/24 = 2 "days ago".
						if(time == 0)
							timeString =  "a moment ago" ;
						else if(time < 60 && time != 0 )
							timeString = time + " minute ago";
						else if(time >= 60 ) {
							time = time /60;
							if(time >= 24){
								time = time /24;
								timeString =time + " days ago"; 
							}else
							timeString=time + " hours ago";
						}
						times[i]=timeString;
				}
		 // Built on the worker thread but attached on the UI thread, since views may only be
		 // changed there.
		 final StatusArrayAdapter adapter = new StatusArrayAdapter(this, senders, times, messages);
			runOnUiThread(new Runnable() {
				public void run() {
					list1.setAdapter(adapter);
				}
			});
			list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {

			try {
				// The click position indexes the parsed array directly, so the share text is
				// rebuilt from the raw sender and message fields.
				json_data = jArray.getJSONObject(position);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT,"Message From "+json_data.getString("sender")+":\n"+json_data.getString("message")+"\n(This Notice is Shared From EXAMPLE INSTITUTE NOTICE BOARD APP)\n Download- http://notice.example/notice/");
				startActivity(Intent.createChooser(shareIntent, "Share Notice"));
			} catch (JSONException e) {
				e.printStackTrace();
			}}

			
			});
			
			// Posted after the adapter, so the toast also appears when the server returned an
			// empty array.
			showMessageStaff.this.runOnUiThread(new Runnable() { 
				 
				public void run() {
				Toast.makeText(showMessageStaff.this, "Update completed", Toast.LENGTH_SHORT).show();
				}});
			
		 }
		
		
		catch(Exception e)
   	  {
			// Logs the raw reply text rather than the exception, which shows what failed to parse.
			Log.e("log_tag", "Error in http connection!!" + result);
   		 showMessageStaff.this.runOnUiThread(new Runnable() { 
	        			 public void run() {
	        		        
	    			 Toast.makeText(showMessageStaff.this, "Server Does Not Responding", Toast.LENGTH_SHORT).show();
	    			 }
	    			 }); 
   		}
       finally{
    	   // Runs on every path, so the dialog from onCreate is always closed once the fetch ends.
    	   showMessageStaff.this.runOnUiThread(new Runnable() { 

  			public void run() { 

  			progressDialog.dismiss();} });
       }
	}
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Adds nothing beyond the default context-menu setup.
			super.onCreateContextMenu(menu, v, menuInfo);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
		  // Reports every context item as handled, without acting on it.
		  return true;
		}
		 @Override
		 public boolean onCreateOptionsMenu(Menu menu)
		 {
		 MenuInflater inflater = getMenuInflater();
		 // Fills the options menu from the display_slam resource, which provides the menuRefresh
		 // item.
		 inflater.inflate(R.menu.display_slam, menu);
		 return super.onCreateOptionsMenu(menu);
		 }
		  
		 @Override
		 public boolean onOptionsItemSelected(MenuItem item)
		 {
		 boolean result = true;
		 switch (item.getItemId())
		 {
		 case R.id.menuRefresh:
			   // Refresh finishes this activity and starts it again with the intent that launched
			   // it, so onCreate repeats the session check and the fetch.
			   pdialog = ProgressDialog.show(
		          showMessageStaff.this, "", "Loading...", true);
		            new Thread()
		            {
		               public void run()
		               {
		                    Intent refintent = getIntent();
		                    finish();
		                    startActivity(refintent);
		                 pdialog.dismiss();
		               }
		            }.start();
		 break;
		 default:
		 result = super.onOptionsItemSelected(item);
		 break;
		 }
		 return result;
		 
		 }
		 /**
		  * Returns true only when an active network exists and is connected or connecting.
		  */
		 private boolean isOnline(Context mContext) {
			    ConnectivityManager cm =
			        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo netInfo = cm.getActiveNetworkInfo();
			    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			        return true;
			    }
			    return false;
			}
}
