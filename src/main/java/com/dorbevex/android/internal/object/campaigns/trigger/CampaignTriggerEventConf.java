/*
 * Turns JSON trigger-event configurations into objects and decides whether a campaign trigger has
 * been reached. parse and parseList build instances from org.json objects. isTriggerReached then
 * picks one of three checks from the identifier: an app launch count, membership of the event's
 * detail in the current geofencing areas, or a comparison of the externally set count against
 * threshold using operator. count and databaseId are never read from JSON and must be supplied
 * through their setters.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO class
 * Represents triggering event configuration for a {@link com.dorbevex
 * .android.internal.object.campaigns.Campaign}.
 * Parsing for campaign will translate the JSONObject into this class.
 * We also add a databaseId field in order for this object to be persistable.
 */
public class CampaignTriggerEventConf {

    /**
     * parse never sets this, so it stays 0 until setDatabaseId is called.
     */
    private long databaseId;

    //values for the identifier field
    private static final String IDENTIFIER_APP_LAUNCH_COUNT = "app_launch_count";
    private static final String IDENTIFIER_LOCATION_EVENT = "location_event";

    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_THRESHOLD = "threshold";
    public static final String KEY_OPERATOR = "operator";
    public static final String KEY_EVENT = "event";

    private String identifier;
    private int threshold;
    private Operator operator;
    private CampaignTriggerEvent event;
    /**
     * Not read from JSON; it starts at 0 and is only compared against threshold in the operator
     * branch of isTriggerReached.
     */
    private int count;

    /**
     * Builds one conf per array element, in array order; a non-object element makes getJSONObject
     * throw, which aborts the whole list.
     */
    public static List<CampaignTriggerEventConf> parseList(JSONArray eventConfsJsonRepr) throws JSONException {
        List<CampaignTriggerEventConf> eventConfs = new ArrayList<>();
        for (int i = 0; i < eventConfsJsonRepr.length(); i++) {
            eventConfs.add(parse(eventConfsJsonRepr.getJSONObject(i)));
        }
        return eventConfs;
    }

    public static CampaignTriggerEventConf parse(JSONObject eventConfJsonRepr) throws JSONException {
        CampaignTriggerEventConf eventConf = new CampaignTriggerEventConf();
        // An absent identifier becomes an empty string through optString, which matches neither
        // identifier constant, so such confs fall through to the operator comparison; a missing
        // threshold defaults to 1.
        eventConf.setIdentifier(eventConfJsonRepr.optString(KEY_IDENTIFIER));
        eventConf.setThreshold(eventConfJsonRepr.optInt(KEY_THRESHOLD, 1));
        eventConf.setOperator(Operator.fromString(eventConfJsonRepr.optString(KEY_OPERATOR)));
        JSONObject eventJsonObject = eventConfJsonRepr.optJSONObject(KEY_EVENT);
        //events can be absent
        if (eventJsonObject != null) {
            eventConf.setEvent(CampaignTriggerEvent.parse(eventJsonObject));
        }
        return eventConf;
    }

    /**
     * @param geofencingAreas should be updated before calling
     * @param appLaunchCount  compared to the threshold for app launch count triggers
     * @return true if we can trigger
     */
    public boolean isTriggerReached(List<String> geofencingAreas, int appLaunchCount) {
        boolean isTriggerReached;

        // Uses exact equality, so it fires on one launch only: threshold 3 fires when
        // appLaunchCount is 3 but not when it is 4.
        if (isAppLaunchCount()) {
            isTriggerReached = threshold == appLaunchCount;
        } else if (IDENTIFIER_LOCATION_EVENT.equals(identifier) && event != null && event.isLocationInAreaEvent()) {
            // The event detail must equal one of the area strings in geofencingAreas exactly.
            isTriggerReached = geofencingAreas.contains(event.getDetail());
        } else {
            isTriggerReached = true;
            // The result starts true and each case can only clear it; non-strict operators include
            // the threshold itself: with threshold 5 and count 5, GREATER_THAN gives true and
            // STRICT_GREATER_THAN gives false.
            switch (operator) {
                case LESSER_THAN:
                    if (count > threshold) {
                        isTriggerReached = false;
                    }
                    break;
                case STRICT_LESSER_THAN:
                    if (count >= threshold) {
                        isTriggerReached = false;
                    }
                    break;
                case GREATER_THAN:
                    if (count < threshold) {
                        isTriggerReached = false;
                    }
                    break;
                case STRICT_GREATER_THAN:
                    if (count <= threshold) {
                        isTriggerReached = false;
                    }
                    break;
                case EQUAL:
                // Any operator value not listed above is handled as equality.
                default:
                    if (count != threshold) {
                        isTriggerReached = false;
                    }
                    //else isTriggerReached = true
            }
        }
        return isTriggerReached;
    }

    public boolean isAppLaunchCount() {
        return IDENTIFIER_APP_LAUNCH_COUNT.equals(identifier);
    }

    /**
     * Uses the same location condition as isTriggerReached and returns null for every other conf,
     * so callers can skip those.
     */
    public CampaignTriggerEvent getLocationInAreaEvent() {
        boolean locationEvent = IDENTIFIER_LOCATION_EVENT.equals(identifier) && event != null &&
                event.isLocationInAreaEvent();
        return locationEvent ? event : null;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public CampaignTriggerEvent getEvent() {
        return event;
    }

    public void setEvent(CampaignTriggerEvent event) {
        this.event = event;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
