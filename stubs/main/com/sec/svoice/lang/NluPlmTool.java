package com.sec.svoice.lang;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the work of the vendor NLU PLM tools libNLUPLMGenTool<xxYY>.so that language packs
 * carry; their native stand-ins (stubs/native, nlu_shim.h) forward init, run, exit and getVersion
 * here. run reads a PLM JSON ({"docs":[...]}, docs of type "contact", "app" or "wakeup") into the
 * personal-data database it names, creating it with all of its tables:
 * - ContactsAgentContacts(ID, UniqID, Name, G2P): a contact's _id and meta_data.displayname;
 * - LaunchAppsAgentInstalled_Apps(ID, UniqID, Title, G2P): an app's _id and meta_data.title;
 * - WakeupWords(formal): meta_data.formal of the wake-up doc;
 * - UpdateCheck(TableName, IsUpdated): '1' for each table this session created or changed, else
 *   '0'.
 * A new or renamed row gets G2P '' (for the ASR tool to fill); an unchanged row keeps its G2P.
 * BASELINE replaces the rows of the doc types it holds, INCREMENTAL adds and updates. Return
 * codes as the tools': 0 done, 1 bad JSON, 2 database not created, 5 not initialised, 6 bad mode.
 */
public final class NluPlmTool {

    private static final String CONTACTS = "ContactsAgentContacts";
    private static final String APPS = "LaunchAppsAgentInstalled_Apps";
    private static final String WAKEUP = "WakeupWords";

    private static boolean sInitialized;
    /** The databases run has written since init; the first write of each sets UpdateCheck anew. */
    private static final Set<String> sTouched = new HashSet<String>();

    private NluPlmTool() {
    }

    public static int init(String confPath) {
        sInitialized = true;
        sTouched.clear();
        return 0;
    }

    public static int exit() {
        sInitialized = false;
        return 0;
    }

    public static String getVersion() {
        return "NluPlmTool stand-in 1.0";
    }

    public static int run(String json, String mode, String dbFile) {
        if (!sInitialized) {
            return 5;
        }
        boolean baseline = "BASELINE".equals(mode);
        if (!baseline && !"INCREMENTAL".equals(mode)) {
            return 6;
        }
        JSONArray docs;
        try {
            docs = new JSONObject(json).getJSONArray("docs");
        } catch (JSONException e) {
            return 1;
        }
        boolean created = !new File(dbFile).exists();
        SQLiteDatabase db;
        try {
            new File(dbFile).getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (RuntimeException e) {
            return 2;
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS UpdateCheck (TableName TEXT PRIMARY KEY, IsUpdated TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + WAKEUP + " (formal TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CONTACTS
                    + " (ID TEXT PRIMARY KEY, UniqID TEXT, Name TEXT, G2P TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + APPS
                    + " (ID TEXT PRIMARY KEY, UniqID TEXT, Title TEXT, G2P TEXT)");
            if (sTouched.add(dbFile)) {
                for (String table : new String[] {CONTACTS, APPS, WAKEUP}) {
                    markUpdated(db, table, created);
                }
            }
            apply(db, docs, baseline);
        } catch (JSONException e) {
            return 1;
        } finally {
            db.close();
        }
        return 0;
    }

    private static void apply(SQLiteDatabase db, JSONArray docs, boolean baseline) throws JSONException {
        Set<String> contacts = new HashSet<String>();
        Set<String> apps = new HashSet<String>();
        boolean contactDocs = false;
        boolean appDocs = false;
        for (int i = 0; i < docs.length(); i++) {
            JSONObject doc = docs.getJSONObject(i);
            JSONObject meta = doc.getJSONObject("meta_data");
            String type = doc.getString("type");
            if ("contact".equals(type)) {
                contactDocs = true;
                String id = doc.getString("_id");
                contacts.add(id);
                put(db, CONTACTS, "Name", id, meta.getString("displayname"));
            } else if ("app".equals(type)) {
                appDocs = true;
                String id = doc.getString("_id");
                apps.add(id);
                put(db, APPS, "Title", id, meta.getString("title"));
            } else if ("wakeup".equals(type)) {
                db.delete(WAKEUP, null, null);
                ContentValues cv = new ContentValues();
                cv.put("formal", meta.getString("formal"));
                db.insert(WAKEUP, null, cv);
                markUpdated(db, WAKEUP, true);
            }
        }
        if (baseline && contactDocs) {
            dropOthers(db, CONTACTS, contacts);
        }
        if (baseline && appDocs) {
            dropOthers(db, APPS, apps);
        }
    }

    /** Adds or renames the row of id; a changed row gets G2P '' and marks its table. */
    private static void put(SQLiteDatabase db, String table, String column, String id, String name) {
        Cursor c = db.query(table, new String[] {column}, "ID=?", new String[] {id}, null, null, null);
        boolean same = c.moveToFirst() && name.equals(c.getString(0));
        c.close();
        if (!same) {
            ContentValues cv = new ContentValues();
            cv.put("ID", id);
            cv.put("UniqID", id);
            cv.put(column, name);
            cv.put("G2P", "");
            db.replace(table, null, cv);
            markUpdated(db, table, true);
        }
    }

    /** A baseline drops the rows it does not hold. */
    private static void dropOthers(SQLiteDatabase db, String table, Set<String> keep) {
        Cursor c = db.query(table, new String[] {"ID"}, null, null, null, null, null);
        while (c.moveToNext()) {
            if (!keep.contains(c.getString(0))) {
                db.delete(table, "ID=?", new String[] {c.getString(0)});
                markUpdated(db, table, true);
            }
        }
        c.close();
    }

    private static void markUpdated(SQLiteDatabase db, String table, boolean updated) {
        ContentValues cv = new ContentValues();
        cv.put("TableName", table);
        cv.put("IsUpdated", updated ? "1" : "0");
        db.replace("UpdateCheck", null, cv);
    }
}
