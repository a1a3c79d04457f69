/*
 * SQLiteOpenHelper that runs the two table definitions held by LoginDataBaseAdapter when the
 * database is first created, and rebuilds them from scratch when the version rises.
 */
package com.briravio.sggsnotice.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the notice database for LoginDataBaseAdapter and creates its notice and message tables.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		_db.execSQL(LoginDataBaseAdapter.DATABASE_CREATE);
		_db.execSQL(LoginDataBaseAdapter.DATABASE_CREATE1);
	}

	/**
	 * Any version increase drops both tables and loses every stored row before they are recreated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
		// the stored notices and messages are a cache of the server, so they are fetched again
		_db.execSQL("DROP TABLE IF EXISTS notice");
		_db.execSQL("DROP TABLE IF EXISTS message");
		// Reusing onCreate keeps the create statements in one place, so a table change only needs
		// editing in LoginDataBaseAdapter.
		onCreate(_db);
	}
}
