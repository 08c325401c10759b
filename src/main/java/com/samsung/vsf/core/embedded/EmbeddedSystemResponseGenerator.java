/*
 * Builds the JSON reply the embedded recognizer returns for a built-in system command. A static
 * table maps each supported spoken action name to a command name, an action type and a data type,
 * and getSystemResponse assembles these into one object whose agent is always "System".
 * getSystemResponse stores the action name in mActionName before calling getActionJSONObject,
 * which reads it back, so the two methods must run in that order.
 */
package com.samsung.vsf.core.embedded;

import com.samsung.vsf.shared.logging.VSFLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbeddedSystemResponseGenerator {

    private static final String TAG = "EmbeddedSystemResponseGenerator";

    private String mActionName;

    /**
     * Shared by every instance and filled once by the static block. The keys are the exact action
     * names that getSystemResponse accepts.
     */
    private static HashMap<String, EmbeddedGenericResponseGenerator> systemResponseMap = new HashMap<>();

    static {
        systemResponseMap.put("Screen Off", new EmbeddedGenericResponseGenerator("DeviceLcdOff", "Task Complete", "none"));
        systemResponseMap.put("Send", new EmbeddedGenericResponseGenerator("Send", "Keep Context", "none"));
        systemResponseMap.put("Replace", new EmbeddedGenericResponseGenerator("Replace", "Task Complete", "none"));
        systemResponseMap.put("Cancel", new EmbeddedGenericResponseGenerator("Cancel", "Task Complete", "none"));
        systemResponseMap.put("Read", new EmbeddedGenericResponseGenerator("Read", "Task Complete", "none"));
        systemResponseMap.put("Reply", new EmbeddedGenericResponseGenerator("Reply", "Keep Context", "none"));
        systemResponseMap.put("Next", new EmbeddedGenericResponseGenerator("Next", "Keep Context", "none"));
        systemResponseMap.put("Pause", new EmbeddedGenericResponseGenerator("Pause", "Keep Context", "none"));
        systemResponseMap.put("Stop", new EmbeddedGenericResponseGenerator("Stop", "Task Complete", "none"));
        systemResponseMap.put("Help", new EmbeddedGenericResponseGenerator("System", "Information", "none"));

        systemResponseMap.put("Answer", new EmbeddedGenericResponseGenerator("Answer", "Task Complete", "none"));
        systemResponseMap.put("Reject", new EmbeddedGenericResponseGenerator("Reject", "Task Complete", "none"));
        systemResponseMap.put("View", new EmbeddedGenericResponseGenerator("View", "Keep Context", "none"));
    }

    /**
     * actionName must be one of the keys registered above: any other name leaves the lookup null,
     * and the first getter call then throws NullPointerException, which the JSONException handler
     * does not catch.
     */
    public JSONObject getSystemResponse(String actionName) {
        mActionName = actionName;

        EmbeddedGenericResponseGenerator embeddedSystemResponse = systemResponseMap.get(actionName);
        JSONObject jsonObject = new JSONObject();
        try {

            // The nested action object pairs the requested action name with the type from the
            // table; commandName and dataType come from the same table entry.
            jsonObject.put("action", getActionJSONObject(embeddedSystemResponse.getActionType()));
            jsonObject.put("agent", "System");
            jsonObject.put("commandName", embeddedSystemResponse.getCommandName());
            jsonObject.put("dataType", embeddedSystemResponse.getDataType());
        } catch (JSONException je) {
            VSFLog.info(TAG, "Exception ==> " + je.getMessage());
        }

        VSFLog.info(TAG, "Response : " + jsonObject);
        return jsonObject;
    }

    /**
     * Returns an object with only the keys that were written before a JSONException, and logs that
     * exception.
     */
    private JSONObject getActionJSONObject(String actionType) {

        JSONObject object = new JSONObject();
        try {
            object.put("name", mActionName);
            object.put("type", actionType);
        } catch (JSONException jsonException) {
            VSFLog.info(TAG, "Exception ==> " + jsonException.getMessage());
        }

        return object;
    }
}
