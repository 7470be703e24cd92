/*
 * Checks location permissions for the app's own package. Each public check passes a permission
 * name to hasPermission, which asks PackageManager and compares the answer against
 * PERMISSION_GRANTED.
 */
package com.dorbevex.android.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsUtils {

    private PermissionsUtils() {
    }

    public static boolean hasCoarseLocationPermission(Context context) {
        return hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
    }

    public static boolean hasFineLocationPermission(Context context) {
        return hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
    }

    public static boolean hasGrantedLocationPermission(Context context) {
        // True if either permission is granted; coarse is only checked when fine is denied.
        return hasFineLocationPermission(context) || hasCoarseLocationPermission(context);
    }

    private static boolean hasPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        // Looks up the grant state recorded for this app's package name rather than for the
        // running process.
        int hasPerm = pm.checkPermission(
                permission,
                context.getPackageName());

        return (hasPerm == PackageManager.PERMISSION_GRANTED);
    }
}
