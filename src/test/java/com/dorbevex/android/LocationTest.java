/*
 * Checks location handling. Fixes are logged only once collection is authorised, and a geofence
 * lost on reboot is registered again on the boot broadcast. Entering that area logs it and shows
 * the campaign it triggers. Each fix is pushed through the Robolectric location shadow by moveTo,
 * and the logs are read after the app goes to background.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;
import com.google.android.gms.location.LocationServices;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

@RunWith(Host.Runner.class)
public class LocationTest extends ExampleAppFixture {

    /**
     * One classic campaign, triggered by a single EnterArea event for area-1, a 200 m circle that
     * the last fix falls inside.
     */
    @Override
    protected String campaigns() {
        return "{" + CampaignTriggersTest.classic("station", 0, "{\"every_time\":false,\"triggers\":[{\"events_conf\":[{"
                + "\"identifier\":\"area-1\",\"threshold\":1,\"operator\":\">=\",\"event\":{\"type\":3,\"name\":\"EnterArea\",\"detail_string\":\"area-1\"}}]}],"
                + "\"geofencing_areas\":[{\"area_id\":\"area-1\",\"latitude\":48.8443,\"longitude\":2.3744,\"radius\":200}]}") + "}";
    }

    @Test
    public void locationsAreLoggedWhenAuthorisedAndEnteringAnAreaIsLoggedAndTriggersItsCampaign() throws Exception {
        ActivityController<MainActivity> activity = openApp();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // This fix comes before authorisation and must not be logged. The latitude check below
        // relies on that, since 48.80 is under 48.805.
        moveTo(locationManager, 48.80, 2.30);
        DorbeVex.setCollectLocationLogsAuthorization(true);
        moveTo(locationManager, 48.81, 2.31);
        // This fix is outside area-1, so no campaign is shown yet.
        assertTrue(host.activities.isEmpty());

        // The device restarts: its geofences are lost, the SDK registers them again
        LocationServices.GeofencingApi.removeGeofences(null, Collections.singletonList("area-1"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        host.drain();
        // About 11 m north and 7 m east of the area's centre, well within its 200 m radius.
        moveTo(locationManager, 48.8444, 2.3745);

        assertEquals(DialogActivity.class, host.activities.get(0).getClass());
        sendInBackground(activity);
        assertEquals("area-1", receivedLog("FALogNameUserEnteredArea").getString("details"));
        int locationLogs = 0;
        for (JSONObject log : backEnd.logs) {
            if (log.getString("name").equals("FALogNameLocation")) {
                assertTrue(log.getJSONObject("details").getDouble("latitude") > 48.805);
                locationLogs++;
            }
        }
        // Two location logs: the fix at 48.81 and the one inside the area.
        assertEquals(2, locationLogs);
    }

    /**
     * The clock moves 6 seconds before each fix, and each fix carries the current wall and elapsed
     * times, so successive fixes are spaced apart and each one is current.
     */
    private void moveTo(LocationManager locationManager, double latitude, double longitude) {
        host.advance(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        host.drain();
    }
}
