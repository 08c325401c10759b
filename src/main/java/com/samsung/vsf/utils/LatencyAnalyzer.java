/*
 * Static facade that forwards latency-tracing calls to the AnalyzerClient singleton. These calls
 * cover sessions, milestones, labelled entries, extra info and visualization, and each one is
 * tagged with the stored package name. Only init sets that name, from the Bundle's "packageName"
 * entry, so every forwarded call passes null until init has run with a non-null bundle. init also
 * reads the "VELVET_ENABLED" default shared preference to decide whether the velvet activity is
 * shown.
 */
package com.samsung.vsf.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.velvet.client.AnalyzerClient;
import com.samsung.velvet.client.Type;

public class LatencyAnalyzer {
    private final static String TAG = LatencyAnalyzer.class.getSimpleName() + ":VLA";
    /**
     * Shared by every forwarding method below; stays null until init supplies a bundle.
     */
    private static String packageName;

    public static void initializeAnalyzer(Context context) {
        // Uses whatever packageName holds now, so init should run first or the client is
        // initialized with null.
        AnalyzerClient.getInstance().intialize(context, packageName);
    }

    private static void setPackageName(String applicationPackage) {
        Log.d(TAG, "init package" + applicationPackage);
        LatencyAnalyzer.packageName = applicationPackage;
    }

    public static void addAddtionalInfo(String name, String value) {
        AnalyzerClient.getInstance().addAddtionalInfo(packageName, name, value);
    }

    public static void startSession() {
        AnalyzerClient.getInstance().startSession(packageName);
    }

    public static void stopSession() {
        AnalyzerClient.getInstance().stopSession(packageName);
    }

    public static void setSessionTitle(String sessionTitle) {
        AnalyzerClient.getInstance().setSessionTitle(packageName, sessionTitle);
    }

    public static void d(String label, Type type, String method, String value) {
        AnalyzerClient.getInstance().d(packageName, label, type, method, value);
    }

    public static void visualize(Context context) {
        try {
            AnalyzerClient.getInstance().visualize(context, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void addMileStone(String label, String value) {
        AnalyzerClient.getInstance().addMilestone(packageName, label, value);
    }

    public static void init(Context context, Bundle parameters) {
        if (parameters != null) {
            // The current packageName is the default, so a bundle without the key leaves the name
            // unchanged.
            LatencyAnalyzer.setPackageName(parameters.getString("packageName", packageName));
        }
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // Reads false when the preference was never written, which hides the activity.
            boolean visualizeEnabled = sharedPreferences.getBoolean(
                    "VELVET_ENABLED", false);
            AnalyzerClient.getInstance().showVelvetActivity(visualizeEnabled);
        }
    }

    public static void showVelvetActivity(boolean showActivity) {
        AnalyzerClient.getInstance().showVelvetActivity(showActivity);
    }
}
