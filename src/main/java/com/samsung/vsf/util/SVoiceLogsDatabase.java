package com.samsung.vsf.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The Class SVoiceLogsDatabase used to save and read logs from Database.
 */
public class SVoiceLogsDatabase extends SQLiteOpenHelper {

    private static final String QA_TC_TABLE = "qa_tc_table";

    private static final String KEY_LOG_DATA = "log_data";

    /** The table name. */
    static final String TABLE_NAME = "SVoiceLogsTable";

    /** The key id. */
    static final String KEY_ID = "_ID";

    /** The key time. */
    static final String KEY_TIME = "_TIME";

    // Create Query to create table in database for QA test case logs.
    private static final String CREATE_TEST_CASE_LOG_TABLE = "CREATE TABLE " + QA_TC_TABLE + " ("
            + KEY_ID + " INTEGER" + " PRIMARY KEY , " + KEY_TIME + " TEXT" + ", " + KEY_LOG_DATA
            + " TEXT );";

    /** The key date created. */
    static final String KEY_DATE_CREATED = "_DATE_CREATED";

    /** The key log text. */
    static final String KEY_LOG_TEXT = "_LOGS";

    /** The key tag. */
    static final String KEY_TAG = "_TAG";

    /** The key time stamp. */
    static final String KEY_TIME_STAMP = "_TIME_STAMP";

    /** The database name. */
    static final String DATABASE_NAME = "SVoiceLogsDatabase.db";

    /**
     * Raising this runs onUpgrade, which drops both tables and all stored logs.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Size of each export chunk in id range, not row count: ids 1..500, then 501..1000, and so on.
     */
    private static final int mSamplingRate = 500;

    private SQLiteDatabase mWritableDatabaseObj = null;

    private SQLiteDatabase mReadOnlyDatabaseObj = null;

