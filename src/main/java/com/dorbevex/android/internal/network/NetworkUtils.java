/*
 * Reads the connection state from the system ConnectivityManager. Both public checks go through
 * getActiveNetworkInfo and count a network only when it is connected, so a network that exists but
 * is still connecting reads as unavailable, or as "none" for the type.
 */
package com.dorbevex.android.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static final String NETWORK_TYPE_NONE = "none";

    private NetworkUtils() {
    }

    /**
     * @return true if a network is connected
     */
    public static boolean isActiveNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return the type of the connected network ("WIFI", "MOBILE"...), or "none" without any
     */
    public static String getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        return networkInfo.getTypeName();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives null when the context offers no connectivity service, and both public methods then
        // treat the device as offline.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }
}
