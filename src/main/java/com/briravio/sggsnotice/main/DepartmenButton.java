/*
 * Shows ten department buttons and opens DisplaySlam for the one clicked, passing a short
 * department code under 'btn_click'. onCreate registers the activity itself as the click listener
 * for all ten buttons. onClick first checks connectivity, then maps the clicked view's id to its
 * code. Each case shows a 'Loading...' dialog, starts DisplaySlam from a new thread and dismisses
 * the dialog from that thread, and the single progressDialog field is replaced on every click.
 */
package com.briravio.sggsnotice.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.briravio.sggsnotice.R;

public class DepartmenButton extends Activity implements View.OnClickListener {

	/**
	 * Shared by all ten cases; each click replaces it with a new dialog.
	 */
	ProgressDialog progressDialog;
	/**
	 * Filled from the layout in onCreate; onClick goes by view id, not by these field numbers.
	 */
	Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.departmen_button);

		btn1 = (Button) findViewById(R.id.buttonCse);
		btn2 = (Button) findViewById(R.id.buttonIt);
		btn3 = (Button) findViewById(R.id.buttonInstru);
		btn4 = (Button) findViewById(R.id.buttonMech);
		btn5 = (Button) findViewById(R.id.buttonChem);
		btn6 = (Button) findViewById(R.id.buttonElec);
		btn7 = (Button) findViewById(R.id.buttonEntc);
		btn8 = (Button) findViewById(R.id.buttonText);
		btn9 = (Button) findViewById(R.id.buttonCivil);
		btn10 = (Button) findViewById(R.id.buttonProd);

		// All ten buttons share this activity as their listener, so onClick must branch on the
		// view id.
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn10.setOnClickListener(this);
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.departmen_button, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	public void onClick(View v) {
		// An offline click only shows a toast; no dialog appears and no activity starts.
		if (!isOnline(this)) {
			Toast.makeText(this, "No network connection",
					Toast.LENGTH_LONG).show();
		} 
		else {
			
			// Id to code: Cse 'cse', Entc 'entc', It 'it', Instru 'instru', Civil 'civil', Elec
			// 'elec', Mech 'mech', Prod 'prod', Chem 'chem', Text 'text'. DisplaySlam receives the
			// code under 'btn_click'.
			switch (v.getId()) {
			
			case R.id.buttonCse:
				// The worker thread dismisses the dialog right after startActivity returns, not
				// when DisplaySlam appears.
				progressDialog = ProgressDialog.show(this, "", "Loading...");
				new Thread() {
					public void run() {
						Intent iadmin = new Intent(getApplicationContext(),
								DisplaySlam.class);
						iadmin.putExtra("btn_click", "cse");
						startActivity(iadmin);
						progressDialog.dismiss();
					}
				}.start();
				break;
	
			case R.id.buttonEntc:
				progressDialog = ProgressDialog.show(this, "", "Loading...");
				new Thread() {
					public void run() {
						Intent iadmin = new Intent(getApplicationContext(),
								DisplaySlam.class);
						iadmin.putExtra("btn_click", "entc");
						startActivity(iadmin);
						progressDialog.dismiss();
					}
				}.start();
				break;
				
			case R.id.buttonIt:
				progressDialog = ProgressDialog.show(this, "", "Loading...");
				new Thread() {
					public void run() {
						Intent iadmin = new Intent(getApplicationContext(),
								DisplaySlam.class);
						iadmin.putExtra("btn_click", "it");
						startActivity(iadmin);
						progressDialog.dismiss();
					}
				}.start();
				break;
	
			case R.id.buttonInstru:
				progressDialog = ProgressDialog.show(this, "", "Loading...");
				new Thread() {
					public void run() {
						Intent iadmin = new Intent(getApplicationContext(),
								DisplaySlam.class);
						iadmin.putExtra("btn_click", "instru");
						startActivity(iadmin);
						progressDialog.dismiss();
					}
				}.start();
				break;
				
			case R.id.buttonCivil:
				progressDialog = ProgressDialog.show(this, "", "Loading...");
				new Thread() {
					public void run() {
						Intent iadmin = new Intent(getApplicationContext(),
								DisplaySlam.class);
						iadmin.putExtra("btn_click", "civil");
						startActivity(iadmin);
						progressDialog.dismiss();
					}
				}.start();
				break;
				
			case R.id.buttonElec:
				progressDialog = ProgressDialog.show(this, "", "Loading...");
				new Thread() {
					public void run() {
						Intent iadmin = new Intent(getApplicationContext(),
								DisplaySlam.class);
						iadmin.putExtra("btn_click", "elec");
						startActivity(iadmin);
						progressDialog.dismiss();
					}
				}.start();
				break;
				
			case R.id.buttonMech:
				progressDialog = ProgressDialog.show(this, "", "Loading...");
				new Thread() {
					public void run() {
						Intent iadmin = new Intent(getApplicationContext(),
								DisplaySlam.class);
						iadmin.putExtra("btn_click", "mech");
						startActivity(iadmin);
						progressDialog.dismiss();
					}
				}.start();
				break;
				
			case R.id.buttonProd:
				progressDialog = ProgressDialog.show(this, "", "Loading...");
				new Thread() {
					public void run() {
						Intent iadmin = new Intent(getApplicationContext(),
								DisplaySlam.class);
						iadmin.putExtra("btn_click", "prod");
						startActivity(iadmin);
						progressDialog.dismiss();
					}
				}.start();
				break;
				
			case R.id.buttonChem:
				progressDialog = ProgressDialog.show(this, "", "Loading...");
				new Thread() {
					public void run() {
						Intent iadmin = new Intent(getApplicationContext(),
								DisplaySlam.class);
						iadmin.putExtra("btn_click", "chem");
						startActivity(iadmin);
						progressDialog.dismiss();
					}
				}.start();
				break;
				
			case R.id.buttonText:
				progressDialog = ProgressDialog.show(this, "", "Loading...");
				new Thread() {
					public void run() {
						Intent iadmin = new Intent(getApplicationContext(),
								DisplaySlam.class);
						iadmin.putExtra("btn_click", "text");
						startActivity(iadmin);
						progressDialog.dismiss();
					}
				}.start();
				break;
				
			// Views other than the ten buttons are ignored.
			default:
				break;
			}
		}
	}

	// only to check if Internet is available
	private boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
