/*
 * Android service that acts as the bind point for voice-framework clients. Creating it touches the
 * framework handler singleton. Binding first passes the intent's "init" bundle to the latency
 * analyzer, then returns the client manager as the binder. The other lifecycle callbacks only log.
 * A pair of private helpers checks a fixed permission list, opens a request page when any
 * permission is missing, and stops the service in that case.
 */
package com.samsung.vsf.core.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.svoice.VoiceServiceFrameworkApp;
import com.samsung.android.svoice.permission.PermissionRequestPage;
import com.samsung.android.svoice.permission.PermissionUtil;
import com.samsung.vsf.shared.logging.VSFLog;
import com.samsung.vsf.utils.LatencyAnalyzer;

public class VoiceFrameworkService extends Service {

    private final String TAG = "VSF Service ";

    @Override
    public void onCreate() {
        super.onCreate();
        VSFLog.debug(TAG, "Oncreate()");

        // Initializes the framework handler.
        VoiceFrameworkServiceHandler.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        VSFLog.info(TAG, "onBind()");
        // Clients connect through the binder returned by VSFClientManager.getInstance().
        Bundle b = intent.getBundleExtra("init");
        // getBundleExtra returns null when the intent has no "init" extra, and that null is passed
        // on to LatencyAnalyzer.init unchanged.
        LatencyAnalyzer.init(VoiceServiceFrameworkApp.getAppContext(),b);

        return VSFClientManager.getInstance(this);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        VSFLog.info(TAG, "onRebind()");
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        VSFLog.info(TAG, " onUnBind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VSFLog.info(TAG, "onDestroy()");
    }

    /**
     * Returns the application context, not this service instance, so it works from static code
     * without a service reference.
     */
    public static Context getSerivceContext() {
        return VoiceServiceFrameworkApp.getAppContext();
    }

    private boolean isPermissionGranted(Context ctx) {

        // ret starts true and, because of the ret && short-circuit, turns false at the first
        // missing permission and stays false; for example, with three permissions and the second
        // denied, the result is false and the third is never checked.
        boolean ret = true;
        for (int i = 0; i < PermissionRequestPage.PERMISSIONS_VSF.length; i++) {
            if (ret && PermissionUtil.checkPermission(ctx, PermissionRequestPage.PERMISSIONS_VSF[i])) {
                ret = true;
            } else {
                ret = false;
            }
        }

        Log.d(TAG, " isPermissionGranted -> " + ret);
        // The request page is only created and asked to check when at least one permission is
        // missing.
        if (ret == false) {
            PermissionRequestPage page = new PermissionRequestPage();
            page.checkForPermissions(ctx);
        }
        return ret;
    }

    private void checkForPermission() {
        boolean ret = isPermissionGranted(VoiceServiceFrameworkApp.getAppContext());
        if (ret == false) {
            // The service stops itself when any required permission is missing.
            this.stopSelf();
            Log.d(TAG, "Voice service all permissions are not granted");
        }
    }
}
