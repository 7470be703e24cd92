/*
 * Checks the SDK's uncaught-exception handler. Init installs it over the app's handler, and each
 * crash is logged with its error type, diagnosis, timestamp and system. Only crashes from outside
 * the SDK reach the app's handler. A plain Application runs, so the test calls init itself, after
 * beforeAppStart has set the recording handler.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorbevex.android.internal.crash.CrashHandler;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(Host.Runner.class)
@Config(application = Application.class)
public class CrashTest extends ExampleAppFixture {

    /**
     * Every exception that the SDK's handler forwards to the previous default handler.
     */
    private final List<Throwable> passedOn = new ArrayList<>();

    @Override
    protected void beforeAppStart() {
        // Runs before init, so the SDK's handler finds this one as the default to wrap.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
    }

    @Test
    public void anUncaughtExceptionIsLoggedWithItsDetailsAndPassedOnUnlessTheSdkRaisedIt() throws Exception {
        DorbeVex.init(app);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        ActivityController<MainActivity> activity = openApp();

        IllegalStateException appCrash = new IllegalStateException("app broke");
        appCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.example.app.Cart", "pay", "Cart.java", 42)});
        // Calling the handler directly, rather than throwing, keeps the test thread alive.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), appCrash);
        // Its stack trace is left as created, so its top frame is this test in the
        // com.dorbevex.android package; the assertions below expect it not to be passed on.
        IllegalStateException sdkCrash = new IllegalStateException("sdk broke");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), sdkCrash);
        host.drain();
        sendInBackground(activity);

        assertEquals(1, passedOn.size());
        assertEquals(appCrash, passedOn.get(0));
        JSONObject crash = null;
        for (JSONObject log : backEnd.logs) {
            // Only the first crash log is kept, which is the one for appCrash.
            if (log.getString("name").equals("FALogNameCrash") && crash == null) {
                crash = log.getJSONObject("details");
            }
        }
        assertEquals("java.lang.IllegalStateException", crash.getJSONObject("crash").getJSONObject("error").getString("type"));
        assertTrue(crash.getJSONObject("crash").getString("diagnosis").startsWith("app broke - "));
        // An ISO-8601 instant in UTC with three millisecond digits.
        assertTrue(crash.getJSONObject("report").getString("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        assertEquals("Android", crash.getJSONObject("system").getString("system_name"));
    }
}
