package com.dorbevex.android;

import android.app.Application;

import com.dorbevex.android.internal.UrlManager;
import com.dorbevex.backend.BackEnd;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The example app, started by Robolectric as a device starts it, its host, and the back-end
 * stand-in it is pointed at.
 */
public abstract class ExampleAppFixture {

    /**
     * Set by startApp before each test; the example app is started once per test and is not shared
     * between tests.
     */
    protected Application app;
    protected Host host;
    protected BackEnd backEnd;

    @Before
    public void startApp() throws Exception {
        // Runs before the host is built, so a subclass can change SDK settings before the app's
        // startup code calls into the SDK.
        beforeAppStart();
        backEnd = new BackEnd(0, servedApps(), campaigns());
        app = RuntimeEnvironment.getApplication();
        // The SDK is pointed at this back end before the host starts, so its first requests
        // already reach it.
        UrlManager.setCustomURL(app, "http", ".localhost:" + backEnd.getPort());
        host = new Host(app);
        // Runs the startup work the host has queued, so each test begins from a settled app.
        host.drain();
    }

    /**
     * What the app does first, before the SDK may start.
     */
    protected void beforeAppStart() {
    }

    @After
    public void stopBackEnd() {
        backEnd.stop();
    }

    /**
     * @return the applications the back end serves: FAID to sub-domain
     */
    protected Map<String, String> servedApps() {
        // The FAID must match the one the app reads from its manifest, or the back end serves no
        // application for its logs.
        return Collections.singletonMap("example-faid", "example");
    }

    /**
     * @return the campaigns the back end serves
     */
    protected String campaigns() throws Exception {
        // An empty JSON object means no campaigns are served.
        return "{}";
    }

    protected ActivityController<MainActivity> openApp() {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work that opening queued, such as the start-of-session logs, before the test
        // acts.
        host.drain();
        return activity;
    }

    /**
     * Leave the app in background long enough for the pending logs to be sent.
     */
    protected void sendInBackground(ActivityController<MainActivity> activity) {
        // Pause then stop takes the activity through the same steps as a user leaving the app,
        // which triggers the background send.
        activity.pause().stop();
        // After 15 seconds the pending logs have been sent, so tests read them only after this
        // call.
        host.advance(Duration.ofSeconds(15));
    }

    /**
     * @return the names of the logs the back end received, in order
     */
    protected List<String> receivedLogNames() throws JSONException {
        List<String> names = new ArrayList<>();
        // Iterates a copy, so logs added to the back end meanwhile do not disturb the loop.
        for (JSONObject log : new ArrayList<>(backEnd.logs)) {
            names.add(log.getString("name"));
        }
        return names;
    }

    /**
     * @return the last log of that name the back end received, or null
     */
    protected JSONObject receivedLog(String name) throws JSONException {
        // Later matches overwrite earlier ones: the last log of that name wins, and null means
        // none was received.
        JSONObject found = null;
        for (JSONObject log : new ArrayList<>(backEnd.logs)) {
            if (name.equals(log.getString("name"))) {
                found = log;
            }
        }
        return found;
    }
}
