/*
 * Passes GCM push messages to DorbeVex.onPushReceived when Google Play services are supported and
 * DorbeVex.isFollowAnalyticsPush matches the sender, then forwards every message to
 * onPushMessageArrived.
 */
package com.dorbevex.android.internal.service;

import android.os.Bundle;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.utils.ApiVersionChecker;
import com.dorbevex.android.internal.utils.Ln;
import com.google.android.gms.gcm.GcmListenerService;

public class FollowPushService extends GcmListenerService {
    private static final String TAG = DorbeVex.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, final Bundle data) {
        super.onMessageReceived(from, data);
        Ln.d(TAG, "onReceive(context with senderId:" + from + "Data " + data);
        if (!ApiVersionChecker.supportGooglePlayService()){
            onPushMessageArrived (from, data);
        } else {
            // This check runs only on the Play-services branch, so the SDK handler is never called
            // without that support.
            if (DorbeVex.isFollowAnalyticsPush(from)) {
                DorbeVex.onPushReceived(this, data, from);
            }
            onPushMessageArrived (from, data);
        }
    }

    /**
     * Empty here, so subclasses can override it to see each message after any SDK handling.
     */
    public void onPushMessageArrived (String from, Bundle data) {

    }
}
