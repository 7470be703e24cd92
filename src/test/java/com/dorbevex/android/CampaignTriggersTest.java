/*
 * Drives campaign triggers through the example app. campaigns() supplies three campaigns: "twice"
 * shows a dialog on every second purchase, "unless" is due 5 seconds after a view unless leave is
 * logged, and the local notification "n2" comes 30 seconds after remind. The test logs events,
 * advances the host's clock, then checks the posted notification, the launched activities and the
 * logs the back end receives.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(Host.Runner.class)
public class CampaignTriggersTest extends ExampleAppFixture {

    /**
     * Builds one "id":{...} entry whose id is also its identifier, name and message title, with a
     * dismiss button, no other buttons and the dates of DialogCampaignsTest.DATES.
     */
    static String classic(String id, int delay, String triggersConf) {
        return "\"" + id + "\":{\"identifier\":\"" + id + "\",\"name\":\"" + id + "\",\"type\":\"classic\",\"delay\":" + delay + ","
                + DialogCampaignsTest.DATES + ",\"contents\":{\"message_title\":\"" + id + "\",\"message_contents\":\"Hi\","
                + "\"dismiss_btn\":\"Close\",\"buttons\":[]},\"triggers_conf\":" + triggersConf + "}";
    }

    /**
     * One event condition that is reached when the named event, of type 2, has been logged at
     * least the threshold number of times.
     */
    static String eventTrigger(String name, int threshold) {
        return "{\"boolean_logic\":\"and\",\"events_conf\":[{\"identifier\":\"" + name + "\",\"threshold\":" + threshold
                + ",\"operator\":\">=\",\"event\":{\"type\":2,\"name\":\"" + name + "\"}}]}";
    }

    /**
     * The three entries are joined into a single JSON object keyed by identifier.
     */
    @Override
    protected String campaigns() {
        return "{" + classic("twice", 0, "{\"every_time\":true,\"triggers\":[" + eventTrigger("purchase", 2) + "]}") + ","
                + classic("unless", 5, "{\"every_time\":false,\"triggers\":[" + eventTrigger("view", 1) + "],"
                + "\"unless_events\":{\"events\":[{\"type\":2,\"name\":\"leave\"}]}}") + ","
                + "\"n2\":{\"identifier\":\"n2\",\"name\":\"n2\",\"type\":\"local_notif\",\"delay\":30," + DialogCampaignsTest.DATES
                + ",\"contents\":{\"aps\":{\"alert\":\"Come back\",\"other\":{\"FA\":{\"i\":\"n2\"}}}},"
                + "\"triggers_conf\":{\"every_time\":true,\"triggers\":[" + eventTrigger("remind", 1) + "]}}}";
    }

    @Test
    public void aCampaignShowsWhenItsTriggerIsReachedAndNotWhenCancelled() throws Exception {
        ActivityController<MainActivity> activity = openApp();

        // Advancing 31 seconds passes n2's 30-second delay, so its notification is posted with tag
        // n2 and id "n2".hashCode().
        DorbeVex.logEvent("remind");
        host.advance(Duration.ofSeconds(31));
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(org.robolectric.Shadows.shadowOf(notificationManager).getNotification("n2", "n2".hashCode()));

        // leave is logged within the 5-second delay of unless, so advancing 6 seconds launches
        // nothing for it.
        DorbeVex.logEvent("view");
        DorbeVex.logEvent("leave");
        host.advance(Duration.ofSeconds(6));
        DorbeVex.logEvent("purchase");
        host.drain();
        // One purchase is below the threshold of 2, so no activity is launched.
        assertTrue(host.activities.isEmpty());

        // The second purchase reaches 2, so twice's dialog opens in a DialogActivity.
        DorbeVex.logEvent("purchase");
        host.drain();
        assertEquals(DialogActivity.class, host.activities.get(0).getClass());
        assertEquals("twice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // every_time is true: a third purchase alone shows nothing, and the fourth reaches 2 again
        // and launches a second activity.
        DorbeVex.logEvent("purchase");
        host.drain();
        assertEquals(1, host.activities.size());
        DorbeVex.logEvent("purchase");
        host.drain();
        assertEquals(2, host.activities.size());

        sendInBackground(activity);
        // The logs sent in background name the campaign in their details: unless for its unless
        // conditions and twice for its triggers.
        assertEquals("unless", receivedLog("FALogNameUnlessConditionsReached").getString("details"));
        assertEquals("twice", receivedLog("FALogNameTriggersReached").getString("details"));
    }

    /**
     * Lets shadowOf take an AlertDialog here without a static import of Shadows.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(android.app.AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
