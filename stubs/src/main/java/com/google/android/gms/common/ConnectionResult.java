/*
 * Stand-in for Google Play services' ConnectionResult (not served by any registry here):
 * only the members the SDK uses.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
