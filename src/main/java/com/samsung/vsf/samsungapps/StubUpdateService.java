package com.samsung.vsf.samsungapps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * starts the download of the voice service package when started without an intent,
 * otherwise of the PLM package
 */
public class StubUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("StubUpdateService", "onStartCommand() " + intent);
        // The system passes a null intent when it restarts this sticky service, so a restart
        // downloads the voice service package.
        if(intent == null){
            UpdateNotificationManager.getInstance(this).downloadPackage(StubConstants.VOICE_SERVICE_PACKAGE_NAME);
        }else{
            UpdateNotificationManager.getInstance(this).downloadPackage(StubConstants.PLM_PACKAGE_NAME);
        }

        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent){
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
