package com.samsung.svoice.sync;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.samsung.vsf.utils.PLMUtils;
import com.sec.svoice.lang.LanguagePack;

import java.util.List;

/*
 * Stand-in for the upload service of the companion sync app com.samsung.svoice.sync, another app
 * on the device. The voice service starts it with:
 * - com.svoice.upload.START (extras ip, port, locale, force): once the user has accepted the
 *   terms, it collects the user data into SyncProvider's tables (launcher apps into app,
 *   contacts into Contacts, ids in the "app_"/"con_" form both apps use) and brackets that with
 *   the broadcasts com.svoice.upload.UPLOAD_STARTED and UPLOAD_FINISHED. Both carry a Bundle
 *   under Intent.EXTRA_INTENT whose "first_time" is true when nothing was synced before.
 *   Without accepted terms nothing is collected or broadcast. When the language pack of the
 *   locale is on the device, the collected data goes to it for its PLM tools
 *   (LanguagePack.deliverUserData) and the broadcast trigger.plm.sync (extra locale) asks the
 *   voice service to build its personal models again.
 * - com.svoice.upload.WIPE_ALL: drops the collected data and PLM ids, so the next sync is a
 *   first one again, and broadcasts com.svoice.upload.WIPE_ALL with "success" true.
 * - com.svoice.upload.LANGUAGE_CHANGE (extra locale): keeps the locale for the next sync.
 * - com.svoice.upload.APP_ACTIVE: keeps the time the voice app was last active.
 * Nothing is sent to a server; plm_status tells what the last sync collected.
 */
public class PlmUploadService extends Service {

    private static final String START = "com.svoice.upload.START";
    private static final String WIPE_ALL = "com.svoice.upload.WIPE_ALL";
    private static final String LANGUAGE_CHANGE = "com.svoice.upload.LANGUAGE_CHANGE";
    private static final String APP_ACTIVE = "com.svoice.upload.APP_ACTIVE";
    private static final String UPLOAD_STARTED = "com.svoice.upload.UPLOAD_STARTED";
    private static final String UPLOAD_FINISHED = "com.svoice.upload.UPLOAD_FINISHED";
    private static final String PLM_SYNC = "trigger.plm.sync";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SQLiteDatabase db = SyncProvider.database();
        String action = intent.getAction();
        ContentValues cv = new ContentValues();
        if (START.equals(action)) {
            upload(db, intent);
        } else if (WIPE_ALL.equals(action)) {
            db.delete("app", null, null);
            db.delete("Contacts", null, null);
            db.delete("plm_id", null, null);
            cv.put("last_sync", 0);
            cv.put("wake_up_synced", 0);
            cv.put("plm_status", "wiped");
            db.update("state", cv, null, null);
            Intent done = new Intent(WIPE_ALL);
            done.putExtra("success", true);
            sendBroadcast(done);
        } else if (LANGUAGE_CHANGE.equals(action)) {
            cv.put("locale", intent.getStringExtra("locale"));
            db.update("state", cv, null, null);
        } else if (APP_ACTIVE.equals(action)) {
            cv.put("last_active", System.currentTimeMillis());
            db.update("state", cv, null, null);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void upload(SQLiteDatabase db, Intent intent) {
        Cursor c = db.query("state", new String[] {"tos_accepted", "last_sync"}, null, null,
                null, null, null);
        c.moveToFirst();
        boolean accepted = c.getInt(0) == 1;
        boolean firstTime = c.getLong(1) == 0;
        c.close();
        ContentValues cv = new ContentValues();
        if (!accepted) {
            cv.put("plm_status", "not synced: terms not accepted");
            db.update("state", cv, null, null);
            return;
        }
        Bundle extra = new Bundle();
        extra.putBoolean("first_time", firstTime);
        sendBroadcast(new Intent(UPLOAD_STARTED).putExtra(Intent.EXTRA_INTENT, extra));

        int apps = collectApps(db);
        int contacts = collectContacts(db);
        String locale = intent.getStringExtra("locale");
        cv.put("locale", locale);
        cv.put("last_sync", System.currentTimeMillis());
        cv.put("plm_status", "synced " + apps + " apps, " + contacts + " contacts for " + locale
                + " to " + intent.getStringExtra("ip") + ":" + intent.getIntExtra("port", 0));
        db.update("state", cv, null, null);
        try {
            LanguagePack.deliverUserData(this, locale);
            sendBroadcast(new Intent(PLM_SYNC).putExtra("locale", locale));
        } catch (PackageManager.NameNotFoundException e) {
            // No pack of this locale: nothing to build on the device.
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        sendBroadcast(new Intent(UPLOAD_FINISHED).putExtra(Intent.EXTRA_INTENT, extra));
    }

    private int collectApps(SQLiteDatabase db) {
        db.delete("app", null, null);
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(launcher, 0);
        for (int i = 0; i < list.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("_id", PLMUtils.encodedId(i + 1, "app"));
            cv.put("package", list.get(i).activityInfo.packageName);
            cv.put("title", String.valueOf(list.get(i).loadLabel(pm)));
            db.insert("app", null, cv);
        }
        return list.size();
    }

    // Rows already there keep the aliases the voice service confirmed.
    private int collectContacts(SQLiteDatabase db) {
        Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, null);
        if (c == null) {
            return 0;
        }
        int count = 0;
        while (c.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put("_id", PLMUtils.encodedId(c.getLong(0), "con"));
            cv.put("name", c.getString(1));
            db.insertWithOnConflict("Contacts", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            count++;
        }
        c.close();
        return count;
    }
}
