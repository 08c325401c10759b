package com.samsung.svoice.sync;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the companion sync app com.samsung.svoice.sync, another app on the device: puts
 * it on the Robolectric device (its provider SyncProvider and its service PlmUploadService), does
 * what its user does there (accept the terms), and runs its service for the start requests the
 * voice service made, since Robolectric only records a start of another package's service.
 */
public final class SyncApp {

    public static final String PACKAGE = "com.samsung.svoice.sync";

    private SyncApp() {
    }

    /** Installs the package and registers a fresh provider (terms not accepted, no data). */
    public static void install(Application app) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = PACKAGE;
        appInfo.enabled = true;

        ProviderInfo provider = new ProviderInfo();
        provider.authority = SyncProvider.AUTHORITY;
        provider.name = SyncProvider.class.getName();
        provider.packageName = PACKAGE;
        provider.exported = true;
        provider.applicationInfo = appInfo;

        ServiceInfo service = new ServiceInfo();
        service.name = PlmUploadService.class.getName();
        service.packageName = PACKAGE;
        service.exported = true;
        service.applicationInfo = appInfo;

        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.versionName = "1.0.00-1";
        pkg.versionCode = 100000;
        pkg.applicationInfo = appInfo;
        pkg.providers = new ProviderInfo[] {provider};
        pkg.services = new ServiceInfo[] {service};
        Shadows.shadowOf(app.getPackageManager()).installPackage(pkg);

        Robolectric.buildContentProvider(SyncProvider.class).create(provider);
    }

    /** The user accepts (or withdraws) the terms, and the location terms with them, in the app. */
    public static void acceptTerms(Context c, boolean accepted) {
        ContentResolver cr = c.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("tos_accepted", accepted);
        cr.update(Uri.parse("content://" + SyncProvider.AUTHORITY + "/tos_accepted"), cv, null, null);
        cv = new ContentValues();
        cv.put("gps_tos_accepted", accepted);
        cr.update(Uri.parse("content://" + SyncProvider.AUTHORITY + "/gps_tos_accepted"), cv, null,
                null);
    }

    /**
     * Runs PlmUploadService for every recorded start of a service of this package, in order, and
     * returns how many ran. Other recorded starts are put back, in their order. Its broadcasts
     * reach receivers when the main looper next runs.
     */
    public static int runStartedServices(Application app) {
        ShadowApplication shadow = Shadows.shadowOf(app);
        List<Intent> others = new ArrayList<Intent>();
        int ran = 0;
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && PACKAGE.equals(intent.getComponent().getPackageName())) {
                ran++;
                Robolectric.buildService(PlmUploadService.class, intent).create()
                        .startCommand(0, ran).destroy();
            } else {
                others.add(intent);
            }
        }
        for (Intent other : others) {
            app.startService(other);
        }
        return ran;
    }
}
