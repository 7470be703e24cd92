/*
 * Exercises `Database` directly on a Robolectric application context, through two tests. The first
 * covers the session lifecycle: a session is hidden until it has a session id, its logs are read,
 * marked sent and tagged with a user, and it can be deleted only once it is closed. The second
 * checks that a plain attribute value replaces the earlier one under the same key, while set
 * additions are kept once for each distinct value.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorbevex.android.internal.attribute.Action;
import com.dorbevex.android.internal.attribute.AttributeType;
import com.dorbevex.android.internal.attribute.FAAttribute;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.storage.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {

    private final Database database = new Database(RuntimeEnvironment.getApplication());

    /**
     * Every log gets type 2 and date 1000, so rows differ only by session and name.
     */
    private static Log log(long sessionLocalId, String name, Details details) {
        Log log = new Log();
        log.setSessionLocalId(sessionLocalId);
        log.setName(name);
        log.setLogType(2);
        log.setDate(new Date(1000));
        log.setDetails(details);
        return log;
    }

    @Test
    public void sessionsAreListedOnceTheyHaveAnIdAndDeletedOnceClosed() {
        Session session = new Session();
        session.setLocalId(7);
        session.setStartDate(new Date(1000));
        database.insertSession(session);

        // A session with no session id is not listed yet, but it appears among those waiting for
        // an id.
        assertTrue(database.getSessions().isEmpty());
        assertEquals(7, database.getSessionsWithoutSessionId().get(0).getLocalId());

        database.setSessionId(7, "s-1");
        database.insertLog(log(7, "a", new Details("{\"k\":1}")));
        database.insertLog(log(7, "b", null));
        // This log belongs to local id 8, which has no session row, and must survive the deletion
        // of session 7.
        database.insertLog(log(8, "other", null));

        assertEquals("s-1", database.getSessions().get(0).getSessionId());
        assertTrue(database.getSessionsWithoutSessionId().isEmpty());
        // A limit of 1 returns only the oldest unsent log, "a", whose details read back as the
        // JSON that was stored.
        List<Log> notSent = database.getNotSentLogsForSession(7, 1);
        assertEquals(1, notSent.size());
        assertEquals("{\"k\":1}", notSent.get(0).getDetails().forRequest());
        database.markLogSent(notSent.get(0));
        // After "a" is marked sent, "b" is the first unsent log.
        assertEquals("b", database.getNotSentLogsForSession(7, 10).get(0).getName());
        // The user id is applied to every log of the session. Index 1 is "b", whose details are
        // null.
        database.updateLogUserIdForSession("u", 7);
        assertEquals("u", database.getLogsForSession(7).get(1).getUserId());

        // An open session is not deleted, so `deleteSession` returns false.
        assertFalse(database.deleteSession(7));
        database.markSessionClosed(7);
        assertEquals(1, database.countClosedSessions());
        // This removes the session and its logs, but not the logs of session 8.
        database.deleteSessionAndLogs(database.getSession(7));
        assertTrue(database.getSessions().isEmpty());
        assertTrue(database.getLogsForSession(7).isEmpty());
        assertEquals(1, database.getLogsForSession(8).size());
    }

    /**
     * Every attribute belongs to the same type "user" and id "user_id", so rows differ only by
     * key, value and action.
     */
    private static FAAttribute attribute(String key, Object value, AttributeType type, Action action) {
        FAAttribute attribute = new FAAttribute("user", "user_id");
        attribute.setAttributeKey(key);
        attribute.setAttributeValue(value);
        attribute.setAttributeType(type);
        attribute.setActionType(action);
        return attribute;
    }

    @Test
    public void aValueReplacesTheLastOneWhileSetValuesAddUp() {
        // Saving "age" again with no action replaces 30 with 31. The second "b" with SET_ADD adds
        // nothing, which leaves three rows.
        database.save(attribute("age", 30, AttributeType.INTEGER, Action.NONE));
        database.save(attribute("age", 31, AttributeType.INTEGER, Action.NONE));
        database.save(attribute("tags", "a", AttributeType.STRING, Action.SET_ADD));
        database.save(attribute("tags", "b", AttributeType.STRING, Action.SET_ADD));
        database.save(attribute("tags", "b", AttributeType.STRING, Action.SET_ADD));

        List<FAAttribute> attributes = database.getAttributes();
        assertEquals(3, attributes.size());
        // Rows come back in insertion order, with the replaced value keeping its place first.
        assertEquals(31, attributes.get(0).getAttributeFormattedValue());
        assertEquals(AttributeType.INTEGER, attributes.get(0).getAttributeType());
        assertEquals("a", attributes.get(1).getAttributeFormattedValue());
        // The SET_ADD action reads back as the string "ADD".
        assertEquals("ADD", attributes.get(2).getActionType());

        // Deletion matches key, type, action and value, so only the "a" entry goes.
        database.deleteAttribute("tags", "user", Action.SET_ADD, "a");
        assertEquals(2, database.getAttributes().size());
        database.clearAttributes();
        assertTrue(database.getAttributes().isEmpty());
    }
}
