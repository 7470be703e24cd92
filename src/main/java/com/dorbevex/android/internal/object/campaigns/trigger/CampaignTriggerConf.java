/*
 * Holds a campaign's trigger setup as parsed from JSON: the every-time flag, the boolean logic,
 * the list of triggers, the geofencing areas and an optional unless event. parse requires only the
 * every-time flag and leaves each absent optional part null. Callers use getAllGeofences to get
 * the areas without a null check, getLocationInAreaEvent to find the first location condition
 * across the triggers, and isEveryTime, which also looks into the triggers.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import com.dorbevex.android.internal.network.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignTriggerConf {

    //###### Const ######//

    public static final String KEY_EVERY_TIME         = "every_time";
    public static final String KEY_BOOLEAN_LOGIC      = "boolean_logic";
    public static final String KEY_TRIGGERS           = "triggers";
    public static final String KEY_GEOFENCING_AREAS   = "geofencing_areas";
    public static final String KEY_UNLESS_EVENTS      = "unless_events";

    //###### Members ######//

    private long databaseId;

    private boolean isEveryTime;
    private BooleanLogic booleanLogic;
    private List<CampaignTrigger> campaignTriggers;
    private List<CampaignGeofencingArea> geofencingAreas;
    private CampaignTriggerUnlessEvent unlessEvent;

    //###### Methods ######//

    public static CampaignTriggerConf parse(JSONObject triggerConf) throws JSONException {
        CampaignTriggerConf campaignTriggerConf = new CampaignTriggerConf();
        // getBoolean throws JSONException when every_time is missing, so the whole configuration
        // fails to parse without it.
        campaignTriggerConf.setEveryTime(triggerConf.getBoolean(KEY_EVERY_TIME));
        campaignTriggerConf.setBooleanLogic(BooleanLogic.fromString(triggerConf.optString(KEY_BOOLEAN_LOGIC)));
        if (JsonUtils.isValuePresentForKey(triggerConf, KEY_TRIGGERS)) {
            campaignTriggerConf.setCampaignTriggers(CampaignTrigger.parseList(triggerConf.getJSONArray(KEY_TRIGGERS)));
        }
        if (JsonUtils.isValuePresentForKey(triggerConf, KEY_GEOFENCING_AREAS)) {
            campaignTriggerConf.setGeofencingAreas(CampaignGeofencingArea.parseList(triggerConf.getJSONArray(KEY_GEOFENCING_AREAS)));
        }
        if (JsonUtils.isValuePresentForKey(triggerConf, KEY_UNLESS_EVENTS)) {
            campaignTriggerConf.setUnlessEvent(CampaignTriggerUnlessEvent.parse(triggerConf.getJSONObject(KEY_UNLESS_EVENTS)));
        }
        return campaignTriggerConf;
    }

    public List<CampaignGeofencingArea> getAllGeofences() {
        // Set all areas
        final List<CampaignGeofencingArea> geofencingAreas;
        // When no areas were parsed, a new empty list is returned and is not stored. Otherwise the
        // stored list itself is returned, so any change to it also changes this configuration.
        if (this.geofencingAreas == null) {
            geofencingAreas = new ArrayList<>();
        } else {
            geofencingAreas = this.geofencingAreas;
        }

        return geofencingAreas;
    }

    public CampaignTriggerEvent getLocationInAreaEvent() {
        CampaignTriggerEvent eventFound = null;
        if (campaignTriggers == null) {
            return null;
        }
        // Searches the triggers in order and keeps the first non-null location-in-area event; null
        // when there are no triggers or none has such an event.
        for (CampaignTrigger campaignTrigger : campaignTriggers) {
            if (eventFound != null) {
                break;
            }
            eventFound = campaignTrigger.getLocationInAreaEvent();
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

    public boolean isEveryTime() {
        // The stored flag is overridden when the setup is just one app-launch-count condition. For
        // example, every_time true with a single trigger whose only event configuration is a
        // launch count gives false.
        return isEveryTime && !hasOnlyAppLaunchCount();
    }

    private boolean hasOnlyAppLaunchCount() {
        // Requires exactly one trigger, and that trigger must itself have exactly one launch-count
        // configuration; no triggers gives false.
        if(campaignTriggers != null) {
            return campaignTriggers.size() == 1 && campaignTriggers.get(0).hasOnlyAppLaunchCount();
        } else {
            return false;
        }
    }

    public void setEveryTime(boolean everyTime) {
        isEveryTime = everyTime;
    }

    public BooleanLogic getBooleanLogic() {
        return booleanLogic;
    }

    public void setBooleanLogic(BooleanLogic booleanLogic) {
        this.booleanLogic = booleanLogic;
    }

    public List<CampaignTrigger> getCampaignTriggers() {
        return campaignTriggers;
    }

    public void setCampaignTriggers(List<CampaignTrigger> campaignTriggers) {
        this.campaignTriggers = campaignTriggers;
    }

    public List<CampaignGeofencingArea> getGeofencingAreas() {
        return geofencingAreas;
    }

    public void setGeofencingAreas(List<CampaignGeofencingArea> geofencingAreas) {
        this.geofencingAreas = geofencingAreas;
    }

    public CampaignTriggerUnlessEvent getUnlessEvent() {
        return unlessEvent;
    }

    public void setUnlessEvent(CampaignTriggerUnlessEvent unlessEvent) {
        this.unlessEvent = unlessEvent;
    }
}
