/*
 * Main grid screen for a logged-in user. onCreate checks the session and closes the activity if no
 * one is logged in; otherwise it builds nine icon tiles, and the click position selects the screen
 * to open. Most tiles open DisplaySlam with a btn_click tag naming the notice category, while the
 * others open the department, bus and notice-list screens. The options menu reaches profile,
 * logout, messages, admin, timetable and other screens, and several of these branch on whether the
 * session's sid value is STAFF. Slower menu actions show the shared progressDialog, then do their
 * work on a new thread that dismisses it.
 */
package com.briravio.sggsnotice.adminmenu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.tutorials.pushnotifications.MainActivity;
import com.briravio.sggsnotic.login.SessionManager;
import com.briravio.sggsnotice.R;
import com.briravio.sggsnotice.birthday.BirthdayMainActivity;
import com.briravio.sggsnotice.main.AcademicCalender;
import com.briravio.sggsnotice.main.BusTimeTableHtml;
import com.briravio.sggsnotice.main.ClassTimeTable;
import com.briravio.sggsnotice.main.DeptHomeMenu;
import com.briravio.sggsnotice.main.DisplaySlam;
import com.briravio.sggsnotice.main.ListOfNotices;
import com.briravio.sggsnotice.other.InviteFriends;
import com.briravio.sggsnotice.profile.MyProfileStaff;
import com.briravio.sggsnotice.sms.DirectorMessage;
import com.briravio.sggsnotice.sms.Feedback;
import com.briravio.sggsnotice.sms.showMessageStaff;
import com.briravio.sggsnotice.tabprofile.ProfileDetailsTabs;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeGridMenu extends Activity {
	GridView gridView;
	/**
	 * Tile list handed to CustomGridViewAdapter; its order is what the position in the click
	 * listener refers to.
	 */
	ArrayList<Item> gridArray = new ArrayList<Item>();
	CustomGridViewAdapter customGridAdapter;

	/**
	 * Shared by every menu action that shows a loading dialog; each new action replaces the
	 * reference before its thread dismisses it.
	 */
	ProgressDialog progressDialog;
	SessionManager session;

	HashMap<String, String> user;
	/**
	 * The session's sid value; the code compares it with STAFF to choose between staff and
	 * non-staff screens for admin, timetable and messages.
	 */
	String whose;
	/**
	 * The session's branch value, used only to build the staff timetable tag.
	 */
	String branch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Session Manager
		session = new SessionManager(getApplicationContext());
		// checkLogin is called first, then isLoggedIn decides whether to build the screen at all;
		// when it returns false, finish closes this activity and none of the fields below are set.
		session.checkLogin();
		if (!session.isLoggedIn()) {
			finish();
		} else {
			// get user data from session
			user = session.getUserDetails();
			
			Bitmap admin_icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_admin);
			Bitmap dept_icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_dept);
			Bitmap equip_icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.personal);
			Bitmap bus_icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.bus);
			Bitmap other_icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_others);
			Bitmap all_icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_all_notice);

			Bitmap sport_icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_sport);
			Bitmap inno_icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_inno);
			Bitmap tnp_icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_tnp);

			// Insertion order fixes the grid layout and must stay in step with the cases in the
			// click listener below.
			gridArray.add(new Item(admin_icon, "Admin"));
			gridArray.add(new Item(dept_icon, "Departments"));
			gridArray.add(new Item(inno_icon, "Innovation"));
			gridArray.add(new Item(tnp_icon, "T And P"));
			gridArray.add(new Item(sport_icon, "Sport"));
			gridArray.add(new Item(bus_icon, "Bus Timing"));
			gridArray.add(new Item(other_icon, "Others"));
			gridArray.add(new Item(equip_icon, "TEQIP"));
			gridArray.add(new Item(all_icon, "All Notices"));

			gridView = (GridView) findViewById(R.id.gridView1);
			customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray);
			gridView.setAdapter(customGridAdapter);

			HashMap<String, String> user = session.getUserDetails();
			whose = user.get("sid");
			branch = user.get("branch");

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					// The zero-based position is shifted by one so case numbers count tiles from
					// 1; for example, tapping Sport at position 4 reaches case 5 and opens
					// DisplaySlam with btn_click sport.
					switch ((position + 1)) {
					case 1:// Admin
						Intent iadmin = new Intent(
								getApplicationContext(),
								DisplaySlam.class);
						iadmin.putExtra("btn_click", "admin");
						startActivity(iadmin);
						break;
					case 2:// Department
						Intent idept = new Intent(getApplicationContext(),
								DeptHomeMenu.class);
						startActivity(idept);
						
						break;
					case 3:// Inno
						Intent iinno = new Intent(
								getApplicationContext(),
								DisplaySlam.class);
						iinno.putExtra("btn_click", "inno");
						startActivity(iinno);
						break;
					case 4:// TnP
						Intent itnp= new Intent(getApplicationContext(),
								DisplaySlam.class);
						itnp.putExtra("btn_click","tnp");
						startActivity(itnp);
						
						break;
					case 5:// Sport
						Intent isport = new Intent(getApplicationContext(),
								DisplaySlam.class);
						isport.putExtra("btn_click", "sport");
						startActivity(isport);
						break;
					case 6:// Bus Timings
						Intent intentbus = new Intent(getApplicationContext(),BusTimeTableHtml.class);
						 startActivity(intentbus);
						break;
					case 7:// Others
						Intent iother = new Intent(getApplicationContext(),DisplaySlam.class);
						iother.putExtra("btn_click", "other");
						startActivity(iother);
						break;
					case 8:// Tequip
						Intent itequip = new Intent(getApplicationContext(),DisplaySlam.class);
						itequip.putExtra("btn_click", "tequip");
						startActivity(itequip);
						break;
					case 9:// ALL
						Intent iall = new Intent(getApplicationContext(),DisplaySlam.class);
						iall.putExtra("btn_click", "all");
						startActivity(iall);
						break;
					// Positions outside the nine tiles do nothing.
					default:
						break;
					}

				}
			});
			
		}
	}

	/**
	 * Time of the last back press in milliseconds; because it is static, it is kept across
	 * instances of this activity.
	 */
	private static long back_pressed;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main1, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// Home is consumed and does nothing, since this is already the home screen.
		case R.id.menuHome:
			break;
		case R.id.itemMyProfile:
			CallMyProfile();
			break;
		case R.id.itemLogout:
			LogoutUser();
			break;
		case R.id.iconDirectorSms:
			// The dialog is shown on the UI thread, and showMessages runs on a new thread that
			// closes it in its finally block.
			progressDialog = ProgressDialog.show(HomeGridMenu.this, "","Loading...", true);
			new Thread(new Runnable() {
				public void run() {
					showMessages();
				}
			}).start();
			break;
		case R.id.itemAdmin:// Admin
			// Non-staff users only get a toast; the admin notice list opens only when sid equals
			// STAFF exactly.
			if (whose.equals("STAFF") == true) {
				CallAdmin();
			} else {
				Toast.makeText(getApplicationContext(),"Only For Administrator/Staff Use",Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.itemBirthday:// Birthday
			Intent birthdayintent = new Intent(getApplicationContext(), BirthdayMainActivity.class);
			startActivity(birthdayintent);
			break;

		case R.id.itemTimeTable:// TimeTable
			progressDialog = ProgressDialog.show(HomeGridMenu.this, "",	"Loading...", true);
			new Thread() {
				public void run() {
				    try {
					    // Staff get a DisplaySlam list whose tag is CLASS_ plus the branch plus a
					    // percent sign, so branch cse gives CLASS_cse%; everyone else gets
					    // ClassTimeTable.
					    if (whose.equals("STAFF") == true) {
						    Intent getAllMyTT = new Intent(getApplicationContext(), DisplaySlam.class);
						    getAllMyTT.putExtra("btn_click", "CLASS_" + branch + "%");
						    startActivity(getAllMyTT);
					    } else {
						    GetTimeTable();
					    }
				    } catch (Exception e) {
						Log.e("tag", e.getMessage());
				    }
				    // Placed after the try block so the dialog is dismissed even when starting the
				    // activity throws.
				    progressDialog.dismiss();
				}
			}.start();
			break;

		case R.id.itemCalender:// Calender
			OpenCalender();
			break;

		case R.id.itemAbout:// About
			AboutMe();
			break;

		case R.id.itemNotif:// Notification Reg
			RegNotification();
			break;

		case R.id.itemFeedback:// SEND FEEDBACK
			SendFeedback();
			break;

		case R.id.itemInvite:// INVITE FRIENDS TO DOWNLOAD APP
			Intent invite = new Intent(getApplicationContext(),
					InviteFriends.class);
			startActivity(invite);
			overridePendingTransition(R.anim.slide_in_top,
					R.anim.slide_out_bottom);
			break;
		// Items not handled here go to the framework; every handled item returns true.
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}

	private void RegNotification() {
		Intent notIntent = new Intent(getApplicationContext(), MainActivity.class);

		startActivity(notIntent);
	}

	private void OpenCalender() {
		Intent calIntent = new Intent(getBaseContext(), AcademicCalender.class);
		calIntent.putExtra("btn_click", "CALENDER");
		startActivity(calIntent);
	}

	private void SendFeedback() {
		Intent fedintent = new Intent(getBaseContext(), Feedback.class);
		startActivity(fedintent);
	}

	private void GetTimeTable() {
		Intent timetableintent = new Intent(getApplicationContext(),
				ClassTimeTable.class);
		startActivity(timetableintent);
	}

	/**
	 * Chooses showMessageStaff for staff and DirectorMessage for everyone else, and dismisses the
	 * dialog opened by the menu handler in finally whether or not starting the activity fails.
	 */
	protected void showMessages() {
		Log.e("log_tag", "Is Status UPLOADED" + whose);
		Intent timeline;
		try {
			if (whose.equals("STAFF") == true) {
				timeline = new Intent(getApplicationContext(), showMessageStaff.class);
			} else {
				timeline = new Intent(getApplicationContext(),
						DirectorMessage.class);
			}
			startActivity(timeline);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			progressDialog.dismiss();
		}
	}

	private void LogoutUser() {
		// Logout is refused while offline, so session.logoutUser only runs when a network is
		// present; after it returns, this screen is finished from the worker thread.
		if (!isOnline(HomeGridMenu.this)) {
			Toast.makeText(HomeGridMenu.this, "No network connection", Toast.LENGTH_LONG).show();
		} else {
			progressDialog = ProgressDialog.show(HomeGridMenu.this, "","Loading...");
			new Thread() {
				public void run() {
				    try {
					    session.logoutUser();
					    HomeGridMenu.this.finish();
					    
				    } catch (Exception e) {
						Log.e("tag", e.getMessage());
				    }
				    progressDialog.dismiss();
				}
			}.start();
		}
	}

	/**
	 * Opens ListOfNotices with btn_click all on a worker thread behind the loading dialog; it is
	 * reached only for STAFF users.
	 */
	private void CallAdmin() {
		progressDialog = ProgressDialog.show(HomeGridMenu.this, "","Loading...");
		new Thread() {
			public void run() {
			    try {
			    	Intent intenyAdmin = new Intent(getApplicationContext(), ListOfNotices.class);
					intenyAdmin.putExtra("btn_click", "all");
					startActivity(intenyAdmin);
				    
			    } catch (Exception e) {
					Log.e("tag", e.getMessage());
			    }
			    progressDialog.dismiss();
			}
		}.start();
	}

	private void CallMyProfile() {
		Intent intentMyProf;
		// Uses a case-insensitive compare here, so a sid of staff in any letter case opens
		// MyProfileStaff, while the other checks in this class need the exact text STAFF.
		if (user.get("sid").equalsIgnoreCase("STAFF")) {
			intentMyProf = new Intent(this, MyProfileStaff.class);
		} else {
			intentMyProf = new Intent(this, ProfileDetailsTabs.class);
		}

		startActivity(intentMyProf);
	}

	public void AboutMe() {
		Dialog dialog = new Dialog(HomeGridMenu.this);
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.about_dialog);
		TextView copy = (TextView) dialog.findViewById(R.id.textView6);
		copy.setText("\u00A9 2014-15 SGGSIE&T\n" + "All rights reserved.");
		dialog.show();
	}

	/**
	 * Same test as in AddNotice: no active network gives false, and a connected or connecting one
	 * gives true.
	 */
	private boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {

		// A second press within 2000 ms of the previous one closes the screen; for example,
		// presses at 10000 and 11500 ms give 12000 > 11500, so it finishes. Because back_pressed
		// starts at 0, the first press only shows the toast.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			super.finish();
		}
		else {
			Toast.makeText(getBaseContext(), "Press Again to EXIT", Toast.LENGTH_SHORT).show();
		}

		// Updated on every press, so the two-second window is always measured from the most recent
		// press.
		back_pressed = System.currentTimeMillis();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
