/*
 * Stand-in for the device vendor's com.samsung.android.feature.SemFloatingFeature (the phone's
 * feature table in its system image, not available here). Features come from FEATURES, which a
 * run can fill; it is empty by default.
 */
package com.samsung.android.feature;

import java.util.HashMap;
import java.util.Map;

public class SemFloatingFeature {

    public static final Map<String, String> FEATURES = new HashMap<String, String>();

    private static final SemFloatingFeature sInstance = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return sInstance;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        String value = FEATURES.get(key);
        return value == null ? def : value;
    }
}
