/*
 * Checks the installation checker against the manifest. With the example app's full declarations
 * it reports no error or warning, and its dialog ends with the device id. Then declarations are
 * taken away in the Robolectric package info to see what the messages name. The package info is
 * changed in place, so each step also sees what earlier steps left. Last, the device-id activity
 * shows that same id.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevex.android.internal.activities.DeviceIdActivity;
import com.dorbevex.android.internal.utils.InstallationChecker;
import com.dorbevex.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(Host.Runner.class)
public class InstallationCheckerTest extends ExampleAppFixture {

    @Test
    public void theCheckReportsWhatTheManifestLacksAndTheDeviceIdIsShown() {
        assertNull(InstallationChecker.getErrorMessage(app));
        assertNull(InstallationChecker.getWarningMessage(app));
        // The check dialog needs a running activity, taken from the opened app.
        InstallationChecker.displaySDKConfigurationCheckingInDialog(openApp().get());
        String report = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(report, report.contains("\u2705 FAID is defined"));
        assertTrue(report, report.contains("\u2705 SDK services are all declared"));
        assertTrue(report, report.endsWith(Host.ANDROID_ID));

        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Kept so the full service list can be restored later.
        ServiceInfo[] declared = packageInfo.services;
        List<ServiceInfo> services = new ArrayList<>();
        for (ServiceInfo service : packageInfo.services) {
            // Drops each service whose class name ends in RequestService and keeps the rest.
            if (!service.name.endsWith("RequestService")) {
                services.add(service);
            }
        }
        packageInfo.services = services.toArray(new ServiceInfo[0]);
        // Only coarse location is requested now, and this stays in place for the warning checked
        // below.
        packageInfo.requestedPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};

        String error = InstallationChecker.getErrorMessage(app);
        assertTrue(error.contains("<service android:name=\"com.dorbevex.android.internal.service.RequestService\"/>"));
        // The error also quotes the push service declaration, which was not removed.
        assertTrue(error.contains("<service android:name=\"com.dorbevex.android.internal.service.FollowPushService\""));
        packageInfo.services = declared;
        // Services are restored and the receivers removed, so the error now names the receiver.
        packageInfo.receivers = null;
        assertTrue(InstallationChecker.getErrorMessage(app).contains("<receiver android:name=\"com.dorbevex.android.internal.listener.FaSdkReceiver\">"));
        assertTrue(InstallationChecker.getWarningMessage(app).contains("android.permission.ACCESS_FINE_LOCATION"));

        DeviceIdActivity deviceIdActivity = Robolectric.buildActivity(DeviceIdActivity.class).setup().get();
        // The id is the first view placed in the activity's content frame.
        TextView deviceId = (TextView) ((ViewGroup) deviceIdActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Host.ANDROID_ID, deviceId.getText().toString());
    }
}
