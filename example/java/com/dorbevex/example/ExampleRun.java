package com.dorbevex.example;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the example app on the host, against the back end that the setting
 * {@link ExampleApplication#BACKEND_PROPERTY} names: the app opens its activity, goes to
 * background and back, then to background long enough for its logs to be sent, and ends.
 */
@RunWith(Host.Runner.class)
public class ExampleRun {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Host host = new Host(app);
        host.drain();

        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        host.drain();
        activity.pause().stop();
        host.advance(Duration.ofSeconds(5));
        activity.restart().resume();
        host.drain();
        activity.pause().stop();
        host.advance(Duration.ofSeconds(15));
    }
}
