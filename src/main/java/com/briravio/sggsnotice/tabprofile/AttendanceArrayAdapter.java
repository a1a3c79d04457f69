/*
 * Binds the parallel attendance arrays to list rows. getCount follows the subjects array and
 * getView reads the same index from every array, so all four arrays must have equal length.
 */
package com.briravio.sggsnotice.tabprofile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravio.sggsnotice.R;

public class AttendanceArrayAdapter extends BaseAdapter {
	private final Context context;
	private final String[] subjects;
	private String[] percents;
	private String[] presents;
	private String[] absents;
	public AttendanceArrayAdapter(Context context, String[] subjects,
			String[] percents,String[] presents,String[] absents) {
		this.context = context;
		this.subjects = subjects;
		this.percents = percents;
		this.presents = presents;
		this.absents = absents;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.attendance_list_row, parent,
				false);
		
		
		TextView txtPresent = (TextView) rowView.findViewById(R.id.smalllabel);
		TextView txtSubject = (TextView) rowView.findViewById(R.id.biglabel);
		TextView txtPer = (TextView) rowView.findViewById(R.id.bdays);
		
		TextView txtAbs = (TextView) rowView.findViewById(R.id.txtAbs);
		
		ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);

		txtSubject.setText(subjects[position]);
		// Counts are zero-padded to two digits, so "7" shows as "07"; a non-integer string throws
		// NumberFormatException.
		txtPresent.setText(String.format("%02d",Integer.parseInt(presents[position])));
		txtAbs.setText(String.format("%02d",Integer.parseInt(absents[position])));
		iconView.setImageResource(R.drawable.success);
		Float per = Float.parseFloat(percents[position]);
		// Below 75 the percentage is red, and from 75 up it is green; the text comes from
		// Float.toString, so "80" shows as "80.0 %".
		if (per < 75) {
			txtPer.setTextColor(Color.rgb(206, 14, 14));
		} else {
			txtPer.setTextColor(Color.rgb(34, 139, 34));
		}
		txtPer.setText(per + " %");
		return rowView;
	}

	@Override
	public int getCount() {
		return subjects.length;
	}

	/**
	 * getItem and getItemId return fixed values; rows are bound only by position.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}


}
