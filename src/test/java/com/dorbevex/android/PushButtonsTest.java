/*
 * Shows two pushes at the same time and clicks a button on the second one. The test then checks
 * that the page opened carries that push's own URL and not the first push's, so the pending
 * intents of the two notifications stay apart.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.dorbevex.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.Runner.class)
public class PushButtonsTest extends ExampleAppFixture {

    @Test
    public void theButtonsOfTwoNotificationsShownTogetherDoTheirOwnActions() throws Exception {
        openApp();
        PushReceiveTest.deliver(app, "YOUR_GCM_SENDER_ID", PushReceiveTest.PUSH);
        // The second push differs only in its id, `push-2`, and its first button's URL, which ends
        // in `/track` instead of `/offer`.
        PushReceiveTest.deliver(app, "YOUR_GCM_SENDER_ID", PushReceiveTest.PUSH.replace("push-1", "push-2").replace("/offer", "/track"));
        host.drain();

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by tag, the push id, with the tag's `hashCode()` as the
        // numeric id.
        shadowOf(notificationManager).getNotification("push-2", "push-2".hashCode()).actions[0].actionIntent.send();
        host.drain();

        // The page opened by the button is the last activity the host recorded.
        Activity page = host.activities.get(host.activities.size() - 1);
        assertEquals("https://www.example.com/track", page.getIntent().getStringExtra(DorbeVex.EXTRA_FA_URL));
    }
}
