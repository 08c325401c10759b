/*
 * Stand-in for the device vendor's com.samsung.android.feature.SemCscFeature (the carrier
 * feature table in the phone's system image, not available here). Features come from FEATURES,
 * which a run can fill; it is empty by default, so every feature reads false.
 */
package com.samsung.android.feature;

import java.util.HashMap;
import java.util.Map;

public class SemCscFeature {

    public static final Map<String, String> FEATURES = new HashMap<String, String>();

    private static final SemCscFeature sInstance = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(FEATURES.get(key));
    }
}
