/*
 * Opens the local cache database through its parent helper and keeps a single network-data table.
 * Creation, upgrade and reset all drop that table and create it again, so any version change or
 * reset discards every cached row.
 */
package com.elberex.database;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper extends SDSQLiteOpenHelper {

	private static final String DATABASE_NAME = "bestv.db";
	private static final int DATABASE_VERSION = 1001;

	public DatabaseHelper() {
		super(DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Errors are printed and swallowed, so onCreate still goes on to create the table after a
	 * failed drop.
	 */
	public void dropTables(SQLiteDatabase db) {
		DBLog.getInstance().writeDatabase("drop tables");
		try {			
			db.execSQL(SuberDao.DROP_NETWORK_DATA_TABLE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DBLog.getInstance().writeDatabase("start");
		try {
			dropTables(db);
			DBLog.getInstance().writeDatabase("create tables");
			db.execSQL(SuberDao.CREATE_NETWORK_DATA_TABLE);
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	public void resetDB(SQLiteDatabase db) {
		onCreate(db);
	}
}
