/*
 * Supplies one list row per notice title, filling it by position from the arrays passed to the
 * constructor and marking unread rows with a "new" arrow and black text.
 */
package com.briravio.sggsnotice.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravio.sggsnotice.R;

/**
 * Adapter over parallel arrays of titles, time labels, senders and read statuses. getCount uses
 * only the titles, so the other arrays must be at least as long.
 */
public class MySimpleArrayAdapter extends BaseAdapter

{

	private final Context context;

	private final String[] titles;

	private String[] times;
	private String[] senders;
	/**
	 * "0" means unread, matching the READ column default.
	 */
	private String[] status;

	public MySimpleArrayAdapter(Context context, String[] titles,
			String[] times, String[] senders, String[] statuses) {

		this.context = context;
		this.titles = titles;
		this.times = times;
		this.senders = senders;
		this.status = statuses;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on each call, so no state carries over from a reused view.
		View rowView = inflater.inflate(R.layout.rowlayout, parent, false);

		TextView smallLabelView = (TextView) rowView.findViewById(R.id.smalllabel);

		TextView biglabelView = (TextView) rowView.findViewById(R.id.biglabel);

		TextView bdaysLabelView = (TextView) rowView.findViewById(R.id.bdays);

		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
		
		ImageView imageView1 = (ImageView) rowView.findViewById(R.id.imageNew);

		biglabelView.setText(titles[position]);

		// unread notices get the "new" marker and black text
		if (this.status[position].equals("0")) {
			imageView1.setImageResource(R.drawable.ic_arrow_new);
			smallLabelView.setTextColor(Color.BLACK);
			bdaysLabelView.setTextColor(Color.BLACK);
			smallLabelView.setText(senders[position]);
			
		}
		// Set for every row, read or not.
		smallLabelView.setText(senders[position]);
		bdaysLabelView.setText(times[position]);
		imageView.setImageResource(R.drawable.ic_notic_icon);

		return rowView;

	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int arg0) {
		// getItem gives null and getItemId gives 0, so a click handler has to map the position to
		// the arrays itself.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
}
