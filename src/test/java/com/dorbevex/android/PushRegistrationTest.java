/*
 * Follows the GCM token from registration to the back end's notification endpoint. Each step
 * changes the token, a sender id or the push authorization, drains the host, and then reads the
 * last body the back end received.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dorbevex.example.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.Runner.class)
public class PushRegistrationTest extends ExampleAppFixture {

    @Test
    public void theTokenReachesTheNotificationEndpointWithThePushAuthorization() throws Exception {
        // No activity is opened; registration runs on its own once the host is drained.
        DorbeVex.registerGcm();
        host.drain();

        String token = DorbeVex.getGcmToken();
        assertNotNull(token);
        // The last body received holds the token together with the device id, bundle id and push
        // flag.
        JSONObject sent = backEnd.tokens.get(backEnd.tokens.size() - 1);
        assertEquals(token, sent.getString("token"));
        assertEquals(Host.ANDROID_ID, sent.getString("device_id"));
        assertEquals("com.dorbevex.example", sent.getString("bundle_id"));
        assertEquals(true, sent.getBoolean("push_authorized"));

        // Changing the authorization resends the token, now with `push_authorized` false.
        DorbeVex.setPushAuthorization(false);
        host.drain();
        assertFalse(backEnd.tokens.get(backEnd.tokens.size() - 1).getBoolean("push_authorized"));

        // An extra sender id is appended to the default one, comma-separated, and registration
        // gets a new token.
        DorbeVex.registerGcm("4242");
        host.drain();
        assertEquals(DorbeVex.getGcmSenderId(), "YOUR_GCM_SENDER_ID,4242");
        assertNotEquals(token, DorbeVex.getGcmToken());

        // A token set by the app is forwarded unchanged.
        DorbeVex.setGcmToken("app-token");
        host.drain();
        assertEquals("app-token", backEnd.tokens.get(backEnd.tokens.size() - 1).getString("token"));

        // An InstanceID intent makes the SDK fetch a fresh token that replaces the app's token and
        // is sent in its place.
        app.startService(new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName()));
        host.drain();
        assertEquals(DorbeVex.getGcmToken(), backEnd.tokens.get(backEnd.tokens.size() - 1).getString("token"));
        assertNotEquals("app-token", DorbeVex.getGcmToken());
    }
}
