/*
 * Decides whether Google Play services can be used by combining a check on the SDK level with the
 * device's Play services status.
 */
package com.dorbevex.android.internal.utils;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class ApiVersionChecker {

  private ApiVersionChecker() {
  }

  public static boolean supportGooglePlayService() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
  }

  public static boolean checkPlayServices(Context context) {
    // Short-circuiting skips the availability query below Gingerbread, and any status other than
    // SUCCESS gives false.
    return supportGooglePlayService()
      && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
  }
}
