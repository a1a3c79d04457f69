/*
 * Plain holder whose fields DeptGridViewAdapter reads directly from the same package.
 */
package com.briravio.sggsnotice.main;

import android.graphics.drawable.Drawable;

/**
 * One department of the department grid: its name and its icon.
 */
public class DeptItem {
	String title;
	Drawable image;

	public DeptItem(String title, Drawable image) {
		this.title = title;
		this.image = image;
	}
}
