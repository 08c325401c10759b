/*
 * Turns a map of contact entry lists into a JSON array with one object per entry. Each object has
 * an encoded id, a running document number, the current time in seconds and as a GMT text stamp,
 * fixed version, type, device and revision fields, and metadata holding the display name. The
 * document number is a static counter shared by every call.
 */
package com.samsung.plmgen;

import com.samsung.vsf.utils.PLMUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsJSONComposer {

    private static final String VERSION_STR = "version";
    private static final String DOC_NUMBER_STR = "doc_number";
    private static final String TYPE_STR = "type";
    private static final String TIME_STAMP_STR = "timestamp";
    private static final String TIME_STAMP_GMT_STR = "timestamp_GMT";
    private static final String DEVICE_STR = "device";
    private static final String REV_STR = "_rev";
    private static final String META_DATA_STR = "meta_data";
    private static final String ID_STR = "_id";
    public static final String DUMMY_TYPE = "custom";
    private static final String STARRED_STR = "starred";
    private static final String PHONETIC_NAME_STR = "phoneticname";
    private static final String DISPLAY_NAME_STR = "displayname";
    private static final String CONTACT_PREFIX_STR = "con";

    /**
     * Increments once per emitted entry and keeps counting across calls, so numbers continue from
     * the previous array.
     */
    static int contactDocNumber = 0;

    public static JSONArray getContactsJSON(Map<String, LinkedList<ContactInfo.ContactEntry>> mapHashMap) throws JSONException {
        JSONArray contactJsonArray = new JSONArray();

        Set<String> keys = mapHashMap.keySet();
        Iterator<String> ir = keys.iterator();
        while (ir.hasNext()) {
            LinkedList<ContactInfo.ContactEntry> contactEntry = new LinkedList<ContactInfo.ContactEntry>();
            contactEntry = mapHashMap.get(ir.next());
            for (int i = 0; i < contactEntry.size(); i++) {
                ContactInfo.ContactEntry aEntry = contactEntry.get(i);
                // The time is read separately for each entry, so entries in one array can carry
                // different stamps.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = new Date();
                String timestamp_GMT = sdf.format(date);
                Long timeStamp = System.currentTimeMillis();

                JSONObject contactJSON = new JSONObject();
                JSONObject contactMetaJSON = new JSONObject();

                if (aEntry.id != null) {
                    // An entry without an id gets no _id field. A non-numeric id makes
                    // Long.parseLong throw NumberFormatException out of this method.
                    contactJSON.put(ID_STR, PLMUtils.encodedId(Long.parseLong(aEntry.id), CONTACT_PREFIX_STR));
                }
                contactJSON.put(VERSION_STR, "0.82");
                contactDocNumber++;

                contactJSON.put(DOC_NUMBER_STR, contactDocNumber);
                contactJSON.put(TYPE_STR, "contact");

                // Integer division turns milliseconds into whole seconds, so 5,999 ms becomes 5.
                contactJSON.put(TIME_STAMP_STR, timeStamp / 1000);
                contactJSON.put(TIME_STAMP_GMT_STR, timestamp_GMT);
                contactJSON.put(DEVICE_STR, "phone");
                contactJSON.put(REV_STR, "1");

                //meta data
                contactMetaJSON.put(STARRED_STR, true);
                contactMetaJSON.put(PHONETIC_NAME_STR, "");
                // Underscores become spaces again, so "John_Smith" is shown as "John Smith".
                contactMetaJSON.put(DISPLAY_NAME_STR, aEntry.name.trim().replace("_", " "));

                if (contactJSON != null) {
                    contactJSON.put(META_DATA_STR, contactMetaJSON);
                    contactJsonArray.put(contactJSON);
                }
            }
        }
        return contactJsonArray;
    }
}
