/*
 * Plain holder whose fields CustomGridViewAdapter reads directly from the same package.
 */
package com.briravio.sggsnotice.adminmenu;

import android.graphics.Bitmap;

/**
 * One tile of the home grid: its icon and its title.
 */
public class Item {
	Bitmap image;
	String title;

	public Item(Bitmap image, String title) {
		this.image = image;
		this.title = title;
	}
}
