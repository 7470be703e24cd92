/*
 * Checks the URLs UrlManager builds against the local backEnd's port, all over plain http. The
 * deployment URL uses the auth host, attribute uploads use a sor-prefixed host, and the other
 * requests use the example host.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;

import com.dorbevex.android.internal.UrlManager;
import com.dorbevex.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Host.Runner.class)
public class UrlTest extends ExampleAppFixture {

    @Test
    public void requestsGoToTheAddressSetUntilItIsReset() {
        String address = "localhost:" + backEnd.getPort();
        UrlManager urls = UrlManager.getInstance();
        assertEquals("http://auth." + address + "/api/deployment", urls.getSubdomainUrl().toString());
        assertEquals("http://example." + address + "/api/sessionId", urls.getSessionIdUrl().toString());
        assertEquals("http://example." + address + "/api/logs", urls.getSendLogsUrl().toString());
        assertEquals("http://example." + address + "/api/campaigns", urls.getCampaignsUrl().toString());
        assertEquals("http://example." + address + "/api/notification", urls.getNotificationsUrl().toString());
        assertEquals("http://sor-example." + address + "/api/attribute_values", urls.getUploadAttributeUrl().toString());

        // Resetting UrlManager and initialising it again with the app drops the test address. The
        // test then expects the deployment URL to fall back to the https default.
        UrlManager.reset(app);
        UrlManager.init(app);

        assertEquals("https://auth.follow-apps.com/api/deployment", urls.getSubdomainUrl().toString());
    }
}
