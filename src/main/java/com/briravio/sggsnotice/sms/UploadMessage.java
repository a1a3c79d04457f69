/*
 * An admin screen that collects a sender name, a message body and a recipient choice, then posts
 * them to the server script putMessage.php on a background thread. The recipient spinner is set up
 * first, and its listener fills the dept1 spinner (and for choice 1 also the year spinner) with a
 * fresh adapter and listener. Each listener writes its pick into a shared field, storing an empty
 * string for position 0. The send button reads those fields, checks the text boxes and
 * connectivity, builds name/value pairs and hands them to putmessage. putmessage reports the
 * server reply and dismisses the progress dialog back on the UI thread.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.briravio.sggsnotic.login.AdminSessionManager;
import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadMessage extends Activity {

	  private EditText msgFrom;
	  private EditText msgBody;
	  Button btnSend;
	  String result;
	  /**
	   * Shown by the click handler before the worker thread starts, and dismissed in putmessage's
	   * finally block whatever the outcome.
	   */
	  private ProgressDialog progressDialog;
	  AdminSessionManager session;
	  /**
	   * Holds the "fullname" entry from the admin session's user details.
	   */
	  String sessionmobile;
	  String messageString;
	  /**
	   * Written by the spinner listeners on the UI thread and read by the send button; position 0
	   * of any spinner stores "".
	   */
	  String selectedYear,selectedDept,selectedAdmin,selectedWhom;

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
              // The policy only detects and logs main-thread disk and network access; penaltyLog
              // does not stop the access.
              StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                      .detectDiskWrites().detectNetwork()
                      .penaltyLog().build();
              StrictMode.setThreadPolicy(policy);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.admin_add_message);

	    msgFrom = (EditText) findViewById(R.id.messageFrom);
	    msgBody = (EditText) findViewById(R.id.messageBody);
	    
	    btnSend = (Button)findViewById(R.id.uploadMessage);

	    
	    // Only the recipient spinner gets an adapter here; the dept1 and year spinners are filled
	    // later, from WhomSelectedListener.
	    doSpinnerWhomType();
	    session = new AdminSessionManager(getApplicationContext());

	    // Check user login
	    session.checkLogin();	  
		// get user data from session
	    HashMap<String, String> user = session.getUserDetails();
	    
	    // get name
	    sessionmobile = user.get("fullname");
	    
	    btnSend.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	  
	    	  // Only the exact empty string is rejected, so a field holding just spaces passes
	    	  // this check.
	    	  if(msgFrom.getText().toString().contentEquals("")||msgBody.getText().toString().contentEquals("")){
		    		Toast.makeText(UploadMessage.this, "Please Fill All fields", Toast.LENGTH_SHORT).show();
		    			      	  } 
			    	  else if(selectedWhom !=""&&selectedDept !=""&&selectedYear !=""){
			     	      // Connectivity is checked before the dialog is shown, so when offline
			     	      // the screen gets only a toast and no request is made.
			     	      if (!isOnline(UploadMessage.this))
		    		    	  Toast.makeText(UploadMessage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
		    		      else {
		    			  
		    		    	  // The keys whom, dept, year, sender and message are the names the
		    		    	  // server script receives; all five values are plain strings.
		    		    	  final ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				        	  postParameters.add(new BasicNameValuePair("whom",selectedWhom));
				        	  postParameters.add(new BasicNameValuePair("dept",selectedDept));
				        	  postParameters.add(new BasicNameValuePair("year",selectedYear));
				        	  postParameters.add(new BasicNameValuePair("sender",msgFrom.getText().toString()));
				        	  postParameters.add(new BasicNameValuePair("message",msgBody.getText().toString()));
					     			        	  
					        	  // The dialog must exist before the thread starts, because
					        	  // putmessage's finally block dismisses it.
					        	  progressDialog = ProgressDialog.show(UploadMessage.this, "", "Sending....");
					         
					         // Will now start a new thread with a Runnable implementation object
					         new Thread(new Runnable() {
					        	 public void run() {
					        		 // The HTTP call runs off the UI thread; putmessage itself
					        		 // posts every UI change back through runOnUiThread.
					        		 UploadMessage.this.putmessage(postParameters);	        		 
					        	 }
					         }).start(); 
		    		      }
			    	  }else {
 		    	 Toast.makeText(UploadMessage.this, "Please select department/year", Toast.LENGTH_SHORT).show();
 		    			}

	      }
	    });
	  }
	  
		    /**
		     * Maps the recipient spinner to a code: position 0 clears it, position 1 gives "1" and
		     * loads the department and year lists, and any later position gives "2" and loads the
		     * admin list into the same dept1 view.
		     */
		    public class WhomSelectedListener implements AdapterView.OnItemSelectedListener{

			        public void onItemSelected(AdapterView<?> parent,
			            View view, int pos, long id) {	      
			          if(pos==0){
			         	 
							selectedWhom = "";
						}
						else{
			        	  String selState = parent.getSelectedItem().toString();
			        	  if(pos==1){
			        		  selectedWhom= "1";
			        		  doSpinnerDeptType();
							  doSpinnerYear1Type();									  
			        	  }else{
			        		  selectedWhom= "2";
			        		  doSpinnerAdminType();
			        	  }
						}
			        }
			 
			        public void onNothingSelected(AdapterView parent) {
			          // Do nothing.
			        }
	        }
	      
	     /**
	      * Stores the label text of the chosen item itself, so the server receives the string as
	      * shown in the dept1_array resource.
	      */
	     public class DeptSelectedListener implements AdapterView.OnItemSelectedListener{
 
	        public void onItemSelected(AdapterView<?> parent,
	            View view, int pos, long id) {	      
	          if(pos==0){
				selectedDept = "";
			}
			else{
	        	  String selState = parent.getSelectedItem().toString();
	        	  
	        	  selectedDept = selState;	  
			}
	          
          
	        }
	 
	        public void onNothingSelected(AdapterView parent) {
	          // Do nothing.
	        }
	        }
	     /**
	      * Same pattern as DeptSelectedListener, but the pick goes to selectedAdmin.
	      */
	     public class AdminSelectedListener implements AdapterView.OnItemSelectedListener{
		       
	        public void onItemSelected(AdapterView<?> parent,
		            View view, int pos, long id) {	      
		          if(pos==0){
		         	 
						selectedAdmin = "";
					}
					else{
		        	  String selState = parent.getSelectedItem().toString();
		        	 
		        	  
		        	  selectedAdmin = selState;
					}
		        }
	        
		 
		        public void onNothingSelected(AdapterView parent) {
		          // Do nothing.
		        }
		      }
	      /**
	       * Stores the chosen label from Year1_array as selectedYear, or "" for the first entry.
	       */
	      public class YearSelectedListener implements AdapterView.OnItemSelectedListener{
	 
	        public void onItemSelected(AdapterView<?> parent,
	            View view, int pos, long id) {
	        	
		          if(pos==0){
					selectedYear = "";	
				}
				else{
		        	  String selState = parent.getSelectedItem().toString();
		        	  selectedYear = selState;  
				}
	        }
	 
	        public void onNothingSelected(AdapterView parent) {
	          // Do nothing.
	        }
	        }
	      
	      /**
	       * Builds the adapter from the Whom_array resource with the platform's stock spinner
	       * layouts and attaches WhomSelectedListener.
	       */
	      private void doSpinnerWhomType(){
	        	//----------------  Spinner ------------------------
	        	 // Spinner Element
		        Spinner WhomSpinner = (Spinner) findViewById(R.id.who);
		 
		        // Spinner Drop down elements
		        ArrayAdapter <CharSequence>WhomSpinnerAdapter ;
		        WhomSpinnerAdapter = ArrayAdapter.createFromResource(this,R.array.Whom_array, android.R.layout.simple_spinner_item);
				WhomSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        // attaching data adapter to spinner
		        WhomSpinner.setAdapter(WhomSpinnerAdapter);
		        WhomSpinner.setOnItemSelectedListener(new WhomSelectedListener());
	        }
	      /**
	       * Each call makes a new adapter and listener, so choosing a recipient again reloads the
	       * list from dept1_array.
	       */
	      private void doSpinnerDeptType(){
	      	//----------------  Spinner ------------------------
	      	 // Spinner Element
		        Spinner DeptSpinner = (Spinner) findViewById(R.id.dept1);
		 
		        // Spinner Drop down elements
		        ArrayAdapter <CharSequence>DeptSpinnerAdapter ;
		        DeptSpinnerAdapter = ArrayAdapter.createFromResource(this,R.array.dept1_array, android.R.layout.simple_spinner_item);
		        DeptSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        // attaching data adapter to spinner
		        DeptSpinner.setAdapter(DeptSpinnerAdapter);
		        DeptSpinner.setOnItemSelectedListener(new DeptSelectedListener());
	        }
	      /**
	       * Targets the same dept1 view as doSpinnerDeptType, so whichever ran last decides both
	       * the list shown and which field receives the pick.
	       */
	      private void doSpinnerAdminType(){
		      	//----------------  Spinner ------------------------
		      	 // Spinner Element
			        Spinner AdminSpinner = (Spinner) findViewById(R.id.dept1);
			 
			        // Spinner Drop down elements
			        ArrayAdapter <CharSequence>AdminSpinnerAdapter ;
			        AdminSpinnerAdapter = ArrayAdapter.createFromResource(this,R.array.Desi_array, android.R.layout.simple_spinner_item);
			        AdminSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        // attaching data adapter to spinner
			        AdminSpinner.setAdapter(AdminSpinnerAdapter);
			        AdminSpinner.setOnItemSelectedListener(new AdminSelectedListener());
		        }
	      private void doSpinnerYear1Type(){
	      	//----------------  Spinner ------------------------
	      	 // Spinner Element
		        Spinner YearSpinner = (Spinner) findViewById(R.id.year1);
		 
		        // Spinner Drop down elements
		        ArrayAdapter <CharSequence>YearSpinnerAdapter ;
		        YearSpinnerAdapter = ArrayAdapter.createFromResource(this,R.array.Year1_array, android.R.layout.simple_spinner_item);
		        YearSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        // attaching data adapter to spinner
		        YearSpinner.setAdapter(YearSpinnerAdapter);
		        YearSpinner.setOnItemSelectedListener(new YearSelectedListener());
	        }
	      /**
	       * Runs on the worker thread: stores the server's reply in result, then posts the outcome
	       * toast and the dialog dismissal to the UI thread.
	       */
	      private void putmessage (final ArrayList<NameValuePair> postParameters)
	      {
	      	 
	      	try{
				
	      		// Any exception from the service call or from toString lands in the catch below,
	      		// which shows "Server Does Not Responding".
	      		result=(MyService.getService("putMessage.php",postParameters)).toString();	      			

				 
				
				
						UploadMessage.this.runOnUiThread(new Runnable() { 
							 
		        			 public void run() { 
		 
		        				 // Substring checks: a reply containing "success" shows a toast
		        				 // and closes the screen; "fail" shows an error; a reply with
		        				 // neither word shows nothing, though the dialog still closes.
		        				 if (result.contains("success"))
		    		    	 {
		        				 Toast.makeText(UploadMessage.this, "Message sent Successfully", Toast.LENGTH_SHORT).show();
		    		    		 finish();
		    		    		
		    		    	 }
		        				 if (result.contains("fail"))
		    		    		 Toast.makeText(UploadMessage.this, "Problem in Sendding Messsage", Toast.LENGTH_SHORT).show();
	    		    	
		        			 }
		        			 }); 

	      		}
				
	      		catch(Exception e)
		     	  {
					  // The toast is posted to the UI thread because this catch runs on the worker
					  // thread.
					  Log.e("log_tag", "Error in http connection!!" + e.toString());
		     		 UploadMessage.this.runOnUiThread(new Runnable() { 
		    			 public void run() {
	    		        
		    			 Toast.makeText(UploadMessage.this, "Server Does Not Responding", Toast.LENGTH_SHORT).show();
		    			 }
		    			 }); 
		     		}
				finally{
				// Runnables posted with runOnUiThread from this thread run in order, so the
				// dismissal follows any result toast posted above.
				UploadMessage.this.runOnUiThread(new Runnable() { 

					public void run() { 

					progressDialog.dismiss(); } });
				}

	      }
	   			
			/**
			 * Returns true only when an active network exists and is connected or connecting; no
			 * active network gives false.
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

			@Override
			protected void onStop() {
				// Adds nothing beyond the framework's own onStop.
				super.onStop();
			}
	    	

	
}
