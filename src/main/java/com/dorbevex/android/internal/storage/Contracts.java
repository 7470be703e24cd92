/*
 * Names the tables and columns of a local database as string constants, with one nested holder per
 * table so that code in this package can write queries and inserts without repeating literals.
 * Each holder gives a TABLE_NAME, one constant per column and an ALL_COLUMNS array meant for use
 * as a query projection, and inherits the _ID row-id name from Android's BaseColumns. Several
 * column names recur across tables, such as campaign_identifier, trigger_conf_identifier and
 * boolean_logic. There is no state beyond static constants and arrays, and no call order to
 * respect.
 */
package com.dorbevex.android.internal.storage;

import android.provider.BaseColumns;

/**
 * Simple contracts describing our database tables.
 *
 */
class Contracts
{
    /**
     * The private constructor blocks instances; callers only read the nested classes' static
     * fields.
     */
    private Contracts()
    {
        // to avoid instantiation
    }

    /**
     * Being abstract and implementing BaseColumns, this holder cannot be instantiated but still
     * exposes the inherited _ID and _COUNT names through LogEntry.
     */
    static abstract class LogEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "logs";
        /**
         * The value is session_local_id, the same string as SessionEntry.COLUMN_NAME_ID, and not
         * session_id, which is SessionEntry.COLUMN_NAME_SESSION_ID; a change here should keep the
         * two names in step.
         */
        public static final String COLUMN_NAME_SESSION_ID = "session_local_id";
        public static final String COLUMN_NAME_NAME = "log_name";
        public static final String COLUMN_NAME_USER_ID = "log_user_id";
        public static final String COLUMN_NAME_DATE = "log_date";
        public static final String COLUMN_NAME_TYPE = "log_type";
        public static final String COLUMN_NAME_DETAILS = "log_details";
        public static final String COLUMN_NAME_SENT = "log_sent";