    /**
     * Instantiates a new svoice logs database.
     * 
     * @param context
     *            the context
     */
    public SVoiceLogsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Both handles are opened once here and reused. No method in this class reopens them after
        // closeAllDbs.
        mWritableDatabaseObj = this.getWritableDatabase();
        mReadOnlyDatabaseObj = this.getReadableDatabase();
    }

    /**
     * Creates the table when running app first time.
     * 
     * @param db
     *            the db
     */

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create table.
        String query = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER" + " PRIMARY KEY , "
                + KEY_TIME + " TEXT , " + KEY_DATE_CREATED + " TEXT , " + KEY_TAG
                + " TEXT , " + KEY_TIME_STAMP + " INTEGER ," + KEY_LOG_TEXT + " TEXT )";

        // Execute create.
        db.execSQL(query);

        // Create Query Test Case Log Table.
        db.execSQL(CREATE_TEST_CASE_LOG_TABLE);
    }

    /**
     * The method used to save the log in db.
     * 
     * @param logData
     *            the log data
     */
    public void saveDataToDatabase(LogData logData) {
        ContentValues value = new ContentValues();
        value.put(KEY_TIME, logData.getTime());
        value.put(KEY_DATE_CREATED, logData.getDate());
        value.put(KEY_TAG, logData.getTag());
        value.put(KEY_TIME_STAMP, logData.getTimeStamp());
        value.put(KEY_LOG_TEXT, logData.getLogs());
        mWritableDatabaseObj.insert(TABLE_NAME, null, value);
    }

    /**
     * Get all logs list from database.
     * 
     * @return the all logs list
     */
    public ArrayList<LogData> getAllLogsList() {
        Cursor cursor = null;
        ArrayList<LogData> mList = new ArrayList<LogData>();
        try {
            cursor = mReadOnlyDatabaseObj.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Indices follow the column order in onCreate: 0 id, 1 time, 2 date, 3 tag, 4
                    // timestamp, 5 logs. They are reordered into LogData's (id, time, tag, logs,
                    // timestamp, date) order. Changing the CREATE statement means changing these.
                    LogData obj = new LogData(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1), cursor.getString(3), cursor.getString(5),
                            cursor.getString(4), cursor.getString(2));
                    mList.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mList;
    }

    /**
     * Save test tc log data.
     * 
     * @param timeStamp
     *            the time stamp
     * @param logData
     *            the log data
     */
    public void saveQALogsToDB(String timeStamp, String logData) {

        ContentValues value = new ContentValues();
        value.put(KEY_TIME, timeStamp);
        value.put(KEY_LOG_DATA, logData);
        mWritableDatabaseObj.insert(QA_TC_TABLE, null, value);

    }

    /**
     * Gets all qa log list.
     * 
     * @return the all qa log list
     */
    public ArrayList<String> getAllQALogsList() {

        ArrayList<String> mArrayList;
        Cursor cursor = mReadOnlyDatabaseObj.query(QA_TC_TABLE,
                null, null, null, null, null, null);
        mArrayList = new ArrayList<String>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Index 2 is log_data, the third column of CREATE_TEST_CASE_LOG_TABLE.
                mArrayList.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return mArrayList;
    }

    /**
     * Delete all qa logs.
     */
    public void deleteAllQaLogs() {
        mWritableDatabaseObj.delete(QA_TC_TABLE, null, null);
    }

    /**
     * Write logs to file.
     * 
     * @param info
     *            the info
     * @return true, if successful
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public boolean writeLogsToFile(Bundle info) throws IOException {
        boolean logsCollected = false;
        boolean logsExported = true;
        Cursor cursor = null;

        String folderName = info.getString("folder");
        String fileName = info.getString("fileName");
        String currentDate = info.getString("date");

        File root = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!root.exists()) {
            root.mkdirs();
        }
        String logFilePath = root + "/" + fileName;
        File logFile = new File(logFilePath);
        // The writer below opens in append mode, so an old file must be removed first or its
        // contents would remain.
        if (logFile.exists()) {
            logFile.delete();
        }
        Cursor minIdCursor = mReadOnlyDatabaseObj.query(
                TABLE_NAME, new String[] {
                    "MIN(" + KEY_ID + ")", "MAX(" + KEY_ID + ")"
                }, null, null, null, null, KEY_ID);
        minIdCursor.moveToFirst();
        // The walk starts from the lowest existing id, so rows already deleted by pruning at the
        // low end are skipped.
        int min_id = minIdCursor.getInt(0);
        int max_id = minIdCursor.getInt(1);
        minIdCursor.close();
        BufferedWriter myOutWriter = new BufferedWriter(new FileWriter(logFilePath, true));

        // Read the table in chunks of mSamplingRate ids until a chunk past the largest id comes
        // back empty
        while (!logsCollected) {
            try {
                // An empty chunk ends the loop only once it passes the largest id, so a run of
                // mSamplingRate or more missing ids does not cut the export short.
                cursor = mReadOnlyDatabaseObj.query(TABLE_NAME,
                        null, KEY_ID + " >= " + min_id + " AND " + KEY_ID + "<"
                                + (min_id + mSamplingRate), null, null, null, null);
                min_id = min_id + mSamplingRate;

                if (cursor != null && cursor.getCount() > 0) {
                    // A fresh cursor sits before the first row, so moveToNext alone visits every
                    // row.
                    while (cursor.moveToNext()) {
                        String date = cursor.getString(2); // Get date
                        // A null "date" in the bundle throws here; the catch below then ends the
                        // loop.
                        if (currentDate.equalsIgnoreCase(date)) {
                            String time = cursor.getString(1);
                            String timeStamp = cursor.getString(4);
                            String tag = cursor.getString(3);
                            String logs = cursor.getString(5);
                            myOutWriter.append("Date : " + date + " , Time : "
                                    + time + "  ,TimeStamp : " + timeStamp + "  , Tag : " + tag
                                    + " , Log : " + logs + "\n");
                        }

                    }
                } else if (min_id > max_id) {
                    logsCollected = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure ends the export, keeping what was already flushed.
                logsCollected = true;
                logsExported = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                    minIdCursor.close();
                }
                if (myOutWriter != null) {
                    // Flushing per chunk keeps completed chunks on disk even if a later chunk
                    // fails.
                    myOutWriter.flush();
                }
            }
        }
        if (myOutWriter != null) {
            myOutWriter.close();
        }
        // This is false when a failure ended the export early.
        return logsExported;
    }

    /**
     * Delete Log data.
     * 
     * @param log
     *            the log
     */
    public void deleteLogDataData(LogData log) {
        // The id is passed as a bound argument rather than concatenated into the clause.
        mWritableDatabaseObj.delete(TABLE_NAME, KEY_ID + "= ?",
                new String[] { String.valueOf(log.getId()) });
    }

    /**
     * Delete all logs.
     */
    public void deleteAllLogs() {
        mWritableDatabaseObj.delete(TABLE_NAME, null, null);
    }

    /**
     * This method is executed if database version is incremented only. If
     * version is same it is not run. Deletes the old table and creates new
     * one.
     * 
     * @param db
     *            the db
     * @param oldVersion
     *            the old version
     * @param newVersion
     *            the new version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Both tables must be dropped, because onCreate creates both and would fail on an existing
        // table.
        db.execSQL("DROP TABLE IF EXISTS " + QA_TC_TABLE);
        // Create tables again
        onCreate(db);

    }

    /**
     * Close all dbs.
     */
    public void closeAllDbs() {
        // Each handle is closed at most once; a handle already closed is left alone.
        if (mWritableDatabaseObj != null) {
            if (mWritableDatabaseObj.isOpen()) {
                mWritableDatabaseObj.close();
            }
        }
        if (mReadOnlyDatabaseObj != null) {
            if (mReadOnlyDatabaseObj.isOpen()) {
                mReadOnlyDatabaseObj.close();
            }
        }
    }

}
