/*
 * Builds the music resume JSON response for a given action name, with agent "Music", the resume
 * command, a none data type and an action of type "Keep Context". getMediaResponse stores the name
 * in mactionName so that getactionJSONObject can read it.
 */
package com.samsung.vsf.core.embedded;

import com.samsung.vsf.shared.logging.VSFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbeddedMediaResponseGenerator {
  private String mactionName;
  private static final String TAG = "EmbeddedMediaResponseGenerator";

  public JSONObject getMediaResponse(String actionName) {
    mactionName = actionName;
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("action", getactionJSONObject());
      jsonObject.put("agent", "Music");
      jsonObject.put("commandName",
          EmbeddedResponseConstants.COMMAND_RESUME);
      jsonObject.put("dataType", EmbeddedResponseConstants.NONE);
      VSFLog.info(TAG, jsonObject.toString(2));

    } catch (Exception e) {
    }
    // Any exception is dropped without logging, and the object built so far is returned, never
    // null.
    return jsonObject;
  }


  private JSONObject getactionJSONObject() {
    JSONObject resultJSONObject = new JSONObject();
    try {
      resultJSONObject.put(EmbeddedResponseConstants.NAME, mactionName);
      resultJSONObject.put(EmbeddedResponseConstants.TYPE,
          "Keep Context");
    } catch (JSONException je) {
    }
    return resultJSONObject;
  }


}
