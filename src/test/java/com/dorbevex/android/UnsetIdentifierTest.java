/*
 * Checks that a user id set with setCurrentIdentifier is attached to events logged while it is
 * set. After unsetCurrentIdentifier, later events must have no user_id key at all, which the test
 * reads through receivedLog once the app is in the background.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(Host.Runner.class)
public class UnsetIdentifierTest extends ExampleAppFixture {

    @Test
    public void logsStoredAfterUnsetCurrentIdentifierCarryNoUserId() throws Exception {
        ActivityController<MainActivity> activity = openApp();
        DorbeVex.setCurrentIdentifier("alice-42");
        DorbeVex.logEvent("aliceEvent");
        DorbeVex.unsetCurrentIdentifier();
        DorbeVex.logEvent("afterUnset");
        host.drain();
        sendInBackground(activity);

        assertEquals("alice-42", receivedLog("aliceEvent").getString("user_id"));
        // The check uses has, not an empty string, so the key itself must be absent.
        assertFalse(receivedLog("afterUnset").has("user_id"));
    }
}
