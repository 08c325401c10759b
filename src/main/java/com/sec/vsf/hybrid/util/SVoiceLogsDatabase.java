/*
 * Keeps log records in a local SQLite database with two tables: one holds tagged log entries with
 * time, date and timestamp columns, and the other holds QA test-case text. The constructor opens
 * both database handles once, and every insert, query and delete reuses them until closeAllDbs
 * closes them, so no other method should run after that call. writeLogsToFile exports one date's
 * entries to a text file in external storage by reading the main table in fixed _ID windows. A
 * schema version change drops both tables, so their rows are lost.
 */
package com.sec.vsf.hybrid.util;

import com.samsung.vsf.util.LogData;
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

public class SVoiceLogsDatabase extends SQLiteOpenHelper {
    static final String TABLE_NAME = "SVoiceLogsTable";
    static final String KEY_ID = "_ID";
    static final String KEY_TIME = "_TIME";
    static final String KEY_DATE_CREATED = "_DATE_CREATED";
    static final String KEY_TAG = "_TAG";
    static final String KEY_TIME_STAMP = "_TIME_STAMP";
    static final String KEY_LOG_TEXT = "_LOGS";
    static final String DATABASE_NAME = "SVoiceLogsDatabase.db";


    // Database Version
    private static final int DATABASE_VERSION = 2;

    /**
     * These handles are opened in the constructor and shared by every method. Nothing reopens them
     * after closeAllDbs.
     */
    private SQLiteDatabase mWritableDatabaseObj = null;
    private SQLiteDatabase mReadOnlyDatabaseObj = null;
    /**
     * Number of consecutive _ID values each query in writeLogsToFile covers.
     */
    private static final int mSamplingRate = 500;

    public SVoiceLogsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the database here runs onCreate, or onUpgrade on a version change, so both
        // tables exist before any other method touches them.
        mWritableDatabaseObj = getWritableDatabase();
        mReadOnlyDatabaseObj = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Cursor code reads this table by column index in this declaration order: 0 _ID, 1 _TIME,
        // 2 _DATE_CREATED, 3 _TAG, 4 _TIME_STAMP, 5 _LOGS.
        String query = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY , "
                + KEY_TIME + " TEXT , "
                + KEY_DATE_CREATED + " TEXT , "
                + KEY_TAG + " TEXT , "
                + KEY_TIME_STAMP + " INTEGER ,"
                + KEY_LOG_TEXT + " TEXT "
                + ")";

