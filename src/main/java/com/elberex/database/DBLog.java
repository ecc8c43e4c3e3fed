package com.elberex.database;

import android.util.Log;

/**
 * Log of database reads and writes.
 */
public class DBLog {
	private static final String TAG = "DBLog";
	private static final DBLog instance = new DBLog();

	public static DBLog getInstance() {
		return instance;
	}

	public void readDatabase(String msg) {
		Log.d(TAG, "read: " + msg);
	}

	public void writeDatabase(String msg) {
		Log.d(TAG, "write: " + msg);
	}
}
