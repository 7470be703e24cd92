/*
 * Checks that the example app initialises the SDK on its own with the FAID from its manifest and
 * that the device id is the host's Android id. A further initIfNecessary must leave the logs
 * tagged with that FAID.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorbevex.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.Runner.class)
public class InitTest extends ExampleAppFixture {

    @Test
    public void theAppInitialisesTheSdkWithTheManifestFaid() throws Exception {
        assertTrue(DorbeVex.isInit());
        assertEquals(Host.ANDROID_ID, DorbeVex.getDeviceId());

        DorbeVex.initIfNecessary(app);
        sendInBackground(openApp());

        assertEquals("example-faid", backEnd.logs.get(0).getString("faid"));
    }
}