        db.execSQL(query);
        // Both tables are created in this one method, so onUpgrade can rebuild them with a single
        // onCreate call.
        db.execSQL(CREATE_TEST_CASE_LOG_TABLE);
    }

    private static final String QA_TC_TABLE = "qa_tc_table";
    private static final String KEY_LOG_DATA = "log_data";
    /**
     * QA table column indexes are 0 _ID, 1 _TIME and 2 log_data.
     */
    private static final String CREATE_TEST_CASE_LOG_TABLE =
            "CREATE TABLE " + QA_TC_TABLE + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY , "
                    + KEY_TIME + " TEXT, "
                    + KEY_LOG_DATA + " TEXT "
                    + ");";

    public void saveQALogsToDB(String time, String logData) {
        ContentValues value = new ContentValues();
        value.put(KEY_TIME, time);
        value.put(KEY_LOG_DATA, logData);
        mWritableDatabaseObj.insert(QA_TC_TABLE, null, value);
    }

    public ArrayList<String> getAllQALogsList() {
        Cursor cursor = mReadOnlyDatabaseObj.query(QA_TC_TABLE, null, null, null, null, null, null);
        ArrayList<String> mArrayList = new ArrayList<String>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Index 2 is log_data, so callers get only the log text, without its time.
                mArrayList.add((cursor.getString(2)));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return mArrayList;

    }

    /**
     * Reads the Bundle keys "folder", "fileName" and "date". If "date" is missing, fileDate is
     * null, so the comparison throws once any row is read; the catch then ends the export with
     * false.
     */
    public boolean writeLogsToFile(Bundle info) throws IOException {
        Cursor cursor = null;
        BufferedWriter myOutWriter = null;
        boolean isCompleted = false;
        boolean isExported = true;
        String folderName = info.getString("folder");
        String localFilePath = info.getString("fileName");
        String fileDate = info.getString("date");

        //Create folder into sdCard
        File root = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!root.exists()) {
            root.mkdirs();
        }

        String fileName = root + "/" + localFilePath;
        //delete same file if exist
        File sameFileExist = new File(fileName);
        // The writer below opens in append mode, so deleting an old file first makes each export
        // start from an empty file.
        if (sameFileExist.exists()) {
            sameFileExist.delete();
        }

        //Logic to start chunk and get minimum starting point
        Cursor minIdCursor = mReadOnlyDatabaseObj.query(TABLE_NAME, new String[]{"MIN(_ID)", "MAX(_ID)"}, null, null, null, null, "_ID");
        minIdCursor.moveToFirst();
        int min_id = minIdCursor.getInt(0);
        int max_id = minIdCursor.getInt(1);
        minIdCursor.close();

        myOutWriter = new BufferedWriter(new FileWriter(fileName, true));
        // The export reads _ID ranges one window at a time instead of loading the whole table. It
        // stops at the first window with no rows past the largest _ID, or on any exception.
        while (!isCompleted) {
            try {
                // With _IDs 1 to 1200 the loop reads windows [1,501), [501,1001) and [1001,1501).
                // The next window, [1501,2001), is empty and min_id becomes 2001, which is above
                // 1200, so the loop stops. An empty window below max_id, left by deleted rows,
                // just moves on to the next window.
                cursor = mReadOnlyDatabaseObj.query(TABLE_NAME, null, "_ID" + " >= " + min_id + " AND _ID<" + (min_id + mSamplingRate), null, null, null, null);
                min_id += mSamplingRate;
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String date = cursor.getString(2);
                        // Only rows whose _DATE_CREATED matches the requested date, ignoring case,
                        // are written. Other rows in the window are skipped.
                        if (fileDate.equalsIgnoreCase(date)) {
                            String time = cursor.getString(1);
                            String timeStamp = cursor.getString(4);
                            String tag = cursor.getString(3);
                            String logs = cursor.getString(5);
                            myOutWriter.append("Date : " + date + " , Time : " + time + "  ,TimeStamp : " + timeStamp + "  , Tag : " + tag + " , Log : " + logs + "\n");
                        }
                    }
                } else if (min_id > max_id) {
                    isCompleted = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                isCompleted = true;
                isExported = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                    minIdCursor.close();
                }
                if (myOutWriter != null) {
                    // Flushing after each window puts that window's lines in the file even if a
                    // later window fails.
                    myOutWriter.flush();
                }
            }
        }
        if (myOutWriter != null) {
            myOutWriter.close();
        }
        // This value is false when an exception ended the export early.
        return isExported;
    }


    public void deleteAllQaLogs() {
        mWritableDatabaseObj.delete(QA_TC_TABLE, null, null);

    }

    public void saveDataToDatabase(LogData logDataObj) {
        ContentValues value = new ContentValues();
        value.put(KEY_TIME, logDataObj.getTime());
        value.put(KEY_DATE_CREATED, logDataObj.getDate());
        value.put(KEY_TAG, logDataObj.getTag());
        value.put(KEY_TIME_STAMP, logDataObj.getTimeStamp());
        value.put(KEY_LOG_TEXT, logDataObj.getLogs());
        mWritableDatabaseObj.insert(TABLE_NAME, null, value);
    }

    public ArrayList<LogData> getAllLogsList() {
        ArrayList<LogData> listLogsObj = new ArrayList<LogData>();
        Cursor cursor = null;
        try {
            cursor = mReadOnlyDatabaseObj.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Columns go to LogData in the order _ID, time, tag, log text, timestamp,
                    // date. _ID is parsed from its text form.
                    LogData logsObj = new LogData(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(3), cursor.getString(5),
                            cursor.getString(4), cursor.getString(2));
                    listLogsObj.add(logsObj);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listLogsObj;
    }

    public void deleteLogDataData(LogData logDataObj) {
        // Rows are matched only on the stored id, so the other LogData fields play no part.
        mWritableDatabaseObj.delete(TABLE_NAME, KEY_ID + "= ?", new String[]{String.valueOf(logDataObj.getId())});
    }

    public void deleteAllLogs() {
        mWritableDatabaseObj.delete(TABLE_NAME, null, null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + QA_TC_TABLE);

        // Create tables again
        onCreate(db);
    }

    public void closeAllDbs() {
        // The isOpen checks let this method run more than once without closing a handle twice.
        if (mWritableDatabaseObj != null && mWritableDatabaseObj.isOpen()) {
            mWritableDatabaseObj.close();
        }
        if (mReadOnlyDatabaseObj != null && mReadOnlyDatabaseObj.isOpen()) {
            mReadOnlyDatabaseObj.close();
        }
    }
}
