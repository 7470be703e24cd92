/*
 * Decides whether one campaign trigger fires by combining the results of its event configurations
 * with the trigger's boolean logic. parse fills the logic and the list from JSON, and isTriggered
 * then checks each event configuration against the trigger log and the launch count. The class
 * also reports whether the trigger consists of a single app-launch-count condition and returns the
 * first location-in-area event found among its configurations.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import com.dorbevex.android.internal.network.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignTrigger {

    //###### Const ######//

    public static final String KEY_BOOLEAN_LOGIC   = "boolean_logic";
    public static final String KEY_EVENTS_CONF     = "events_conf";

    //###### Members ######//

    private long databaseId;

    private BooleanLogic booleanLogic;
    private List<CampaignTriggerEventConf> eventConfs;

    //###### Methods ######//

    public static List<CampaignTrigger> parseList(JSONArray triggersJsonArray) throws JSONException {
        List<CampaignTrigger> triggers = new ArrayList<>();
        for (int i = 0; i < triggersJsonArray.length(); i++) {
            triggers.add(parse(triggersJsonArray.getJSONObject(i)));
        }
        return triggers;
    }

    public static CampaignTrigger parse(JSONObject triggerJson) throws JSONException {
        CampaignTrigger campaignTrigger = new CampaignTrigger();
        // optString gives an empty string when the key is absent, so fromString decides which
        // logic that maps to.
        campaignTrigger.setBooleanLogic(BooleanLogic.fromString(triggerJson.optString(KEY_BOOLEAN_LOGIC)));
        if (JsonUtils.isValuePresentForKey(triggerJson, KEY_EVENTS_CONF)) {
            // When the key holds no value, eventConfs stays null, which isTriggered and the other
            // methods treat as having no conditions.
            campaignTrigger.setEventConfs(CampaignTriggerEventConf.parseList(triggerJson.getJSONArray(KEY_EVENTS_CONF)));
        }
        return campaignTrigger;
    }

    public boolean isTriggered(List<String> triggerLog, int appLaunchCount) {

        // Get boolean logic
        BooleanLogic booleanLogic;
        // A trigger without a stored logic combines its conditions with OR.
        if (this.booleanLogic != null) {
            booleanLogic = this.booleanLogic;
        } else {
            booleanLogic = BooleanLogic.OR;
        }

        // Starting from the logic's neutral value means a trigger with no event configurations
        // returns that neutral value unchanged.
        boolean res = booleanLogic.getNeutral();

        if (eventConfs != null) {
            // Every configuration is evaluated, in list order, even after the result can no longer
            // change.
            for (CampaignTriggerEventConf eventConf : eventConfs) {
                // Check event conf against trigger log
                boolean eventConfReached = eventConf.isTriggerReached(triggerLog, appLaunchCount);
                // Apply boolean logic between event conf and result
                res = booleanLogic.process(res, eventConfReached);
            }
        }
        return res;
    }

    public boolean hasOnlyAppLaunchCount() {
        // True only for exactly one configuration that is an app-launch-count condition; two or
        // more configurations give false even if all of them are launch counts.
        return eventConfs != null && eventConfs.size() == 1 && eventConfs.get(0).isAppLaunchCount();
    }

    public CampaignTriggerEvent getLocationInAreaEvent() {
        CampaignTriggerEvent eventFound = null;
        if (eventConfs == null) {
            return null;
        }
        // Returns the first non-null event, in list order, and stops looking once one is found;
        // null if none of the configurations has one.
        for (CampaignTriggerEventConf eventConf : eventConfs) {
            if (eventFound != null) {
                break;
            }
            eventFound = eventConf.getLocationInAreaEvent();
        }
        return eventFound;
    }

    //###### Accessors ######//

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

    public List<CampaignTriggerEventConf> getEventConfs() {
        return eventConfs;
    }

    public void setEventConfs(List<CampaignTriggerEventConf> eventConfs) {
        this.eventConfs = eventConfs;
    }
}
