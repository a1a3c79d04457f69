/*
 * Binds three parallel string arrays to list rows, one row per index, inflating status_listitem
 * for each row and filling its sender, time and message labels with a fixed icon.
 */
package com.briravio.sggsnotice.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravio.sggsnotice.R;

/**
 * Shows one row per index of three parallel arrays. The count comes from senders, so times and
 * messages must be at least as long.
 */
public class StatusArrayAdapter extends BaseAdapter {

	private final Context context;
	private final String[] senders;
	private String[] times;
	private String[] messages;

	public StatusArrayAdapter(Context context, String[] senders, String[] times,
			String[] messages) {
		this.context = context;
		this.senders = senders;
		this.times = times;
		this.messages = messages;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.status_listitem, parent, false);
		TextView messageView = (TextView) rowView.findViewById(R.id.smalllabel);
		TextView senderView = (TextView) rowView.findViewById(R.id.biglabel);
		TextView timeView = (TextView) rowView.findViewById(R.id.bdays);

		ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);

		// biglabel shows the sender, bdays the time and smalllabel the message.
		senderView.setText(senders[position]);
		timeView.setText(times[position]);
		messageView.setText(messages[position]);

		// Change the icon for all Item 
		iconView.setImageResource(R.drawable.ic_default_client_checked);

		return rowView;
	}

	@Override
	public int getCount() {
		return senders.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
