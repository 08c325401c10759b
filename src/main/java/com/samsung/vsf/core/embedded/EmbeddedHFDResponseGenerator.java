/*
 * Builds the HFD call-by-name JSON response for one contact. getHFDResponse stores the contact id,
 * name and number in fields and then builds the top-level object. Its action object always carries
 * the confirmed-call name and the type "Task Complete". Its data object has three keys, each
 * holding a small object with a single value entry read from one of those fields, so the
 * assignments must come before getDataJSONObject runs.
 */
package com.samsung.vsf.core.embedded;

import com.samsung.vsf.shared.logging.VSFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbeddedHFDResponseGenerator {
    private String mContactName;
    private String mContactId;
    private String mContactNumber;
    private static final String TAG = "EmbeddedHFDResponseGenerator";

    /**
     * The parameter order is id, name, number, which differs from the field order; swapping
     * arguments puts values under the wrong data keys. A null argument leaves its inner object
     * empty, since JSONObject.put removes the key when given a null value.
     */
    public JSONObject getHFDResponse(String contactId, String contactName, String contactNumber) {
        mContactName = contactName;
        mContactId = contactId;
        mContactNumber = contactNumber;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", getactionJSONObject());
            jsonObject.put("agent", "HFD");
            jsonObject.put("commandName",
                    EmbeddedResponseConstants.COMMAND_CALL_BY_NAME);
            // Example: ("12", "Ann", "555") yields data {contactID:{value:"12"},
            // contactName:{value:"Ann"}, phoneNumber:{value:"555"}}.
            jsonObject.put("data", getDataJSONObject());
            jsonObject.put("dataType",
                    EmbeddedResponseConstants.HFD_RESPONSE_DATATYPE_CONTACT);
            // toString(2) pretty-prints with a two-space indent and can throw JSONException; the
            // catch below only logs it, and the object is returned either way.
            VSFLog.info(TAG, jsonObject.toString(2));
        } catch (JSONException e) {
            VSFLog.info(TAG, "Exception :-" + e.getMessage());
        }
        return jsonObject;
    }

    private JSONObject getactionJSONObject() {
        JSONObject resultJSONObject = new JSONObject();
        try {
            resultJSONObject.put(EmbeddedResponseConstants.NAME,
                    EmbeddedResponseConstants.HFD_RESPONSE_ACTION);
            resultJSONObject.put(EmbeddedResponseConstants.TYPE,
                    "Task Complete");
        } catch (JSONException je) {
            VSFLog.info(TAG, "JSONException :-" + je.getMessage());
        }
        return resultJSONObject;
    }

    private JSONObject getDataJSONObject() {
        JSONObject resultJSONObject = new JSONObject();
        try {
            resultJSONObject.put(EmbeddedResponseConstants.HFD_CONTACT_ID, getcontactIDJSONObject());
            resultJSONObject.put(EmbeddedResponseConstants.HFD_CONTACT_NAME,
                    getcontactNameJSONObject());
            resultJSONObject.put(EmbeddedResponseConstants.HFD_PHONE_NUMBER,
                    getphoneNumberJSONObject());
        } catch (JSONException je) {
            VSFLog.info(TAG, "JSONException :-" + je.getMessage());
        }
        return resultJSONObject;
    }

    private JSONObject getcontactIDJSONObject() {
        JSONObject resultJSONObject = new JSONObject();
        try {
            resultJSONObject.put(EmbeddedResponseConstants.VALUE, mContactId);
        } catch (JSONException je) {
            VSFLog.info(TAG, "JSONException :-" + je.getMessage());
        }
        return resultJSONObject;
    }

    private JSONObject getcontactNameJSONObject() {
        JSONObject resultJSONObject = new JSONObject();
        try {
            resultJSONObject.put(EmbeddedResponseConstants.VALUE, mContactName);
        } catch (JSONException je) {
            VSFLog.info(TAG, "JSONException :-" + je.getMessage());
        }
        return resultJSONObject;
    }

    private JSONObject getphoneNumberJSONObject() {
        JSONObject resultJSONObject = new JSONObject();
        try {
            resultJSONObject.put(EmbeddedResponseConstants.VALUE, mContactNumber);
        } catch (JSONException je) {
            VSFLog.info(TAG, "JSONException :-" + je.getMessage());
        }
        return resultJSONObject;
    }

}
