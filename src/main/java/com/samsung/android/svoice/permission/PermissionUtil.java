package com.samsung.android.svoice.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

    /**
     * True when this app holds the runtime permission.
     */
    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
