/*
 * Checks that init without an FAID in the manifest leaves the SDK uninitialised and logs an error
 * naming the missing meta-data entry. A later init given the FAID explicitly then succeeds. The
 * test builds no back end and runs a plain Application, so nothing inits the SDK before the test
 * does.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Log;

import com.dorbevex.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(Host.Runner.class)
@Config(application = Application.class)
public class InitWithoutFaidTest {

    @Test
    public void aMissingFaidIsReportedAndInitDoesNotRun() {
        Application app = RuntimeEnvironment.getApplication();
        // The entry is removed from the package manager's live package info, where init looks for
        // the manifest meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("FAID");

        DorbeVex.init(app);

        assertFalse(DorbeVex.isInit());
        assertNull(DorbeVex.getDeviceId());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DorbeVex.class.getName())) {
            // Every item for the tag is scanned; any one error-level item quoting the meta-data
            // name is enough.
            reported |= item.type == Log.ERROR && item.msg.contains("android:name=\"FAID\"");
        }
        assertTrue(reported);

        DorbeVex.init(app, "example-faid");

        assertTrue(DorbeVex.isInit());
        assertEquals(Host.ANDROID_ID, DorbeVex.getDeviceId());
    }
}
