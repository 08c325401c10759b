/*
 * Builds the car-mode JSON response for a given action name, always with agent "Car Mode", the
 * navigate-catch command name, a none data type and an action of type "Keep Context".
 * getCarModeResponse stores the name in mActionName before getActionJSONObject reads it back for
 * the nested action object.
 */
package com.samsung.vsf.core.embedded;

import com.samsung.vsf.shared.logging.VSFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbeddedCarModeResponseGenerator {
    private String mActionName;
    private static final String TAG = "EmbeddedCarModeResponseGenerator";

    /**
     * On a JSONException the object built so far is still logged and returned, so the result is
     * never null.
     */
    public JSONObject getCarModeResponse(String actionName) {
        mActionName = actionName;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", getActionJSONObject());
            jsonObject.put("agent", "Car Mode");
            jsonObject.put("commandName",
                    EmbeddedResponseConstants.COMMAND_NAVIGATE_CATCH);
            jsonObject.put("dataType",
                    EmbeddedResponseConstants.NONE);
        } catch (JSONException e) {
            VSFLog.info(TAG, "Exception ==> " + e.getMessage());
        }
        VSFLog.info(TAG, "Response: " + jsonObject.toString());
        return jsonObject;
    }

    private JSONObject getActionJSONObject() {
        JSONObject resultJSONObject = new JSONObject();
        try {
            resultJSONObject.put(EmbeddedResponseConstants.NAME, mActionName);
            resultJSONObject.put(EmbeddedResponseConstants.TYPE,
                    "Keep Context");
        } catch (JSONException je) {
            VSFLog.info(TAG, "Exception ==> " + je.getMessage());
        }
        return resultJSONObject;
    }
}
