/*
 * Checks that stopping external event handling before the SDK starts still holds after init. An
 * event reported before startHandlingExternalEvent is dropped, and one reported after it is
 * logged. A plain Application runs, so the SDK starts only when the test calls init.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dorbevex.adaptivesdk.AdaptiveSDK;
import com.dorbevex.adaptivesdk.ExternalEvent;
import com.dorbevex.adaptivesdk.ExternalSDK;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(Host.Runner.class)
@Config(application = Application.class)
public class ExternalEventsStoppedBeforeInitTest extends ExampleAppFixture {

    @Override
    protected void beforeAppStart() {
        // Runs ahead of the back end, the host and init.
        DorbeVex.stopHandlingExternalEvent();
    }

    @Test
    public void handlingStoppedBeforeInitWaitsForItsStart() throws Exception {
        DorbeVex.init(app);
        DorbeVex.addExternalSDK(ExternalSDK.FIREBASE);
        ActivityController<MainActivity> activity = openApp();

        AdaptiveSDK.reportEvent(ExternalSDK.FIREBASE, new ExternalEvent("before_start", null));
        DorbeVex.startHandlingExternalEvent();
        AdaptiveSDK.reportEvent(ExternalSDK.FIREBASE, new ExternalEvent("after_start", null));
        host.drain();
        sendInBackground(activity);

        // before_start is absent even though FIREBASE was already added, because handling was
        // still stopped.
        assertEquals(Arrays.asList("FALogNameStartSession", "FALogNameEnterForeground", "after_start",
                "FALogNameEnterBackground"), receivedLogNames());
    }
}
