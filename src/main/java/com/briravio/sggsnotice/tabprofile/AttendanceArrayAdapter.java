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
	private final String[] values;
	private String[] values1;
	private String[] values2;
	private String[] values3;
	public AttendanceArrayAdapter(Context context, String[] values,
			String[] values1,String[] values2,String[] values3) {
		this.context = context;
		this.values = values;
		this.values1 = values1;
		this.values2 = values2;
		this.values3 = values3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.attendance_list_row, parent,
				false);
		
		
		TextView txtPersent = (TextView) rowView.findViewById(R.id.smalllabel);
		TextView fullName = (TextView) rowView.findViewById(R.id.biglabel);
		TextView txtPer = (TextView) rowView.findViewById(R.id.bdays);
		
		TextView txtAbs = (TextView) rowView.findViewById(R.id.txtAbs);
		
		ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);

		fullName.setText(values[position]);
		txtPersent.setText(String.format("%02d",Integer.parseInt(values2[position])));
		txtAbs.setText(String.format("%02d",Integer.parseInt(values3[position])));
		iconView.setImageResource(R.drawable.success);
		Float per = Float.parseFloat(values1[position]);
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
		return values.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}


}
