/*
 * Checks how push and location-log authorizations combine the user's dialog answers, the SDK
 * setters and the system's own state. One test opens the example app, answers the SDK's dialogs
 * through the `click` helper, and then changes the notification manager and the package's
 * requested permissions under Robolectric to see each getter follow.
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
public class PushAndLocationAuthorizationsTest extends ExampleAppFixture {

    @Test
    public void pushAndLocationAuthorizationsFollowTheUserAndTheSystem() {
        // Freshly opened, push starts authorized and location-log collection starts unauthorized.
        ActivityController<MainActivity> activity = openApp();
        assertTrue(DorbeVex.getPushAuthorization());
        assertFalse(DorbeVex.getCollectLocationLogsAuthorization());

        DorbeVex.pushAuthorization("Push", "Notify you?", "Yes", "No", activity.get());
        // Declining the dialog stores a refusal, so the push getter turns false.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(DorbeVex.getPushAuthorization());
        DorbeVex.setPushAuthorization(true);
        // Even after the stored choice is set back to true, the getter reports false once the
        // system disables notifications, so it combines both.
        shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(DorbeVex.getPushAuthorization());

        Configuration.sendLocationAuthorization("Location", "Use it?", "Yes", "No", activity.get());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DorbeVex.canCollectLocationLogs());
        // Location collection also needs the general log authorization: turning that off makes
        // `canCollectLocationLogs` false although the location answer was yes.
        DorbeVex.setCollectLogsAuthorization(false);
        assertFalse(DorbeVex.canCollectLocationLogs());
        DorbeVex.setCollectLogsAuthorization(true);

        DorbeVex.setCollectLocationLogsAuthorization(false);
        // `sendLocationAuthorization(app)` overrides the stored false and reports true while the
        // package still requests its permissions.
        DorbeVex.sendLocationAuthorization(app);
        assertTrue(DorbeVex.getCollectLocationLogsAuthorization());
        // Emptying the requested permissions makes the next call report false.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        DorbeVex.sendLocationAuthorization(app);
        assertFalse(DorbeVex.getCollectLocationLogsAuthorization());
    }

    /**
     * Clicks a button on the most recent alert dialog, then drains the host so the click's
     * callbacks run before the next assertion.
     */
    private void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        host.drain();
    }
}
