/*
 * Turns the row a Cursor currently points at into the SDK's model objects: logs, sessions,
 * campaigns and the parts of a campaign's trigger setup. Each static method looks up columns by
 * name through the Contracts constants, copies the values onto a new object with its setters and
 * returns it. None of them moves the cursor, so the caller must position it on a row and do the
 * iterating. Integer flags stored as 0 or 1 become booleans through "> 0", and dates stored as
 * millisecond longs are wrapped in Date. getCampaign is the one reader with a failure path: it
 * returns null and logs an error when the stored content cannot be parsed as JSON.
 */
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
    /**
     * Log tag for this class, taken from the DorbeVex class name so these messages share the SDK's
     * main tag rather than carrying this class's own name.
     */
    private static final String TAG = DorbeVex.class.getName();

    /**
     * Reads one log row; the cursor must already be on a valid row, and each field comes from its
     * own named column rather than from a fixed column position.
     */
    static Log getLog(Cursor cursor) {
        Log log = new Log();
        // The date column holds epoch milliseconds, so a stored value of 0 becomes the epoch
        // itself rather than a missing date.
        log.setDate(new Date(cursor.getLong(cursor.getColumnIndex(Contracts.LogEntry.COLUMN_NAME_DATE))));

        String details = cursor.getString(cursor.getColumnIndex(Contracts.LogEntry.COLUMN_NAME_DETAILS));
        // The details column is nullable; when it is null the Log's details are left unset and
        // Details.buildFromFAJSON is not called.
        if (details != null) {
            log.setDetails(Details.buildFromFAJSON(details));
        }

        log.setName(cursor.getString(cursor.getColumnIndex(Contracts.LogEntry.COLUMN_NAME_NAME)));
        log.setSessionLocalId(cursor.getLong(cursor.getColumnIndex(Contracts.LogEntry.COLUMN_NAME_SESSION_ID)));
        log.setLogType(cursor.getInt(cursor.getColumnIndex(Contracts.LogEntry.COLUMN_NAME_TYPE)));
        log.setUserId(cursor.getString(cursor.getColumnIndex(Contracts.LogEntry.COLUMN_NAME_USER_ID)));
        // Any positive stored value counts as sent, so 1 gives true and 0 gives false.
        log.setSent(cursor.getInt(cursor.getColumnIndex(Contracts.LogEntry.COLUMN_NAME_SENT)) > 0);
        log.setDatabaseId(cursor.getLong(cursor.getColumnIndex(Contracts.LogEntry._ID)));

        return log;
    }

    /**
     * Reads one session row, which carries two identifiers: a numeric local id from COLUMN_NAME_ID
     * and a separate string session id.
     */
    static Session getSession(Cursor cursor) {
        Session session = new Session();
        session.setLocalId(cursor.getLong(cursor.getColumnIndex(Contracts.SessionEntry.COLUMN_NAME_ID)));
        session.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex(Contracts.SessionEntry.COLUMN_NAME_START_DATE))));
        // Closed is stored as an integer flag, so 0 means the session is still open and any
        // positive value means closed.
        session.setClosed(cursor.getInt(cursor.getColumnIndex(Contracts.SessionEntry.COLUMN_NAME_CLOSED)) > 0);
        session.setSessionId(cursor.getString(cursor.getColumnIndex(Contracts.SessionEntry.COLUMN_NAME_SESSION_ID)));

        return session;
    }

    /**
     * Builds the concrete campaign through Campaign.createCampaign from its identifier, type and
     * JSON content, then copies the stored state flags onto it; returns null when the content
     * fails to parse.
     */
    static Campaign getCampaign(Cursor cursor) {
        Campaign campaign = null;
        String identifier = cursor.getString(cursor.getColumnIndex(Contracts.CampaignEntry.COLUMN_NAME_IDENTIFIER));
        String type = cursor.getString(cursor.getColumnIndex(Contracts.CampaignEntry.COLUMN_NAME_TYPE));
        String content = cursor.getString(cursor.getColumnIndex(Contracts.CampaignEntry.COLUMN_NAME_CONTENT));

        try {
            // The stored content is parsed into a JSONObject here; malformed text throws
            // JSONException, which skips every setter below.
            campaign = Campaign.createCampaign(identifier, type, new JSONObject(content));
            campaign.setDatabaseId(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEntry._ID)));
            campaign.setHasTrigger(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEntry.COLUMN_NAME_HAS_TRIGGER)) > 0);
            campaign.setName(cursor.getString(cursor.getColumnIndex(Contracts.CampaignEntry.COLUMN_NAME_NAME)));
            // Start and end dates are epoch milliseconds, converted to Date the same way as in
            // getLog.
            campaign.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex(Contracts.CampaignEntry.COLUMN_NAME_START_DATE))));
            campaign.setEndDate(new Date(cursor.getLong(cursor.getColumnIndex(Contracts.CampaignEntry.COLUMN_NAME_END_DATE))));
            // Viewed, triggered and canceled are separate 0/1 columns, each turned into a boolean
            // with "> 0".
            campaign.setViewed(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEntry.COLUMN_NAME_VIEWED)) > 0);
            campaign.setTriggered(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEntry.COLUMN_NAME_TRIGGERED)) > 0);
            campaign.setCanceled(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEntry.COLUMN_NAME_CANCELED)) > 0);
            campaign.setDelay(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEntry.COLUMN_NAME_IN_APP_DELAY)));
        } catch (JSONException e) {
            Ln.e(TAG, "Unable to getCampaign");
            // Setting null explicitly keeps the contract that any JSONException in this block
            // makes the method return null; the error is logged without the exception's details.
            campaign = null;
        }

        return campaign;
    }

    /**
     * Reads a trigger configuration row: its id, the boolean logic parsed from text by
     * BooleanLogic.fromString, and the every-time flag.
     */
    static CampaignTriggerConf getTriggerConf(Cursor cursor) {
        CampaignTriggerConf campaignTriggerConf = new CampaignTriggerConf();
        campaignTriggerConf.setDatabaseId(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignTriggerConfEntry._ID)));
        campaignTriggerConf.setBooleanLogic(BooleanLogic.fromString(cursor.getString(cursor.getColumnIndex(Contracts.CampaignTriggerConfEntry.COLUMN_NAME_BOOLEAN_LOGIC))));
        campaignTriggerConf.setEveryTime(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignTriggerConfEntry.COLUMN_NAME_EVERY_TIME)) > 0);

        return campaignTriggerConf;
    }

    /**
     * Reads only the trigger's own columns, its id and boolean logic; nothing here loads any areas
     * or events that belong to it.
     */
    static CampaignTrigger getTrigger(Cursor cursor) {
        CampaignTrigger campaignTrigger = new CampaignTrigger();
        campaignTrigger.setDatabaseId(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignTriggerEntry._ID)));
        campaignTrigger.setBooleanLogic(BooleanLogic.fromString(cursor.getString(cursor.getColumnIndex(Contracts.CampaignTriggerEntry.COLUMN_NAME_BOOLEAN_LOGIC))));

        return campaignTrigger;
    }

    /**
     * Reads one geofencing area row: its id, the area id string, the coordinates and the radius.
     */
    static CampaignGeofencingArea getGeofencingArea(Cursor cursor) {
        CampaignGeofencingArea campaignGeofencingArea = new CampaignGeofencingArea();
        campaignGeofencingArea.setDatabaseId(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignGeofencingAreaEntry._ID)));
        campaignGeofencingArea.setAreaId(cursor.getString(cursor.getColumnIndex(Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_AREA_ID)));
        // Longitude and latitude are read with getFloat, so they carry float precision whatever
        // precision the column holds.
        campaignGeofencingArea.setLongitude(cursor.getFloat(cursor.getColumnIndex(Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_LONGITUDE)));
        campaignGeofencingArea.setLatitude(cursor.getFloat(cursor.getColumnIndex(Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_LATITUDE)));
        campaignGeofencingArea.setRadius(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_RADIUS)));

        return campaignGeofencingArea;
    }

    /**
     * Reads an unless-event row from the CampaignTriggerConfUnlessEventEntry table, which has only
     * an id and a boolean logic value.
     */
    static CampaignTriggerUnlessEvent getUnlessEvent(Cursor cursor) {
        CampaignTriggerUnlessEvent unlessEvent = new CampaignTriggerUnlessEvent();
        unlessEvent.setDatabaseId(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignTriggerConfUnlessEventEntry._ID)));
        unlessEvent.setBooleanLogic(BooleanLogic.fromString(cursor.getString(cursor.getColumnIndex(Contracts.CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_BOOLEAN_LOGIC))));

        return unlessEvent;
    }

    /**
     * Reads an event configuration row: its identifier, threshold, current count and comparison
     * operator.
     */
    static CampaignTriggerEventConf getEventConf(Cursor cursor) {
        CampaignTriggerEventConf campaignTriggerEventConf = new CampaignTriggerEventConf();
        campaignTriggerEventConf.setDatabaseId(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEventConfEntry._ID)));
        campaignTriggerEventConf.setIdentifier(cursor.getString(cursor.getColumnIndex(Contracts.CampaignEventConfEntry.COLUMN_NAME_IDENTIFIER)));
        campaignTriggerEventConf.setThreshold(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEventConfEntry.COLUMN_NAME_THRESHOLD)));
        campaignTriggerEventConf.setCount(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEventConfEntry.COLUMN_NAME_COUNT)));
        // The operator is stored as text and mapped by Operator.fromString; the result for
        // unrecognised text depends on that method.
        campaignTriggerEventConf.setOperator(Operator.fromString(cursor.getString(cursor.getColumnIndex(Contracts.CampaignEventConfEntry.COLUMN_NAME_OPERATOR))));

        return campaignTriggerEventConf;
    }

    /**
     * Reads an event row; the is-unless-event and unless-event-triggered columns are 0/1 flags,
     * and the detail string and its hash are copied as plain text.
     */
    static CampaignTriggerEvent getEvent(Cursor cursor) {
        CampaignTriggerEvent event = new CampaignTriggerEvent();
        event.setDatabaseId(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEventEntry._ID)));
        event.setName(cursor.getString(cursor.getColumnIndex(Contracts.CampaignEventEntry.COLUMN_NAME_NAME)));
        event.setUnlessEvent(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEventEntry.COLUMN_NAME_IS_UNLESS_EVENT)) > 0);
        event.setType(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEventEntry.COLUMN_NAME_TYPE)));
        event.setDetail(cursor.getString(cursor.getColumnIndex(Contracts.CampaignEventEntry.COLUMN_NAME_DETAIL_STRING)));
        event.setHash(cursor.getString(cursor.getColumnIndex(Contracts.CampaignEventEntry.COLUMN_NAME_DETAIL_HASH)));
        event.setUnlessEventTriggered(cursor.getInt(cursor.getColumnIndex(Contracts.CampaignEventEntry.COLUMN_NAME_UNLESS_EVENT_TRIGGERED)) > 0);

        return event;
    }
}
