/*
 * Checks that logs wait while the device is offline and go out once it reconnects, with a
 * connection-status log for each change. The active network is swapped on the Robolectric
 * connectivity shadow and then announced with a package-scoped broadcast, so only this app's
 * receivers see it.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(Host.Runner.class)
public class ConnectivityTest extends ExampleAppFixture {

    @Test
    public void theStatusIsLoggedInForegroundAndUploadsWaitForTheNetwork() throws Exception {
        ActivityController<MainActivity> activity = openApp();
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // The details logged for this network come from its type name, so the field is set
        // directly to make the second status log read WIFI.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");

        // A null active network is how the device is seen as offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        DorbeVex.logEvent("offline");
        // Fifteen seconds is enough for a pending upload to run, yet nothing may reach the back
        // end while offline.
        host.advance(Duration.ofSeconds(15));
        assertFalse(receivedLogNames().contains("offline"));

        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        // Draining after the reconnect lets the held logs go out without sending the app to
        // background.
        host.drain();

        assertEquals(Arrays.asList("FALogNameStartSession", "FALogNameEnterForeground", "offline",
                "FALogNameConnectionStatus", "FALogNameConnectionStatus"), receivedLogNames());
        // Index 3 is the status logged for the offline change and index 4 the one for the WiFi
        // network.
        assertEquals("none", backEnd.logs.get(3).getString("details"));
        assertEquals("WIFI", backEnd.logs.get(4).getString("details"));
    }
}
