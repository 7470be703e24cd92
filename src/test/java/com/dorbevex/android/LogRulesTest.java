/*
 * Unit checks of three rules: how event names are cut or refused, how details survive a storage
 * round trip, and how dates are written for the back end.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.utils.DateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogRulesTest {

    @Test
    public void aLongNameIsCutBelowTheLimitAndABlankOneRefused() {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            name.append('e');
        }

        // A 300-character name comes back as 254 characters.
        assertEquals(254, EventNameValidator.validateEventName(name.toString()).length());
        assertEquals("short", EventNameValidator.validateEventName("short"));
        assertNull(EventNameValidator.validateEventName(" "));
    }

    @Test
    public void detailsKeepTheirFormThroughStorage() throws Exception {
        // Each Details goes through forStorage and back through buildFromFAJSON. A map returns as
        // a JSONObject, and free text returns as the same string.
        Details json = Details.buildFromFAJSON(new Details(Collections.<String, Object>singletonMap("n", 1)).forStorage());
        Details text = Details.buildFromFAJSON(new Details("free text").forStorage());
        // A map holding a list gives no request form.
        Details rejected = new Details(Collections.<String, Object>singletonMap("list", Collections.emptyList()));

        assertEquals(1, ((JSONObject) json.forRequest()).getInt("n"));
        assertEquals("free text", text.forRequest());
        assertNull(rejected.forRequest());
        assertNull(Details.buildFromFAJSON("not json").forRequest());
    }

    @Test
    public void datesAreWrittenForTheBackEnd() {
        TimeZone defaultZone = TimeZone.getDefault();
        // A zone far from UTC shows which zone each method writes in.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+10"));
        try {
            Date date = new Date(1577880000000L);
            // 1577880000000 is noon UTC, and in GMT+10 it would read ten hours later, so the
            // date-time is written in UTC.
            assertEquals("2020-01-01T12:00:00.000Z", new DateUtils().convertDateTimeToString(date));
            // This instant is nine hours before midnight UTC of the asserted day, so in UTC it
            // falls on the day before. At GMT+10 it is 01:00 of the asserted day, so the date
            // alone is written in the default zone.
            assertEquals("2020-01-01", new DateUtils().convertDateToString(new Date(1577836800000L - 3600000L * 9)));
            assertNull(new DateUtils().convertDateToString(null));
        } finally {
            // Restores the zone so later tests are unaffected.
            TimeZone.setDefault(defaultZone);
        }
    }
}
