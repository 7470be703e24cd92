/*
 * Stores an SDK's sessions, logs, marketing campaigns with their trigger trees, and user
 * attributes in one SQLite database. A single SQLiteOpenHelper owns the schema, and each public
 * method fetches the database from it and runs one or a few statements. Inserting a campaign
 * writes the campaign row first and then walks down through trigger configuration, triggers, event
 * configurations, events, the unless event and geofencing areas. Each child receives its parent's
 * new row id, and every child also gets the campaign identifier, so one flat delete per table can
 * remove a whole tree. Reads rebuild that tree top-down with one query per level. Any schema
 * version change drops and recreates every table, so all stored rows are lost.
 */
package com.dorbevex.android.internal.storage;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.attribute.Action;
import com.dorbevex.android.internal.attribute.AttributeManager;
import com.dorbevex.android.internal.attribute.FAAttribute;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignGeofencingArea;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTrigger;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerConf;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEvent;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEventConf;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerUnlessEvent;
import com.dorbevex.android.internal.utils.Ln;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Database {

	/**
	 * Uses the SDK entry class name as the log tag, so messages from this class appear under the
	 * same tag as the rest of the SDK.
	 */
	private static final String TAG = DorbeVex.class.getName();
	private static final String DATABASE_NAME = "faagent";
	/**
	 * Changing this number in either direction makes the helper run onUpgrade or onDowngrade, and
	 * both wipe every table and recreate it empty.
	 */
	private static final int DATABASE_VERSION = 11;
	private static final String CREATE_TABLE = "CREATE TABLE ";
	/**
	 * The spaces around the comma make it safe to glue column definitions together without a
	 * separator of their own; SQLite ignores the extra whitespace.
	 */
	private static final String COMMA_SEP = " , ";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String TEXT_TYPE = " TEXT";
	private static final String REAL_TYPE = " REAL";
	private static final String PRIMARY_KEY = " PRIMARY KEY";
	private static final String NOT_NULL = " NOT NULL";
	/**
	 * In SQLite, a conflict algorithm named in the INSERT statement itself takes precedence over
	 * this column clause. The CONFLICT_ROLLBACK passed by insertCampaign and insertTriggerConf is
	 * therefore what governs duplicate identifiers there.
	 */
	private static final String UNIQUE = " UNIQUE ON CONFLICT FAIL";
	/**
	 * _ID is an INTEGER PRIMARY KEY and so an alias of the rowid. Every lookup and update in this
	 * class matches on COLUMN_NAME_ID (the session's local id) instead. The start date is NOT
	 * NULL, so insertSession must always supply it.
	 */
	private static final String CREATE_SESSIONS_TABLE = CREATE_TABLE + Contracts.SessionEntry.TABLE_NAME + '('
			+ Contracts.SessionEntry._ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
			+ Contracts.SessionEntry.COLUMN_NAME_ID + INTEGER_TYPE + COMMA_SEP
			+ Contracts.SessionEntry.COLUMN_NAME_SESSION_ID + TEXT_TYPE + COMMA_SEP
			+ Contracts.SessionEntry.COLUMN_NAME_START_DATE + INTEGER_TYPE + NOT_NULL + COMMA_SEP
			+ Contracts.SessionEntry.COLUMN_NAME_SESSION_ID_DATE + INTEGER_TYPE + COMMA_SEP
			+ Contracts.SessionEntry.COLUMN_NAME_CLOSED + INTEGER_TYPE
			+ ");";
	/**
	 * The session id column holds the session's local id (the sessions table's COLUMN_NAME_ID),
	 * not its rowid. Type, name, date and sent are NOT NULL, so insertLog must fill each of them.
	 */
	private static final String CREATE_LOGS_TABLE = CREATE_TABLE + Contracts.LogEntry.TABLE_NAME + '('
			+ Contracts.LogEntry._ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
			+ Contracts.LogEntry.COLUMN_NAME_SESSION_ID + INTEGER_TYPE + NOT_NULL + COMMA_SEP
			+ Contracts.LogEntry.COLUMN_NAME_TYPE + INTEGER_TYPE + NOT_NULL + COMMA_SEP
			+ Contracts.LogEntry.COLUMN_NAME_DETAILS + TEXT_TYPE + COMMA_SEP
			+ Contracts.LogEntry.COLUMN_NAME_NAME + TEXT_TYPE + NOT_NULL + COMMA_SEP
			+ Contracts.LogEntry.COLUMN_NAME_USER_ID + TEXT_TYPE + COMMA_SEP
			+ Contracts.LogEntry.COLUMN_NAME_DATE + INTEGER_TYPE + NOT_NULL + COMMA_SEP
			+ Contracts.LogEntry.COLUMN_NAME_SENT + INTEGER_TYPE + NOT_NULL
			+ ");";
	/**
	 * The identifier is unique, so one campaign identifier maps to one row. Viewed, triggered,
	 * canceled and the in-app delay are NOT NULL, which is why insertCampaign writes explicit
	 * false values for the three flags.
	 */
	private static final String CREATE_CAMPAIGNS_TABLE = CREATE_TABLE + Contracts.CampaignEntry.TABLE_NAME +  '('
			+ Contracts.CampaignEntry._ID + INTEGER_TYPE  + PRIMARY_KEY + COMMA_SEP
			+ Contracts.CampaignEntry.COLUMN_NAME_IDENTIFIER + TEXT_TYPE + UNIQUE + COMMA_SEP
			+ Contracts.CampaignEntry.COLUMN_NAME_HAS_TRIGGER + INTEGER_TYPE + COMMA_SEP
			+ Contracts.CampaignEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignEntry.COLUMN_NAME_START_DATE + INTEGER_TYPE + COMMA_SEP
			+ Contracts.CampaignEntry.COLUMN_NAME_END_DATE + INTEGER_TYPE + COMMA_SEP
			+ Contracts.CampaignEntry.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignEntry.COLUMN_NAME_CONTENT + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignEntry.COLUMN_NAME_VIEWED + INTEGER_TYPE + NOT_NULL + COMMA_SEP
			+ Contracts.CampaignEntry.COLUMN_NAME_TRIGGERED + INTEGER_TYPE + NOT_NULL + COMMA_SEP
			+ Contracts.CampaignEntry.COLUMN_NAME_CANCELED + INTEGER_TYPE + NOT_NULL + COMMA_SEP
			+ Contracts.CampaignEntry.COLUMN_NAME_IN_APP_DELAY + INTEGER_TYPE + NOT_NULL
			+ ");";
	/**
	 * Uniqueness on the campaign identifier allows at most one trigger configuration per campaign,
	 * which matches the LIMIT 1 read in getTriggerConfForCampaign.
	 */
	private static final String CREATE_TRIGGER_CONF_TABLE = CREATE_TABLE + Contracts.CampaignTriggerConfEntry.TABLE_NAME + '('
			+ Contracts.CampaignTriggerConfEntry._ID + INTEGER_TYPE  + PRIMARY_KEY + COMMA_SEP
			+ Contracts.CampaignTriggerConfEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + TEXT_TYPE + UNIQUE + COMMA_SEP
			+ Contracts.CampaignTriggerConfEntry.COLUMN_NAME_EVERY_TIME + INTEGER_TYPE + COMMA_SEP
			+ Contracts.CampaignTriggerConfEntry.COLUMN_NAME_BOOLEAN_LOGIC + TEXT_TYPE
			+ ");";
	/**
	 * The trigger configuration identifier is unique, so each trigger configuration has at most
	 * one unless event. getUnlessEventForTriggerConf reads only the first row for that reason.
	 */
	private static final String CREATE_TRIGGER_CONF_UNLESS_EVENT_TABLE = CREATE_TABLE + Contracts.CampaignTriggerConfUnlessEventEntry.TABLE_NAME + '('
			+ Contracts.CampaignTriggerConfUnlessEventEntry._ID + INTEGER_TYPE  + PRIMARY_KEY + COMMA_SEP
			+ Contracts.CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER + INTEGER_TYPE + UNIQUE + COMMA_SEP
			+ Contracts.CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_BOOLEAN_LOGIC + TEXT_TYPE
			+ ");";
	/**
	 * The trigger configuration identifier is a TEXT column but receives a long rowid. Queries
	 * bind String.valueOf of that id, so the stored text and the bound argument compare equal.
	 */
	private static final String CREATE_TRIGGER_TABLE = CREATE_TABLE + Contracts.CampaignTriggerEntry.TABLE_NAME + '('
			+ Contracts.CampaignTriggerEntry._ID + INTEGER_TYPE  + PRIMARY_KEY + COMMA_SEP
			+ Contracts.CampaignTriggerEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignTriggerEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignTriggerEntry.COLUMN_NAME_BOOLEAN_LOGIC + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignTriggerEntry.COLUMN_NAME_APP_LAUNCH_COUNT + INTEGER_TYPE
			+ ");";
	/**
	 * The trigger identifier points at a trigger row's _ID. The campaign identifier is repeated
	 * here so deleteCampaignTriggers and resetCampaignTriggers can reach these rows without
	 * joining.
	 */
	private static final String CREATE_EVENT_CONF_TABLE = CREATE_TABLE + Contracts.CampaignEventConfEntry.TABLE_NAME + '('
			+ Contracts.CampaignEventConfEntry._ID + INTEGER_TYPE  + PRIMARY_KEY + COMMA_SEP
			+ Contracts.CampaignEventConfEntry.COLUMN_NAME_TRIGGER_IDENTIFIER + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignEventConfEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignEventConfEntry.COLUMN_NAME_IDENTIFIER + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignEventConfEntry.COLUMN_NAME_THRESHOLD + INTEGER_TYPE + COMMA_SEP
			+ Contracts.CampaignEventConfEntry.COLUMN_NAME_COUNT + INTEGER_TYPE + COMMA_SEP
			+ Contracts.CampaignEventConfEntry.COLUMN_NAME_OPERATOR + TEXT_TYPE
			+ ");";
	/**
	 * The event configuration identifier column stores either an event configuration's rowid or an
	 * unless event's rowid, depending on the parent. Those two id spaces overlap, and the
	 * is-unless-event flag is what tells the parents apart on every read.
	 */
	private static final String CREATE_EVENT_TABLE = CREATE_TABLE + Contracts.CampaignEventEntry.TABLE_NAME + '('
			+ Contracts.CampaignEventEntry._ID + INTEGER_TYPE  + PRIMARY_KEY + COMMA_SEP
			+ Contracts.CampaignEventEntry.COLUMN_NAME_EVENT_CONF_IDENTIFIER + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignEventConfEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignEventEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignEventEntry.COLUMN_NAME_IS_UNLESS_EVENT + INTEGER_TYPE + COMMA_SEP
			+ Contracts.CampaignEventEntry.COLUMN_NAME_TYPE + INTEGER_TYPE + COMMA_SEP
			+ Contracts.CampaignEventEntry.COLUMN_NAME_DETAIL_STRING + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignEventEntry.COLUMN_NAME_DETAIL_HASH + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignEventEntry.COLUMN_NAME_UNLESS_EVENT_TRIGGERED + INTEGER_TYPE
			+ ");";
	/**
	 * Latitude and longitude are stored as REAL; the radius is stored as an integer.
	 */
	private static final String CREATE_GEOFENCING_AREA_TABLE = CREATE_TABLE + Contracts.CampaignGeofencingAreaEntry.TABLE_NAME + '('
			+ Contracts.CampaignGeofencingAreaEntry._ID + INTEGER_TYPE  + PRIMARY_KEY + COMMA_SEP
			+ Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_AREA_ID + TEXT_TYPE + COMMA_SEP
			+ Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_LATITUDE + REAL_TYPE + COMMA_SEP
			+ Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_LONGITUDE + REAL_TYPE + COMMA_SEP
			+ Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_RADIUS + INTEGER_TYPE
			+ ");";

	/**
	 * This table has no _ID column. Its composite primary key is customer id, key, value and
	 * action, so saving the same four values a second time violates the key; save catches that and
	 * returns 0.
	 */
	private static final String CREATE_ATTRIBUTE_TABLE =
			CREATE_TABLE + Contracts.AttributeEntry.TABLE_NAME + '('
			+ Contracts.AttributeEntry.COLUMN_NAME_CUSTOMER_ID + TEXT_TYPE + COMMA_SEP
			+ Contracts.AttributeEntry.COLUMN_NAME_CUSTOMER_ID_TYPE + TEXT_TYPE + COMMA_SEP
			+ Contracts.AttributeEntry.COLUMN_NAME_ATTRIBUTE_KEY + TEXT_TYPE + COMMA_SEP
			+ Contracts.AttributeEntry.COLUMN_NAME_VALUE + TEXT_TYPE + COMMA_SEP
			+ Contracts.AttributeEntry.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP
			+ Contracts.AttributeEntry.COLUMN_NAME_ADDED_TIME + INTEGER_TYPE + COMMA_SEP
			+ Contracts.AttributeEntry.COLUMN_NAME_ACTION + TEXT_TYPE + COMMA_SEP
			+ " PRIMARY KEY ( " +
			Contracts.AttributeEntry.COLUMN_NAME_CUSTOMER_ID
			+ COMMA_SEP
			+ Contracts.AttributeEntry.COLUMN_NAME_ATTRIBUTE_KEY
			+ COMMA_SEP
			+ Contracts.AttributeEntry.COLUMN_NAME_VALUE
			+ COMMA_SEP
			+ Contracts.AttributeEntry.COLUMN_NAME_ACTION
			+ ")"
			+ " );";

	/**
	 * One helper per Database instance. SQLiteOpenHelper keeps the opened connection after the
	 * first get call, so the repeated getWritableDatabase and getReadableDatabase calls below
	 * reuse it.
	 */
	private DatabaseHelper helper;

	/**
	 * Only rejects a null context. The database file is not opened or created until the first
	 * method here asks the helper for a database.
	 */
	public Database(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		helper = new DatabaseHelper(context);
	}

	/**
	 * Save a Session.
	 *
	 * @param session The session to save.
	 * @return The row ID of the newly inserted row, or -1 if an error occurred.
	 */
	public long insertSession(Session session) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// getStartDate must be non-null because the column is NOT NULL. The session id is not
		// written, so a new row shows up in getSessionsWithoutSessionId until setSessionId or
		// updateSession fills it.
		values.put(Contracts.SessionEntry.COLUMN_NAME_START_DATE, session.getStartDate().getTime());
		values.put(Contracts.SessionEntry.COLUMN_NAME_ID, session.getLocalId());
		// Booleans are stored as 1 and 0. countClosedSessions and deleteSession compare against
		// the value 1.
		values.put(Contracts.SessionEntry.COLUMN_NAME_CLOSED, session.isClosed() ? 1 : 0);
		return db.insert(Contracts.SessionEntry.TABLE_NAME, null, values);
	}

	/**
	 * Update a session.
	 *
	 * @param session The session to update
	 * @return the number of rows affected
	 */
	public int updateSession(Session session) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only a non-empty id is written, so an empty one never overwrites a stored id. With an
		// empty id the values stay empty, and SQLiteDatabase.update does not accept empty values.
		if (!TextUtils.isEmpty(session.getSessionId())){
			values.put(Contracts.SessionEntry.COLUMN_NAME_SESSION_ID, session.getSessionId());
		}
		// The row is matched by the session's local id column, not the rowid.
		String where = Contracts.SessionEntry.COLUMN_NAME_ID + "=?";
		String[] whereArgs = {String.valueOf(session.getLocalId())};

		return db.update(Contracts.SessionEntry.TABLE_NAME, values, where, whereArgs);
	}

	/**
	 * Close a session
	 *
	 * @param sessionId The session ID to mark as closed
	 * @return the number of rows affected
	 */
	public int markSessionClosed(long sessionId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// deleteSession removes only rows whose closed column is 1, so a session must pass through
		// here before it can be deleted.
		values.put(Contracts.SessionEntry.COLUMN_NAME_CLOSED, 1);
		String where = Contracts.SessionEntry.COLUMN_NAME_ID + "=?";
		String[] whereArgs = {String.valueOf(sessionId)};

		return db.update(Contracts.SessionEntry.TABLE_NAME, values, where ,whereArgs);
	}

	/**
	 * @return The sessions present in the database that have a session id
	 */
	public List<Session> getSessions() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Excludes both NULL and empty-string ids. getSessionsWithoutSessionId selects exactly the
		// complement, so every session appears in exactly one of the two lists.
		String selection = Contracts.SessionEntry.COLUMN_NAME_SESSION_ID + " IS NOT NULL AND " + Contracts.SessionEntry.COLUMN_NAME_SESSION_ID + " != ''";
		// Sorting by rowid descending returns the most recently inserted sessions first.
		String sortOrder = Contracts.SessionEntry._ID + " DESC";
		Cursor cursor = db.query(Contracts.SessionEntry.TABLE_NAME, Contracts.SessionEntry.ALL_COLUMNS,
									selection, null, null, null, sortOrder);
		List<Session> sessions = getSessionListFromCursor(cursor);
		cursor.close();
		return sessions;
	}

	/**
	 * @return All sessions present in the database with no SessionId
	 */
	public List<Session> getSessionsWithoutSessionId() {
		SQLiteDatabase db = helper.getWritableDatabase();

		// The condition has no placeholders, which is why the empty selectionArgs array below is
		// enough.
		String selection = "(" + Contracts.SessionEntry.COLUMN_NAME_SESSION_ID +  " IS NULL OR " +
								Contracts.SessionEntry.COLUMN_NAME_SESSION_ID + " = " + "'' )"
								;
		String[] selectionArgs = { };
		String sortOrder = Contracts.SessionEntry._ID+ " DESC";
		Cursor cursor = db.query(Contracts.SessionEntry.TABLE_NAME, Contracts.SessionEntry.ALL_COLUMNS,
				selection, selectionArgs, null, null, sortOrder);
		List<Session> sessions = getSessionListFromCursor(cursor);
		cursor.close();
		return sessions;
	}

	public int countClosedSessions() {
		SQLiteDatabase db = helper.getWritableDatabase();

		// Counts only sessions marked closed through insertSession or markSessionClosed. The count
		// is taken from the cursor's size rather than a COUNT query.
		String selection = Contracts.SessionEntry.COLUMN_NAME_CLOSED + "=?";
		String[] selectionArgs = {Integer.toString(1)};

		Cursor cursor = db.query(Contracts.SessionEntry.TABLE_NAME, Contracts.SessionEntry.ALL_COLUMNS,
				selection, selectionArgs, null, null, null);

		int nbExpiredSessions = cursor.getCount();
		cursor.close();
		return nbExpiredSessions;
	}

	/**
	 * Consumes the cursor from its current position but does not close it. Callers close it once
	 * the list is built.
	 */
	private List<Session> getSessionListFromCursor(Cursor cursor) {
		ArrayList<Session> sessions = new ArrayList<>();
		while (cursor.moveToNext()) {
			sessions.add(StorageUtils.getSession(cursor));
		}
		return sessions;
	}

	/**
	 * Find a session in the database, given its local id
	 *
	 * @param id The local id of the session to find
	 * @return the found session, null if no session was found
	 */
	public Session getSession(long id) {
		Session session = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		String selection = Contracts.SessionEntry.COLUMN_NAME_ID + "=?";
		String[] selectionArgs = { String.valueOf(id) };
		Cursor cursor = db.query(Contracts.SessionEntry.TABLE_NAME, Contracts.SessionEntry.ALL_COLUMNS,
									selection, selectionArgs, null, null, null);
		// If several rows share the same local id, only the first row the cursor yields is
		// returned. With no row the method returns null.
		if (cursor.moveToFirst()) {
			session = StorageUtils.getSession(cursor);
		}
		cursor.close();
		return session;

	}

	/**
	 * Set the session id of a session and the date it was set
	 *
	 * @param sessionId The local id of the session
	 * @param id The session id to store
	 * @return the number of rows affected
	 */
	public int setSessionId(long sessionId, String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Contracts.SessionEntry.COLUMN_NAME_SESSION_ID, id);
		// Records the current wall-clock time, in milliseconds, as the moment the session id was
		// assigned.
		values.put(Contracts.SessionEntry.COLUMN_NAME_SESSION_ID_DATE, new Date().getTime());
		String where = Contracts.SessionEntry.COLUMN_NAME_ID + "=?";
		String[] whereArgs = { String.valueOf(sessionId) };
		return db.update(Contracts.SessionEntry.TABLE_NAME, values, where, whereArgs);
	}

	/**
	 * Save a Log
	 *
	 * @param log The Log to save
	 * @return The row ID of the newly inserted row, or -1 if an error occurred.
	 */
	public long insertLog(Log log) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Contracts.LogEntry.COLUMN_NAME_TYPE, log.getLogType());
		values.put(Contracts.LogEntry.COLUMN_NAME_NAME, log.getName());
		values.put(Contracts.LogEntry.COLUMN_NAME_DATE, log.getDate().getTime());
		values.put(Contracts.LogEntry.COLUMN_NAME_SESSION_ID, log.getSessionLocalId());
		// Details are serialized only when present; otherwise the nullable details column stays
		// NULL.
		if (log.getDetails() != null) {
			values.put(Contracts.LogEntry.COLUMN_NAME_DETAILS, log.getDetails().forStorage());
		}
		values.put(Contracts.LogEntry.COLUMN_NAME_USER_ID, log.getUserId());
		values.put(Contracts.LogEntry.COLUMN_NAME_SENT, log.isSent() ? 1 : 0);
		return db.insert(Contracts.LogEntry.TABLE_NAME, null, values);
	}

	/**
	 * Update every log from the same session with the same userId
	 *
	 * @param userId The userId to set for every log from the same session
	 * @param localSessionId The log's session local Id
	 * @return The number of updated Logs
	 */
	public int updateLogUserIdForSession(String userId, long localSessionId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Contracts.LogEntry.COLUMN_NAME_USER_ID, userId);
		// Every log of the session is updated, sent and unsent alike.
		String where = Contracts.LogEntry.COLUMN_NAME_SESSION_ID + "=?";
		String[] whereArgs = { String.valueOf(localSessionId) };
		return db.update(Contracts.LogEntry.TABLE_NAME, values, where, whereArgs);
	}

	/**
	 * Mark a Log as sent.
	 *
	 * @param log The updated Log
	 * @return The number of rows affected
	 */
	public int markLogSent(Log log) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Contracts.LogEntry.COLUMN_NAME_SENT, 1);
		// Matches on the rowid, so the log must carry the database id it was loaded with. An id
		// that matches nothing updates 0 rows.
		String where = Contracts.LogEntry._ID + "=?";
		String[] whereArgs = { String.valueOf(log.getDatabaseId()) };
		return db.update(Contracts.LogEntry.TABLE_NAME, values, where, whereArgs);
	}

	/**
	 * Find every Log with a specific SessionId
	 *
	 * @param sessionId The session id linked to the searched Logs
	 * @return Every Logs found with the given SessionId
	 */
	public List<Log> getLogsForSession(long sessionId) {
		ArrayList<Log> logs = new ArrayList<>();
		SQLiteDatabase db = helper.getWritableDatabase();
		String selection = Contracts.LogEntry.COLUMN_NAME_SESSION_ID + "=?";
		String[] selectionArgs = { String.valueOf(sessionId) };
		// Ascending rowid returns logs in insertion order.
		String sortOrder = Contracts.LogEntry._ID + " ASC";
		Cursor cursor = db.query(Contracts.LogEntry.TABLE_NAME, Contracts.LogEntry.ALL_COLUMNS,
									selection, selectionArgs, null, null, sortOrder);
		while (cursor.moveToNext()) {
			logs.add(StorageUtils.getLog(cursor));
		}
		cursor.close();
		return logs;
	}

	/**
	 * Find every Log of a specified length with a specific SessionId and an unsent flag
	 *
	 * @param limit The maximum size of the returned list
	 * @return The list of found Logs
	 */
	public List<Log> getNotSentLogsForSession(long sessionId, int limit) {
		ArrayList<Log> logs = new ArrayList<>();
		SQLiteDatabase db = helper.getWritableDatabase();
		String selection = Contracts.LogEntry.COLUMN_NAME_SENT + "=? AND " + Contracts.LogEntry.COLUMN_NAME_SESSION_ID + "=?";
		String[] selectionArgs = { Integer.toString(0), String.valueOf(sessionId) };
		String sortOrder = Contracts.LogEntry._ID + " ASC";
		Cursor cursor = db.query(Contracts.LogEntry.TABLE_NAME, Contracts.LogEntry.ALL_COLUMNS,
								selection, selectionArgs, null, null, sortOrder);
		int count = 0;
		// The limit is applied in Java, not in SQL, so the query still reads every unsent log of
		// the session. For example, with limit 50 and 120 unsent rows, the 50 oldest are returned;
		// a limit of 0 or less returns an empty list.
		while (cursor.moveToNext() && count < limit) {
			logs.add(StorageUtils.getLog(cursor));
			count++;
		}
		cursor.close();
		return logs;
	}

	public boolean deleteSessionAndLogs(Session session) {
		// The session row is deleted only if it is closed, but its logs are deleted either way.
		// The returned value reflects the log deletion alone.
		deleteSession(session.getLocalId());
		return deleteLogs(session.getLocalId());
	}

	public boolean deleteSession(long sessionId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The closed=1 condition leaves open sessions in place even when their local id matches.
		String where = Contracts.SessionEntry.COLUMN_NAME_ID + "=?" + " AND " + Contracts.SessionEntry.COLUMN_NAME_CLOSED + "=1";
		String whereArgs[] = { String.valueOf(sessionId) };
		return (db.delete(Contracts.SessionEntry.TABLE_NAME,
							where,
							whereArgs) > 0);
	}

	public boolean deleteLogs(long lastSessionLocalId) {
		SQLiteDatabase db = helper.getWritableDatabase();

		// The parameter is compared against each log's session local id, and the method returns
		// true when at least one log was removed.
		String where =  Contracts.LogEntry.COLUMN_NAME_SESSION_ID + "=?";

		String whereArgs[] = { String.valueOf(lastSessionLocalId) };
		int result = db.delete(Contracts.LogEntry.TABLE_NAME, where, whereArgs);
		return result != 0;
	}

	/**
	 * Save a Campaign. This also saves its trigger and every content related to the trigger.
	 *
	 * @param campaign The campaign to save
	 * @return The row ID of the newly inserted row, or -1 if an error occurred.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public long insertCampaign(Campaign campaign) {
		// insertWithOnConflict exists only from API level 8 (FROYO). On older devices nothing is
		// stored and -1 is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			return -1;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(Contracts.CampaignEntry.COLUMN_NAME_IDENTIFIER, campaign.getIdentifier());
		values.put(Contracts.CampaignEntry.COLUMN_NAME_NAME, campaign.getName());
		// ContentValues stores these booleans as 1 and 0, which the has-trigger filter in
		// getCurrentCampaigns matches with "1" and "0".
		values.put(Contracts.CampaignEntry.COLUMN_NAME_HAS_TRIGGER, campaign.hasTrigger());
		values.put(Contracts.CampaignEntry.COLUMN_NAME_START_DATE, campaign.getStartDate().getTime());
		values.put(Contracts.CampaignEntry.COLUMN_NAME_END_DATE, campaign.getEndDate().getTime());
		values.put(Contracts.CampaignEntry.COLUMN_NAME_TYPE, campaign.getCampaignType().getValue());
		values.put(Contracts.CampaignEntry.COLUMN_NAME_CONTENT, campaign.getContent());
		// A newly received campaign starts not viewed, not triggered and not canceled;
		// updateCampaign and markCampaignAsViewed change these flags later.
		values.put(Contracts.CampaignEntry.COLUMN_NAME_VIEWED, false);
		values.put(Contracts.CampaignEntry.COLUMN_NAME_TRIGGERED, false);
		values.put(Contracts.CampaignEntry.COLUMN_NAME_CANCELED, false);
		values.put(Contracts.CampaignEntry.COLUMN_NAME_IN_APP_DELAY, campaign.getDelay());

		long result = -1;
		// With CONFLICT_ROLLBACK, a duplicate identifier makes the insert throw instead of
		// returning. The exception is caught, so result stays -1.
		try {
			result = db.insertWithOnConflict(Contracts.CampaignEntry.TABLE_NAME, null, values,
					SQLiteDatabase.CONFLICT_ROLLBACK);
		} catch (SQLiteException e) {
		}

		// Children and the receipt log are written only when the campaign row itself was stored,
		// so a duplicate campaign creates no second trigger tree. The trigger configuration is
		// keyed by the campaign identifier, not by the new rowid.
		if (result != -1) {
			if (campaign.getTriggerConf() != null) {
				insertTriggerConf(db, campaign.getTriggerConf(), campaign.getIdentifier());
			}
			Hub.getLogManager().log(LogType.AUTOMATIC, "FALogNameDidReceiveTheCampaign", new Details(campaign.getIdentifier()));
		}

		return result;
	}

	/**
	 * Save a trigger configuration and all its children.
	 *
	 * @param campaignIdentifier The identifier of the campaign owning the trigger configuration
	 * @param triggerConf The trigger configuration
	 * @return The row ID of the newly inserted row, or -1 if an error occurred.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private long insertTriggerConf(SQLiteDatabase db, CampaignTriggerConf triggerConf, String campaignIdentifier) {
		ContentValues values = new ContentValues();
		values.put(Contracts.CampaignTriggerConfEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER, campaignIdentifier);
		// A null boolean logic leaves the column NULL rather than failing.
		if (triggerConf.getBooleanLogic() != null) {
			values.put(Contracts.CampaignTriggerConfEntry.COLUMN_NAME_BOOLEAN_LOGIC, triggerConf.getBooleanLogic().getRepresentation());
		}
		values.put(Contracts.CampaignTriggerConfEntry.COLUMN_NAME_EVERY_TIME, triggerConf.isEveryTime());
		long result = -1;
		try {
			// The campaign identifier is unique in this table, so a second configuration for the
			// same campaign throws here. It is then caught and reported as -1.
			result = db.insertWithOnConflict(Contracts.CampaignTriggerConfEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_ROLLBACK);
		} catch (SQLiteException e) {
		}

		// The new rowid becomes the parent key of every trigger, the unless event and every
		// geofencing area. When the insert fails, none of them are written.
		if (result != -1) {
			if (triggerConf.getCampaignTriggers() != null) {
				for (CampaignTrigger campaignTrigger : triggerConf.getCampaignTriggers()) {
					insertTrigger(db, campaignTrigger, result, campaignIdentifier);
				}
			}
			CampaignTriggerUnlessEvent unlessEvent = triggerConf.getUnlessEvent();
			if (unlessEvent != null) {
				insertUnlessEvent(db, unlessEvent, result, campaignIdentifier);
			}
			if (triggerConf.getGeofencingAreas() != null) {
				for (CampaignGeofencingArea geofencingArea : triggerConf.getGeofencingAreas()) {
					insertGeofencingArea(db, geofencingArea, result, campaignIdentifier);
				}
			}
		}

		return result;
	}

	private long insertTrigger(SQLiteDatabase db, CampaignTrigger campaignTrigger, long triggerConfIdentifier, String campaignIdentifier) {
		ContentValues values = new ContentValues();
		values.put(Contracts.CampaignTriggerEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER, triggerConfIdentifier);
		values.put(Contracts.CampaignTriggerEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER, campaignIdentifier);
		if (campaignTrigger.getBooleanLogic() != null) {
			values.put(Contracts.CampaignTriggerEntry.COLUMN_NAME_BOOLEAN_LOGIC, campaignTrigger.getBooleanLogic().getRepresentation());
		}
		// A plain insert reports failure as -1, and in that case the trigger's event
		// configurations are skipped.
		long result = db.insert(Contracts.CampaignTriggerEntry.TABLE_NAME, null, values);

		if (result != -1 && campaignTrigger.getEventConfs() != null) {
			for (CampaignTriggerEventConf campaignEventConf : campaignTrigger.getEventConfs()) {
				// Each event configuration receives this trigger's rowid as its trigger
				// identifier, which getEventConfsForTrigger later queries on.
				insertEventConf(db, campaignEventConf, result, campaignIdentifier);
			}
		}

		return result;
	}

	private long insertUnlessEvent(SQLiteDatabase db, CampaignTriggerUnlessEvent unlessEvent, long triggerConfIdentifier, String campaignIdentifier) {
		ContentValues values = new ContentValues();
		values.put(Contracts.CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER, triggerConfIdentifier);
		values.put(Contracts.CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER, campaignIdentifier);
		if (unlessEvent.getBooleanLogic() != null) {
			values.put(Contracts.CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_BOOLEAN_LOGIC, unlessEvent.getBooleanLogic().getRepresentation());
		}

		// The trigger configuration identifier is unique in this table, so a second unless event
		// for the same configuration returns -1 and its events are skipped.
		long result = db.insert(Contracts.CampaignTriggerConfUnlessEventEntry.TABLE_NAME, null, values);

		if (result != -1 && unlessEvent.getEvents() != null) {
			for (CampaignTriggerEvent event : unlessEvent.getEvents()) {
				// The unless event's rowid is passed as the event's parent id, and insertEvent
				// stores it in the event configuration column. The reader tells these events apart
				// through the is-unless-event flag that each event carries.
				insertEvent(db, event, result, campaignIdentifier);
			}
		}

		return result;
	}

	private long insertGeofencingArea(SQLiteDatabase db, CampaignGeofencingArea geofencingArea, long triggerConfIdentifier, String campaignIdentifier) {
		ContentValues values = new ContentValues();
		values.put(Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER, triggerConfIdentifier);
		values.put(Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER, campaignIdentifier);
		values.put(Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_AREA_ID, geofencingArea.getAreaId());
		values.put(Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_LONGITUDE, geofencingArea.getLongitude());
		values.put(Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_LATITUDE, geofencingArea.getLatitude());
		values.put(Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_RADIUS, geofencingArea.getRadius());

		// Areas are leaves of the tree and have no child rows.
		return db.insert(Contracts.CampaignGeofencingAreaEntry.TABLE_NAME, null, values);
	}

	private long insertEventConf(SQLiteDatabase db, CampaignTriggerEventConf campaignEventConf, long triggerIdentifier, String campaignIdentifier) {
		ContentValues values = new ContentValues();
		values.put(Contracts.CampaignEventConfEntry.COLUMN_NAME_TRIGGER_IDENTIFIER, triggerIdentifier);
		values.put(Contracts.CampaignEventConfEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER, campaignIdentifier);
		values.put(Contracts.CampaignEventConfEntry.COLUMN_NAME_IDENTIFIER, campaignEventConf.getIdentifier());
		values.put(Contracts.CampaignEventConfEntry.COLUMN_NAME_THRESHOLD, campaignEventConf.getThreshold());
		values.put(Contracts.CampaignEventConfEntry.COLUMN_NAME_COUNT, campaignEventConf.getCount());
		// getOperator is dereferenced, so every event configuration must have an operator.
		values.put(Contracts.CampaignEventConfEntry.COLUMN_NAME_OPERATOR, campaignEventConf.getOperator().getRepresentation());

		long result = db.insert(Contracts.CampaignEventConfEntry.TABLE_NAME, null, values);

		// An event configuration owns at most one event, which is read back with LIMIT 1 in
		// getEventForEventConf.
		if (result != -1 && campaignEventConf.getEvent() != null) {
			insertEvent(db, campaignEventConf.getEvent(), result, campaignIdentifier);
		}

		return result;
	}

	private long insertEvent(SQLiteDatabase db, CampaignTriggerEvent event, long eventConfIdentifier, String campaignIdentifier) {
		ContentValues values = new ContentValues();
		// This parent id is either an event configuration rowid or an unless event rowid. The
		// is-unless-event value written below decides which reader finds the row.
		values.put(Contracts.CampaignEventEntry.COLUMN_NAME_EVENT_CONF_IDENTIFIER, eventConfIdentifier);
		values.put(Contracts.CampaignEventConfEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER, campaignIdentifier);
		values.put(Contracts.CampaignEventEntry.COLUMN_NAME_NAME, event.getName());
		values.put(Contracts.CampaignEventEntry.COLUMN_NAME_IS_UNLESS_EVENT, event.isUnlessEvent());
		values.put(Contracts.CampaignEventEntry.COLUMN_NAME_TYPE, event.getType());
		values.put(Contracts.CampaignEventEntry.COLUMN_NAME_DETAIL_STRING, event.getDetail());
		values.put(Contracts.CampaignEventEntry.COLUMN_NAME_DETAIL_HASH, event.getHash());
		// The unless-event-triggered flag is stored as given. resetCampaignTriggers later sets it
		// back to 0.
		values.put(Contracts.CampaignEventEntry.COLUMN_NAME_UNLESS_EVENT_TRIGGERED, event.isUnlessEventTriggered());

		long result = db.insert(Contracts.CampaignEventEntry.TABLE_NAME, null, values);
		return result;
	}

	/**
	 * Store a user attribute in the database
	 *
	 * @param customerAttribute to store.
	 * @return The ID of the saved attribute (0 when failed)
	 */
	public long save(FAAttribute customerAttribute) {
		// Failure is reported as 0 here, not as the -1 that the other insert methods return.
		long res = 0;

		try {
			SQLiteDatabase db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(Contracts.AttributeEntry.COLUMN_NAME_CUSTOMER_ID, customerAttribute.getCustomerId());
			values.put(Contracts.AttributeEntry.COLUMN_NAME_CUSTOMER_ID_TYPE, customerAttribute.getCustomerIdType());
			Object value = customerAttribute.getAttributeValue();
			// A null value is stored as SQL NULL. String.valueOf would otherwise turn it into the
			// four-character text "null".
			if (value == null) {
				values.put(Contracts.AttributeEntry.COLUMN_NAME_VALUE, (String)null);
			} else{
				values.put(
						Contracts.AttributeEntry.COLUMN_NAME_VALUE,
						String.valueOf(customerAttribute.getAttributeValue()));
			}
			// The attribute type is stored by its enum name, and getAttributes passes that same
			// string back to setAttributeType.
			values.put(Contracts.AttributeEntry.COLUMN_NAME_TYPE, customerAttribute.getAttributeType().name());
			values.put(Contracts.AttributeEntry.COLUMN_NAME_ATTRIBUTE_KEY, customerAttribute.getAttributeKey());
			values.put(Contracts.AttributeEntry.COLUMN_NAME_ACTION,
					customerAttribute.getActionType());
			// The insertion time in milliseconds orders getAttributes, oldest first.
			values.put(Contracts.AttributeEntry.COLUMN_NAME_ADDED_TIME, System.currentTimeMillis());

			// For an attribute whose isSet is false, every stored value under the same key,
			// customer id and action is removed first. The insert below then leaves only the new
			// value.
			if(!customerAttribute.isSet()) {
				deleteAttribute(customerAttribute);
			}

			// insertOrThrow raises an exception on a primary-key conflict, for example the same
			// customer, key, value and action saved twice. That exception is handled by the catch
			// below.
			res = db.insertOrThrow(Contracts.AttributeEntry.TABLE_NAME, null, values);
		} catch(Throwable e) {
			Ln.w(TAG, "Cannot save duplicate attributes" + customerAttribute);
			res = 0;
		}

		return res;
	}

	/**
	 * Retrieve user attribute in the database
	 * @return list of {@link FAAttribute}
	 */
	public List<FAAttribute> getAttributes() {
		SQLiteDatabase db = helper.getWritableDatabase();

		List<FAAttribute> attributes = new ArrayList<>();

		Cursor cursor;
		// Returns at most AttributeManager.MAX_SIZE_ACCEPTED rows, oldest first by added time.
		// Attributes beyond that count stay stored but are not returned.
		cursor = db.query(
				Contracts.AttributeEntry.TABLE_NAME,
				Contracts.AttributeEntry.ALL_COLUMNS,
				null,
				null,
				null, null, Contracts.AttributeEntry.COLUMN_NAME_ADDED_TIME + " ASC",
				String.valueOf(AttributeManager.MAX_SIZE_ACCEPTED));

		while (cursor.moveToNext()) {

			FAAttribute attribute = new FAAttribute();
			attribute.setCustomerId(cursor.getString(cursor.getColumnIndex(Contracts.AttributeEntry.COLUMN_NAME_CUSTOMER_ID)));
			attribute.setCustomerIdType(cursor.getString(cursor.getColumnIndex(Contracts.AttributeEntry.COLUMN_NAME_CUSTOMER_ID_TYPE)));
			attribute.setAttributeKey(cursor.getString(cursor.getColumnIndex(Contracts.AttributeEntry.COLUMN_NAME_ATTRIBUTE_KEY)));
			// Values come back as strings whatever their original type; a NULL value comes back as
			// null.
			attribute.setAttributeValue(cursor.getString(cursor.getColumnIndex(Contracts.AttributeEntry.COLUMN_NAME_VALUE)));
			attribute.setActionType(cursor.getString(cursor.getColumnIndex(Contracts.AttributeEntry.COLUMN_NAME_ACTION)));

			attribute.setAttributeType(cursor.getString(cursor.getColumnIndex(Contracts.AttributeEntry.COLUMN_NAME_TYPE)));
			attribute.setAddedTime(cursor.getLong(cursor.getColumnIndex(Contracts.AttributeEntry.COLUMN_NAME_ADDED_TIME)));

			attributes.add(attribute);
		}
		cursor.close();
		return attributes;
	}


	/**
	 * Update a campaign whether it have been viewed, triggered or canceled
	 *
	 * @param campaign to update
	 * @return the number of rows affected
	 */
	public int updateCampaign(Campaign campaign) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Contracts.CampaignEntry.COLUMN_NAME_VIEWED, campaign.isViewed());
		values.put(Contracts.CampaignEntry.COLUMN_NAME_TRIGGERED, campaign.isTriggered());
		values.put(Contracts.CampaignEntry.COLUMN_NAME_CANCELED, campaign.isCanceled());
		// Matches the campaign by rowid and writes only the three state flags; the start date, end
		// date and content are untouched.
		String where = Contracts.CampaignEntry._ID + "=?";
		String[] whereArgs = { String.valueOf(campaign.getDatabaseId()) };
		return db.update(Contracts.CampaignEntry.TABLE_NAME, values, where ,whereArgs);
	}

	/**
	 * Reset the states of campaigns for a new session
	 *
	 * @return the number of rows affected
	 */
	public int resetCampaignsForNewSession() {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Contracts.CampaignEntry.COLUMN_NAME_TRIGGERED, false);
		values.put(Contracts.CampaignEntry.COLUMN_NAME_CANCELED, false);
		// With no where clause every campaign is updated. The viewed flag is kept, so campaigns
		// already viewed stay out of getCurrentCampaigns.
		return db.update(Contracts.CampaignEntry.TABLE_NAME, values, null ,null);
	}

	/**
	 * Mark a campaign as viewed
	 *
	 * @param campaign to update
	 * @return true if it has been marked as viewed otherwise false
	 */
	public boolean markCampaignAsViewed(Campaign campaign) {
		// A campaign shown every time is never marked viewed: its viewed and canceled flags are
		// cleared so it stays current, and its counters are reset to start over. The triggered
		// flag is written as the campaign object holds it.
		if (campaign.isEveryTime()) {
			campaign.setViewed(false);
			campaign.setCanceled(false);
			int result = updateCampaign(campaign);
			// Zero affected rows means the campaign's database id matched nothing. In that case
			// the counters are left untouched and false is returned.
			if (result == 0){
				Ln.e(TAG, "Every time Campaign " + campaign.getIdentifier() + " cannot be reset");
				return false;
			}
			else {
				Ln.d(TAG, "Every time Campaign " + campaign.getIdentifier() + " reset");
				resetCampaignTriggers(campaign);
			}
			return true;
		} else{
			// Once viewed, a campaign is excluded from getCurrentCampaigns. Its trigger rows are
			// then deleted, while the campaign row itself remains.
			campaign.setViewed(true);

			int result = updateCampaign(campaign);
			if (result == 0){
				Ln.e(TAG, "Campaign " + campaign.getIdentifier() + " cannot be marked as viewed");
				return false;
			}
			else {
				Ln.d(TAG, "Campaign " + campaign.getIdentifier() + " mark as viewed");
				deleteCampaignTriggers(campaign);
			}

			return true;
		}
	}

	/**
	 * Update a campaign event conf
	 *
	 * @param campaignEventConf to update
	 * @return the number of rows affected
	 */
	public int updateCampaignEventConf(CampaignTriggerEventConf campaignEventConf) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only the count column is written. The threshold and operator stay as first stored.
		values.put(Contracts.CampaignEventConfEntry.COLUMN_NAME_COUNT, campaignEventConf.getCount());
		String where = Contracts.CampaignEventConfEntry._ID + "=?";
		String[] whereArgs = { String.valueOf(campaignEventConf.getDatabaseId()) };
		return db.update(Contracts.CampaignEventConfEntry.TABLE_NAME, values, where ,whereArgs);
	}

	/**
	 * Update a campaign event
	 *
	 * @param campaignEvent to update
	 * @return the number of rows affected
	 */
	public int updateCampaignEvent(CampaignTriggerEvent campaignEvent) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only the unless-event-triggered flag is written, and the event is matched by rowid.
		values.put(Contracts.CampaignEventEntry.COLUMN_NAME_UNLESS_EVENT_TRIGGERED, campaignEvent.isUnlessEventTriggered());
		String where = Contracts.CampaignEventEntry._ID + "=?";
		String[] whereArgs = { String.valueOf(campaignEvent.getDatabaseId()) };
		return db.update(Contracts.CampaignEventEntry.TABLE_NAME, values, where ,whereArgs);
	}

	/**
	 * Find a campaign with the specified ID
	 * @param id Campaign ID
	 *
	 * @return The campaign found, otherwise null
	 */
	public Campaign getCampaign(String id) {
		// The identifier is unique, so LIMIT 1 loses nothing. A missing campaign is logged and
		// null is returned.
		SQLiteDatabase db = helper.getReadableDatabase();
		String where = Contracts.CampaignEntry.COLUMN_NAME_IDENTIFIER + " = ?";
		String[] whereArgs = { id };
		Cursor cursor = db.query(Contracts.CampaignEntry.TABLE_NAME, Contracts.CampaignEntry.ALL_COLUMNS,
				where, whereArgs, null, null, null, "1");
		Campaign campaign = null;
		if  (cursor.moveToFirst()) {
			campaign = StorageUtils.getCampaign(cursor);
		} else {
			Ln.d(TAG, "Cannot retrieve campaign : " + id);
		}

		cursor.close();

		// The trigger configuration is loaded whether or not hasTrigger is set, unlike
		// getCampaign(long); without one, getTriggerConfForCampaign returns null.
		if (campaign != null) {
			campaign.setTriggerConf(getTriggerConfForCampaign(campaign));
		}

		return campaign;
	}

	/**
	 * List of current campaigns ordered by id
	 *
	 * @return The  current campaigns list
	 */
	public List<Campaign> getCurrentCampaigns() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Retrieve campaigns with date between start date and end date and not viewed
		String where = Contracts.CampaignEntry.COLUMN_NAME_START_DATE + " <= ? AND " +
				Contracts.CampaignEntry.COLUMN_NAME_END_DATE + " >= ? AND " +
				Contracts.CampaignEntry.COLUMN_NAME_VIEWED + " = 0";
		// The current time is bound as text but compared numerically, because the date columns
		// have INTEGER affinity. A campaign with start 1000 and end 2000 is current for any now
		// from 1000 to 2000 inclusive.
		String now = Long.toString(new Date().getTime());
		String[] whereArgs = {now, now};
		String orderBy = Contracts.CampaignEntry._ID + " DESC";
		Cursor cursor = db.query(Contracts.CampaignEntry.TABLE_NAME, Contracts.CampaignEntry.ALL_COLUMNS,
				where, whereArgs, null, null, orderBy);
		// These campaigns are returned without their trigger configurations.
		List<Campaign> campaigns = getCampaignListFromCursor(cursor);
		cursor.close();
		return campaigns;
	}

	/**
	 * List of current campaigns ordered by id
	 *
	 * @return The  current campaigns list
	 */
	public List<Campaign> getCurrentCampaigns(boolean hasTrigger) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Retrieve campaigns with date between start date and end date and not viewed
		String where = Contracts.CampaignEntry.COLUMN_NAME_START_DATE + " <= ? AND " +
				Contracts.CampaignEntry.COLUMN_NAME_END_DATE + " >= ? AND " +
				Contracts.CampaignEntry.COLUMN_NAME_VIEWED + " = 0" + " AND " +
				Contracts.CampaignEntry.COLUMN_NAME_HAS_TRIGGER + " = ?";
		String now = Long.toString(new Date().getTime());

		// hasTrigger is matched against the stored 1 or 0.
		String[] whereArgs = {now, now, hasTrigger ? "1" : "0"};

		String orderBy = Contracts.CampaignEntry._ID + " DESC";
		Cursor cursor = db.query(Contracts.CampaignEntry.TABLE_NAME, Contracts.CampaignEntry.ALL_COLUMNS,
				where, whereArgs, null, null, orderBy);
		List<Campaign> campaigns = getCampaignListFromCursor(cursor);
		cursor.close();
		// Only trigger campaigns get their configuration loaded. That costs several queries per
		// campaign, one for each level of the tree.
		if (hasTrigger) {
			for (Campaign campaign : campaigns) {
				campaign.setTriggerConf(getTriggerConfForCampaign(campaign));
			}
		}

		return campaigns;
	}

	/**
	 * Find the campaign with the specified id
	 *
	 * @return The campaign found, otherwise null
	 */
	public Campaign getCampaign(long id) {
		Campaign campaign = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// In SQLite, "==" is the same equality test as "=". The rowid is unique, so the order and
		// limit do not change the result.
		String where = Contracts.CampaignEntry._ID + " == ?";
		String[] whereArgs = { Long.toString(id) };
		String orderBy = Contracts.CampaignEntry._ID + " DESC";
		Cursor cursor = db.query(Contracts.CampaignEntry.TABLE_NAME, Contracts.CampaignEntry.ALL_COLUMNS,
				where, whereArgs, null, null, orderBy, "1");
		if  (cursor.moveToFirst()) {
			campaign = StorageUtils.getCampaign(cursor);
		}
		cursor.close();

		// Unlike getCampaign(String), the trigger tree is loaded only when the stored has-trigger
		// flag is set.
		if (campaign != null && campaign.hasTrigger()) {
			campaign.setTriggerConf(getTriggerConfForCampaign(campaign));
		}
		return campaign;
	}

	private List<Campaign> getCampaignListFromCursor(Cursor cursor) {
		ArrayList<Campaign> campaigns = new ArrayList<>();
		while (cursor.moveToNext()) {
			campaigns.add(StorageUtils.getCampaign(cursor));
		}
		return campaigns;
	}

	/**
	 * Find the trigger configuration of the specified campaign
	 *
	 * @param campaign The campaign owner
	 * @return The trigger configuration found, null if nil
	 */
	public CampaignTriggerConf getTriggerConfForCampaign(Campaign campaign) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String where = Contracts.CampaignTriggerConfEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + " = ?";
		String[] whereArgs = { campaign.getIdentifier() };
		Cursor cursor = db.query(Contracts.CampaignTriggerConfEntry.TABLE_NAME, Contracts.CampaignTriggerConfEntry.ALL_COLUMNS,
				where, whereArgs, null, null, null, "1");
		CampaignTriggerConf triggerConf = null;
		if  (cursor.moveToFirst()) {
			triggerConf = StorageUtils.getTriggerConf(cursor);
		} else {
			Ln.d(TAG, "Cannot retrieve trigger conf for campaign : " + campaign.getIdentifier());
		}
		cursor.close();

		// Fills all three kinds of children: triggers with their event configurations and events,
		// geofencing areas, and the unless event with its events.
		if (triggerConf != null) {
			triggerConf.setCampaignTriggers(getTriggersForTriggerConf(campaign, triggerConf));
			triggerConf.setGeofencingAreas(getGeofencingAreaForTriggerConf(triggerConf));
			triggerConf.setUnlessEvent(getUnlessEventForTriggerConf(triggerConf));
		}

		return triggerConf;
	}

	/**
	 * Find the triggers of the specified trigger configuration
	 *
	 * @param campaign The campaign owner
	 * @return The list of triggers
	 */
	public List<CampaignTrigger> getTriggersForTriggerConf(Campaign campaign, CampaignTriggerConf triggerConf) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String where = Contracts.CampaignTriggerEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER + " = ?";
		// The configuration's database id is the rowid that insertTriggerConf passed down to each
		// trigger row.
		String[] whereArgs = { String.valueOf(triggerConf.getDatabaseId()) };
		Cursor cursor = db.query(Contracts.CampaignTriggerEntry.TABLE_NAME, Contracts.CampaignTriggerEntry.ALL_COLUMNS,
				where, whereArgs, null, null, null);
		List<CampaignTrigger> triggers = getTriggerListFromCursor(cursor);
		cursor.close();

		// Each trigger triggers its own query for event configurations, and each event
		// configuration another query for its event.
		for (CampaignTrigger trigger : triggers){
			trigger.setEventConfs(getEventConfsForTrigger(campaign, trigger));
		}

		return triggers;
	}

	/**
	 * Find the geofencing areas attached to the specified trigger configuration
	 *
	 * @param triggerConf The trigger configuration
	 * @return The list of geofencing areas
	 */
	public List<CampaignGeofencingArea> getGeofencingAreaForTriggerConf(CampaignTriggerConf triggerConf) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String where = Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER + " = ?";
		// Areas are matched by the configuration's rowid, bound as text.
		String[] whereArgs = { String.valueOf(triggerConf.getDatabaseId()) };
		Cursor cursor = db.query(Contracts.CampaignGeofencingAreaEntry.TABLE_NAME, Contracts.CampaignGeofencingAreaEntry.ALL_COLUMNS,
				where, whereArgs, null, null, null);

		List<CampaignGeofencingArea> geofencingAreas = getGeofencingAreaListFromCursor(cursor);
		cursor.close();
		return geofencingAreas;
	}

	private List<CampaignGeofencingArea> getGeofencingAreaListFromCursor(Cursor cursor) {
		ArrayList<CampaignGeofencingArea> geofencingAreas = new ArrayList<>();
		while (cursor.moveToNext()) {
			geofencingAreas.add(StorageUtils.getGeofencingArea(cursor));
		}
		return geofencingAreas;
	}

	/**
	 * Find the unless event of the specified trigger configuration
	 *
	 * @param triggerConf The owner trigger configuration
	 * @return The unless event found, otherwise null
	 */
	private CampaignTriggerUnlessEvent getUnlessEventForTriggerConf(CampaignTriggerConf triggerConf) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String where = Contracts.CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_TRIGGER_CONF_IDENTIFIER + " = ?";
		String[] whereArgs = { String.valueOf(triggerConf.getDatabaseId()) };
		Cursor cursor = db.query(Contracts.CampaignTriggerConfUnlessEventEntry.TABLE_NAME, Contracts.CampaignTriggerConfUnlessEventEntry.ALL_COLUMNS,
				where, whereArgs, null, null, null);

		CampaignTriggerUnlessEvent unlessEvent = null;
		// At most one unless event can exist per configuration, so only the first row is read;
		// with no row the result is null.
		if  (cursor.moveToFirst()) {
			unlessEvent = StorageUtils.getUnlessEvent(cursor);
			// Its events are the rows flagged as unless events whose parent id is this unless
			// event's rowid.
			unlessEvent.setEvents(getEventsForUnlessEvent(unlessEvent));
		}
		cursor.close();

		return unlessEvent;
	}

	private List<CampaignTrigger> getTriggerListFromCursor(Cursor cursor) {
		ArrayList<CampaignTrigger> triggers = new ArrayList<>();
		while (cursor.moveToNext()) {
			triggers.add(StorageUtils.getTrigger(cursor));
		}
		return triggers;
	}

	/**
	 * Find the event configurations of the specified trigger
	 *
	 * @param campaign The campaign owner
	 * @param trigger The owner trigger
	 * @return The list of even configurations
	 */
	public List<CampaignTriggerEventConf> getEventConfsForTrigger(Campaign campaign, CampaignTrigger trigger) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String where = Contracts.CampaignEventConfEntry.COLUMN_NAME_TRIGGER_IDENTIFIER + " = ?";
		// Event configurations are matched by the trigger's rowid.
		String[] whereArgs = { String.valueOf(trigger.getDatabaseId()) };
		Cursor cursor = db.query(Contracts.CampaignEventConfEntry.TABLE_NAME, Contracts.CampaignEventConfEntry.ALL_COLUMNS,
				where, whereArgs, null, null, null);

		List<CampaignTriggerEventConf> events = getEventConfListFromCursor(cursor);

		cursor.close();

		for (CampaignTriggerEventConf eventConf : events) {
			// Each event configuration gets at most one event; when none is found its event is set
			// to null.
			eventConf.setEvent(getEventForEventConf(campaign, eventConf));
		}

		return events;
	}

	private List<CampaignTriggerEventConf> getEventConfListFromCursor(Cursor cursor) {
		ArrayList<CampaignTriggerEventConf> eventConfs = new ArrayList<>();
		while (cursor.moveToNext()) {
			eventConfs.add(StorageUtils.getEventConf(cursor));
		}
		return eventConfs;
	}

	/**
	 * Find the event of the specified event configuration
	 *
	 * @param campaign The campaign owner
	 * @param eventConf The owner event configuration
	 * @return The event found, otherwise null
	 */
	public CampaignTriggerEvent getEventForEventConf(Campaign campaign, CampaignTriggerEventConf eventConf) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String where = Contracts.CampaignEventEntry.COLUMN_NAME_EVENT_CONF_IDENTIFIER + " = ?" +
				" AND " + Contracts.CampaignEventEntry.COLUMN_NAME_IS_UNLESS_EVENT + " = ?";
		// The flag value 0 keeps out unless events whose parent rowid happens to equal this event
		// configuration's rowid.
		String[] whereArgs = { String.valueOf(eventConf.getDatabaseId()), String.valueOf(0) };
		Cursor cursor = db.query(Contracts.CampaignEventEntry.TABLE_NAME, Contracts.CampaignEventEntry.ALL_COLUMNS,
				where, whereArgs, null, null, null, "1");

		CampaignTriggerEvent event = null;
		if  (cursor.moveToFirst()) {
			event = StorageUtils.getEvent(cursor);
			// The event receives a reference back to its campaign, which none of the stored
			// columns carry.
			event.setCampaign(campaign);
		} else {
			Ln.d(TAG, "Cannot retrieve event for event conf : " + eventConf.getDatabaseId());
		}
		cursor.close();

		return event;
	}


	/**
	 * Find the name of the event with the specified detail string
	 *
	 * @param detail_string The event detail
	 * @return The event name found, otherwise null
	 */
	public String getTriggerEventName(String detail_string) {
		String name = null;

		SQLiteDatabase db = helper.getReadableDatabase();
		// The search spans the events of every campaign, with no ordering. If several events share
		// the detail string, the name comes from whichever row SQLite yields first.
		String selection = Contracts.CampaignEventEntry.COLUMN_NAME_DETAIL_STRING + " =  ? ";

		String[] selectionArgs = { detail_string };
		Cursor cursor = db.query(Contracts.CampaignEventEntry.TABLE_NAME, Contracts.CampaignEventEntry.ALL_COLUMNS,
				selection, selectionArgs, null, null, null, "1");

		if  (cursor.moveToFirst()) {
			name = cursor.getString(cursor.getColumnIndex(Contracts.CampaignEventEntry.COLUMN_NAME_NAME));
		}
		cursor.close();

		return name ;
	}

	/**
	 * Find every events of the specified unless event
	 *
	 * @param unlessEvent The owner unless event
	 * @return The found list of events
	 */
	private List<CampaignTriggerEvent> getEventsForUnlessEvent(CampaignTriggerUnlessEvent unlessEvent) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String where = Contracts.CampaignEventEntry.COLUMN_NAME_EVENT_CONF_IDENTIFIER + " = ?" +
				" AND " + Contracts.CampaignEventEntry.COLUMN_NAME_IS_UNLESS_EVENT + " = ?";
		// The flag value 1 restricts the match to unless events, because their parent ids share a
		// number space with event configuration rowids.
		String[] whereArgs = { String.valueOf(unlessEvent.getDatabaseId()), String.valueOf(1) };
		Cursor cursor = db.query(Contracts.CampaignEventEntry.TABLE_NAME, Contracts.CampaignEventEntry.ALL_COLUMNS,
				where, whereArgs, null, null, null);

		List<CampaignTriggerEvent> events = getEventListFromCursor(cursor);

		cursor.close();

		return events;
	}

	private List<CampaignTriggerEvent> getEventListFromCursor(Cursor cursor) {
		ArrayList<CampaignTriggerEvent> events = new ArrayList<>();
		while (cursor.moveToNext()) {
			events.add(StorageUtils.getEvent(cursor));
		}
		return events;
	}

	/**
	 * Delete all triggers and their children of the specified campaign
	 *
	 * @param campaign The campaign owner
	 * @return true if at least one row was deleted
	 */
	public boolean deleteCampaignTriggers(Campaign campaign) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Every child table stores the campaign identifier, so six flat deletes remove the whole
		// tree without walking it. No foreign keys are declared, so the order of the deletes does
		// not matter.
		String whereArgs[] = {String.valueOf(campaign.getIdentifier())};
		int result = 0;
		result += db.delete(Contracts.CampaignTriggerConfEntry.TABLE_NAME,
				Contracts.CampaignTriggerConfEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + "=?",
				whereArgs);
		result += db.delete(Contracts.CampaignTriggerConfUnlessEventEntry.TABLE_NAME,
				Contracts.CampaignTriggerConfUnlessEventEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + "=?",
				whereArgs);
		result += db.delete(Contracts.CampaignTriggerEntry.TABLE_NAME,
				Contracts.CampaignTriggerEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + "=?",
				whereArgs);
		result += db.delete(Contracts.CampaignEventConfEntry.TABLE_NAME,
				Contracts.CampaignEventConfEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + "=?",
				whereArgs);
		result += db.delete(Contracts.CampaignEventEntry.TABLE_NAME,
				Contracts.CampaignEventEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + "=?",
				whereArgs);
		result += db.delete(Contracts.CampaignGeofencingAreaEntry.TABLE_NAME,
				Contracts.CampaignGeofencingAreaEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + "=?",
				whereArgs);
		// The result counts rows removed across all six tables; the campaign row itself is kept.
		return result > 0;
	}

	/**
	 * Reset all events and their conf of the specified campaign
	 *
	 * @param campaign The campaign owner
	 * @return true if at least one row was updated
	 */
	public boolean resetCampaignTriggers(Campaign campaign) {
		int result = 0;
		SQLiteDatabase db = helper.getWritableDatabase();

		String[] whereArgs = {String.valueOf(campaign.getIdentifier())};
		ContentValues valuesEvent = new ContentValues();
		// Every event configuration of the campaign starts counting from zero again, for example a
		// count of 2 toward a threshold of 3 goes back to 0.
		valuesEvent.put(Contracts.CampaignEventConfEntry.COLUMN_NAME_COUNT, 0);
		String whereEvent = Contracts.CampaignEventConfEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + "=?";
		result += db.update(Contracts.CampaignEventConfEntry.TABLE_NAME, valuesEvent, whereEvent, whereArgs);

		ContentValues valuesUnlessEventTriggered = new ContentValues();
		// Every unless event flag of the campaign is cleared. The structure of the trigger tree is
		// kept, unlike in deleteCampaignTriggers.
		valuesUnlessEventTriggered.put(Contracts.CampaignEventEntry.COLUMN_NAME_UNLESS_EVENT_TRIGGERED, 0);
		String whereUnlessEventTriggered = Contracts.CampaignEventEntry.COLUMN_NAME_CAMPAIGN_IDENTIFIER + "=?";
		result += db.update(Contracts.CampaignEventEntry.TABLE_NAME, valuesUnlessEventTriggered, whereUnlessEventTriggered, whereArgs);
		return result > 0;
	}

    public void deleteAttributes(List<FAAttribute> attributes) {
        // Each attribute is removed with its own delete statement, matched on key, customer id and
        // action.
        for (FAAttribute attribute : attributes) {
            deleteAttribute(attribute);
        }
    }

	/**
	 * This is the only synchronized method in the class. Any exception is caught and ignored, so
	 * the caller never learns whether the table was emptied.
	 */
	public synchronized void clearAttributes() {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(Contracts.AttributeEntry.TABLE_NAME, null, null);
		} catch (Exception e) {

		}
	}

	public void deleteAttribute(FAAttribute attribute) {
		SQLiteDatabase db = helper.getWritableDatabase();

		// The value is not part of the match, so every value stored under this key, customer id
		// and action is removed.
		String selection = Contracts.AttributeEntry.COLUMN_NAME_ATTRIBUTE_KEY + " = ?" +
				" and " +
				Contracts.AttributeEntry.COLUMN_NAME_CUSTOMER_ID + " = ?" +
				" and " +
				Contracts.AttributeEntry.COLUMN_NAME_ACTION + " =  ? " +
				"  ";

		String[] selectionArgs = { attribute.getAttributeKey(), attribute.getCustomerId(), attribute.getActionType() };
		db.delete(Contracts.AttributeEntry.TABLE_NAME, selection, selectionArgs);

	}

	public void deleteAttribute(String key, String customerId) {
		SQLiteDatabase db = helper.getWritableDatabase();

		// Without an action or value in the condition, all rows for the key and customer id are
		// removed.
		String selection = Contracts.AttributeEntry.COLUMN_NAME_ATTRIBUTE_KEY + " = ?" +
				" and " +
				Contracts.AttributeEntry.COLUMN_NAME_CUSTOMER_ID + " = ?" +
				"  ";

		String[] selectionArgs = { key, customerId };
		db.delete(Contracts.AttributeEntry.TABLE_NAME, selection, selectionArgs);
	}

    public void deleteAttribute(String key, String customerId, Action action) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String selection = Contracts.AttributeEntry.COLUMN_NAME_ATTRIBUTE_KEY + " = ?" +
                " and " +
                Contracts.AttributeEntry.COLUMN_NAME_CUSTOMER_ID + " = ?" +
                " and " +
                Contracts.AttributeEntry.COLUMN_NAME_ACTION + " =  ? " +
                "  ";

        // action.getAction() yields the string form that is compared with the stored action
        // column.
        String[] selectionArgs = {key, customerId, action.getAction()};
        db.delete(Contracts.AttributeEntry.TABLE_NAME, selection, selectionArgs);
    }

    public void deleteAttribute(String key, String customerId, Action action, String v) {
        SQLiteDatabase db = helper.getWritableDatabase();

        // The condition covers all four primary-key columns, narrowing the delete to the row
        // holding value v.
        String selection = Contracts.AttributeEntry.COLUMN_NAME_ATTRIBUTE_KEY + " = ?" +
                " and " +
                Contracts.AttributeEntry.COLUMN_NAME_CUSTOMER_ID + " = ?" +
                " and " +
				Contracts.AttributeEntry.COLUMN_NAME_VALUE + " = ?" +
				" and " +
                Contracts.AttributeEntry.COLUMN_NAME_ACTION + " =  ? " +
                "  ";

        String[] selectionArgs = {key, customerId, v, action.getAction()};
        db.delete(Contracts.AttributeEntry.TABLE_NAME, selection, selectionArgs);
    }


	/**
	 * Creates the ten tables on first open and wipes them on any version change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Passing a null cursor factory selects the default cursors.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file has no schema yet, and again from handleMigration after
		 * the tables are dropped.
		 */
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_SESSIONS_TABLE);
			db.execSQL(CREATE_LOGS_TABLE);
			db.execSQL(CREATE_CAMPAIGNS_TABLE);
			db.execSQL(CREATE_TRIGGER_CONF_TABLE);
			db.execSQL(CREATE_TRIGGER_CONF_UNLESS_EVENT_TABLE);
			db.execSQL(CREATE_TRIGGER_TABLE);
			db.execSQL(CREATE_EVENT_CONF_TABLE);
			db.execSQL(CREATE_EVENT_TABLE);
			db.execSQL(CREATE_GEOFENCING_AREA_TABLE);
			db.execSQL(CREATE_ATTRIBUTE_TABLE);
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			handleMigration(db);
		}

		/**
		 * SQLiteOpenHelper's own onDowngrade throws. Overriding it means a lower version number
		 * also resets the database instead of failing to open.
		 */
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			handleMigration(db);
		}

		/**
		 * The tables must be dropped before onCreate runs. Its CREATE TABLE statements have no IF
		 * NOT EXISTS and would fail on tables that still exist.
		 */
		private void handleMigration(SQLiteDatabase db) {
			deleteTables(db);
			onCreate(db);
		}

		/**
		 * IF EXISTS lets the drops succeed even when an older schema lacks some of these tables.
		 */
		private void deleteTables(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + Contracts.SessionEntry.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Contracts.LogEntry.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Contracts.CampaignEntry.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Contracts.CampaignTriggerConfEntry.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Contracts.CampaignTriggerConfUnlessEventEntry.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Contracts.CampaignTriggerEntry.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Contracts.CampaignEventConfEntry.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Contracts.CampaignEventEntry.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Contracts.CampaignGeofencingAreaEntry.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Contracts.AttributeEntry.TABLE_NAME);
		}
	}

}
