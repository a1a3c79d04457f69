/*
 * Adapter that binds each Item's title and bitmap into a grid cell inflated from the layout id
 * given at construction.
 */
package com.briravio.sggsnotice.adminmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravio.sggsnotice.R;

import java.util.ArrayList;

/**
 * Shows each Item of the home grid in the given layout (row_grid).
 */
public class CustomGridViewAdapter extends ArrayAdapter<Item> {
	/**
	 * Layout inflated for a cell when no recycled view is offered; it must contain item_text and
	 * item_image or the casts below fail.
	 */
	int layoutResourceId;

	public CustomGridViewAdapter(Context context, int layoutResourceId,
			ArrayList<Item> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled cell when the grid passes one, so only cells never seen before are
		// inflated. Attach is false because the grid adds the returned view itself.
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		Item item = getItem(position);
		((TextView) row.findViewById(R.id.item_text)).setText(item.title);
		((ImageView) row.findViewById(R.id.item_image)).setImageBitmap(item.image);
		return row;
	}
}
