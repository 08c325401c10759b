package com.samsung.vsf.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.samsung.vsf.shared.logging.VSFLog;

/**
 * This is adapter class which returns the setting values
 *
 */

public class SettingValuesDBHelper extends SQLiteOpenHelper {

    private final static String TAG = "SettingValuesDBHelper";

    SettingValuesDBHelper(Context context) {
        super(context, SettingsValueDBConstants.DATABASE_NAME, null, 1);
    }

    private final static String CREATE_DB_TABLE =
            " CREATE TABLE SettingsvalueTb (field_name TEXT PRIMARY KEY NOT NULL,"
                    + "  value TEXT DEFAULT 'false');";

    /**
     * Creates the table and inserts every known field with the value "false"
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        VSFLog.debug(TAG, " onCreate ");
        db.execSQL(CREATE_DB_TABLE);

        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (int i = 0, size = SettingsValueDBConstants.Fields.length; i < size; i++) {
                values.put(SettingsValueDBConstants.FIELD_NAME, SettingsValueDBConstants.Fields[i]);
                values.put(SettingsValueDBConstants.VALUE, "false");
                db.insert(SettingsValueDBConstants.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static final String SQL_DROP = "DROP TABLE IF EXISTS SettingsvalueTb";

    /**
     * deletes the fields and recreate the db on upgrade
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        VSFLog.debug(TAG, " onUpgrade");
        db.execSQL(SQL_DROP);
        onCreate(db);
    }

    /**
     * Returns a cursor over the settings table
     */
    public Cursor getData(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        VSFLog.debug(TAG, " getData");
        SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();
        sqliteQueryBuilder.setTables(SettingsValueDBConstants.TABLE_NAME);

        Cursor cursor = sqliteQueryBuilder.query(getReadableDatabase(), projection,
                selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    /**
     * Adds Settings value to db
     *
     * @throws SQLException if the row could not be inserted
     */
    public long addData(ContentValues values) throws SQLException {
        VSFLog.debug(TAG, " addData");
        long rowID = getWritableDatabase().insert(SettingsValueDBConstants.TABLE_NAME, "", values);
        if (rowID <= 0) {
            throw new SQLException("Failed to add an entry");
        }
        return rowID;
    }

    /**
     * Deletes based on filter and arguments passed.
     */
    public int deleteData(String selection, String[] selectArgs) {
        VSFLog.debug(TAG, " deleteData");
        int count = getWritableDatabase().delete(SettingsValueDBConstants.TABLE_NAME, selection,
                selectArgs);
        return count;
    }

    /**
     * Updates db based on arguments passed.
     *
     * @param selection Used to select where clause
     * @param selectArgs Used to filter
     * @param values Used to pass value
     */
    public int updateData(String selection, String[] selectArgs, ContentValues values) {
        VSFLog.debug(TAG, " updateData");
        int count = getWritableDatabase()
                .update(SettingsValueDBConstants.TABLE_NAME, values, selection, selectArgs);
        return count;
    }

}
