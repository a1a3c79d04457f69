/*
 * Lets a staff member view their own profile from the session user map and open MyResult for a
 * student, using a typed registration number plus a result status, year and department chosen from
 * three spinners. Spinner listeners write selectedStatus, selectedYear and selectedDept; onClick
 * checks them and connectivity, and GetResult copies them into the Intent extras. A scanner result
 * arriving in onActivityResult takes the same GetResult path. The options menu opens a
 * change-password dialog that posts to ChangePassword.php on a worker thread and logs out on
 * success.
 */
package com.briravio.sggsnotice.profile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.sggsnotic.login.AlertDialogManager;
import com.briravio.sggsnotic.login.SessionManager;
import com.briravio.sggsnotice.MyService;
import com.briravio.sggsnotice.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyProfileStaff extends Activity implements View.OnClickListener {

    ProgressDialog progressDialog;
    /**
     * Each holds "" when its spinner's position-0 placeholder is chosen, the item text otherwise,
     * and null before its listener first runs.
     */
    String selectedStatus,selectedYear, selectedDept;
    SessionManager session;
    EditText newPass, cnewPass, studentRegNo;

    AlertDialogManager alert;
    TextView mobile, name, birth, mail, regno, blood, branch, address, year, roll, city;
    Button getresult;
    
    /**
     * Shared with the worker thread and its UI Runnable in ChangePass, so they are fields rather
     * than locals.
     */
    String result;
    ArrayList<NameValuePair> postParameters;
    HashMap<String, String> user;
    Intent intent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Logs main-thread disk and network access without stopping it; installed before
    	// super.onCreate so the whole setup is covered.
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build(); StrictMode.setThreadPolicy(policy); 
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_profile);

        
        name = (TextView) findViewById(R.id.textName);        
        birth = (TextView) findViewById(R.id.textdbo);        
        mobile = (TextView) findViewById(R.id.textMobile);
        mail = (TextView) findViewById(R.id.textEmail); 
        regno = (TextView) findViewById(R.id.regno);        
        blood = (TextView) findViewById(R.id.textBlood); 
        branch = (TextView) findViewById(R.id.textdBranch);
        studentRegNo = (EditText) findViewById(R.id.edittextregno);        
        getresult = (Button) findViewById(R.id.getresult);        
        
        // Three spinners are configured before the session is read; their listeners set the three
        // selection fields once each spinner reports a selection.
        doSpinnerResultType(); 
        doSpinnerYearType();   
        doSpinnerDept();
        
        alert= new AlertDialogManager();
       
        session = new SessionManager(getApplicationContext());
        // checkLogin runs before the map is read; only the staff fields below are filled, and a
        // missing key gives setText a null.
        session.checkLogin();
        user = session.getUserDetails(); 
        
        name.setText(user.get("fullname"));
        mobile.setText(user.get("mobile"));        
        birth.setText(user.get("dob"));        
        mail.setText(user.get("email"));
        regno.setText(user.get("sid"));        
        blood.setText(user.get("blood"));
        branch.setText(user.get("branch"));
        
        getresult.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		
		// The == tests match the "" literal the listeners assign, which is the same interned
		// instance; a null from a listener not yet run passes them. With the defaults, status is
		// on position 1 but year and department are on 0, so the first tap shows "Please Select
		// Year".
		if(selectedStatus == ""){
			Toast.makeText(getApplicationContext(), "Please Select Status", Toast.LENGTH_SHORT).show();
		}else if(selectedYear == ""){
			Toast.makeText(getApplicationContext(), "Please Select Year" , Toast.LENGTH_SHORT).show();
		}else if(selectedDept == ""){
			Toast.makeText(getApplicationContext(), "Please Select Department" , Toast.LENGTH_SHORT).show();
		}else if (!MyService.isOnline(this)) {
		 	Toast.makeText(this, "No Internet connection", Toast.LENGTH_LONG)
		 			.show();
		 }
		 else if(v.getId() == R.id.getresult){				
			 // The typed text is upper-cased and passed as is, so "ab12" becomes "AB12" and an
			 // empty box sends "". The "ELEC" argument is not read, because GetResult takes dept
			 // from selectedDept.
			 GetResult(studentRegNo.getText().toString().toUpperCase(), "ELEC");
		}
	}
	
	/**
	 * Scanned contents become the registration number, and a null result shows a toast; the branch
	 * argument is ignored here too.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	    if (scanningResult.getContents() != null) {
	    	
	     
	      String scanRegNo = scanningResult.getContents();
	      scanningResult.getFormatName();
	      GetResult(scanRegNo, user.get("branch"));
	      
	    }
	    else{
	      Toast toast = Toast.makeText(getApplicationContext(),
	        "No scan data received!", Toast.LENGTH_SHORT);
	      toast.show();
	    }
	}
	
	 /**
	  * Sends status, year and dept from the three spinner fields and regno from the argument; the
	  * branch parameter goes unused.
	  */
	 private void GetResult(String regno,String branch) {
		 Intent getresultintent = new Intent(getApplicationContext(), MyResult.class);
		 getresultintent.putExtra("status", selectedStatus);
		 getresultintent.putExtra("year", selectedYear);
		 getresultintent.putExtra("dept", selectedDept);
		 getresultintent.putExtra("regno", regno);		 
		 startActivity(getresultintent);
		
	}
    private void doSpinnerResultType() {
        Spinner StatusSpinner = (Spinner) findViewById(R.id.resultType);
        ArrayAdapter<CharSequence> StatusSpinnerAdapter = ArrayAdapter.createFromResource(
                this, R.array.Result_array, android.R.layout.simple_spinner_item);
        StatusSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        StatusSpinner.setAdapter(StatusSpinnerAdapter);
        StatusSpinner.setOnItemSelectedListener(new StatusSelectedListener());
        // Status is preset to a real entry at position 1; year and department start on the
        // placeholder and must be chosen.
        StatusSpinner.setSelection(1);
    }    
    private void doSpinnerYearType() {
        Spinner YearSpinner = (Spinner) findViewById(R.id.YearType);
        ArrayAdapter<CharSequence> YearSpinnerAdapter = ArrayAdapter.createFromResource(
                this, R.array.Year_array, android.R.layout.simple_spinner_item);
        YearSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        YearSpinner.setAdapter(YearSpinnerAdapter);
        YearSpinner.setOnItemSelectedListener(new YearSelectedListener());
        YearSpinner.setSelection(0);
    }
    private void doSpinnerDept() {
        // Filled from dept2_array, whose first entry DeptSelectedListener treats as no department.
        Spinner DeptSpinner = (Spinner) findViewById(R.id.branch);
        ArrayAdapter<CharSequence> DeptSpinnerAdapter = ArrayAdapter.createFromResource(
                this, R.array.dept2_array, android.R.layout.simple_spinner_item);
        DeptSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        DeptSpinner.setAdapter(DeptSpinnerAdapter);
        DeptSpinner.setOnItemSelectedListener(new DeptSelectedListener());
        DeptSpinner.setSelection(0);
    }

    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_profile, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  boolean showChild = false;
	  switch (item.getItemId()) {
	  case R.id.changePass:
	   ChangePass();
	   showChild = true;
	   break;

	  default:
	   showChild = super.onOptionsItemSelected(item);
	   break;
	  }
	  return showChild;
	}
	
	
	/**
	 * A fresh dialog is built per tap and newPass and cnewPass point at its boxes, so the submit
	 * handler reads the dialog on screen.
	 */
	private void ChangePass() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.change_password);
		dialog.setTitle("Change Password");
		
		newPass = (EditText) dialog.findViewById(R.id.newPassFromXml);
		cnewPass = (EditText) dialog.findViewById(R.id.cnewPassFromXml);
		
		final Button btnChangePass = (Button) dialog.findViewById(R.id.buttonSubmit);
		btnChangePass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				 if (!MyService.isOnline(getApplicationContext())) {
					 	Toast.makeText(getApplicationContext(), "No network connection",
							Toast.LENGTH_LONG).show();
				}
				 else{
					 String newPassword=newPass.getText().toString().trim();
					 String cnewPassword=cnewPass.getText().toString().trim();
					 
					 
					 // One message per tap, in order: both boxes empty gives an alert, fewer than
					 // five characters marks newPass, a mismatch marks cnewPass. For example
					 // "abc12" typed twice passes all three and goes to the server.
					 if(newPassword.trim().length()==0 && cnewPassword.trim().length()==0){
						 alert.showAlertDialog(MyProfileStaff.this, "Failed", "Please Enter New password", false);
					 }else if(newPassword.length()<5){
						 newPass.setError("Password at least 5 charecter");
					 }else if(!newPassword.equals(cnewPassword)){
						 cnewPass.setError("Password Does Not Match");
					 }else{
						 
						 postParameters = new ArrayList<NameValuePair>();		
							postParameters.add(new BasicNameValuePair("newpass",newPassword));
							// The change is keyed to the session "sid", the signed-in staff
							// member, not to the student number typed on the screen.
							postParameters.add(new BasicNameValuePair("regno",user.get("sid")));
							progressDialog = ProgressDialog.show(MyProfileStaff.this,"", "Loading...");
							
							
							new Thread() {
								public void run() {
										try {
											// The reply is lowercased before the separate
											// "success" and "fail" tests; a reply with neither
											// word shows no message, and only the progress dialog
											// closes.
											result = MyService.getService("ChangePassword.php", postParameters).toString().toLowerCase();
											runOnUiThread(new Runnable() {
												public void run() {
													if(result.contains("success")){
														Log.e("log_tag", "Error in http connection!!"+result);		
														Toast.makeText(getApplicationContext(), "Your Password is Changed", Toast.LENGTH_LONG).show();
														// A reported success ends the session through
														// logoutUser.
														session.logoutUser();
													}
													if(result.contains("fail")){
														Toast.makeText(getApplicationContext(), "Please Try Again Later1"+result, Toast.LENGTH_SHORT).show();
														Log.e("log_tag", "Error in http connection!!"+result);
													}
									      		}
										    });
											
										} catch (Exception e) {
											// Any exception from the request or from toString on
											// its reply is logged and turned into a toast posted
											// to the UI thread.
											Log.e("log_tag", "Error in http connection!!"+e.toString());
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(getApplicationContext(), "Server Does Not Responding", Toast.LENGTH_SHORT).show();
									      		}
										    });
										}
									// Reached after either the normal or the exception path, so
									// the progress dialog closes once the worker finishes.
									progressDialog.dismiss();		
								}
							}.start();							 
					 dialog.show();						 
					 }
				 }				
			}
		});
		
		dialog.show();
	}

	/**
	 * Position 0 becomes the "" placeholder onClick rejects; any other position stores the item's
	 * text.
	 */
	public class StatusSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {            
			if(pos == 0){
				selectedStatus = "";
			}else{
				String status = parent.getSelectedItem().toString();
				selectedStatus = status;
			}
        }
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
	}
	public class YearSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {            
			if(pos == 0){
				selectedYear = "";
			}else{
				String year = parent.getSelectedItem().toString();
				selectedYear = year;
			}
        }
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
	}
	/**
	 * Department mapping: position 0 gives "", otherwise the item text, which GetResult sends as
	 * "dept".
	 */
	public class DeptSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {            
			if(pos == 0){
				selectedDept = "";
			}else{
				String Dept1 = parent.getSelectedItem().toString();
				selectedDept = Dept1;
			}
        }
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
	}
}
