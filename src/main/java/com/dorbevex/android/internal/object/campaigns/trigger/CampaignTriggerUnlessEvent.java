package com.dorbevex.android.internal.object.campaigns.trigger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO class
 * Represents the UNLESS part of the JSON conf object for a campaign.
 * Parsing for campaign will translate the JSONObject into this class.
 * We also add a databaseId field in order for this object to be persistable.
 */
public class CampaignTriggerUnlessEvent {

    private long databaseId;

    public static final String KEY_BOOLEAN_LOGIC = "boolean_logic";
    public static final String KEY_EVENTS = "events";

    private BooleanLogic booleanLogic;
    private List<CampaignTriggerEvent> events;

    public static CampaignTriggerUnlessEvent parse(JSONObject jsonObject) throws JSONException {
        CampaignTriggerUnlessEvent result = new CampaignTriggerUnlessEvent();
        result.setBooleanLogic(BooleanLogic.fromString(jsonObject.optString(KEY_BOOLEAN_LOGIC)));
        result.setEvents(CampaignTriggerEvent.parseList(jsonObject.getJSONArray(KEY_EVENTS), true));
        return result;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public BooleanLogic getBooleanLogic() {
        return booleanLogic;
    }

    public void setBooleanLogic(BooleanLogic booleanLogic) {
        this.booleanLogic = booleanLogic;
    }

    public List<CampaignTriggerEvent> getEvents() {
        return events;
    }

    public void setEvents(List<CampaignTriggerEvent> events) {
        this.events = events;
    }
}
