package com.samsung.plmgen;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Starred and frequently contacted contacts, keyed by display name with spaces replaced by
 * underscores. Each key holds the contacts sharing that name. Separate remembered name sets let
 * the model sync and the JSON write each report whether the names changed since their last run.
 */
public class ContactInfo {
    private static final String TAG = "ContactInfo";

    private final Context mContext;
    private final HashMap<String, LinkedList<ContactEntry>> mMap;
    private final Set<String> mPrevModelKeySet;
    private final Set<String> mPrevJSONKeySet;
    private final HashMap<String, LinkedList<String>> mContactHash;

    public static class ContactEntry {
        /** The contact's _ID, or null */
        public String id;
        public String name;

        public ContactEntry(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public ContactInfo(Context context) {
        this.mContext = context;
        this.mMap = new HashMap<String, LinkedList<ContactEntry>>();
        this.mPrevModelKeySet = new HashSet<String>();
        this.mPrevJSONKeySet = new HashSet<String>();
        this.mContactHash = new HashMap<String, LinkedList<String>>();
    }

    /**
     * Reloads the starred and frequent contacts and returns true when their names differ from the
     * previous sync. Flag 15 forgets the previous names first.
     */
    public synchronized boolean syncFavAndFrequentForModels(String locale, int flag) {
        if (flag == PLMGenConstants.Flags.CLEAR_DATA)
            mPrevModelKeySet.clear();
        load();
        Log.d(TAG, "Contacts for " + locale + " : " + mMap.size());
        return remember(mPrevModelKeySet);
    }

    /**
     * Reloads the starred and frequent contacts and returns true when their names differ from the
     * last JSON write, and always for flag 15 and for a PLM sync (its baseline files empty the
     * database the JSON fills).
     */
    public synchronized boolean updateForJSON(int flag) {
        load();
        boolean updated = remember(mPrevJSONKeySet);
        return updated || flag == PLMGenConstants.Flags.CLEAR_DATA
                || flag == PLMGenConstants.Flags.Trigger.PLM_SYNC_CONFIG;
    }

    /**
     * The starred and frequent contacts; every model type uses the same set.
     */
    public synchronized Map<String, LinkedList<ContactEntry>> getContactMap(BuildCmd.ModelType type) {
        return new HashMap<String, LinkedList<ContactEntry>>(mMap);
    }

    public synchronized Set<String> getContactNames() {
        return new HashSet<String>(mMap.keySet());
    }

    /**
     * Keeps the name to PLM ids map of the full contact list, built by the ASR PLM tool.
     */
    public synchronized void syncContactHash(HashMap<String, LinkedList<String>> contactHash) {
        mContactHash.clear();
        mContactHash.putAll(contactHash);
    }

    private boolean remember(Set<String> prevKeySet) {
        if (prevKeySet.equals(mMap.keySet())) {
            Log.d(TAG, "Matched with previous entries!");
            return false;
        }
        prevKeySet.clear();
        prevKeySet.addAll(mMap.keySet());
        return true;
    }

    /**
     * A null cursor or a missing contacts permission leaves the map empty.
     */
    private void load() {
        mMap.clear();
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_STREQUENT_URI,
                    new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
                    null, null, null);
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage());
        }
        if (c == null)
            return;
        while (c.moveToNext()) {
            String id = c.getString(0);
            String name = c.getString(1);
            if (name == null || name.trim().isEmpty())
                continue;
            name = name.trim().replaceAll("\\s+", "_");
            LinkedList<ContactEntry> list = mMap.get(name);
            if (list == null) {
                list = new LinkedList<ContactEntry>();
                mMap.put(name, list);
            }
            boolean found = false;
            for (ContactEntry e : list) {
                if (id != null && id.equals(e.id))
                    found = true;
            }
            if (!found)
                list.add(new ContactEntry(id, name));
        }
        c.close();
    }
}
