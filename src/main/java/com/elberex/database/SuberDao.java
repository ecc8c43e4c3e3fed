/*
 * Stores response text in the networkdata table, keyed by the hash code of a URL or id, behind a
 * lazily built process-wide singleton that wraps one DatabaseHelper. Insert, update and replace
 * each stamp the current time in milliseconds. Reads look a row up by the same hash, so a caller
 * must use the same string for both writing and reading. close drops the singleton, so the next
 * getInstance builds a fresh helper.
 */
package com.elberex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class SuberDao {
	// table
	static final String NETWORK_DATA_TABLE = "networkdata";
	static final String DROP_NETWORK_DATA_TABLE = "drop table if exists networkdata";
	/**
	 * uuid is the primary key, so a second row for the same hash is refused by insert; replace
	 * overwrites it instead.
	 */
	static final String CREATE_NETWORK_DATA_TABLE = "create table networkdata (uuid text primary key, data text not null, time text not null);";

	private DatabaseHelper helper;
	private static SuberDao instance = null;

	private SuberDao() {
		helper = new DatabaseHelper();
	}

	public static synchronized SuberDao getInstance() {
		if (instance == null) {
			instance = new SuberDao();
		}
		return instance;
	}

	public void close() {
		if (instance != null && helper != null) {
			helper.close();
			instance = null;
		}
	}

	public void resetTables() {
		DBLog.getInstance().writeDatabase("reset table :");
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.resetDB(db);
	}


	/**
	 * 获取指定url缓存的数据
	 * 
	 * @param id
	 * @return
	 */
	public String getNetworkData(String id) {
		String[] columns = { "data" };
		SQLiteDatabase db = helper.getReadableDatabase();
		// The key is the string's hashCode used as a number. For example, "abc" gives the
		// condition uuid=96354.
		Cursor c = db.query(NETWORK_DATA_TABLE, columns, "uuid="
				+ id.hashCode(), null, null, null, null, null);
		int count = c.getCount();
		DBLog.getInstance().readDatabase("result count[" + count + "]");

		c.moveToFirst();
		String data = null;
		// The primary key allows at most one match. With no match, data stays null and null is
		// returned.
		for (int i = 0; i < count; i++) {
			data = c.getString(c.getColumnIndex("data"));
			c.moveToNext();
		}
		c.close();

		return data;
	}

	/**
	 * Insert数据
	 * 
	 * @param url
	 * @param data
	 */
	public long insertNetworkData(String url, String data) {
		long rowId;
		try {
			ContentValues cv = new ContentValues();
			cv.put("uuid", url.hashCode());
			cv.put("data", data);
			cv.put("time", System.currentTimeMillis());
			SQLiteDatabase db = helper.getWritableDatabase();
			// insert yields -1 when the row cannot be added, such as when the key already exists;
			// a thrown exception also maps to -1.
			rowId = db.insert(NETWORK_DATA_TABLE, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			rowId = -1;
		}
		return rowId;
	}

	/**
	 * Update数据
	 * 
	 * @param url
	 * @param data
	 */
	public void updateNetworkData(String url, String data) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("uuid", url.hashCode());
			cv.put("data", data);
			cv.put("time", System.currentTimeMillis());
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				// A row with no matching key is left alone and nothing is added.
				db.update(NETWORK_DATA_TABLE, cv, "uuid=" + url.hashCode(),
						null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replace数据
	 * 
	 * @param url
	 * @param data
	 */
	public void replaceNetworkData(String url, String data) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("uuid", url.hashCode());
			cv.put("data", data);
			cv.put("time", System.currentTimeMillis());
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				db.replace(NETWORK_DATA_TABLE, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取网络缓存数据条数
	 * 
	 * @return
	 */
	public long getNetworkDataNum() {
		SQLiteDatabase db = helper.getReadableDatabase();
		long num = DatabaseUtils.queryNumEntries(db,NETWORK_DATA_TABLE);
		return num;
	}
	
	/**
	 * 清空网络缓存数据
	 */
	public void deleteNetworkData() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db != null) {
			db.delete(NETWORK_DATA_TABLE, null, null);
		}
	}
}
