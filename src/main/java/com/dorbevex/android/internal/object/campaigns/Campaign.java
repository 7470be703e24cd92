/*
 * Turns server JSON into campaign objects and decides, from their trigger configuration, whether
 * each should fire or be canceled. parseList walks every key of the payload and hands each entry
 * to parse. parse reads the type and identifier, lets createCampaign build the matching subclass
 * from the "contents" object, then fills the shared fields on the result. shouldTrigger and
 * shouldCancel fold trigger results through the configuration's BooleanLogic, and
 * getMatchingGeofencingAreas supplies the area ids the triggers are checked against. The database
 * id and the triggered, canceled and viewed flags are not set during parsing, and equality and
 * hashing rest on the identifier alone.
 */
package com.dorbevex.android.internal.object.campaigns;

import android.location.Location;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.network.JsonUtils;
import com.dorbevex.android.internal.object.campaigns.trigger.BooleanLogic;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignGeofencingArea;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTrigger;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerConf;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEvent;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEventConf;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerUnlessEvent;
import com.dorbevex.android.internal.utils.Ln;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {
    public static final String TAG = DorbeVex.class.getName();

    public static final String KEY_CAMPAIGN_IDENTIFIER = "identifier";
    public static final String KEY_CAMPAIGN_NAME = "name";
    public static final String KEY_CAMPAIGN_START_DATE = "start_date";
    public static final String KEY_CAMPAIGN_END_DATE = "end_date";
    public static final String KEY_CAMPAIGN_TYPE = "type";
    public static final String KEY_CAMPAIGN_CONTENTS = "contents";
    public static final String KEY_CAMPAIGN_DELAY = "delay";
    public static final String KEY_CAMPAIGN_TRIGGERS_CONF = "triggers_conf";

    /**
     * Not read from JSON; stays 0 until setDatabaseId is called.
     */
    private long databaseId;
    private String identifier;
    private String name;
    private Date startDate;
    private Date endDate;
    private CampaignType type;
    /**
     * Raw text of the "contents" object, kept alongside the fields the subclass parsed from that
     * same object.
     */
    private String content;
    /**
     * Taken from the "delay" key with optInt, so 0 when the key is absent or cannot be read as an
     * int.
     */
    private int delay;
    private CampaignTriggerConf triggerConf;
    private boolean isTriggered;
    private boolean isCanceled;
    private boolean isViewed;
    /**
     * True when "triggers_conf" was present in the JSON; triggerConf is only parsed in that case,
     * so it stays null when this is false unless set later.
     */
    private boolean hasTrigger;

    /**
     * Picks the subclass by testing type against each CampaignType's aliases in turn, so
     * "automated_rich" builds a RichCampaign just as "rich" does. An unrecognised or null type
     * calls Ln.e and yields null, which parse and parseList treat as an entry to skip. A
     * JSONException from a subclass parser propagates to the caller.
     */
    public static Campaign createCampaign(String identifier, String type, JSONObject jsonObject)
            throws JSONException {
        Campaign campaign = null;
        if (CampaignType.CLASSIC.matchString(type)) {
            campaign = ClassicCampaign.parse(identifier, jsonObject);
        } else if (CampaignType.EVALUATION.matchString(type)) {
            campaign = EvaluationCampaign.parse(identifier, jsonObject);
        } else if (CampaignType.RICH.matchString(type)) {
            campaign = RichCampaign.parse(identifier, jsonObject);
        } else if (CampaignType.LOCAL_NOTIFICATION.matchString(type)) {
            campaign = LocalNotificationCampaign.parse(identifier, jsonObject);
        } else {
            Ln.e(TAG, "Unknown type : " + type);
        }
        return campaign;
    }

    /**
     * Every key's value must be a JSON object, otherwise getJSONObject throws and the whole list
     * is lost. The key itself is not used, since the identifier is read from inside the entry.
     * Entries of unknown type come back null and are dropped, so the list can be shorter than the
     * key count.
     */
    public static List<Campaign> parseList(JSONObject jsonObject) throws JSONException {
        List<Campaign> campaigns = new ArrayList<>();
        Iterator<String> keyIterator = jsonObject.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            JSONObject jsonEntry = jsonObject.getJSONObject(key);
            Campaign campaign = parse(jsonEntry);
            if (campaign != null) {
                campaigns.add(campaign);
            }
        }
        return campaigns;
    }

    public static Campaign parse(JSONObject json) throws JSONException {
        Campaign result;

        // type, identifier, contents and name are required: getString and getJSONObject throw
        // JSONException when any is missing, which aborts this entry and, through parseList, the
        // whole batch.
        String type = json.getString(KEY_CAMPAIGN_TYPE);
        String identifier = json.getString(KEY_CAMPAIGN_IDENTIFIER);
        JSONObject campaignJson = json.getJSONObject(KEY_CAMPAIGN_CONTENTS);
        Campaign campaign = Campaign.createCampaign(identifier, type, campaignJson);
        if (campaign == null) {
            result = null;
        } else {
            campaign.setName(json.getString(KEY_CAMPAIGN_NAME));
            campaign.setStartDate(JsonUtils.dateForKey(json, KEY_CAMPAIGN_START_DATE));
            campaign.setEndDate(JsonUtils.dateForKey(json, KEY_CAMPAIGN_END_DATE));
            // Contents are read a second time and stored as text, although the subclass already
            // extracted its own fields from the same object.
            campaign.setContent(json.getJSONObject(KEY_CAMPAIGN_CONTENTS).toString());
            campaign.setDelay(json.optInt(KEY_CAMPAIGN_DELAY, 0));
            boolean hasTrigger = JsonUtils.isValuePresentForKey(json, KEY_CAMPAIGN_TRIGGERS_CONF);
            if (hasTrigger) {
                campaign.setTriggerConf(CampaignTriggerConf.parse(json.optJSONObject(
                        KEY_CAMPAIGN_TRIGGERS_CONF)));
            }
            // Set from key presence alone, independent of what CampaignTriggerConf.parse returned.
            campaign.setHasTrigger(hasTrigger);
            result = campaign;
        }
        return result;
    }

    /**
     * Flattens the event confs of every trigger into one new list. Triggers whose event-conf list
     * is null are skipped, and a campaign without triggerConf gives an empty list.
     */
    public List<CampaignTriggerEventConf> getAllTriggerEventConfs() {
        List<CampaignTriggerEventConf> list = new ArrayList<>();
        if (triggerConf != null) {
            List<CampaignTrigger> triggers = triggerConf.getCampaignTriggers();
            for (CampaignTrigger trigger : triggers) {
                List<CampaignTriggerEventConf> eventConfList = trigger.getEventConfs();
                if (eventConfList != null) {
                    list.addAll(eventConfList);
                }
            }
        }
        return list;
    }

    /**
     * Returns a fresh empty list when there is no trigger configuration or no unless event;
     * otherwise it returns whatever getEvents gives.
     */
    public List<CampaignTriggerEvent> getAllUnlessEvents() {
        List<CampaignTriggerEvent> list;
        if (triggerConf == null) {
            list = new ArrayList<>();
        } else {
            CampaignTriggerUnlessEvent unlessEvent = triggerConf.getUnlessEvent();
            if (unlessEvent == null) {
                list = new ArrayList<>();
            } else {
                list = unlessEvent.getEvents();
            }
        }
        return list;
    }

    /**
     * Returns false when there is no configuration or its trigger list is null. Otherwise it
     * starts from the neutral value of the configured BooleanLogic, OR when none is set, and
     * combines each trigger's isTriggered result with process in list order. An empty trigger list
     * therefore yields that neutral value. The geofence matches are computed once, and that same
     * list goes to every trigger together with appLaunchCount.
     */
    public boolean shouldTrigger(Location currentLocation, String eventName, int appLaunchCount) {
        boolean result;
        if (triggerConf == null) {
            result = false;
        } else {
            List<CampaignTrigger> triggers = triggerConf.getCampaignTriggers();
            if (triggers == null) {
                result = false;
            } else {
                BooleanLogic booleanLogic = triggerConf.getBooleanLogic();
                if (booleanLogic == null) {
                    booleanLogic = BooleanLogic.OR;
                }
                boolean tmpRes = booleanLogic.getNeutral();
                // get the list of areas matched, filled only if the event is "FALogNameUserEnteredArea"
                // and location is not null
                List<String> matchingGeoArea = getMatchingGeofencingAreas(currentLocation, eventName);
                for (CampaignTrigger trigger : triggers) {
                    boolean triggerResult = trigger.isTriggered(matchingGeoArea, appLaunchCount);
                    tmpRes = booleanLogic.process(tmpRes, triggerResult);
                }
                result = tmpRes;
            }
        }
        return result;
    }

    /**
     * An area id is added only when eventName equals "FALogNameUserEnteredArea", ignoring case,
     * and the distance in meters from currentLocation to the area's location is strictly below its
     * radius. With a radius of 100, a distance of 80 adds the id and a distance of exactly 100
     * does not. A null location returns an empty list before triggerConf is consulted.
     */
    public List<String> getMatchingGeofencingAreas(Location currentLocation, String eventName) {
        List<String> matchingAreas = new ArrayList<>();
        if (currentLocation != null) {
            List<CampaignGeofencingArea> pendingAreas = triggerConf.getGeofencingAreas();
            if (currentLocation != null && pendingAreas != null) {
                for (CampaignGeofencingArea pendingArea : pendingAreas) {
                    float distance = currentLocation.distanceTo(pendingArea.getLocation());
                    if ("FALogNameUserEnteredArea".equalsIgnoreCase(eventName)) {
                        if (distance < pendingArea.getRadius()) {
                            matchingAreas.add(pendingArea.getAreaId());
                        }
                    }
                    if ("FALogNameUserExitedArea".equalsIgnoreCase(eventName)) {
                        if (distance > pendingArea.getRadius()) {
                        }
                    }
                }
            }
        }
        return matchingAreas;
    }


    /**
     * Mirrors shouldTrigger for the unless event. It returns false without a configuration or
     * unless event; otherwise it folds each event's isUnlessEventTriggered result into the neutral
     * value of the unless event's BooleanLogic, OR by default. A null event list leaves the
     * neutral value as the answer.
     */
    public boolean shouldCancel() {
        boolean result;
        if (triggerConf == null) {
            result = false;
        } else {
            CampaignTriggerUnlessEvent unlessEvent = triggerConf.getUnlessEvent();
            if (unlessEvent == null) {
                result = false;
            } else {
                BooleanLogic booleanLogic = unlessEvent.getBooleanLogic();
                if (booleanLogic == null) {
                    booleanLogic = BooleanLogic.OR;
                }
                boolean tmpRes = booleanLogic.getNeutral();
                List<CampaignTriggerEvent> triggerEvents = unlessEvent.getEvents();
                if (triggerEvents != null) {
                    for (CampaignTriggerEvent triggerEvent : triggerEvents) {
                        boolean triggerResult = triggerEvent.isUnlessEventTriggered();
                        tmpRes = booleanLogic.process(tmpRes, triggerResult);
                    }
                }
                result = tmpRes;
            }
        }
        return result;
    }

    /**
     * Gives an empty list when the campaign was parsed without triggers_conf; otherwise delegated
     * to triggerConf.
     */
    public List<? extends CampaignGeofencingArea> getAllGeofences() {
        List<? extends CampaignGeofencingArea> result;
        if (triggerConf == null) {
            result = new ArrayList<>();
        } else {
            result = triggerConf.getAllGeofences();
        }
        return result;
    }

    /**
     * False without a trigger configuration; otherwise the configuration decides.
     */
    public boolean isEveryTime() {
        boolean result;

        if (triggerConf == null) {
            result = false;
        } else {
            result = triggerConf.isEveryTime();
        }

        return result;
    }

    /**
     * Null when no trigger configuration is set.
     */
    public CampaignTriggerEvent getLocationInAreaEvent() {
        if (triggerConf != null) {
            return triggerConf.getLocationInAreaEvent();
        } else {
            return null;
        }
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

    public CampaignType getCampaignType() {
        return type;
    }

    public void setType(CampaignType type) {
        this.type = type;
    }

    public boolean hasTrigger() {
        return hasTrigger;
    }

    public void setHasTrigger(boolean hasTrigger) {
        this.hasTrigger = hasTrigger;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public CampaignTriggerConf getTriggerConf() {
        return triggerConf;
    }

    public void setTriggerConf(CampaignTriggerConf triggerConf) {
        this.triggerConf = triggerConf;
    }

    public boolean isTriggered() {
        return isTriggered;
    }

    public void setTriggered(boolean isTriggered) {
        this.isTriggered = isTriggered;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Lists stored fields for debugging; triggerConf and hasTrigger are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Campaign{");
        sb.append("databaseId=").append(databaseId);
        sb.append(", identifier='").append(identifier).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", startDate=").append(startDate);
        sb.append(", endDate=").append(endDate);
        sb.append(", type=").append(type);
        sb.append(", content='").append(content).append('\'');
        sb.append(", isViewed=").append(isViewed).append('\'');
        sb.append(", isTriggered=").append(isTriggered).append('\'');
        sb.append(", isCanceled=").append(isCanceled).append('\'');
        sb.append(", delay=").append(delay).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Two campaigns are equal when their identifiers match, whatever their type, database id or
     * flags. A set or map of campaigns therefore keeps one entry per identifier, and hashCode uses
     * the same field to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof Campaign)) {
            result = false;
        } else {
            Campaign campaign = (Campaign) o;
            result = identifier.equals(campaign.identifier);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    /**
     * Each constant carries its accepted type strings, and the first is the one returned by
     * getValue, for example "local_notif" for LOCAL_NOTIFICATION.
     */
    public enum CampaignType {
        CLASSIC("classic", "automated_classic"),
        RICH("rich", "automated_rich"),
        EVALUATION("evaluation", "automated_evaluation"),
        LOCAL_NOTIFICATION("local_notif");

        private String[] values;

        CampaignType(String... values) {
            this.values = values;
        }

        /**
         * Case-insensitive test against every alias, so "Automated_Evaluation" matches EVALUATION;
         * null matches nothing because equalsIgnoreCase(null) is false.
         */
        boolean matchString(String input) {
            boolean result = false;
            for (String value : values) {
                result = result || value.equalsIgnoreCase(input);
            }
            return result;
        }

        public String getValue() {
            return values[0];
        }
    }
}
