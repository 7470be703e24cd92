/*
 * Represents one event condition inside a campaign trigger and tests whether a recorded log entry
 * satisfies it. parse reads type, name, detail and hash, and parseList also marks each event as an
 * ordinary or an unless event. isTriggeredByLog treats the enter-area and exit-area events as
 * matches on automatic geofence logs. Any other event must match the log's name, type and detail,
 * and it can be blocked when the owning campaign's location-in-area condition is not met at the
 * given location.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import android.location.Location;
import android.text.TextUtils;

import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.object.campaigns.Campaign;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignTriggerEvent {

    //###### Const ######//

    public static final String KEY_TYPE        = "type";
    public static final String KEY_NAME        = "name";
    public static final String KEY_DETAIL_HASH = "detail_hash";

    public static final String KEY_DETAIL_STRING = "detail_string";

    public static final String EVENT_NAME_ENTER_AREA = "EnterArea";
    public static final String EVENT_NAME_EXIT_AREA = "ExitArea";
    public static final String EVENT_NAME_IS_IN_AREA = "IsInArea";

    //###### Members ######//

    private long databaseId;

    /**
     * Compared with the log's type in the general matching branch of isTriggeredByLog.
     */
    private int type;
    private String name;
    private String detail;
    private String hash;
    private boolean isUnlessEvent;
    /**
     * Runtime state that parse never sets; it is changed only through its setter.
     */
    private boolean isUnlessEventTriggered;
    /**
     * The owning campaign, used only for the location-in-area check; while it is null, that check
     * never disables a match.
     */
    private Campaign campaign;

    //###### Methods ######//

    public static List<CampaignTriggerEvent> parseList(JSONArray eventsArray, boolean isUnless) throws JSONException {
        List<CampaignTriggerEvent> events = new ArrayList<>();
        for (int i = 0; i < eventsArray.length(); i++) {
            CampaignTriggerEvent event = parse(eventsArray.getJSONObject(i));
            // Every event in the array gets the same unless flag, chosen by the caller for the
            // array as a whole.
            event.setUnlessEvent(isUnless);
            events.add(event);
        }
        return events;
    }

    public static CampaignTriggerEvent parse(JSONObject eventJson) throws JSONException {
        CampaignTriggerEvent campaignTriggerEvent = new CampaignTriggerEvent();
        // Type and name are required and throw if they are absent. optString turns a missing
        // detail or hash into an empty string, and an empty detail makes the general branch of
        // isTriggeredByLog match any log detail.
        campaignTriggerEvent.setType(eventJson.getInt(KEY_TYPE));
        campaignTriggerEvent.setName(eventJson.getString(KEY_NAME));
        campaignTriggerEvent.setDetail(eventJson.optString(KEY_DETAIL_STRING));
        campaignTriggerEvent.setHash(eventJson.optString(KEY_DETAIL_HASH));
        return campaignTriggerEvent;
    }

    public boolean isTriggeredByLog(Log log, Location location) {
        boolean res;
        // Area enter and exit events only match automatic logs with the matching fixed log name,
        // and they compare the log's detail data with this event's detail ignoring case. These two
        // branches skip the location-in-area check.
        if (name.equalsIgnoreCase(EVENT_NAME_ENTER_AREA) &&
                "FALogNameUserEnteredArea".equalsIgnoreCase(log.getName()) &&
                LogType.AUTOMATIC == log.getLogType()) {
            res = log.getDetails().getData().equalsIgnoreCase(detail);
        } else if (name.equalsIgnoreCase(EVENT_NAME_EXIT_AREA) &&
                "FALogNameUserExitedArea".equalsIgnoreCase(log.getName()) &&
                LogType.AUTOMATIC == log.getLogType()) {
            res = log.getDetails().getData().equalsIgnoreCase(detail);
        } else {
            // If an area event's name matches but the log does not qualify above, it still reaches
            // this branch and is compared by name and type like any other event.
            res = name.equalsIgnoreCase(log.getName()) &&
                    type == log.getLogType() &&
                (TextUtils.isEmpty(detail) || log.getDetails().getData().equalsIgnoreCase(detail)) &&
                !isDisabledByLocationInAreaEvent(location, log.getName());
        }
        return res;
    }

    public boolean isLocationInAreaEvent() {
        // Unlike the matching in isTriggeredByLog, this comparison is case-sensitive, so
        // "isinarea" is not treated as a location condition.
        return EVENT_NAME_IS_IN_AREA.equals(name);
    }

    private boolean isDisabledByLocationInAreaEvent(Location location, String logName) {
        boolean res = false;
        if(campaign != null) {
            CampaignTriggerEvent conditionEvent = campaign.getLocationInAreaEvent();
            if (conditionEvent != null) {
                List<String> matchingGeofencingAreas = campaign.getMatchingGeofencingAreas(location, logName);
                String conditionDetail = conditionEvent.getDetail();
                // The event is disabled when the campaign's location condition names an area that
                // is not among the areas matching this location and log name. For example,
                // condition detail "A" with matching areas ["B"] disables the event, and ["A","B"]
                // leaves it enabled.
                res = !matchingGeofencingAreas.contains(conditionDetail);
            }
        }
        return res;
    }

    //###### Accessors ######//

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public boolean isUnlessEvent() {
        return isUnlessEvent;
    }

    public void setUnlessEvent(boolean unlessEvent) {
        isUnlessEvent = unlessEvent;
    }

    public boolean isUnlessEventTriggered() {
        return isUnlessEventTriggered;
    }

    public void setUnlessEventTriggered(boolean unlessEventTriggered) {
        isUnlessEventTriggered = unlessEventTriggered;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }
}
