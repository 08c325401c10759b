package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), part of another
 * app. It keeps the contacts a run adds in its own in-memory SQLite table and answers the two
 * queries the voice service makes, with the caller's projection, selection and order:
 * - contacts/strequent: the starred and the frequently contacted contacts (_id, display_name,
 *   starred, times_contacted), starred first, then by times contacted;
 * - data/phones: one phone row per contact (contact_id, data1 = the number, display_name).
 */
public class DeviceContacts extends ContentProvider {

    private static SQLiteDatabase sDb;

    /** Registers a fresh provider without contacts. */
    public static void install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        info.exported = true;
        Robolectric.buildContentProvider(DeviceContacts.class).create(info);
    }

    /** Adds a contact with one phone number; returns its _id. */
    public static long add(String name, String number, boolean starred, int timesContacted) {
        ContentValues cv = new ContentValues();
        cv.put("display_name", name);
        cv.put("number", number);
        cv.put("starred", starred ? 1 : 0);
        cv.put("times_contacted", timesContacted);
        return sDb.insert("contacts", null, cv);
    }

    @Override
    public boolean onCreate() {
        sDb = SQLiteDatabase.create(null);
        sDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, number TEXT,"
                + " starred INTEGER, times_contacted INTEGER)");
        sDb.execSQL("CREATE VIEW strequent AS SELECT _id, display_name, starred, times_contacted FROM contacts"
                + " WHERE starred = 1 OR times_contacted > 0 ORDER BY starred DESC, times_contacted DESC");
        sDb.execSQL("CREATE VIEW phones AS SELECT _id AS contact_id, number AS data1, display_name FROM contacts");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        if ("/contacts/strequent".equals(path)) {
            return sDb.query("strequent", projection, selection, selectionArgs, null, null, sortOrder);
        }
        if ("/data/phones".equals(path)) {
            return sDb.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
