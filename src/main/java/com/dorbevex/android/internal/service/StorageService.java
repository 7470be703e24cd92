/*
 * A background IntentService that queues storage work for the SDK. The static helpers pack their
 * arguments into intents. onHandleIntent unpacks those intents one at a time on the worker thread
 * and dispatches them to private methods that write logs and sessions through the Database taken
 * from Hub. onCreate sets up the database and a CampaignTriggerManager that these handlers share,
 * loads the campaigns and registers their geofences. Valid trigger logs are run through the
 * campaign rules, which may display campaigns or mark them viewed. Closing sessions writes an
 * end-session log before each open session is marked closed.
 */
package com.dorbevex.android.internal.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.campaign.CampaignTriggerManager;
import com.dorbevex.android.internal.lifecycle.SessionState;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.Ln;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StorageService extends IntentService
{
    private static final String TAG = DorbeVex.class.getName();
    public static final String ACTION_UPDATE_USER_ID_FOR_SESSION_LOGS = "com.dorbevex.internal.storage.UPDATE_USER_ID_FOR_SESSION_LOGS";
    public static final String ACTION_ADD_SESSION = "com.dorbevex.internal.storage.ADD_SESSION";
    public static final String ACTION_CLOSE_SESSIONS = "com.dorbevex.internal.storage.CLOSE_SESSIONS";
    public static final String EXTRA_SESSION_LOCAL_ID = "com.dorbevex.internal.storage.SESSION_LOCAL_ID";
    public static final String EXTRA_SESSION_START_DATE = "com.dorbevex.internal.storage.SESSION_START_DATE";
    public static final String EXTRA_USER_ID = "com.dorbevex.internal.storage.USER_ID";

    /**
     * Upper bound, in bytes, on the log's raw data length (name plus details) that isValid
     * accepts.
     */
    private static int MAX_LOG_NAME_PLUS_DETAIL_BYTES = 60000;
    public static final String ACTION_LOG = "com.dorbevex.internal.storage.LOG";
    public static final String EXTRA_LOG_DATE = "com.dorbevex.internal.storage.DATE";
    public static final String EXTRA_LOG_TYPE = "com.dorbevex.internal.storage.LOG_TYPE";
    public static final String EXTRA_LOG_NAME = "com.dorbevex.internal.storage.NAME";
    public static final String EXTRA_LOG_DETAILS = "com.dorbevex.internal.storage.DETAILS";
    /**
     * Both fields are assigned in onCreate and then used by every handler on the worker thread.
     */
    private Database database;
    private CampaignTriggerManager campaignTriggerManager;

    public StorageService()
    {
        super("StorageService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Initialization runs before Hub is read, since the following lines take the database and
        // geofencing register from Hub.
        DorbeVex.initIfNecessary(this.getApplicationContext());
        this.database = Hub.getDatabase();
        this.campaignTriggerManager = new CampaignTriggerManager(this.database);
        // Campaigns are loaded here so that their geofencing areas exist for the registration on
        // the next line.
        this.campaignTriggerManager.loadCampaigns();
        Hub.getGeofencingLocationRegister().registerGeofences(this, this.campaignTriggerManager.getAllGeofencingAreas());
    }

    /**
     * starts service to log an event at a given date.
     * 
     * @param context current context
     * @param sessionLocalId local id of the session the log belongs to
     * @param userId id of the user
     * @param date date of the event, in milliseconds
     * @param logType value of log type
     * @param name watchword identifying the event
     * @param details Details object allowing to pass multiple information inside a log (optional)
     */
    public static void log(Context context, long sessionLocalId, String userId, long date, int logType, String name, Details details)
    {
        // Runs on the caller's thread and only enqueues work; the log is built and stored later in
        // onHandleIntent.
        Intent intent = new Intent(context, StorageService.class);
        intent.setAction(ACTION_LOG);
        intent.putExtra(EXTRA_SESSION_LOCAL_ID, sessionLocalId);
        intent.putExtra(EXTRA_LOG_TYPE, logType);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_LOG_DATE, date);
        intent.putExtra(EXTRA_LOG_NAME, name);
        if (details != null)
        {
            // Details travel as their storage form because intent extras cannot hold the object;
            // the key is omitted when details are null.
            intent.putExtra(EXTRA_LOG_DETAILS, details.forStorage());
        }

        context.startService(intent);
    }

    public static void addSession(Context context, long sessionLocalId, long startDate)
    {
        // Queues insertion of a session row under the caller's local id and start time in
        // milliseconds.
        Intent intent = new Intent(context, StorageService.class);
        intent.setAction(ACTION_ADD_SESSION);
        intent.putExtra(EXTRA_SESSION_LOCAL_ID, sessionLocalId);
        intent.putExtra(EXTRA_SESSION_START_DATE, startDate);
        context.startService(intent);
    }

    public static void closeSessions(Context context)
    {
        // Carries no extras, which is why its branch in onHandleIntent never reads the bundle.
        Intent intent = new Intent(context, StorageService.class);
        intent.setAction(ACTION_CLOSE_SESSIONS);
        context.startService(intent);
    }

    public static void updateUserIdForSessionLogs(Context context, long sessionLocalId, String userId)
    {
        // Queues a rewrite of the user id on the stored logs of one session.
        Intent intent = new Intent(context, StorageService.class);
        intent.setAction(ACTION_UPDATE_USER_ID_FOR_SESSION_LOGS);
        intent.putExtra(EXTRA_SESSION_LOCAL_ID, sessionLocalId);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Dispatch is by action string; an intent with any other action falls through every branch
        // and does nothing.
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        long sessionLocalId, date, startDate;
        int logType;
        String userId, name;
        Details details;

        if (ACTION_LOG.equals(action))
        {
            sessionLocalId = extras.getLong(EXTRA_SESSION_LOCAL_ID);
            userId = extras.getString(EXTRA_USER_ID);
            date = extras.getLong(EXTRA_LOG_DATE);
            logType = extras.getInt(EXTRA_LOG_TYPE);
            name = extras.getString(EXTRA_LOG_NAME);
            // When log() was given null details the extra is absent, so getString returns null and
            // that null is passed to buildFromFAJSON.
            details = Details.buildFromFAJSON(extras.getString(EXTRA_LOG_DETAILS));

            this.log(sessionLocalId, userId, date, logType, name, details);
        }
        else if (ACTION_ADD_SESSION.equals(action))
        {
            sessionLocalId = extras.getLong(EXTRA_SESSION_LOCAL_ID);
            startDate = extras.getLong(EXTRA_SESSION_START_DATE);
            this.addSession(sessionLocalId, startDate);
        }
        else if (ACTION_CLOSE_SESSIONS.equals(action))
        {
            this.closeSessions();
        }
        else if (ACTION_UPDATE_USER_ID_FOR_SESSION_LOGS.equals(action))
        {
            sessionLocalId = extras.getLong(EXTRA_SESSION_LOCAL_ID);
            userId = extras.getString(EXTRA_USER_ID);

            this.updateUserIdForSessionLogs(sessionLocalId, userId);
        }
    }

    /**
     * log an event at a given date.
     * 
     * @param logType value of log type
     * @param name watchword identifying the event
     * @param detail Details object allowing to pass multiple information inside a log (optional)
     * @param date date of the event, in milliseconds
     */
    private void log(final long sessionLocalId, final String userId, final long date, int logType, String name, Details detail)
    {

        Log log = new Log();
        log.setLogType(logType);
        log.setName(name);
        log.setDetails(detail);
        log.setDate(new Date(date));
        log.setUserId(userId);
        log.setSessionLocalId(sessionLocalId);

        // A log that fails validation is dropped entirely: it neither triggers campaigns nor is
        // stored.
        if (isValid(log))
        {
            // Triggering happens before the session check, so a log without a session can still
            // fire campaigns even though it is then discarded.
            if (this.isTriggerLog(log))
            {
                this.triggerOnLog(log);
            }

            if (sessionLocalId == SessionState.NO_SESSION)
            {
                Ln.w(TAG, "No session, discarding log \"" + name + "\"");
            }
            else
            {
                // The log is stored only when it has a real session.
                this.database.insertLog(log);

                // Increment the app launch count upon session start.
                if ("FALogNameStartSession".equalsIgnoreCase(log.getName()))
                {
                    // A start-session log, matched case-insensitively, also bumps the launch count
                    // and resets campaign state for the new session.
                    Configuration.incrementAppLaunchCount();
                    this.database.resetCampaignsForNewSession();
                }

                RequestService.pendingAdded(this, false);
            }
        }
    }

    /**
     * Every log whose type is not AUTOMATIC is a trigger log. An AUTOMATIC log qualifies only when
     * its name matches one of the four names case-insensitively; for example, an AUTOMATIC
     * "FALogNameEndSession" is not a trigger log.
     */
    private boolean isTriggerLog(Log log)
    {
        return log.getLogType() != LogType.AUTOMATIC ||
               "FALogNameUserEnteredArea".equalsIgnoreCase(log.getName()) ||
               "FALogNameUserExitedArea".equalsIgnoreCase(log.getName()) ||
               "FALogNameStartSession".equalsIgnoreCase(log.getName()) ||
               "FALogNameDidReceiveTheCampaign".equalsIgnoreCase(log.getName());
    }

    private void triggerOnLog(Log log)
    {
        Location lastKnownLocation = Hub.getFaLocationManager().getLocation();

        // Campaigns are reloaded on each trigger log, so the rules work on the current database
        // state rather than on the copy loaded in onCreate.
        this.campaignTriggerManager.loadCampaigns();

        // Event counts are incremented before triggered campaigns are collected, so the current
        // log counts toward its own triggers.
        this.campaignTriggerManager.incrementEventCountForLog(log, lastKnownLocation);
        List<Campaign> triggeredCampaignList = this.campaignTriggerManager.processTriggeredCampaigns(lastKnownLocation, log.getName());

        // The unless-event rules run after triggering, so a single log can both trigger and cancel
        // the same campaign.
        this.campaignTriggerManager.trigUnlessEventForLog(log, lastKnownLocation);
        List<Campaign> canceledCampaignList = this.campaignTriggerManager.processCanceledCampaigns();

        // The intersection of triggered and cancelled campaigns. Example: triggered [A, B] and
        // cancelled [B, C] give immediately cancelled [B], and only A is displayed.
        List<Campaign> immediatelyCanceledCampaignList = new ArrayList<Campaign>(triggeredCampaignList);
        immediatelyCanceledCampaignList.retainAll(canceledCampaignList);

        triggeredCampaignList.removeAll(canceledCampaignList);
        for (Campaign campaign : triggeredCampaignList)
        {
            CampaignService.displayCampaign(this, campaign.getIdentifier());
        }

        for (Campaign campaign : immediatelyCanceledCampaignList)
        {
            // The triggered flag is cleared on the object before it is passed to
            // markCampaignAsViewed, and only for campaigns that report isEveryTime. Every
            // immediately cancelled campaign is marked viewed, so none of them is displayed.
            if (campaign.isEveryTime())
            {
                campaign.setTriggered(false);
            }
            this.database.markCampaignAsViewed(campaign);
        }
    }

    private void addSession(long sessionLocalId, long startDate)
    {
        // The local id comes from the caller; no id is generated here.
        Session session = new Session();

        session.setLocalId(sessionLocalId);
        session.setStartDate(new Date(startDate));

        this.database.insertSession(session);
    }

    private void closeSessions()
    {
        Ln.d(TAG, "Closing all previous sessions");

        // Every stored session is visited. Null entries are only logged, and sessions already
        // closed are left unchanged.
        List<Session> sessions = this.database.getSessions();
        for (Session session : sessions)
        {
            if (session != null)
            {
                if (!session.isClosed())
                {
                    Ln.d(TAG, "closing session : " + session);
                    closeSession(session.getLocalId());
                }
                else
                {
                    Ln.d(TAG, "session already closed, do nothing :" + session);
                }
            }
            else
            {
                Ln.e(TAG, "Null session");
            }
        }
    }

    private void updateUserIdForSessionLogs(long sessionLocalId, String userId)
    {
        // Logs stored earlier under this session receive the user id given here, including null if
        // the extra was missing.
        this.database.updateLogUserIdForSession(userId, sessionLocalId);
    }

    /**
     * Rejects a null or empty name, and any log whose raw data length is greater than the limit.
     * For example, a length of 60000 is accepted and a length of 60001 is rejected.
     */
    private static boolean isValid(Log log)
    {
        boolean valid = false;
        String name = log.getName();

        if (TextUtils.isEmpty(name))
        {
            Ln.e(TAG, "This log has a null or empty name, this should not happen, this log will not be saved.\n" + "Name : " + name);
        }
        else if (log.getRawDataLength() > MAX_LOG_NAME_PLUS_DETAIL_BYTES)
        {
            Ln.e(TAG, "This log is too big, name + details exceed current SDK limit : " + MAX_LOG_NAME_PLUS_DETAIL_BYTES + " Bytes \n" + "Name : "
              + name + "\n" + "Details : " + log.getDetails());
        }
        else
        {
            valid = true;
        }

        return valid;
    }

    private void closeSession(long sessionLocalId)
    {
        // The end date and end-session log are written before the session is marked closed.
        this.updateEndDateAndUpdateLogs(sessionLocalId);

        // A row count of zero or less is only logged; the method neither retries nor throws.
        int rows = this.database.markSessionClosed(sessionLocalId);
        if (rows <= 0)
        {
            Ln.e(TAG, "Failed to close session " + sessionLocalId + " : " + rows);
        }
    }

    private void updateEndDateAndUpdateLogs(long sessionLocalId)
    {
        // A local id with no stored session is only logged, and nothing is written for it.
        Session session = this.database.getSession(sessionLocalId);

        if (session == null)
        {
            Ln.d(TAG, "update duration/end_date: no session with local id '" + sessionLocalId + "'");
        }
        else
        {
            List<Log> logs = this.database.getLogsForSession(sessionLocalId);
            session.setLogs(logs);

            // The end-session log is added only once, so closing a session that already has one
            // does not duplicate it.
            if (!session.hasEndSessionLog())
            {
                session.updateEndDate();

                // Calls the private log directly on the worker thread rather than through an
                // intent, so the log is validated, run through the trigger rules and stored before
                // markSessionClosed runs. It is written as a SYSTEM log, with a null user id and
                // the session's updated end date as its date.
                this.log(sessionLocalId, null, session.getEndDate().getTime(), LogType.SYSTEM, "FALogNameEndSession", null);
            }
        }
    }

}
