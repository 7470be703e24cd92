/*
 * Checks that a background stay shorter than the limit continues the session, while a longer one
 * ends it and starts a new one. Logs received by the back end are grouped by `session_id` in
 * arrival order, and the names in each group are compared.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;

import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(Host.Runner.class)
public class SessionTest extends ExampleAppFixture {

    @Test
    public void aShortBackgroundKeepsTheSessionALongOneStartsANewOne() throws Exception {
        // The limit is 60 seconds, so 61 seconds later crosses it.
        DorbeVex.setMaximumBackgroundTimeWithinSession(60);
        ActivityController<MainActivity> activity = openApp();
        // Recreating the activity must not count as leaving the app.
        activity.recreate();
        host.drain();

        // This background stay is short, so resuming keeps the first session.
        sendInBackground(activity);
        activity.restart().resume();
        host.drain();
        activity.pause().stop();
        // 61 seconds exceed the 60-second limit, so the session ends.
        host.advance(Duration.ofSeconds(61));
        activity.restart().resume();
        host.drain();
        sendInBackground(activity);

        // A `LinkedHashMap` keeps the sessions in the order their first log arrived.
        Map<String, List<String>> sessions = new LinkedHashMap<>();
        for (JSONObject log : backEnd.logs) {
            String sessionId = log.getString("session_id");
            if (!sessions.containsKey(sessionId)) {
                sessions.put(sessionId, new ArrayList<String>());
            }
            sessions.get(sessionId).add(log.getString("name"));
        }
        // The end of the first session is logged in that first session, only once the app returns
        // after the long gap.
        assertEquals(Arrays.asList(
                Arrays.asList("FALogNameStartSession", "FALogNameEnterForeground", "FALogNameEnterBackground",
                        "FALogNameEnterForeground", "FALogNameEnterBackground", "FALogNameEndSession"),
                Arrays.asList("FALogNameStartSession", "FALogNameEnterForeground", "FALogNameEnterBackground")),
                new ArrayList<>(sessions.values()));
    }
}
