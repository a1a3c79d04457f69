/*
 * Hosts two pages in a ViewPager, with the profile fragment at position 0 and the attendance
 * fragment at position 1. Activity results are passed on to the profile fragment.
 */
package com.briravio.sggsnotice.tabprofile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.briravio.sggsnotice.R;

/**
 * A student's My Profile: the profile and the attendance, one page each.
 */
public class ProfileDetailsTabs extends FragmentActivity {

	/**
	 * Both fragments are created with the activity and returned by getItem, so the adapter always
	 * gets these same instances and onActivityResult reaches the one that is shown.
	 */
	ProfileFragment profileFragment = new ProfileFragment();
	AttendanceFragment attendanceFragment = new AttendanceFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_details_tab_activity);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 yields the attendance page; getCount keeps positions
				// to 0 and 1.
				return position == 0 ? profileFragment : attendanceFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	// The barcode scanner started from ProfileFragment answers to this activity.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded whatever its request code, which leaves ProfileFragment to
		// pick out its own.
		profileFragment.onActivityResult(requestCode, resultCode, data);
	}
}
