/*
 * Merges per-agent user preferences from a Bundle into the inherited domain-data JSON, then stores
 * that JSON under "data" in the inherited client-preference JSON. Both objects are changed in
 * place and kept across calls, so repeated overrides accumulate.
 */
package com.samsung.vsf.core.helper;

import android.os.Bundle;

import com.samsung.vsf.shared.logging.VSFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientPreferenceHandler extends DefaultPreferenceHandler {
    private static String TAG = ClientPreferenceHandler.class.getName();

    /**
     * The body is empty, so the superclass no-argument constructor does all setup, and its
     * JSONException passes through.
     */
    public ClientPreferenceHandler() throws JSONException {
    }

    @Override
    public void overrideUserPreferences(Bundle userPrefs) throws JSONException {
        VSFLog.info(TAG, "ClientPreferenceHandler: overrideUserPreferences: Starting.. " + "mDomainDataPrefJSONObject "
                + mDomainDataPrefJSONObject.toString());

        if (userPrefs != null) {
            Bundle agentsBundle = userPrefs.getBundle("PackageKey");
            if (agentsBundle != null) {
                // Each key under "PackageKey" names an agent, and its value is expected to be a
                // nested Bundle of that agent's string preferences.
                for (String agent : agentsBundle.keySet()) {
                    Bundle domainUserPrefs = agentsBundle.getBundle(agent);
                    // optJSONObject gives null when the agent is absent or not an object, so a
                    // fresh object is started for it.
                    JSONObject domainDataJSON = mDomainDataPrefJSONObject.optJSONObject(agent);
                    if (domainDataJSON == null) {
                        domainDataJSON = new JSONObject();
                    }
                    for (String domainPref : domainUserPrefs.keySet()) {
                        // User values overwrite existing keys; for example, existing {"lang":"en"}
                        // plus a user "lang" of "ko" gives {"lang":"ko"}. A null string removes
                        // the key, because org.json put with null deletes the mapping.
                        domainDataJSON.put(domainPref, domainUserPrefs.getString(domainPref));
                    }

                    mDomainDataPrefJSONObject.put(agent, domainDataJSON);
                }
                // "data" is only refreshed when a "PackageKey" bundle exists; otherwise the call
                // changes nothing.
                mClientPrefJSONObject.put("data", mDomainDataPrefJSONObject);
                VSFLog.info(TAG, "ClientPreferenceHandler: overrideUserPreferences: Exiting.. "
                        + "mClientPrefJSONObject " + mClientPrefJSONObject.toString());
            }
        }
    }

    @Override
    public JSONObject getClientDataPreferences() {
        VSFLog.info(TAG, " DERIVED: getClientDataPreferences : " + mClientPrefJSONObject.toString());
        // Returns the live object, not a copy, so changes made by a caller alter this handler's
        // state.
        return mClientPrefJSONObject;
    }

}
