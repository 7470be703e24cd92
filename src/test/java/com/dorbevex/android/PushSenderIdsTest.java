/*
 * Checks that adding an app sender id keeps the SDK's own sender id working, so a push from the
 * default id is still shown.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.dorbevex.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.Runner.class)
public class PushSenderIdsTest extends ExampleAppFixture {

    @Test
    public void theSdksPushesAreShownAfterTheAppAddsSenderIds() throws Exception {
        openApp();
        // Registering with an extra sender id must not drop the default one.
        DorbeVex.registerGcm("555566667777");
        host.drain();

        PushReceiveTest.deliver(app, "YOUR_GCM_SENDER_ID", PushReceiveTest.PUSH);
        host.drain();

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification exists under tag `push-1` only if the default sender was still
        // accepted.
        assertNotNull(shadowOf(notificationManager).getNotification("push-1", "push-1".hashCode()));
    }
}
