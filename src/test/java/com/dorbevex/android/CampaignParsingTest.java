/*
 * Checks how campaigns, ISO 8601 dates, campaign buttons and push payloads are read from JSON. It
 * runs under the plain Application rather than ExampleApplication, so DorbeVex.init is not called
 * and only the parsing code is exercised.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorbevex.android.internal.network.JsonUtils;
import com.dorbevex.android.internal.object.PushData;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.ClassicCampaign;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;
import com.dorbevex.android.internal.object.campaigns.trigger.BooleanLogic;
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
public class CampaignParsingTest {

    @Test
    public void campaignsAreParsedWithTheirDatesTriggersAndButtons() throws Exception {
        // A classic campaign built by CampaignTriggersTest.classic, with its start date rewritten
        // from the Z form to 02:00 at +02:00, plus an entry of type unknown.
        List<Campaign> campaigns = Campaign.parseList(new JSONObject("{"
                + CampaignTriggersTest.classic("c1", 3, "{\"every_time\":true,\"boolean_logic\":\"and\",\"triggers\":["
                + CampaignTriggersTest.eventTrigger("buy", 2) + "]}").replace("2020-01-01T00:00:00Z", "2020-01-01T02:00:00+02:00")
                + ",\"x\":{\"identifier\":\"x\",\"type\":\"unknown\",\"contents\":{}}}"));

        // The entry of type unknown gives no campaign, so only the classic one remains.
        assertEquals(1, campaigns.size());
        ClassicCampaign campaign = (ClassicCampaign) campaigns.get(0);
        // 02:00 at +02:00 is 00:00 UTC, the same 1577836800000 that the Z form gives below, so the
        // offset is applied when parsing.
        assertEquals(1577836800000L, campaign.getStartDate().getTime());
        assertEquals(4070908800000L, campaign.getEndDate().getTime());
        // The delay 3, every_time true, the logic "and" and the threshold 2 all come from the JSON
        // built above.
        assertEquals(3, campaign.getDelay());
        assertTrue(campaign.hasTrigger());
        assertTrue(campaign.isEveryTime());
        assertEquals(BooleanLogic.AND, campaign.getTriggerConf().getBooleanLogic());
        CampaignTriggerEventConf eventConf = campaign.getAllTriggerEventConfs().get(0);
        assertEquals("buy", eventConf.getEvent().getName());
        assertEquals(2, eventConf.getThreshold());
    }

    @Test
    public void datesOfAnotherFormAreNotRead() throws Exception {
        // "a" lacks the time and offset that DATE_FORMAT requires, so parsing fails and null is
        // returned; "b" is JSON null and "missing" is absent, so isValuePresentForKey is false and
        // no parse is tried.
        JSONObject json = new JSONObject("{\"a\":\"2020-01-01\",\"b\":null,\"c\":\"2020-01-01T00:00:00Z\"}");

        assertNull(JsonUtils.dateForKey(json, "a"));
        assertNull(JsonUtils.dateForKey(json, "b"));
        assertNull(JsonUtils.dateForKey(json, "missing"));
        assertEquals(1577836800000L, JsonUtils.dateForKey(json, "c").getTime());
        assertFalse(JsonUtils.isValuePresentForKey(json, "b"));
    }

    @Test
    public void aButtonWrittenForANotificationIsReadBack() throws Exception {
        // The section is written as the number 3 and is read back as the string "3".
        CampaignButton button = CampaignButton.parse(new JSONObject(
                "{\"identifier\":\"b\",\"text\":\"Go\",\"action\":\"parameters\",\"section\":3,\"parameters\":{\"k\":\"v\"}}"));

        // Round trip: the button's JSON representation must parse back to the same action, text,
        // section and parameters.
        CampaignButton readBack = CampaignButton.parse(new JSONObject(button.jsonRepresentation()));

        assertEquals(CampaignButton.Action.PARAMETERS, readBack.getAction());
        assertEquals("Go", readBack.getText());
        assertEquals("3", readBack.getSection());
        assertEquals(Collections.singletonMap("k", "v"), readBack.getParameters());
    }

    @Test
    public void eachButtonActionIsRead() throws Exception {
        // Each action is written as its lowercase constant name and must be read back as that
        // constant.
        for (CampaignButton.Action action : CampaignButton.Action.values()) {
            assertEquals(action, CampaignButton.parse(new JSONObject("{\"identifier\":\"b\",\"text\":\"Go\",\"action\":\""
                    + action.name().toLowerCase() + "\"}")).getAction());
        }
    }

    @Test
    public void aPushPayloadGivesItsTextParametersDeepLinkAndButtons() throws Exception {
        // Adds a dlu deep link right after the identifier key of the shared push payload; the
        // other expected values come from that payload.
        PushData push = PushData.parse(new JSONObject(PushReceiveTest.PUSH.replace("\"i\":\"push-1\"", "\"i\":\"push-1\",\"dlu\":\"app://x\"")));

        assertEquals("push-1", push.getIdentifier());
        assertEquals("Hello there", push.getMessage());
        assertEquals(2, push.getBadge());
        assertEquals(Collections.singletonMap("promo", "42"), push.getCustomParams());
        assertEquals("app://x", push.getDlURL());
        assertEquals(CampaignButton.Action.URL, push.getButtons().get(0).getAction());
        assertEquals("https://www.example.com/offer", push.getButtons().get(0).getUrl());

        // A payload with only aps.alert gives a null identifier, null buttons rather than an empty
        // list, and a badge of -1.
        PushData plain = PushData.parse(new JSONObject("{\"aps\":{\"alert\":\"Hi\"}}"));
        assertNull(plain.getIdentifier());
        assertNull(plain.getButtons());
        assertEquals(-1, plain.getBadge());
    }
}