        /**
         * Used as a projection, the array order fixes the cursor column indexes: _ID is index 0,
         * the session id is 1 and log_sent is 7, so code that reads by index depends on this
         * order.
         */
        public static final String[] ALL_COLUMNS = new String[] { LogEntry._ID, LogEntry.COLUMN_NAME_SESSION_ID,
                LogEntry.COLUMN_NAME_NAME, LogEntry.COLUMN_NAME_USER_ID, LogEntry.COLUMN_NAME_DATE,
                LogEntry.COLUMN_NAME_TYPE, LogEntry.COLUMN_NAME_DETAILS, LogEntry.COLUMN_NAME_SENT };
    }

    /**
     * Per-attribute rows keyed by customer id, customer id type and attribute key, with the action
     * and the time the row was added.
     */
    static abstract class AttributeEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "user_attribute";

        public static final String COLUMN_NAME_CUSTOMER_ID = "customer_id";
        public static final String COLUMN_NAME_CUSTOMER_ID_TYPE = "customer_id_type";
        public static final String COLUMN_NAME_ATTRIBUTE_KEY = "attribute_key";
        public static final String COLUMN_NAME_VALUE = "attribute_value";
        public static final String COLUMN_NAME_TYPE = "attribute_type";
        public static final String COLUMN_NAME_ACTION = "action_type";
        public static final String COLUMN_NAME_ADDED_TIME = "attribute_added_time";

        /**
         * Unlike the other holders, this array starts with customer_id and does not include _ID,
         * so a query with this projection returns no row id column.
         */
        public static final String[] ALL_COLUMNS = new String[] { AttributeEntry.COLUMN_NAME_CUSTOMER_ID,
                AttributeEntry.COLUMN_NAME_CUSTOMER_ID_TYPE,
                AttributeEntry.COLUMN_NAME_ATTRIBUTE_KEY,
                AttributeEntry.COLUMN_NAME_VALUE,
                AttributeEntry.COLUMN_NAME_TYPE,
                AttributeEntry.COLUMN_NAME_ACTION,
                AttributeEntry.COLUMN_NAME_ADDED_TIME };
    }

    /**
     * Sessions carry three distinct identifiers: the inherited _id, session_local_id and
     * session_id, plus id_date, kept as separate columns.
     */
    static abstract class SessionEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "sessions";
        /**
         * Holds the same column name as LogEntry.COLUMN_NAME_SESSION_ID, so both tables have a
         * session_local_id column.
         */
        public static final String COLUMN_NAME_ID = "session_local_id";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        public static final String COLUMN_NAME_START_DATE = "start_date";
        public static final String COLUMN_NAME_SESSION_ID_DATE = "id_date";
        public static final String COLUMN_NAME_CLOSED = "closed";

        /**
         * Index 0 is _ID and index 5 is closed when this array is the projection.
         */
        public static final String[] ALL_COLUMNS = new String[] { SessionEntry._ID, SessionEntry.COLUMN_NAME_ID,
                SessionEntry.COLUMN_NAME_SESSION_ID, SessionEntry.COLUMN_NAME_START_DATE,
                SessionEntry.COLUMN_NAME_SESSION_ID_DATE, SessionEntry.COLUMN_NAME_CLOSED };
    }

    /**
     * The start_date name also appears in the sessions table; each holder's TABLE_NAME keeps them
     * apart.
     */
    static abstract class CampaignEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "campaigns";
        public static final String COLUMN_NAME_IDENTIFIER = "identifier";
        public static final String COLUMN_NAME_HAS_TRIGGER = "has_trigger";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_START_DATE = "start_date";
        public static final String COLUMN_NAME_END_DATE = "end_date";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_CONTENT = "content";
        public static final String COLUMN_NAME_VIEWED = "viewed";
        public static final String COLUMN_NAME_TRIGGERED = "triggered";
        public static final String COLUMN_NAME_CANCELED = "canceled";
        public static final String COLUMN_NAME_IN_APP_DELAY = "in_app_delay";

        /**
         * Twelve entries in declaration order, so _ID is index 0, content is index 7 and
         * in_app_delay is index 11.
         */
        public static final String[] ALL_COLUMNS = new String[] { CampaignEntry._ID, CampaignEntry.COLUMN_NAME_IDENTIFIER,
                CampaignEntry.COLUMN_NAME_HAS_TRIGGER, CampaignEntry.COLUMN_NAME_NAME, CampaignEntry.COLUMN_NAME_START_DATE,
                CampaignEntry.COLUMN_NAME_END_DATE, CampaignEntry.COLUMN_NAME_TYPE, CampaignEntry.COLUMN_NAME_CONTENT,
                CampaignEntry.COLUMN_NAME_VIEWED, CampaignEntry.COLUMN_NAME_TRIGGERED, CampaignEntry.COLUMN_NAME_CANCELED,
                CampaignEntry.COLUMN_NAME_IN_APP_DELAY };
    }

    /**
     * Trigger configuration rows point to their campaign through campaign_identifier and store an
     * every_time flag and a boolean_logic value.
     */
    static abstract class CampaignTriggerConfEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "triggers_confs";
        public static final String COLUMN_NAME_CAMPAIGN_IDENTIFIER = "campaign_identifier";
        public static final String COLUMN_NAME_EVERY_TIME = "every_time";
        public static final String COLUMN_NAME_BOOLEAN_LOGIC = "boolean_logic";

        public static final String[] ALL_COLUMNS = new String[] { CampaignTriggerConfEntry._ID,
                CampaignTriggerConfEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER, CampaignTriggerConfEntry.COLUMN_NAME_EVERY_TIME,
                CampaignTriggerConfEntry.COLUMN_NAME_BOOLEAN_LOGIC  };
    }

    /**
     * Trigger rows reference both a trigger configuration and a campaign, and add an app launch
     * count.
     */
    static abstract class CampaignTriggerEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "triggers";
        public static final String COLUMN_NAME_TRIGGER_CONF_IDENTIFIER = "trigger_conf_identifier";
        public static final String COLUMN_NAME_CAMPAIGN_IDENTIFIER = "campaign_identifier";
        public static final String COLUMN_NAME_BOOLEAN_LOGIC = "boolean_logic";
        public static final String COLUMN_NAME_APP_LAUNCH_COUNT = "app_launch_count";

        public static final String[] ALL_COLUMNS = new String[] { CampaignTriggerEntry._ID,
                CampaignTriggerEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER, CampaignTriggerEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER,
                CampaignTriggerEntry.COLUMN_NAME_BOOLEAN_LOGIC, CampaignTriggerEntry.COLUMN_NAME_APP_LAUNCH_COUNT };
    }

    /**
     * Shares its trigger_conf_identifier, campaign_identifier and boolean_logic names with
     * CampaignTriggerEntry but lives in the unless_event table.
     */
    static abstract class CampaignTriggerConfUnlessEventEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "unless_event";
        public static final String COLUMN_NAME_TRIGGER_CONF_IDENTIFIER = "trigger_conf_identifier";
        public static final String COLUMN_NAME_CAMPAIGN_IDENTIFIER = "campaign_identifier";
        public static final String COLUMN_NAME_BOOLEAN_LOGIC = "boolean_logic";

        public static final String[] ALL_COLUMNS = new String[] { CampaignTriggerConfUnlessEventEntry._ID,
                CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER,
                CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER,
                CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_BOOLEAN_LOGIC };
    }

    /**
     * Per-event configuration rows tied to a trigger and a campaign, with threshold, count and
     * operator columns.
     */
    static abstract class CampaignEventConfEntry implements BaseColumns {
        public static final String TABLE_NAME = "event_conf";

        public static final String COLUMN_NAME_TRIGGER_IDENTIFIER = "trigger_identifier";
        public static final String COLUMN_NAME_CAMPAIGN_IDENTIFIER = "campaign_identifier";
        public static final String COLUMN_NAME_IDENTIFIER = "identifier";
        public static final String COLUMN_NAME_THRESHOLD = "threshold";
        public static final String COLUMN_NAME_COUNT = "count";
        public static final String COLUMN_NAME_OPERATOR = "operator";

        /**
         * The unqualified names after the second entry resolve to this class's own constants,
         * because they are declared in the enclosing scope; the result is the same as qualifying
         * them.
         */
        public static final String[] ALL_COLUMNS = new String[]{CampaignEventConfEntry._ID,
                CampaignEventConfEntry.COLUMN_NAME_TRIGGER_IDENTIFIER,
                COLUMN_NAME_CAMPAIGN_IDENTIFIER,
                COLUMN_NAME_IDENTIFIER,
                COLUMN_NAME_THRESHOLD,
                COLUMN_NAME_COUNT,
                COLUMN_NAME_OPERATOR};
    }

    /**
     * Event rows reference an event configuration and a campaign, and store the event name, type,
     * detail string and detail hash together with two unless-event columns.
     */
    static abstract class CampaignEventEntry implements BaseColumns {
        public static final String TABLE_NAME = "events";

        public static final String COLUMN_NAME_EVENT_CONF_IDENTIFIER = "event_conf_identifier";
        public static final String COLUMN_NAME_CAMPAIGN_IDENTIFIER = "campaign_identifier";
        public static final String COLUMN_NAME_IS_UNLESS_EVENT = "is_unless_event";
        public static final String COLUMN_NAME_UNLESS_EVENT_TRIGGERED = "unless_event_triggered";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_DETAIL_STRING = "detail_string";
        public static final String COLUMN_NAME_DETAIL_HASH = "detail_hash";

        /**
         * This order differs from the field declarations: name is index 3, is_unless_event index
         * 4, and unless_event_triggered comes last at index 8, so any index-based cursor reads
         * must follow this array rather than the field order.
         */
        public static final String[] ALL_COLUMNS = new String[]{CampaignEventEntry._ID,
                CampaignEventEntry.COLUMN_NAME_EVENT_CONF_IDENTIFIER,
                CampaignEventEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER,
                CampaignEventEntry.COLUMN_NAME_NAME,
                CampaignEventEntry.COLUMN_NAME_IS_UNLESS_EVENT,
                CampaignEventEntry.COLUMN_NAME_TYPE,
                CampaignEventEntry.COLUMN_NAME_DETAIL_STRING,
                CampaignEventEntry.COLUMN_NAME_DETAIL_HASH,
                CampaignEventEntry.COLUMN_NAME_UNLESS_EVENT_TRIGGERED};
    }

    /**
     * Geofencing area rows tied to a trigger configuration and a campaign, each with an area id,
     * latitude, longitude and radius.
     */
    static abstract class CampaignGeofencingAreaEntry implements BaseColumns {
        public static final String TABLE_NAME = "geofencing_areas";

        public static final String COLUMN_NAME_TRIGGER_CONF_IDENTIFIER = "trigger_conf_identifier";
        public static final String COLUMN_NAME_CAMPAIGN_IDENTIFIER = "campaign_identifier";
        public static final String COLUMN_NAME_AREA_ID = "area_id";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_RADIUS = "radius";

        /**
         * Seven entries, with _ID at index 0 and radius at index 6 when used as a projection.
         */
        public static final String[] ALL_COLUMNS = new String[]{CampaignGeofencingAreaEntry._ID,
                CampaignGeofencingAreaEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER,
                CampaignGeofencingAreaEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER,
                CampaignGeofencingAreaEntry.COLUMN_NAME_AREA_ID,
                CampaignGeofencingAreaEntry.COLUMN_NAME_LATITUDE,
                CampaignGeofencingAreaEntry.COLUMN_NAME_LONGITUDE,
                CampaignGeofencingAreaEntry.COLUMN_NAME_RADIUS};
    }
}
