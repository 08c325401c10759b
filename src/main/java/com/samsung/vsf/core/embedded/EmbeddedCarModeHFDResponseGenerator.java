/*
 * Builds a fixed-shape JSON response for a small set of car-mode HFD action names. A static table
 * maps each accepted action name to an EmbeddedGenericResponseGenerator holding its command name,
 * action type and data type. getCarModeHFDResponse stores the name in mActionName, looks up the
 * entry, and then getactionJSONObject reads that field back to fill the nested action object.
 */
package com.samsung.vsf.core.embedded;

import com.samsung.vsf.shared.logging.VSFLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbeddedCarModeHFDResponseGenerator {
    private static final String TAG = "EmbeddedHFDResponseGenerator";
    /**
     * Set by getCarModeHFDResponse before getactionJSONObject runs, because the helper takes the
     * action name from here rather than from a parameter.
     */
    private String mActionName;
    /**
     * Shared by all instances; keys are the exact, case-sensitive action names that produce a
     * response.
     */
    private static HashMap<String, EmbeddedGenericResponseGenerator> hfdActionToCommandNameMap
            = new HashMap<String, EmbeddedGenericResponseGenerator>();

    static {
        hfdActionToCommandNameMap.put("Call Catch", new EmbeddedGenericResponseGenerator(
                "Call - Catch", "Follow-Up",
                "None"));

        hfdActionToCommandNameMap.put("Redial Confirmed", new EmbeddedGenericResponseGenerator(
                "Redial",
                "Task Complete",
                EmbeddedResponseConstants.HFD_RESPONSE_DATATYPE_CONTACT));

        hfdActionToCommandNameMap.put("Send SMS Catch", new EmbeddedGenericResponseGenerator(
                "Send SMS - Catch", "Follow-Up",
                "None"));
    }

    /**
     * A name missing from the table makes the lookup return null, so the first getter call throws
     * and the catch sets the result to null; callers must check for null. For example, "Redial
     * Confirmed" gives commandName "Redial", action type "Task Complete" and dataType "Contact".
     */
    public JSONObject getCarModeHFDResponse(String actionName) {
        mActionName = actionName;
        EmbeddedGenericResponseGenerator embeddedHFDResponse = hfdActionToCommandNameMap
                .get(actionName);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action",
                    getactionJSONObject(embeddedHFDResponse.getActionType()));
            jsonObject.put("agent", "HFD");
            jsonObject.put("commandName",
                    embeddedHFDResponse.getCommandName());
            jsonObject.put("dataType", embeddedHFDResponse.getDataType());
            VSFLog.info(TAG, jsonObject.toString(2));
        } catch (Exception e) {
            VSFLog.info(TAG, "Exception :-" + e.getMessage());
            jsonObject = null;
        }
        return jsonObject;
    }

    private JSONObject getactionJSONObject(String actionType) {
        JSONObject resultJSONObject = new JSONObject();
        try {
            resultJSONObject.put(EmbeddedResponseConstants.NAME, mActionName);
            resultJSONObject.put(EmbeddedResponseConstants.TYPE, actionType);

        } catch (JSONException je) {
            VSFLog.info(TAG, "JSONException :-" + je.getMessage());
        }
        return resultJSONObject;
    }

}
