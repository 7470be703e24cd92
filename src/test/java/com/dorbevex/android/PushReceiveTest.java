/*
 * Delivers GCM messages to the example app and checks the notifications it posts and the receipt
 * it logs. `deliver` is the entry point the other push tests reuse, and `PUSH` is the shared
 * sample payload. Each delivery must be followed by `host.drain()` before the notification manager
 * is inspected.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(Host.Runner.class)
public class PushReceiveTest extends ExampleAppFixture {

    /**
     * Sample payload: alert text, sound and badge under `aps`, the push id `push-1` under
     * `other.FA.i`, and two buttons, one opening a URL and one carrying parameters.
     */
    static final String PUSH = "{\"aps\":{\"alert\":\"Hello there\",\"sound\":\"default\",\"badge\":2,"
            + "\"other\":{\"FA\":{\"i\":\"push-1\",\"c\":[{\"k\":\"promo\",\"v\":\"42\"}]}},"
            + "\"buttons\":[{\"identifier\":\"b1\",\"text\":\"Open site\",\"action\":\"url\",\"url\":\"https://www.example.com/offer\"},"
            + "{\"identifier\":\"b2\",\"text\":\"Get offer\",\"action\":\"parameters\",\"parameters\":{\"offer\":\"42\"}}]}}";

    /**
     * Deliver a GCM message to the app, as Google Play services does.
     */
    static void deliver(Context context, String from, String message) {
        // The intent is addressed to the app's own package and carries the sender in `from` and
        // the JSON payload in `message`.
        context.startService(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(context.getPackageName())
                .putExtra("from", from)
                .putExtra("message", message));
    }

    @Test
    public void aPushIsShownWithItsTextAndButtonsAndItsReceiptIsLogged() throws Exception {
        ActivityController<MainActivity> activity = openApp();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message from a sender the app has not registered posts no notification and is not
        // recognized as one of the SDK's pushes.
        deliver(app, "another-sender", PUSH);
        host.drain();
        assertEquals(0, shadowOf(notificationManager).size());
        assertFalse(DorbeVex.isFollowAnalyticsPush("another-sender"));

        deliver(app, "YOUR_GCM_SENDER_ID", PUSH);
        host.drain();

        // The notification's tag is the push id, and its numeric id is that tag's `hashCode()`.
        Notification notification = shadowOf(notificationManager).getNotification("push-1", "push-1".hashCode());
        // The payload has no title, so the title comes from the app's label.
        assertEquals("DorbeVex Example", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello there", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, notification.actions.length);
        assertEquals("Open site", notification.actions[0].title);
        assertEquals("Get offer", notification.actions[1].title);
        // The receipt log only reaches the back end once the app goes to the background, and its
        // details hold the push id.
        sendInBackground(activity);
        assertEquals("push-1", receivedLog("FALogNameReceivedRemoteNotification").getString("details"));
        assertTrue(DorbeVex.isFollowAnalyticsPush("YOUR_GCM_SENDER_ID"));

        // With `labelRes` set to 0 the label is taken from `nonLocalizedLabel`, and the next push
        // uses "Example" as its title.
        app.getApplicationInfo().labelRes = 0;
        app.getApplicationInfo().nonLocalizedLabel = "Example";
        deliver(app, "YOUR_GCM_SENDER_ID", PUSH.replace("push-1", "push-2"));
        host.drain();
        notification = shadowOf(notificationManager).getNotification("push-2", "push-2".hashCode());
        assertEquals("Example", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
