/*
 * Checks campaign trigger rules: each comparison operator against an event count, launch-count
 * triggers, "and" logic for triggers and for unless events, and a campaign that has only unless
 * events. Campaigns are built from JSON through `CampaignTriggersTest.classic`, and counts or
 * triggered flags are then set directly on the parsed conf objects before `shouldTrigger` or
 * `shouldCancel` is called.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEventConf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TriggerRulesTest {

    /**
     * Parses a one-event conf with identifier "e" and the given threshold and operator, then sets
     * its current count.
     */
    private static CampaignTriggerEventConf eventConf(String operator, int threshold, int count) throws Exception {
        CampaignTriggerEventConf eventConf = CampaignTriggerEventConf.parse(new JSONObject(
                "{\"identifier\":\"e\",\"threshold\":" + threshold + ",\"operator\":\"" + operator + "\"}"));
        eventConf.setCount(count);
        return eventConf;
    }

    private static boolean reached(String operator, int threshold, int count) throws Exception {
        // Called with an empty list and zero, the result depends only on the count, the threshold
        // and the operator.
        return eventConf(operator, threshold, count).isTriggerReached(Collections.<String>emptyList(), 0);
    }

    @Test
    public void eachOperatorComparesTheEventCountWithItsThreshold() throws Exception {
        // With threshold 2: ">=" holds at 2 but not 1, ">" needs 3, "<=" holds at 2 but not 3, "<"
        // fails at 2, and "=" holds only at 2.
        assertTrue(reached(">=", 2, 2));
        assertFalse(reached(">=", 2, 1));
        assertFalse(reached(">", 2, 2));
        assertTrue(reached(">", 2, 3));
        assertTrue(reached("<=", 2, 2));
        assertFalse(reached("<=", 2, 3));
        assertFalse(reached("<", 2, 2));
        assertTrue(reached("=", 2, 2));
        assertFalse(reached("=", 2, 3));
        // An unknown operator never reaches the trigger.
        assertFalse(reached("unknown", 2, 1));
    }

    @Test
    public void anAppLaunchCountTriggerIsReachedAtItsLaunchOnlyAndIsNeverEveryTime() throws Exception {
        // The launch-count trigger has threshold 3. The JSON asks for `every_time` true.
        List<Campaign> campaigns = Campaign.parseList(new JSONObject("{" + CampaignTriggersTest.classic("launch", 0,
                "{\"every_time\":true,\"triggers\":[{\"events_conf\":[{\"identifier\":\"app_launch_count\",\"threshold\":3}]}]}") + "}"));
        Campaign campaign = campaigns.get(0);

        // The trigger fires only at exactly three launches, not at 2 or 4, and the campaign still
        // reports `isEveryTime()` false.
        assertFalse(campaign.shouldTrigger(null, "FALogNameStartSession", 2));
        assertTrue(campaign.shouldTrigger(null, "FALogNameStartSession", 3));
        assertFalse(campaign.shouldTrigger(null, "FALogNameStartSession", 4));
        assertFalse(campaign.isEveryTime());
    }

    @Test
    public void triggersAndUnlessEventsCombineByTheirBooleanLogic() throws Exception {
        // Two trigger events joined by "and", plus two unless events also joined by "and".
        String triggers = "[{\"boolean_logic\":\"and\",\"events_conf\":[{\"identifier\":\"a\",\"threshold\":1},{\"identifier\":\"b\",\"threshold\":1}]}]";
        String unless = "{\"boolean_logic\":\"and\",\"events\":[{\"type\":2,\"name\":\"x\"},{\"type\":2,\"name\":\"y\"}]}";
        Campaign campaign = Campaign.parseList(new JSONObject("{" + CampaignTriggersTest.classic("c", 0,
                "{\"every_time\":false,\"triggers\":" + triggers + ",\"unless_events\":" + unless + "}") + "}")).get(0);

        // With only "a" counted, the "and" is not met. Once "b" is counted as well, the campaign
        // triggers.
        campaign.getAllTriggerEventConfs().get(0).setCount(1);
        assertFalse(campaign.shouldTrigger(null, "a", 0));
        campaign.getAllTriggerEventConfs().get(1).setCount(1);
        assertTrue(campaign.shouldTrigger(null, "b", 0));

        // Cancelling likewise needs both unless events to have fired.
        campaign.getAllUnlessEvents().get(0).setUnlessEventTriggered(true);
        assertFalse(campaign.shouldCancel());
        campaign.getAllUnlessEvents().get(1).setUnlessEventTriggered(true);
        assertTrue(campaign.shouldCancel());
        assertEquals(2, campaign.getAllUnlessEvents().size());
    }

    @Test
    public void aTriggerConfWithOnlyUnlessEventsHasNoLocationInAreaEvent() throws Exception {
        // With unless events and no triggers, no location-in-area event is found, so the result is
        // null.
        Campaign campaign = Campaign.parseList(new JSONObject("{" + CampaignTriggersTest.classic("c", 0,
                "{\"every_time\":false,\"unless_events\":{\"events\":[{\"type\":2,\"name\":\"x\"}]}}") + "}")).get(0);

        assertNull(campaign.getLocationInAreaEvent());
    }
}
