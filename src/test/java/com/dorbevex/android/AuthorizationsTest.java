/*
 * Checks that refusing log collection in the authorization dialog drops the logs that follow until
 * collection is allowed again. The opt-out and opt-in logs are still stored, because
 * LogManager.log lets those two names through even when collection is not allowed.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(Host.Runner.class)
public class AuthorizationsTest extends ExampleAppFixture {

    @Test
    public void optingOutStopsCollectionButItsRecordIsKept() throws Exception {
        ActivityController<MainActivity> activity = openApp();

        DorbeVex.sendLogAuthorization("Logs", "May we?", "Yes", "No", activity.get());
        // The negative button refuses collection.
        click(DialogInterface.BUTTON_NEGATIVE);
        // Stored while collection is refused, so it is discarded and missing from the expected
        // names.
        DorbeVex.logEvent("notCollected");
        assertFalse(DorbeVex.getCollectLogsAuthorization());
        assertFalse(DorbeVex.canCollectLogs());

        DorbeVex.setCollectLogsAuthorization(true);
        DorbeVex.logEvent("collected");
        host.drain();
        sendInBackground(activity);

        // The session start and foreground logs come from opening the app; the opt-out and opt-in
        // logs sit in the order the choices were made.
        assertEquals(Arrays.asList("FALogNameStartSession", "FALogNameEnterForeground", "FALogNameUserOptedOut",
                "FALogNameUserOptedIn", "collected", "FALogNameEnterBackground"), receivedLogNames());
    }

    /**
     * Draining after the click lets the button's handling finish before the next step reads the
     * authorization.
     */
    private void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        host.drain();
    }
}
