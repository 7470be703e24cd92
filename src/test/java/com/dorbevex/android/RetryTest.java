/*
 * Checks that logs and attributes the back end refused, or could not receive, are kept and sent
 * again later. A retry alarm aimed at `RequestService` carries each attempt, and the host's clock
 * is advanced to fire it. The first back end serves no app, and a later one on the same port
 * serves the example app, so the final attempt succeeds.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.backend.BackEnd;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(Host.Runner.class)
public class RetryTest extends ExampleAppFixture {

    /**
     * No application key is served, so the first upload is refused.
     */
    @Override
    protected Map<String, String> servedApps() {
        return Collections.emptyMap();
    }

    @Test
    public void whatWasRefusedOrFailedIsSentLater() throws Exception {
        ActivityController<MainActivity> activity = openApp();
        DorbeVex.logEvent("kept");
        DorbeVex.getAttributeManager().setString("plan", "gold");
        // Nothing is received, and a retry alarm is scheduled.
        sendInBackground(activity);
        assertTrue(backEnd.logs.isEmpty());
        assertTrue(hasRetryAlarm());

        int port = backEnd.getPort();
        backEnd.stop();
        // With the server down, the retry after 15 seconds fails and another alarm is scheduled.
        host.advance(Duration.ofSeconds(15));
        assertTrue(hasRetryAlarm());

        // The replacement listens on the old port, so the URLs the SDK already holds reach it.
        backEnd = new BackEnd(port, Collections.singletonMap("example-faid", "example"), "{}");
        host.advance(Duration.ofSeconds(15));

        // Every kept log arrives in its original order, and the attribute too.
        assertEquals(Arrays.asList("FALogNameStartSession", "FALogNameEnterForeground", "kept", "FALogNameEnterBackground"),
                receivedLogNames());
        assertEquals("gold", backEnd.attributes.get(0).getString("value"));
    }

    /**
     * Scans the scheduled alarms for a pending intent whose saved intent targets `RequestService`.
     */
    private boolean hasRetryAlarm() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (RequestService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
