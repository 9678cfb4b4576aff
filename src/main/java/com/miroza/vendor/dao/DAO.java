package com.miroza.vendor.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.miroza.vendor.db.DBHelper;

/**
 * DAO Class to get an instance of the DBHelper to get the database
 * and open and close the database.
 */
public class DAO {
	private SQLiteDatabase database;

	/**
	 * Only registers the context with DBHelper; no database is opened until openDB is called.
	 */
	public DAO(Context context) {
		DBHelper.createInstance(context);
	}

	public void openDB() throws SQLException {
		database = DBHelper.getDatabase();
	}

	/**
	 * Closes through DBHelper only when this DAO holds an open handle; the field keeps the closed
	 * reference.
	 */
	public void closeDB() {
		if (database != null && database.isOpen())
			DBHelper.closeDatabase();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	protected void closeCursor(Cursor c) {
		if (c != null && !c.isClosed())
			c.close();
	}
}
