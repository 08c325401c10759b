/*
 * Builds Launch Apps JSON responses: one for launching an installed app by package and app name,
 * and one for opening the camera. Each public method sets mactionName first and then builds an
 * action object of type "Task Complete" from it. The launch variant also sets the app and package
 * fields, which getDataJSONObject wraps as {value: ...} objects. Both responses share the command
 * name and data type and differ only in the action name and in whether data is present.
 */
package com.samsung.vsf.core.embedded;

import com.samsung.vsf.shared.logging.VSFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbeddedOpenAppsResponseGenerator {
    private String mAppname;
    private String mPackageName;
    private String mactionName;
    private static final String TAG = "EmbeddedOpenAppsResponseGenerator";

    /**
     * Example: ("com.example.app", "Example") gives action {name:"Launch App", type:"Task
     * Complete"} and data {appName:{value:"Example"}, package:{value:"com.example.app"}}; note
     * that the package name comes first among the parameters.
     */
    public JSONObject getLauchAppResponse(String pkgName, String appName) {
        mPackageName = pkgName;
        mAppname = appName;
        mactionName = "Launch App";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", getactionJSONObject());
            jsonObject.put("agent", "Launch Apps");
            jsonObject.put("commandName",
                    EmbeddedResponseConstants.COMMAND_APPLICATION_INSTALLED);
            jsonObject.put("data", getDataJSONObject());
            jsonObject.put("dataType",
                    EmbeddedResponseConstants.LAUNCH_APPLICATION);
            VSFLog.info(TAG, jsonObject.toString(2));

        } catch (Exception e) {
            VSFLog.info(TAG, "Exception :-" + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Sets only mactionName; mAppname and mPackageName keep whatever an earlier launch call left,
     * but no data key is written here, so they never appear in this output.
     */
    public JSONObject getOpenCameraResponse() {

        // Same text as LAUNCH_ACTION_TAKE_SELFIE but written as a literal, so changing the
        // constant does not change this value.
        mactionName = "Take Selfie";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", getactionJSONObject());
            jsonObject.put("agent", "Launch Apps");
            jsonObject.put("commandName",
                    EmbeddedResponseConstants.COMMAND_APPLICATION_INSTALLED);
            jsonObject.put("dataType",
                    EmbeddedResponseConstants.LAUNCH_APPLICATION);
            VSFLog.info(TAG, jsonObject.toString(2));

        } catch (Exception e) {
            VSFLog.info(TAG, "Exception :-" + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Reads mactionName, so it must run after the calling public method has set that field.
     */
    private JSONObject getactionJSONObject() {
        JSONObject resultJSONObject = new JSONObject();
        try {
            resultJSONObject.put(EmbeddedResponseConstants.NAME, mactionName);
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
            resultJSONObject.put(EmbeddedResponseConstants.RESPONSE_APP_NAME,
                    getAppNameJSONObject());
            resultJSONObject.put(EmbeddedResponseConstants.RESPONSE_PACKAGE, getpkgNameJSONObject());

        } catch (JSONException je) {
            VSFLog.info(TAG, "JSONException :-" + je.getMessage());
        }
        return resultJSONObject;
    }

    private JSONObject getAppNameJSONObject() {
        JSONObject resultJSONObject = new JSONObject();
        try {
            resultJSONObject.put(EmbeddedResponseConstants.VALUE, mAppname);
        } catch (JSONException je) {
            VSFLog.info(TAG, "JSONException :-" + je.getMessage());
        }
        return resultJSONObject;
    }

    private JSONObject getpkgNameJSONObject() {
        JSONObject resultJSONObject = new JSONObject();
        try {
            resultJSONObject.put(EmbeddedResponseConstants.VALUE, mPackageName);
        } catch (JSONException je) {
            VSFLog.info(TAG, "JSONException :-" + je.getMessage());
        }
        return resultJSONObject;
    }
}
