/*
 * Android bound service that hands each binding client the object returned by
 * AnalyzerClientManager.getInstance as its binder. When clients unbind it asks that manager to
 * close, and onRebind fetches the manager again.
 */
package com.samsung.velvet.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.samsung.velvet.client.AnalyzerClientManager;

public class AnalyzerService extends Service {
    private static final String TAG = AnalyzerService.class.getSimpleName() + ":VLA";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "AnalyzerService onBind");
        return AnalyzerClientManager.getInstance(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "AnalyzerService onUnbind");
        // getPackageName returns this service's own package, not the package of the client that
        // unbound.
        AnalyzerClientManager.getInstance(this).close(getPackageName());
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        AnalyzerClientManager.getInstance(this);
        Log.d(TAG, "AnalyzerService onRebind");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "AnalyzerService onDestroy");
        super.onDestroy();
    }
}
