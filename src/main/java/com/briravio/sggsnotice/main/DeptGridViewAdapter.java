/*
 * Adapter that binds each DeptItem's name and drawable into a grid cell inflated from the layout
 * id given at construction.
 */
package com.briravio.sggsnotice.main;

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
 * Shows each DeptItem of the department grid in the given layout (dept_row_grid).
 */
public class DeptGridViewAdapter extends ArrayAdapter<DeptItem> {
	/**
	 * Layout inflated for a cell when no recycled view is offered; it must contain txtItem and
	 * imgItem or the casts below fail.
	 */
	int layoutResourceId;

	public DeptGridViewAdapter(Context context, int layoutResourceId,
			ArrayList<DeptItem> data) {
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
		DeptItem item = getItem(position);
		((TextView) row.findViewById(R.id.txtItem)).setText(item.title);
		((ImageView) row.findViewById(R.id.imgItem)).setImageDrawable(item.image);
		return row;
	}
}
