/*
 * Implements the binder service interface so other processes can drive the analyzer. Each remote
 * call checks a static AnalyzerCore reference and forwards to it, or logs and drops the call when
 * that reference is null. initialize must run first to set the reference and init the core with
 * the service's context. close shuts the core down and clears the reference, after which calls are
 * dropped again until initialize runs. Unlike the in-process client, callers supply their own
 * session IDs, and visualize can pass one on to AnalysisActivity.
 */
package com.samsung.velvet.client;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.velvet.core.AnalyzerCore;
import com.samsung.velvet.ui.AnalysisActivity;

public class AnalyzerClientManager extends IAnalyzerServiceInterface.Stub {

    private static final String TAG = AnalyzerClientManager.class.getSimpleName() + ":VLA";

    private static AnalyzerClientManager analyzerClientManager = null;
    private final Context mContext;
    /**
     * Static, so it is shared by every instance and survives across getInstance calls; null means
     * the core was never initialized or has been closed.
     */
    private static AnalyzerCore analyzerCore ;

    AnalyzerClientManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized on the class; the first call's context is kept, and later calls return that
     * same instance and ignore their argument.
     */
    public static synchronized AnalyzerClientManager getInstance(Context context) {
        if (null == analyzerClientManager) {
            Log.d(TAG , " AnalyzerClientManager getInstance"+context);
            analyzerClientManager = new AnalyzerClientManager(context);
        }

        return analyzerClientManager;
    }

    @Override
    public void d(String inPackageName,String tag, Type type, String method, String message , String inSessionID) throws RemoteException {
        // Copies the field into a local so that the null test and the forwarded call use the same
        // reference, even if close clears the field in between.
        AnalyzerCore core = analyzerCore;
        if (null == core) {
            Log.d(TAG, "d analyzerCore not initialized :method " + method);
        } else {
            core.d(inPackageName,tag, type, method, message, inSessionID);
        }
    }

    @Override
    public void e(String inPackageName,String tag, Type type, String method, String message, String inSessionID) throws RemoteException {
        AnalyzerCore core = analyzerCore;
        if (null == core) {
            Log.d(TAG, "analyzer not initialized");
        }else {
            core.e(inPackageName,tag, type, method, message,inSessionID);
        }
    }

    @Override
    public void w(String inPackageName,String tag, Type type, String method, String message, String inSessionID) throws RemoteException {
        AnalyzerCore core = analyzerCore;
        if (null == core) {
            Log.d(TAG, "analyzer not initialized");
        }else {
            core.w(inPackageName,tag, type, method, message,inSessionID);
        }
    }

    @Override
    public void addAddtionalInfo(String inPackageName, String key, String info) throws RemoteException {
        if (null == analyzerCore) {
            Log.d(TAG, "addAddtionalInfo analyzerCore not initialized");
        } else {
            analyzerCore.addAdditionalInfo(inPackageName,key,info);
        }
    }

    @Override
    public void startSession(String inPackageName, String inSessionID) throws RemoteException {
        if (null == analyzerCore) {
            Log.d(TAG, "startSession analyzerCore not initialized");
        } else {
            // The caller's package name, resolved from the binder's calling UID, is only logged;
            // the session starts under inPackageName as given.
            String callingApp = mContext.getPackageManager().getNameForUid(Binder.getCallingUid());
            Log.d(TAG , "callingApp "+ callingApp);
            analyzerCore.startSession(inPackageName,inSessionID);
        }
    }

    @Override
    public void setSessionTitle(String inPackageName, String name) throws RemoteException {
        if (null == analyzerCore) {
            Log.d(TAG, "analyzerCore not initialized");
        }else{
            analyzerCore.setSessionTitle(inPackageName,name);
        }
    }

    @Override
    public void stopSession(String inPackageName, String inSessionID) throws RemoteException {
        if (null == analyzerCore) {
            Log.d(TAG, "stopSession analyzerCore not initialized");
        } else {
            analyzerCore.stopSession(inPackageName,inSessionID);
        }
    }

    @Override
    public void visualize(String inPackageName, String inSessionID) throws RemoteException {
        // Both a non-null core and its show-activity flag are required; otherwise nothing happens.
        if ((null != analyzerCore) && analyzerCore.isShowActivity()) {
            Intent intent = new Intent(mContext, AnalysisActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // NEW_TASK is needed because mContext need not be an Activity, and starting an
            // activity from a non-Activity context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("PACKAGE_NAME", inPackageName);
            // The session ID extra is left out when it is null, so the activity sees no SESSION_ID
            // key rather than a null value.
            if(null != inSessionID){
                intent.putExtra("SESSION_ID",inSessionID);
            }
            mContext.startActivity(intent);
        }
    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

    }

    @Override
    public void initialize(String asrPackageName) {
       Log.d(TAG , "initialize analyzerCore " + analyzerCore + "context is :"+ mContext);
       // A repeat call while a core is set is ignored, so the package name from the first call
       // stays in effect until close.
       if( null == analyzerCore ){
            analyzerCore = AnalyzerCore.getInstance();
            analyzerCore.initAnalyzer(mContext, asrPackageName);
       }
    }

    @Override
    public synchronized void close( String packageName) {
        Log.d(TAG , "close analyzerCore " + analyzerCore);
        if( null != analyzerCore ){
            analyzerCore.closeAnalyzer();
            analyzerCore = null;
        }
    }

    @Override
    public void addMilestone( String inPackageName, String key, String milestone , String inSessionID){
        if (null == analyzerCore) {
            Log.d(TAG, "addMilestone analyzer not initialized");
        } else {
            analyzerCore.addMilestone(inPackageName,key, milestone , inSessionID);
        }
    }
}
