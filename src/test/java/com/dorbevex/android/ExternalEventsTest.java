/*
 * Checks which events reported by external SDKs become logs: only those of an added SDK, only
 * while handling runs, and only until that SDK is removed. Each reported name becomes the log
 * name, and its map becomes the log details.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;

import com.dorbevex.adaptivesdk.AdaptiveSDK;
import com.dorbevex.adaptivesdk.ExternalEvent;
import com.dorbevex.adaptivesdk.ExternalSDK;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(Host.Runner.class)
public class ExternalEventsTest extends ExampleAppFixture {

    @Test
    public void eventsOfHandledSdksBecomeEventsUntilHandlingStops() throws Exception {
        ActivityController<MainActivity> activity = openApp();
        // Adding through this entry point is seen by DorbeVex, whose handled set then holds only
        // FIREBASE.
        FollowAnalytics.addExternalSDK(ExternalSDK.FIREBASE);
        assertEquals(Collections.singleton(ExternalSDK.FIREBASE), DorbeVex.getHandledAnalyticsSDK());

        AdaptiveSDK.reportEvent(ExternalSDK.FIREBASE, new ExternalEvent("fb_purchase", Collections.<String, Object>singletonMap("value", 9)));
        // GOOGLE_ANALYTICS was never added, so this event is dropped.
        AdaptiveSDK.reportEvent(ExternalSDK.GOOGLE_ANALYTICS, new ExternalEvent("ga_view", null));
        DorbeVex.stopHandlingExternalEvent();
        // Dropped rather than held: it is absent even after handling restarts.
        AdaptiveSDK.reportEvent(ExternalSDK.FIREBASE, new ExternalEvent("while_stopped", null));
        DorbeVex.startHandlingExternalEvent();
        AdaptiveSDK.reportEvent(ExternalSDK.FIREBASE, new ExternalEvent("fb_again", null));
        DorbeVex.removeExternalSDK(ExternalSDK.FIREBASE);
        AdaptiveSDK.reportEvent(ExternalSDK.FIREBASE, new ExternalEvent("after_removal", null));
        host.drain();
        sendInBackground(activity);

        // Of the five events reported, only fb_purchase and fb_again reach the back end, between
        // the session's foreground and background logs.
        assertEquals(Arrays.asList("FALogNameStartSession", "FALogNameEnterForeground", "fb_purchase", "fb_again",
                "FALogNameEnterBackground"), receivedLogNames());
        assertEquals(9, receivedLog("fb_purchase").getJSONObject("details").getInt("value"));
    }
}
