package com.samsung.svoice.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/*
 * Stand-in for the provider of the companion sync app com.samsung.svoice.sync, another app on the
 * device (authority com.samsung.svoice.sync). It serves the paths the voice service reads and
 * updates from its own in-memory SQLite database:
 * - tos_accepted, gps_tos_accepted, tos_version, tos_accepted_time, wake_up_synced,
 *   third_party_provision, device_id, plm_status: the column of the same name in the one-row
 *   table state;
 * - hybrid_policy: columns mode and timestamp of that row;
 * - app and Contacts: the tables of the user data PlmUploadService collects;
 * - plm_id/<agent>/<id>: 1 when <id> is the PLM id stored for <agent> (by an update of that
 *   path), else 0.
 * Terms start not accepted; the device id is made once, when the provider is created.
 */
public class SyncProvider extends ContentProvider {

    public static final String AUTHORITY = "com.samsung.svoice.sync";

    private static final List<String> STATE_PATHS = Arrays.asList("tos_accepted",
            "gps_tos_accepted", "tos_version", "tos_accepted_time", "wake_up_synced",
            "third_party_provision", "device_id", "plm_status");

    private static SQLiteDatabase sDb;

    static SQLiteDatabase database() {
        return sDb;
    }

    @Override
    public boolean onCreate() {
        sDb = SQLiteDatabase.create(null);
        sDb.execSQL("CREATE TABLE state (tos_accepted INTEGER, gps_tos_accepted INTEGER,"
                + " tos_version TEXT, tos_accepted_time INTEGER, wake_up_synced INTEGER,"
                + " third_party_provision INTEGER, device_id TEXT, plm_status TEXT, mode TEXT,"
                + " timestamp TEXT, locale TEXT, last_sync INTEGER, last_active INTEGER)");
        sDb.execSQL("CREATE TABLE app (_id TEXT PRIMARY KEY, package TEXT, title TEXT)");
        sDb.execSQL("CREATE TABLE Contacts (_id TEXT PRIMARY KEY, name TEXT,"
                + " confirmed_alias TEXT, confirmed_phonetic_alias TEXT)");
        sDb.execSQL("CREATE TABLE plm_id (agent TEXT PRIMARY KEY, plm_id TEXT)");

        ContentValues cv = new ContentValues();
        cv.put("tos_accepted", 0);
        cv.put("gps_tos_accepted", 0);
        cv.put("tos_version", "0.0");
        cv.put("tos_accepted_time", 0);
        cv.put("wake_up_synced", 0);
        cv.put("third_party_provision", 0);
        cv.put("device_id", UUID.randomUUID().toString());
        cv.put("plm_status", "not synced");
        cv.put("mode", "serial");
        cv.put("timestamp", String.valueOf(System.currentTimeMillis()));
        cv.put("last_sync", 0);
        cv.put("last_active", 0);
        sDb.insert("state", null, cv);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0);
        if ("plm_id".equals(table)) {
            return sDb.rawQuery("SELECT COUNT(*) FROM plm_id WHERE agent = ? AND plm_id = ?",
                    new String[] {path.get(1), path.get(2)});
        }
        if ("app".equals(table) || "Contacts".equals(table)) {
            return sDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return sDb.query("state", stateColumns(table), null, null, null, null, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0);
        if ("plm_id".equals(table)) {
            ContentValues cv = new ContentValues();
            cv.put("agent", path.get(1));
            cv.put("plm_id", path.get(2));
            sDb.insertWithOnConflict("plm_id", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            return 1;
        }
        if ("app".equals(table) || "Contacts".equals(table)) {
            return sDb.update(table, values, selection, selectionArgs);
        }
        stateColumns(table);
        return sDb.update("state", values, null, null);
    }

    private static String[] stateColumns(String path) {
        if ("hybrid_policy".equals(path)) {
            return new String[] {"mode", "timestamp"};
        }
        if (STATE_PATHS.contains(path)) {
            return new String[] {path};
        }
        throw new IllegalArgumentException("Unknown path " + path);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
