/*
 * On each instance ID token refresh, hands this service to RequestService.registerGcm; it keeps no
 * state of its own.
 */
package com.dorbevex.android.internal.push;

import com.dorbevex.android.internal.service.RequestService;
import com.google.android.gms.iid.InstanceIDListenerService;

public class FollowInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        RequestService.registerGcm(this);
    }
}
