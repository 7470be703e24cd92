/*
 * Follows pushes from delivery to the user's action. A plain open starts the app with the push
 * parameters, while a deep link and the buttons reach the app's handler or open a page. A
 * dismissal is logged. Each notification is found on the Robolectric notification shadow by its
 * push id as tag and that id's hash code as id. Its pending intents are sent as the system would
 * send them.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dorbevex.android.internal.activities.FaWebViewActivity;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(Host.Runner.class)
public class PushActionTest extends ExampleAppFixture {

    /**
     * Strings the handler recorded, in call order.
     */
    private final List<String> handled = new ArrayList<>();

    @Test
    public void opensDismissalsAndButtonTapsAreLoggedAndReachTheApp() throws Exception {
        ActivityController<MainActivity> activity = openApp();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Open: the default handler starts the app with the push parameters
        PushReceiveTest.deliver(app, "YOUR_GCM_SENDER_ID", PushReceiveTest.PUSH);
        host.drain();
        // No handler is set yet, so the open falls back to starting MainActivity with the push
        // extras.
        shadowOf(notificationManager).getNotification("push-1", "push-1".hashCode()).contentIntent.send();
        host.drain();
        Activity opened = host.activities.get(host.activities.size() - 1);
        assertEquals(MainActivity.class, opened.getClass());
        assertEquals("42", opened.getIntent().getStringExtra("promo"));

        DorbeVex.setMessageHandler(new RecordingHandler());

        // Deep link: the handler gets the URL
        PushReceiveTest.deliver(app, "YOUR_GCM_SENDER_ID", PushReceiveTest.PUSH.replace("\"i\":\"push-1\"", "\"i\":\"push-2\",\"dlu\":\"example://offer\""));
        host.drain();
        shadowOf(notificationManager).getNotification("push-2", "push-2".hashCode()).contentIntent.send();
        host.drain();
        assertEquals("push example://offer promo=42", handled.get(0));

        // Buttons: a parameters button reaches the app's handler, an URL button opens the page
        PushReceiveTest.deliver(app, "YOUR_GCM_SENDER_ID", PushReceiveTest.PUSH);
        host.drain();
        Notification notification = shadowOf(notificationManager).getNotification("push-1", "push-1".hashCode());
        // The second button carries parameters, and its tap reaches onInAppMessageClicked with the
        // button text and the offer parameter.
        notification.actions[1].actionIntent.send();
        host.drain();
        assertEquals("in-app Get offer {offer=42}", handled.get(1));
        // A button tap cancels the notification.
        assertNull(shadowOf(notificationManager).getNotification("push-1", "push-1".hashCode()));
        // The first button holds a URL, and its intent still works from the notification object
        // taken before the cancel.
        notification.actions[0].actionIntent.send();
        host.drain();
        Activity page = host.activities.get(host.activities.size() - 1);
        assertEquals(FaWebViewActivity.class, page.getClass());
        assertEquals("https://www.example.com/offer", page.getIntent().getStringExtra(DorbeVex.EXTRA_FA_URL));

        // Dismiss
        PushReceiveTest.deliver(app, "YOUR_GCM_SENDER_ID", PushReceiveTest.PUSH.replace("push-1", "push-3"));
        host.drain();
        shadowOf(notificationManager).getNotification("push-3", "push-3".hashCode()).deleteIntent.send();
        host.drain();
        sendInBackground(activity);

        // receivedLog returns the last log of a name, so no later tap logged an open with another
        // id.
        assertEquals("push-2", receivedLog("FALogNameApplicationOpenedFromPushMessage").getString("details"));
        assertEquals("push-3", receivedLog("FALogNameApplicationDismissedFromPushMessage").getString("details"));
    }

    /**
     * Records each callback as one string, so the assertions can check which callback ran and with
     * what.
     */
    private class RecordingHandler implements MessageHandler {
        @Override
        public void onPushMessageClicked(Context context, String url, Map<String, String> extras) {
            handled.add("push " + url + " promo=" + extras.get("promo"));
        }

        @Override
        public void onPushMessageClicked(Context context, Map<String, String> extras) {
            handled.add("push " + extras);
        }

        @Override
        public void onInAppMessageClicked(Context context, String message, Map<String, String> extras) {
            handled.add("in-app " + message + " " + extras);
        }
    }
}
