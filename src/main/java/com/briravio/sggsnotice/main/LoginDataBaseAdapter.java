/*
 * Wraps the app's SQLite database behind insert, update, delete and query methods for the notice
 * and message tables. The constructor only builds the helper. open must be called before any other
 * method, since each works on the db field that open sets, and close releases it. Queries that
 * return a Cursor leave closing it to the caller.
 */
package com.briravio.sggsnotice.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class LoginDataBaseAdapter extends Activity {

	static final String DATABASE_NAME = "mynotice16.db";
	static final int DATABASE_VERSION = 1;
	/**
	 * Each notice keeps the server's id as its primary key; READ starts at 0 for unread and
	 * updateStatus sets it to 1.
	 */
	static final String DATABASE_CREATE = "create table notice( ID integer primary key,"
			+ "TITLE  text,TIME text,DEPT text,BODY blob,SENDER text,DATE date," +
			"UPDATETIME text,READ integer DEFAULT 0); ";
	
	
	public static final int NAME_COLUMN = 1;
	// SQL statement to create the message table.
	static final String DATABASE_CREATE1 = "create table message( ID integer primary key,"
			+ "SENDER  text,MSG text,DATE date,UTIME text); ";
	
	// Variable to hold the database instance
	public SQLiteDatabase db;
	// Database open/upgrade helper
	private DataBaseHelper dbHelper;
	private final Context context;

	public LoginDataBaseAdapter(Context _context) {
		context = _context;
		dbHelper = new DataBaseHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * getWritableDatabase creates or opens the file; returning this lets callers write adapter =
	 * adapter.open().
	 */
	public LoginDataBaseAdapter open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Throws NullPointerException if open was never called.
	 */
	public void close() {
		db.close();
	}

	public SQLiteDatabase getDatabaseInstance() {
		return db;
	}

	/**
	 * Every argument is stored as text; a duplicate ID makes insert return -1 without throwing, so
	 * the stored row is kept.
	 */
	public void insertEntry(String id, String title, String time, String dept,
			String bodyString, String sender, String date, String update) {
		ContentValues newValues = new ContentValues();
		// Assign values for each row.
		newValues.put("ID", id);
		newValues.put("TITLE", title);
		newValues.put("TIME", time);
		newValues.put("DEPT", dept);
		newValues.put("BODY", bodyString);
		newValues.put("SENDER", sender);
		newValues.put("DATE", date);
		newValues.put("UPDATETIME", update);
		// Insert the row into your table
		db.insert("notice", null, newValues);
	}

	public int deleteEntry(String UserName) {
		String where = "USERNAME=?";
		int numberOFEntriesDeleted = db.delete("LOGIN", where,
				new String[] { UserName });
		return numberOFEntriesDeleted;
	}

	/**
	 * Only the exact string "all" clears the whole table; any other value deletes rows whose DEPT
	 * matches it exactly. Returns the count deleted, 0 when nothing matched.
	 */
	public int deleteAll(String dept) {
		int numberOFEntriesDeleted;

		if (dept.equals("all")) {
			numberOFEntriesDeleted = db.delete("notice", null, null);
		} else {
			String where = "DEPT=?";
			numberOFEntriesDeleted = db.delete("notice", where,
					new String[] { dept });
		}
		return numberOFEntriesDeleted;
	}
	
	public int deleteAt(String id) {
		int numberOFEntriesDeleted;
		String where = "ID=?";
		numberOFEntriesDeleted = db.delete("notice", where,
				new String[] { id });
		return numberOFEntriesDeleted;
	}

	/**
	 * Slot 0 is set to "NOT EXIST" only when the query has no rows; otherwise slot 0 stays null
	 * and slots 1 to 7 hold the first row's columns in schema order.
	 */
	public String[] getSingleEntry(String userName) {
		String[] getdata = new String[8];
		Cursor cursor = db.query("SLAM", null, null, null, null, null, null);
		if (cursor.getCount() < 1) // UserName Not Exist
		{
			cursor.close();
			getdata[0] = "NOT EXIST";
			return getdata;
		}
		cursor.moveToFirst();
		getdata[1] = cursor.getString(cursor.getColumnIndex("TITLE"));
		getdata[2] = cursor.getString(cursor.getColumnIndex("TIME"));
		getdata[3] = cursor.getString(cursor.getColumnIndex("DEPT"));
		getdata[4] = cursor.getString(cursor.getColumnIndex("BODY"));
		getdata[5] = cursor.getString(cursor.getColumnIndex("SENDER"));
		getdata[6] = cursor.getString(cursor.getColumnIndex("DATE"));
		getdata[7] = cursor.getString(cursor.getColumnIndex("UPDATETIME"));
		cursor.close();
		return getdata;
	}

	/**
	 * Marks one notice read; the list adapter shows a row as new only while its status is "0".
	 */
	public void updateStatus(String id) {
		ContentValues updatedValues = new ContentValues();
		String status="1";
		// Assign values for each Column.
		updatedValues.put("ID", id);
		updatedValues.put("READ", status);

		String where = "ID = ?";
		db.update("notice", updatedValues, where, new String[] { id });
	}
	/**
	 * Every row of the department gets the same body.
	 */
	public void updateBus(String dept, String body) {
		ContentValues updatedValues = new ContentValues();
		// Assign values for each Column.
		updatedValues.put("DEPT", dept);
		updatedValues.put("BODY", body);

		String where = "DEPT = ?";
		db.update("notice", updatedValues, where, new String[] { dept });
	}
	
	
	/**
	 * Here "all" is matched with contains, unlike deleteAll's equals, and lists every department
	 * except BUS, those starting with CLASS_ and CALENDER. Otherwise the value is a LIKE pattern,
	 * so % and _ act as wildcards and ASCII case is ignored. Both queries return the highest ID
	 * first.
	 */
	public Cursor getAllFromLocal(String dept) {
		Cursor cursor = null;
		if (dept.contains("all")) {
			cursor = db.rawQuery(
					"SELECT * FROM notice WHERE dept!='BUS' AND dept NOT LIKE 'CLASS_%' AND dept NOT LIKE 'CALENDER' ORDER BY ID DESC",
					null);
		} else
			cursor = db.rawQuery("SELECT * FROM notice WHERE dept LIKE ? ORDER BY ID DESC",
					new String[] { dept });
		return cursor;
	}
	public int getLastRowId() {
		// An aggregate without GROUP BY always yields one row, so moveToFirst has a row to move to
		// even on an empty table.
		Cursor cursor = db.rawQuery("SELECT MAX(ID) FROM notice", null);
		cursor.moveToFirst();
		int id = cursor.getInt(0);
		cursor.close();
		return id;

	}



	public void insertMsg(String id, String msg,
			String sender, String date, String utime) {
		ContentValues newValues = new ContentValues();
		// Assign values for each row.
		newValues.put("ID", id);
		newValues.put("SENDER", sender);
		newValues.put("MSG", msg);
		newValues.put("DATE", date);
		newValues.put("UTIME", utime);
		// Insert the row into your table
		db.insert("message", null, newValues);
	}

	/**
	 * Rows come in no stated order; the caller must close the cursor.
	 */
	public Cursor getAllMsgFromLocal() {
		Cursor cursor = db.rawQuery("SELECT * FROM message", null);
		return cursor;
	}

}
