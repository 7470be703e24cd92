/*
 * Exercises `RequestManager` directly against a local `BackEnd`, with no app or SDK set up. The
 * tests cover which application keys and subdomains get served, what happens with no URL or a
 * stopped server, and how the byte size of a request is computed. Each test builds a fresh back
 * end in the constructor, and `stopBackEnd` stops it after the test.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorbevex.android.internal.attribute.FAAttribute;
import com.dorbevex.android.internal.network.RequestManager;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.backend.BackEnd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {

    private final RequestManager requestManager = new RequestManager();
    private final BackEnd backEnd;

    public RequestManagerTest() throws Exception {
        // The back end serves only the key "known", mapped to the subdomain "example", as the
        // first test shows.
        backEnd = new BackEnd(0, Collections.singletonMap("known", "example"), "{}");
    }

    @After
    public void stopBackEnd() {
        backEnd.stop();
    }

    /**
     * The subdomain is the first label of a `*.localhost` host, so the same port can stand for
     * different subdomains.
     */
    private URL url(String host, String path) throws Exception {
        return new URL("http://" + host + ".localhost:" + backEnd.getPort() + path);
    }

    /**
     * Builds a session whose logs all carry date 0 and details `{"n":i}`, where i is the log's
     * position in the list.
     */
    private static Session session(String sessionId, String... logNames) {
        Session session = new Session();
        session.setSessionId(sessionId);
        session.setStartDate(new Date(0));
        Log[] logs = new Log[logNames.length];
        for (int i = 0; i < logNames.length; i++) {
            logs[i] = new Log();
            logs[i].setName(logNames[i]);
            logs[i].setDate(new Date(0));
            logs[i].setDetails(new Details("{\"n\":" + i + "}"));
        }
        session.setLogs(Arrays.asList(logs));
        return session;
    }

    @Test
    public void aKnownApplicationIsServedAndAnUnknownOneRefused() throws Exception {
        // `getUrlSubdomain` returns the subdomain mapped to a known key and null for any other
        // key.
        assertEquals("example", requestManager.getUrlSubdomain("known", url("auth", "/api/deployment")));
        assertNull(requestManager.getUrlSubdomain("unknown", url("auth", "/api/deployment")));
        // Logs are accepted only when the key is known and the URL's subdomain matches it. Only
        // the first call's two logs arrive, so the second of them has details `{"n":1}`.
        assertTrue(requestManager.sendLogsToServer("known", url("example", "/api/logs"), Arrays.asList(session("s", "a", "b"))));
        assertFalse(requestManager.sendLogsToServer("unknown", url("example", "/api/logs"), Arrays.asList(session("s", "a"))));
        assertFalse(requestManager.sendLogsToServer("known", url("elsewhere", "/api/logs"), Arrays.asList(session("s", "a"))));
        assertEquals(2, backEnd.logs.size());
        assertEquals("{\"n\":1}", backEnd.logs.get(1).getString("details"));
    }

    @Test
    public void withoutAnAddressOrABackEndNothingIsSent() throws Exception {
        // A null URL sends nothing: false, false and null. An empty session list with a URL counts
        // as success.
        assertFalse(requestManager.sendLogsToServer("known", null, Collections.<Session>emptyList()));
        assertFalse(requestManager.upload("known", "sor", null, Collections.<FAAttribute>emptyList(), "1"));
        assertNull(requestManager.getCampaigns("known", null, "d", "en", "b"));
        assertTrue(requestManager.sendLogsToServer("known", url("example", "/api/logs"), Collections.<Session>emptyList()));

        URL logs = url("example", "/api/logs");
        // Once the server is stopped, the token and log requests report false instead of throwing.
        backEnd.stop();
        assertFalse(requestManager.sendNotificationToken("known", url("example", "/api/notification"), "d", "t", "b", true));
        assertFalse(requestManager.sendLogsToServer("known", logs, Arrays.asList(session("s", "a"))));
    }

    @Test
    public void theRequestSizeIsTheSumOfTheLogsData() {
        Session session = session("s", "ab", "cde");

        // The size is each log's name length plus its details length: "ab" gives 2+7 and "cde"
        // gives 3+7, 19 in all, and two sessions give 38.
        assertEquals(2 + 7 + 3 + 7, RequestManager.getSessionByteSize(session));
        assertEquals(2 * 19, RequestManager.getSessionsByteSize(Arrays.asList(session, session)));
    }
}
