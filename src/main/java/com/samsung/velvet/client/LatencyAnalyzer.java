/*
 * Static facade over AnalyzerClient that fixes one package name for every call, so app code only
 * passes tags, messages and milestone values. init may replace that name from a Bundle and sets
 * the show-activity flag from the default shared preferences. Each call reads packageName when it
 * runs, so init should come before initializeAnalyzer and the session calls, or they use the
 * default name.
 */
package com.samsung.velvet.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

public class LatencyAnalyzer {

    private static final String TAG = LatencyAnalyzer.class.getSimpleName() + ":VLA";
    private static AnalyzerClient analyzerClient;
    private static LatencyAnalyzer latencyAnalyzer;
    /**
     * Default used until init finds a "packageName" entry in its Bundle.
     */
    private static String packageName = "com.samsung.android.bixby.bridge";
    private LatencyAnalyzer() {
        analyzerClient = AnalyzerClient.getInstance();
    }

    public static void initializeAnalyzer(Context context){
       AnalyzerClient.getInstance().intialize(context,packageName);
    }

    private static void setPackageName( String pkgName){
        Log.d(TAG,"init package" +pkgName);
        packageName = pkgName;
    }

    public static void addAddtionalInfo( String key , String message ){
        AnalyzerClient.getInstance().addAddtionalInfo(packageName, key, message);
    }

    public static void startSession(  ){
        AnalyzerClient.getInstance().startSession(packageName);
    }

    public static void stopSession(){
        AnalyzerClient.getInstance().stopSession(packageName);
    }

    public static void setSessionTitle(String sessionTitle ){
        AnalyzerClient.getInstance().setSessionTitle(packageName,sessionTitle);
    }

    public static void d(String tag , Type type, String method , String message ){
        AnalyzerClient.getInstance().d(packageName,tag , type , method, message);
    }

    public static void visualize( Context context){
        // AnalyzerClient.visualize declares RemoteException; here it is caught and its stack trace
        // printed, so callers need no try block.
        try {
            AnalyzerClient.getInstance().visualize(context,packageName);
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }

    public static void addMileStone( String milestoneName , String milestoneValue ){
        AnalyzerClient.getInstance().addMilestone(packageName,milestoneName,milestoneValue);
    }

    public static void init( Context context ,Bundle bundle ) {

        if (null != bundle) {
            // Passing the current name as the default means a Bundle without the key leaves the
            // name unchanged.
            setPackageName(bundle.getString("packageName", packageName));
        }

        if( null != context ){
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            // The preference defaults to false, so visualize does nothing until VELVET_ENABLED is
            // stored as true.
            AnalyzerClient.getInstance().showVelvetActivity(sharedPreferences.getBoolean("VELVET_ENABLED", false));
        }
    }

    public static void showVelvetActivity(boolean showVelvetActivity){
        AnalyzerClient.getInstance().showVelvetActivity(showVelvetActivity);
    }

}
