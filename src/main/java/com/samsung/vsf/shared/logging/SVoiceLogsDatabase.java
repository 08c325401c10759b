/*
 * SQLite helper for one table of timestamped QA log text. The constructor opens both database
 * handles at once, which runs onCreate or onUpgrade immediately. The other methods insert, read,
 * delete or close through those two stored handles.
 */
package com.samsung.vsf.shared.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Database helper class
 */
public class SVoiceLogsDatabase extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "SVoiceLogsDatabase.db";

	private static final int DATABASE_VERSION = 3;
	private static final String QA_TC_TABLE = "qa_tc_table";

	private static final String KEY_ID = "_ID";
	private static final String KEY_LOG_DATA = "log_data";
	private static final String KEY_TIME = "_TIME";
	/**
	 * Column order is _ID, _TIME, log_data, and getAllQALogsList relies on it when it reads index
	 * 2. _ID, as INTEGER PRIMARY KEY, is filled automatically because inserts never set it.
	 */
	private static final String CREATE_TEST_CASE_LOG_TABLE = "CREATE TABLE " + QA_TC_TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY , " + KEY_TIME + " TEXT, " + KEY_LOG_DATA + " TEXT );";

	private SQLiteDatabase mWritableDatabaseObj = null;
	private SQLiteDatabase mReadOnlyDatabaseObj = null;

	public SVoiceLogsDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mWritableDatabaseObj = this.getWritableDatabase();
		this.mReadOnlyDatabaseObj = this.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TEST_CASE_LOG_TABLE);
	}

	public void saveQALogsToDB(String time, String data) {
		ContentValues value = new ContentValues();
		value.put(KEY_TIME, time);
		value.put(KEY_LOG_DATA, data);
		mWritableDatabaseObj.insert(QA_TC_TABLE, null, value);
	}

	/**
	 * Returns every stored log_data in whatever order the unsorted query yields, or an empty list
	 * when the table is empty.
	 */
	public ArrayList<String> getAllQALogsList() {
		Cursor cursor = mReadOnlyDatabaseObj.query(QA_TC_TABLE, null, null, null, null, null, null);
		ArrayList<String> mArrayList = new ArrayList<String>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					mArrayList.add(cursor.getString(2));
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return mArrayList;
	}

	public void deleteAllQaLogs(){
		mWritableDatabaseObj.delete(QA_TC_TABLE, null, null);
	}

	public void deleteAllLogs(){
		mWritableDatabaseObj.delete(QA_TC_TABLE, null, null);
	}

	/**
	 * Any version change drops the table and recreates it, discarding all stored logs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + QA_TC_TABLE);
		onCreate(db);
	}

	/**
	 * getReadableDatabase normally returns the same object as getWritableDatabase. The isOpen
	 * check stops the second close from acting on a handle that is already closed.
	 */
	public void closeAllDbs() {
		if (mWritableDatabaseObj != null && mWritableDatabaseObj.isOpen()) {
			mWritableDatabaseObj.close();
		}
		if (mReadOnlyDatabaseObj != null && mReadOnlyDatabaseObj.isOpen()) {
			mReadOnlyDatabaseObj.close();
		}
	}
}
