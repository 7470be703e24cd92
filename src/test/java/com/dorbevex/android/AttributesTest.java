/*
 * Checks that a current identifier and the attributes set through the attribute manager and the
 * static entry points reach the attribute endpoint, each received as customer id, key, value, type
 * and action, and that the identifier is also put on the logs. The app is opened, attributes are
 * set and validated, a log is stored, the host drains the work, and the app goes to background
 * before the checks read what the back end received.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorbevex.android.internal.attribute.AttributeManager;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

@RunWith(Host.Runner.class)
public class AttributesTest extends ExampleAppFixture {

    @Test
    public void theUserIdAndAttributesReachTheAttributeEndpoint() throws Exception {
        ActivityController<MainActivity> activity = openApp();
        DorbeVex.setCurrentIdentifier("user-7");
        AttributeManager attributes = DorbeVex.getAttributeManager();
        attributes.setFirstName("Ada");
        attributes.setNumber("visits", 12);
        // 3000000000 is above Integer.MAX_VALUE (2147483647), and the expected list types it LONG,
        // while visits=12 is expected as INTEGER.
        attributes.setNumber("points", 3000000000L);
        attributes.setNumber("ratio", 0.5);
        attributes.setBoolean("premium", true);
        GregorianCalendar birth = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Clearing the UTC calendar zeroes the milliseconds, so the expected value is
        // 1990-03-04T10:30:00.000Z, the form of DateUtils.convertDateTimeToString, sent with type
        // STRING.
        birth.clear();
        birth.set(1990, Calendar.MARCH, 4, 10, 30, 0);
        attributes.setDateTime("last_purchase", birth.getTime());
        // Adding a and b and then removing b is expected to arrive as an ADD of a and a REMOVE of
        // b; the size check of 13 rules out an ADD of b.
        attributes.add("tags", new HashSet<>(Arrays.asList("a", "b")));
        attributes.remove("tags", "b");
        // Setting city and then deleting it is expected as one city entry with a null value and
        // action none.
        attributes.setString("city", "Lyon");
        attributes.delete("city");
        // An emptied set is expected as a null value with action DEL.
        FollowAnalytics.emptyAttributeSet("interests");
        FollowAnalytics.setString("plan", "gold");
        attributes.validateAttributes(app);
        DorbeVex.logEvent("identified");
        host.drain();
        sendInBackground(activity);

        assertEquals("user-7", DorbeVex.getCurrentIdentifier());
        assertEquals("user-7", receivedLog("identified").getString("user_id"));
        List<String> received = new ArrayList<>();
        for (JSONObject attribute : backEnd.attributes) {
            received.add(attribute.getString("customer_id") + " " + attribute.getString("key") + "="
                    + attribute.get("value") + " " + attribute.getString("type") + " " + attribute.getString("action"));
        }
        // Setting the identifier adds two entries beside the set attributes: the user's
        // current_devices gets the ANDROID_ID that Host.Runner stores, and current_user=user-7 is
        // owned by that ANDROID_ID.
        assertTrue(received.toString(), received.containsAll(Arrays.asList(
                "user-7 current_devices=" + Host.ANDROID_ID + " STRING ADD",
                Host.ANDROID_ID + " current_user=user-7 STRING none",
                "user-7 first_name=Ada STRING none",
                "user-7 visits=12 INTEGER none",
                "user-7 points=3000000000 LONG none",
                "user-7 ratio=0.5 DOUBLE none",
                "user-7 premium=true BOOLEAN none",
                "user-7 last_purchase=1990-03-04T10:30:00.000Z STRING none",
                "user-7 tags=a STRING ADD",
                "user-7 tags=b STRING REMOVE",
                "user-7 city=null STRING none",
                "user-7 interests=null STRING DEL",
                "user-7 plan=gold STRING none")));
        // The size matches the 13 expected entries, so no other attribute entry was sent.
        assertEquals(13, received.size());

        DorbeVex.unsetCurrentIdentifier();

        assertNull(DorbeVex.getCurrentIdentifier());
    }
}
