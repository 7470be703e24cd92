package com.dorbevex.android.internal.storage;

import android.database.Cursor;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.trigger.BooleanLogic;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignGeofencingArea;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTrigger;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerConf;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEvent;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEventConf;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerUnlessEvent;
import com.dorbevex.android.internal.object.campaigns.trigger.Operator;
import com.dorbevex.android.internal.utils.Ln;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class StorageUtils {
    private static final String TAG = DorbeVex.class.getName();

    static Log getLog(Cursor cursor) {
        Log log = new Log();
        log.setDate(new Date(cursor.getLong(cursor.getColumnIndex("log_date"))));

        String details = cursor.getString(cursor.getColumnIndex("log_details"));
        if (details != null) {
            log.setDetails(Details.buildFromFAJSON(details));
        }

        log.setName(cursor.getString(cursor.getColumnIndex("log_name")));
        log.setSessionLocalId(cursor.getLong(cursor.getColumnIndex("session_local_id")));
        log.setLogType(cursor.getInt(cursor.getColumnIndex("log_type")));
        log.setUserId(cursor.getString(cursor.getColumnIndex("log_user_id")));
        log.setSent(cursor.getInt(cursor.getColumnIndex("log_sent")) > 0);
        log.setDatabaseId(cursor.getLong(cursor.getColumnIndex("_id")));

        return log;
    }

    static Session getSession(Cursor cursor) {
        Session session = new Session();
        session.setLocalId(cursor.getLong(cursor.getColumnIndex("session_local_id")));
        session.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("start_date"))));
        session.setClosed(cursor.getInt(cursor.getColumnIndex("closed")) > 0);
        session.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));

        return session;
    }

    static Campaign getCampaign(Cursor cursor) {
        Campaign campaign = null;
        String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String content = cursor.getString(cursor.getColumnIndex("content"));

        try {
            campaign = Campaign.createCampaign(identifier, type, new JSONObject(content));
            campaign.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
            campaign.setHasTrigger(cursor.getInt(cursor.getColumnIndex("has_trigger")) > 0);
            campaign.setName(cursor.getString(cursor.getColumnIndex("name")));
            campaign.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("start_date"))));
            campaign.setEndDate(new Date(cursor.getLong(cursor.getColumnIndex("end_date"))));
            campaign.setViewed(cursor.getInt(cursor.getColumnIndex("viewed")) > 0);
            campaign.setTriggered(cursor.getInt(cursor.getColumnIndex("triggered")) > 0);
            campaign.setCanceled(cursor.getInt(cursor.getColumnIndex("canceled")) > 0);
            campaign.setDelay(cursor.getInt(cursor.getColumnIndex("in_app_delay")));
        } catch (JSONException e) {
            Ln.e(TAG, "Unable to getCampaign");
            campaign = null;
        }

        return campaign;
    }

    static CampaignTriggerConf getTriggerConf(Cursor cursor) {
        CampaignTriggerConf campaignTriggerConf = new CampaignTriggerConf();
        campaignTriggerConf.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
        campaignTriggerConf.setBooleanLogic(BooleanLogic.fromString(cursor.getString(cursor.getColumnIndex("boolean_logic"))));
        campaignTriggerConf.setEveryTime(cursor.getInt(cursor.getColumnIndex("every_time")) > 0);

        return campaignTriggerConf;
    }

    static CampaignTrigger getTrigger(Cursor cursor) {
        CampaignTrigger campaignTrigger = new CampaignTrigger();
        campaignTrigger.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
        campaignTrigger.setBooleanLogic(BooleanLogic.fromString(cursor.getString(cursor.getColumnIndex("boolean_logic"))));

        return campaignTrigger;
    }

    static CampaignGeofencingArea getGeofencingArea(Cursor cursor) {
        CampaignGeofencingArea campaignGeofencingArea = new CampaignGeofencingArea();
        campaignGeofencingArea.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
        campaignGeofencingArea.setAreaId(cursor.getString(cursor.getColumnIndex("area_id")));
        campaignGeofencingArea.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
        campaignGeofencingArea.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
        campaignGeofencingArea.setRadius(cursor.getInt(cursor.getColumnIndex("radius")));

        return campaignGeofencingArea;
    }

    static CampaignTriggerUnlessEvent getUnlessEvent(Cursor cursor) {
        CampaignTriggerUnlessEvent unlessEvent = new CampaignTriggerUnlessEvent();
        unlessEvent.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
        unlessEvent.setBooleanLogic(BooleanLogic.fromString(cursor.getString(cursor.getColumnIndex("boolean_logic"))));

        return unlessEvent;
    }

    static CampaignTriggerEventConf getEventConf(Cursor cursor) {
        CampaignTriggerEventConf campaignTriggerEventConf = new CampaignTriggerEventConf();
        campaignTriggerEventConf.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
        campaignTriggerEventConf.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
        campaignTriggerEventConf.setThreshold(cursor.getInt(cursor.getColumnIndex("threshold")));
        campaignTriggerEventConf.setCount(cursor.getInt(cursor.getColumnIndex("count")));
        campaignTriggerEventConf.setOperator(Operator.fromString(cursor.getString(cursor.getColumnIndex("operator"))));

        return campaignTriggerEventConf;
    }

    static CampaignTriggerEvent getEvent(Cursor cursor) {
        CampaignTriggerEvent event = new CampaignTriggerEvent();
        event.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
        event.setName(cursor.getString(cursor.getColumnIndex("name")));
        event.setUnlessEvent(cursor.getInt(cursor.getColumnIndex("is_unless_event")) > 0);
        event.setType(cursor.getInt(cursor.getColumnIndex("type")));
        event.setDetail(cursor.getString(cursor.getColumnIndex("detail_string")));
        event.setHash(cursor.getString(cursor.getColumnIndex("detail_hash")));
        event.setUnlessEventTriggered(cursor.getInt(cursor.getColumnIndex("unless_event_triggered")) > 0);

        return event;
    }
}
