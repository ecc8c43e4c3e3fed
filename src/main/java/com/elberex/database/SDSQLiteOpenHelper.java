package com.elberex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elberex.assist.MainApplication;

import java.io.File;

/**
 * Like SQLiteOpenHelper, but the database file lives in the app's external files folder (the
 * internal one when there is no external storage). The first open creates it through onCreate; a
 * different stored version goes through onUpgrade.
 */
public abstract class SDSQLiteOpenHelper {
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mVersion;
	private SQLiteDatabase mDatabase;

	protected SDSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		mName = name;
		mFactory = factory;
		mVersion = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		Context context = MainApplication.GetAppContext();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, mName), mFactory);
		int version = db.getVersion();
		if (version != mVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mVersion);
				}
				db.setVersion(mVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		mDatabase = db;
		return db;
	}

	/** The same open database; it can be written as well. */
	public synchronized SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		mDatabase = null;
	}
}
