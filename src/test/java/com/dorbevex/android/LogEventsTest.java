/*
 * Checks that events and errors logged in a session reach the back end with their type, details
 * and session id. Events get type 2 and errors type 1. A JSON string is kept as a string, and a
 * map is sent as an object. Blank and null names are dropped.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(Host.Runner.class)
public class LogEventsTest extends ExampleAppFixture {

    @Test
    public void eventsAndErrorsReachTheBackEndInTheSessionWithTheirDetails() throws Exception {
        ActivityController<MainActivity> activity = openApp();
        Map<String, Object> details = new HashMap<>();
        details.put("level", 3);

        DorbeVex.logEvent("plain");
        DorbeVex.logEvent("json", "{\"screen\":\"home\"}");
        DorbeVex.logEvent("map", details);
        DorbeVex.logError("failure");
        DorbeVex.logError("failureJson", "{\"code\":500}");
        DorbeVex.logError("failureMap", details);
        // Blank and null names yield no log.
        DorbeVex.logEvent("  ");
        DorbeVex.logEvent(null);
        sendInBackground(activity);

        JSONObject start = receivedLog("FALogNameStartSession");
        assertEquals(2, receivedLog("plain").getInt("type"));
        assertEquals("{\"screen\":\"home\"}", receivedLog("json").getString("details"));
        assertEquals(3, receivedLog("map").getJSONObject("details").getInt("level"));
        assertEquals(1, receivedLog("failure").getInt("type"));
        assertEquals("{\"code\":500}", receivedLog("failureJson").getString("details"));
        assertEquals(1, receivedLog("failureMap").getInt("type"));
        for (JSONObject log : backEnd.logs) {
            assertEquals(start.getString("session_id"), log.getString("session_id"));
            assertFalse(log.getString("name").trim().isEmpty());
        }
        // Nine logs: session start, foreground, the six named logs and background.
        assertEquals(9, backEnd.logs.size());
    }
}
