/*
 * Runs the SDK's network work on the IntentService worker thread. The static helpers start the
 * service with an action and extras, and onHandleIntent passes each action to a private handler
 * that returns whether its work finished. Unfinished work stays recorded in SharedPreferences
 * flags or database rows. A wake-up alarm then delivers ACTION_EXECUTE_PENDING_ACTIONS, which
 * resolves the domain URL first and retries campaigns, GCM registration, push-token sync, session
 * ids, logs and attributes in that order. The static alarmSet flag and the cached PendingIntent
 * are shared across service instances in the process, and onCreate must set prefs, database and
 * requestManager before any handler runs.
 */
package com.dorbevex.android.internal.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.UrlManager;
import com.dorbevex.android.internal.attribute.FAAttribute;
import com.dorbevex.android.internal.network.NetworkUtils;
import com.dorbevex.android.internal.network.RequestManager;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.ApiVersionChecker;
import com.dorbevex.android.internal.utils.Ln;
import com.dorbevex.android.internal.utils.PrefsUtils;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RequestService extends IntentService {

    /**
     * File name passed to getSharedPreferences in onCreate; every PREFS_ key below is stored in
     * this file.
     */
    public static final String PREFS_NAME = "dorbevex_pending";

    /**
     * Domain URL returned by the subdomain request; while it is absent, loadDomainUrl always
     * fetches again.
     */
    private static final String PREFS_DOMAIN_URL = "com.dorbevex.prefs.DOMAIN_URL";

    /**
     * Time in ms of the last successful domain fetch. It is removed when a fetch returns empty, so
     * loadDomainUrl then reads 0 and the 30 s age test passes at once.
     */
    private static final String PREFS_DOMAIN_URL_TIME = "com.dorbevex.prefs.DOMAIN_URL_TIME";

    /**
     * Written at the start of every executePendingActions run; enablePendingAlarm schedules the
     * next run EXECUTE_PENDING_INTERVAL after it.
     */
    private static final String PREFS_LAST_PENDING_EXECUTION_TIME = "com.dorbevex.prefs.PREFS_LAST_PENDING_EXECUTION_TIME";

    /**
     * Set before a GCM token request and cleared only once a token is obtained, so
     * executePendingActions retries a failed registration.
     */
    private static final String PREFS_GCM_REQUESTED = "com.dorbevex.prefs.GCM_REQUESTED";

    /**
     * Set before a campaigns request and cleared only when the API returns a list, so a failed
     * load is retried by loadPendingCampaigns.
     */
    private static final String PREFS_LOAD_CAMPAIGNS_REQUESTED = "com.dorbevex.prefs.LOAD_CAMPAIGNS_REQUESTED";

    public static final String EXTRA_ASAP = "com.dorbevex.internal.request.ASAP";

    public static final String EXTRA_DISPLAY_CAMPAIGN_IF_ANY = "com.dorbevex.internal.request.DISPLAY_CAMPAIGN_IF_ANY";

    public static final String EXTRA_DISPLAY_FOREGROUND = "com.dorbevex.internal.request.FOREGROUND";

    /**
     * Actions dispatched by onHandleIntent. The alarm delivers ACTION_EXECUTE_PENDING_ACTIONS; the
     * two private actions below are reached only through reloadDomain and
     * executeUploadAttributesRequest.
     */
    public static final String ACTION_PENDING_ADDED = "com.dorbevex.internal.request.PENDING_ADDED";

    public static final String ACTION_EXECUTE_PENDING_ACTIONS = "com.dorbevex.internal.request.EXECUTE_PENDING_ACTIONS";

    public static final String ACTION_LOAD_CAMPAIGNS = "com.dorbevex.internal.request.LOAD_CAMPAIGNS";

    public static final String ACTION_SYNC_PUSH_TOKEN = "com.dorbevex.internal.request.SYNC_PUSH_TOKEN";

    public static final String ACTION_LOAD_FOREGROUND = "com.dorbevex.internal.request.ACTION_LOAD_FOREGROUND";

    public static final String ACTION_REGISTER_GCM = "com.dorbevex.internal.request.REGISTER_GCM";

    private static final String ACTION_FORCE_AUTHORIZATION = "com.dorbevex.authorization";

    private static final String ACTION_FORCE_UPLOAD_ATTRIBUTE = "com.dorbevex.attribute.upload";

    /**
     * Minimum gap between alarm-driven runs, counted from PREFS_LAST_PENDING_EXECUTION_TIME rather
     * than from the moment of failure.
     */
    private static final int EXECUTE_PENDING_INTERVAL = 1000 * 10; // 10s

    /**
     * Caps the logs across all sessions in one sendLogsToServer call; prepareForSending counts
     * down from it.
     */
    private static final int MAX_NB_OF_LOGS_TO_SEND_ON_EACH_REQUEST = 100;

    /**
     * Byte budget checked against the RequestManager size estimates in prepareForSending.
     */
    private static final int MAX_NB_OF_BYTES_TO_SEND_ON_EACH_REQUEST = 65000;

    /**
     * More than 3 closed sessions, i.e. 4 or more, triggers a domain refresh, but only if the last
     * fetch is older than 30 s.
     */
    private static final int MAX_NB_OF_QUEUED_SESSIONS_BEFORE_FETCHING_DOMAIN_AGAIN = 3;

    private static final int MIN_TIME_IN_MILLIS_BEFORE_FETCHING_DOMAIN_AGAIN = 1000 * 30;

    private static final String TAG = DorbeVex.class.getName();

    /**
     * True from when an alarm is scheduled until executePendingActions runs. Further failures in
     * between therefore do not reschedule. It is static so it outlives the short-lived service
     * instance.
     */
    private static boolean alarmSet;

    private SharedPreferences prefs;

    /**
     * Created once and reused, so cancelExecutePendingActionsAlarm cancels the same PendingIntent
     * that setExecutePendingActionsAlarm registered.
     */
    private static PendingIntent sendPendingLogsIntent;

    private Database database;


    /**
     * Token of the last send attempt, with pendingPushAuthorized as its flag. It is cleared on
     * success. After a failed send it stays set, so syncPushToken on this instance reports success
     * for that same pair without sending again.
     */
    private String pendingPushToken;

    private boolean pendingPushAuthorized;

    private RequestManager requestManager;

    public RequestService() {
        super("RequestService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any intent is handled, so every handler can use prefs, database and
        // requestManager set here.
        DorbeVex.initIfNecessary(getApplicationContext());
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        database = Hub.getDatabase();
        requestManager = new RequestManager();
    }

    /**
     * asap true runs the pending actions at once; false only schedules the alarm. Both do nothing
     * while offline.
     */
    public static void pendingAdded(Context context, boolean asap) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_PENDING_ADDED);
        intent.putExtra(EXTRA_ASAP, asap);
        context.startService(intent);
    }


    public static void executePendingActions(Context context) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_EXECUTE_PENDING_ACTIONS);
        context.startService(intent);
    }

    public static void loadCampaigns(Context context, boolean displayCampaignIfAny) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_LOAD_CAMPAIGNS);
        intent.putExtra(EXTRA_DISPLAY_CAMPAIGN_IF_ANY, displayCampaignIfAny);
        context.startService(intent);
    }

    /**
     * The foreground flag is later passed to loadCampaigns as its displayCampaignIfAny argument.
     */
    public static void foregroundStateChanged(Context context, boolean foreground) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_LOAD_FOREGROUND);
        intent.putExtra(EXTRA_DISPLAY_FOREGROUND, foreground);
        context.startService(intent);
    }

    /**
     * Starts an unconditional domain URL fetch, skipping the cache checks in loadDomainUrl.
     */
    public static void reloadDomain(Context context){
        Intent intent = new Intent(context,RequestService.class);
        intent.setAction(ACTION_FORCE_AUTHORIZATION);
        context.startService(intent);
    }

    public static void syncPushToken(Context context) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_SYNC_PUSH_TOKEN);
        context.startService(intent);
    }

    public static void executeUploadAttributesRequest(Context context){
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_FORCE_UPLOAD_ATTRIBUTE);
        context.startService(intent);
    }

    public static void registerGcm(Context context) {
        Intent intent = new Intent(context, RequestService.class);
        intent.setAction(ACTION_REGISTER_GCM);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DorbeVex.initIfNecessary(getApplicationContext());
        final String action = intent.getAction();
        final Bundle extras = intent.getExtras();
        // done stays true for pendingAdded, executePendingActions and unknown actions, because
        // those manage the alarm themselves or have nothing to retry.
        boolean done = true;

        if (ACTION_PENDING_ADDED.equals(action)) {
            // getBoolean returns false when the extra is missing.
            boolean asap = extras.getBoolean(EXTRA_ASAP);
            pendingAdded(asap);
        } else if (ACTION_EXECUTE_PENDING_ACTIONS.equals(action)) {
            executePendingActions();
        } else if (ACTION_LOAD_CAMPAIGNS.equals(action)) {
            boolean displayCampaignIfAny = extras.getBoolean(EXTRA_DISPLAY_CAMPAIGN_IF_ANY);
            done = loadCampaigns(displayCampaignIfAny);
        } else if (ACTION_SYNC_PUSH_TOKEN.equals(action)) {
            done = syncPushToken();
        }else if(ACTION_REGISTER_GCM.equals(action)){
            done = registerGcm();
        }else if(ACTION_FORCE_UPLOAD_ATTRIBUTE.equals(action)){
            done = uploadAttribute();
        }else if(ACTION_FORCE_AUTHORIZATION.equals(action)){
            done = forceToReload();
        }else if(ACTION_LOAD_FOREGROUND.equals(action)){
            // Both results are ignored here, so done stays true and no alarm is set. A failed
            // loadCampaigns still leaves PREFS_LOAD_CAMPAIGNS_REQUESTED set, so a later pending
            // run retries it.
            loadCampaigns(extras.getBoolean(EXTRA_DISPLAY_FOREGROUND));
            syncPushToken();
        }
        // Any handler that reports false schedules the retry alarm, at most once while alarmSet is
        // true.
        if(!done){
            enablePendingAlarm();
        }
    }

    private void pendingAdded(boolean asap) {
        // While offline nothing is scheduled; the work stays queued until a later call arrives
        // with connectivity.
        if (isConnectivityAvailable()) {
            if (asap) {
                // The scheduled run is cancelled because it would repeat the work done right now.
                cancelExecutePendingActionsAlarm(this);
                executePendingActions();
            } else {
                enablePendingAlarm();
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void executePendingActions() {
        Ln.d(TAG, "executePendingActions()");
        // Cleared first so that a failure later in this run can schedule a fresh alarm.
        alarmSet = false;
        // Stored before any work is done, so the next alarm fires 10 s after this run started.
        PrefsUtils.commitOrApply(prefs.edit().putLong(PREFS_LAST_PENDING_EXECUTION_TIME, System.currentTimeMillis()));
        boolean pendingRemaining = false;
        boolean exec = true;
        // Offline runs end here without an alarm, so nothing retries until another request starts
        // the service.
        if (!isConnectivityAvailable()) {
            Ln.d(TAG, "Cannot execute pending actions, no connectivity");
        } else {
            if (!loadDomainUrl(true)) {
                Ln.d(TAG, "Cannot execute pending actions, no valid domain URL");
                pendingRemaining = true;
                exec = false;
            }
            if (exec) {
                // Every step runs even if an earlier one failed, and a single false marks work
                // remaining. GCM registration comes before syncPushToken, so a newly obtained
                // token can be sent in the same run. On success sendSomePendingLogs also uploads
                // attributes, before the last step uploads them again.
                pendingRemaining |= !loadPendingCampaigns();
                pendingRemaining |= !registerPendingGcm();
                pendingRemaining |= !syncPushToken();
                pendingRemaining |= !loadSessionIds();
                pendingRemaining |= !sendSomePendingLogs();
                pendingRemaining |= !uploadAttribute();
            }
            if (pendingRemaining) {
                enablePendingAlarm();
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    private boolean loadDomainUrl(boolean checkClosedSessions) {
        long now = System.currentTimeMillis();
        boolean load = false;

        final String cachedDomainUrl = prefs.getString(PREFS_DOMAIN_URL, null);
        if (cachedDomainUrl == null) {
            load = true;
        } else if (checkClosedSessions) {
            int nbSessions = database.countClosedSessions();
            if (nbSessions > MAX_NB_OF_QUEUED_SESSIONS_BEFORE_FETCHING_DOMAIN_AGAIN) {
                long sessionsSubmitTime = prefs.getLong(PREFS_DOMAIN_URL_TIME, 0);
                long delta = now - sessionsSubmitTime;
                if (delta > MIN_TIME_IN_MILLIS_BEFORE_FETCHING_DOMAIN_AGAIN) {
                    load = true;
                }
            }
        }

        if (!load) {
            return true;
        }

        return forceToReload();
    }

    @SuppressLint("CommitPrefEdits")
    private boolean forceToReload(){
        long now = System.currentTimeMillis();

        URL subdomainUrl = UrlManager.getInstance().getSubdomainUrl();
        String fAId = Configuration.getDorbeVexId();
        String domainUrl = requestManager.getUrlSubdomain(fAId, subdomainUrl);
        SharedPreferences.Editor edit = prefs.edit();
        boolean result;
        if (TextUtils.isEmpty(domainUrl)) {
            result = false;
            edit.remove(PREFS_DOMAIN_URL_TIME);
        } else {
            edit.putString(PREFS_DOMAIN_URL, domainUrl);
            edit.putLong(PREFS_DOMAIN_URL_TIME, now);
            result = true;
        }

        PrefsUtils.commitOrApply(edit);
        return result;
    }

    /**
     * Makes one request per session lacking an id. A failure leaves that session for a later run
     * but the others are still processed. An empty list returns true.
     */
    private boolean loadSessionIds() {
        boolean result = true;
        List<Session> sessionsWithoutSessionId = database.getSessionsWithoutSessionId();
        for (Session session : sessionsWithoutSessionId) {
            String sessionId = getNewSessionId();
            if (sessionId != null) {
                database.setSessionId(session.getLocalId(), sessionId);
            } else {
                result = false;
            }
        }
        return result;
    }

    private String getNewSessionId() {
        String fAId = Configuration.getDorbeVexId();
        URL sessionIdUrl = UrlManager.getInstance().getSessionIdUrl();
        String config = RequestManager.getJsonConfiguration();
        // A null return means the request failed; loadSessionIds relies on that.
        return requestManager.getSessionId(fAId, sessionIdUrl, config);
    }

    /**
     * Matches only when both the token and the authorization flag equal the last send attempt.
     * pushToken must be non-null.
     */
    private boolean isPendingPushToken(String pushToken, boolean pushAuthorized) {
        return pendingPushToken != null &&
                pushToken.equals(pendingPushToken) &&
                pushAuthorized == pendingPushAuthorized;
    }

    private void setPendingPushToken(String pushToken, boolean pushAuthorized) {
        pendingPushToken = pushToken;
        pendingPushAuthorized = pushAuthorized;
    }

    /**
     * Clears the marker only if it still matches, so a different pair recorded in the meantime
     * survives.
     */
    private void cancelPendingPushToken(String pushToken, boolean pushAuthorized) {
        if (isPendingPushToken(pushToken, pushAuthorized)) {
            pendingPushToken = null;
        }
    }

    private boolean syncPushToken() {
        String pushToken;
        boolean pushAuthorized;
        // The sent flag, token and authorization are read together under the Configuration lock so
        // they are consistent; the request itself runs outside the lock.
        synchronized (Configuration.class) {
            if (Configuration.isDeviceTokenSent()) {
                return true;
            }
            pushToken = Configuration.getDeviceToken();
            // No token yet counts as done, so no alarm is scheduled for it.
            if (pushToken == null) {
                return true;
            }
            pushAuthorized = Configuration.getPushAuthorization();
        }

        if (!isPendingPushToken(pushToken, pushAuthorized)) {
            return sendPushTokenNow(pushToken, pushAuthorized);
        }
        return true;
    }

    private boolean sendPushTokenNow(String pushToken, boolean pushAuthorized) {
        String fAId = Configuration.getDorbeVexId();
        String deviceId = Configuration.getDeviceId();
        String bundleId = Configuration.getBundleId();
        URL notificationsUrl = UrlManager.getInstance().getNotificationsUrl();
        boolean result = false;

        // Recorded before the request so isPendingPushToken can see the attempt.
        setPendingPushToken(pushToken, pushAuthorized);
        if (requestManager.sendNotificationToken(fAId, notificationsUrl, deviceId, pushToken, bundleId, pushAuthorized)) {
            cancelPendingPushToken(pushToken, pushAuthorized);

            synchronized (Configuration.class) {
                // The sent flag is set only if Configuration still holds the same token and flag.
                // A token changed during the request therefore stays unsent and is synced on a
                // later call.
                if (pushToken.equals(Configuration.getDeviceToken()) && pushAuthorized == Configuration.getPushAuthorization()) {
                    Configuration.setDeviceTokenSent(true);
                }
            }
            result = true;
        }
        return result;
    }

    private boolean loadPendingCampaigns() {
        // Retries only when an earlier loadCampaigns left its flag set.
        if (prefs.getBoolean(PREFS_LOAD_CAMPAIGNS_REQUESTED, false)) {
            return loadCampaigns(false);
        } else {
            return true;
        }
    }

    @SuppressLint("CommitPrefEdits")
    private boolean loadCampaigns(boolean displayCampaignIfAny) {
        boolean result = true;
        // With campaigns disabled or on older API levels, nothing is requested, the flag is
        // untouched and the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Configuration.isCampaignEnabled()) {
            // Committed before the request so an unfinished load is remembered even if the process
            // dies.
            PrefsUtils.commitOrApply(prefs.edit().putBoolean(PREFS_LOAD_CAMPAIGNS_REQUESTED, true));
            final List<Campaign> campaigns = getCampaigns();
            if (campaigns == null) {
                // the request stays pending
                Ln.d(TAG, "No Campaigns returned by API");
                result = false;
            } else {
                // Cleared for any non-null list, including an empty one.
                PrefsUtils.commitOrApply(prefs.edit().putBoolean(PREFS_LOAD_CAMPAIGNS_REQUESTED, false));
                List<Campaign> currentCampaigns = database.getCurrentCampaigns();
                for (Campaign c : currentCampaigns) {
                    // Membership uses Campaign.equals. Stored campaigns missing from the response
                    // are marked viewed and lose their triggers.
                    if (!campaigns.contains(c)) {
                        c.setViewed(true);
                        database.updateCampaign(c);
                        // No more triggers for this campaign
                        database.deleteCampaignTriggers(c);
                    }
                }
                for (Campaign c : campaigns) {
                    // here we don't delete triggers
                    try {
                        // Campaigns already stored give either a negative row id or a constraint
                        // exception; both are only logged, so existing rows are not updated.
                        long rowId = database.insertCampaign(c);
                        if (rowId < 0) {
                            Log.d(TAG, "Campaign already exists in db : " + c.getIdentifier());
                        }
                    } catch (SQLiteConstraintException sCE) {
                        Ln.d(TAG, "Campaign already exists in db : " + c.getIdentifier());
                    }

                }

                if (displayCampaignIfAny) {
                    Ln.d(TAG, "notify campaigns updated");
                    CampaignService.campaignsUpdated(this);
                }
            }
        }
        return result;
    }

    private List<Campaign> getCampaigns() {
        String fAId = Configuration.getDorbeVexId();
        String deviceId = Configuration.getDeviceId();
        String lang = Configuration.getLang();
        String bundleId = Configuration.getBundleId();

        URL campaignsUrl = UrlManager.getInstance().getCampaignsUrl();

        // Returns null when the request fails, which loadCampaigns treats as still pending.
        return requestManager.getCampaigns(fAId, campaignsUrl, deviceId, lang, bundleId);
    }


    private boolean sendSomePendingLogs() {
        String fAId = Configuration.getDorbeVexId();
        URL sendLogsUrl = UrlManager.getInstance().getSendLogsUrl();
        List<Session> sessions = new ArrayList<>();
        List<Session> allSessions = database.getSessions();
        // false here means more unsent logs remain than fit in this request, so the alarm runs
        // another batch.
        boolean result = prepareForSending(allSessions, sessions);
        boolean isSuccess = requestManager.sendLogsToServer(fAId, sendLogsUrl, sessions);
        if (!isSuccess) {
            result = false;
        } else {
            // Each chosen session's logs list holds only the batch picked by prepareForSending, so
            // only those logs are marked sent.
            for (Session s : sessions) {
                for (com.dorbevex.android.internal.object.Log l : s.getNotSentLogs()) {
                    database.markLogSent(l);
                }
            }

            uploadAttribute();

            // Runs after marking, so sessions whose last logs just went out can be deleted.
            deleteAllSentAndClosedSessions();
        }
        return result;
    }

    private boolean uploadAttribute() {
        URL pushAttributeUrl = UrlManager.getInstance().getUploadAttributeUrl();
        String fAId = Configuration.getDorbeVexId();
        String sdkVersion = Configuration.getSdkVersion();
        List<FAAttribute> attributes = database.getAttributes();
        boolean result = true;
        boolean isSuccess = true;
        // large batches are uploaded and deleted chunk by chunk
        if(attributes.size() >= 449){
            while(!attributes.isEmpty() && result) {
                isSuccess = requestManager.upload(fAId, DorbeVex.getAttributeManager().getSor(), pushAttributeUrl, attributes, sdkVersion);
                if (isSuccess) {
                    database.deleteAttributes(attributes);
                    attributes = database.getAttributes();
                } else {
                    result = false;
                }
            }
            if(result){
                // Re-reads the table because rows added during the loop mean the work is not
                // complete.
                if(database.getAttributes().isEmpty()){
                    result = true;
                }else{
                    result = false;
                }
            }
        }else{
            // Below the threshold a single upload is made, and on success the whole table is
            // cleared.
            isSuccess = requestManager.upload(fAId, DorbeVex.getAttributeManager().getSor(), pushAttributeUrl, attributes, sdkVersion);

            if(isSuccess){
                database.clearAttributes();
            }else{
                result = false;
            }
        }

        return result;
    }
    private boolean prepareForSending(List<Session> allSessions, List<Session> sessions) {
        boolean result = true;
        boolean stop = false;
        // Log budget shared by all sessions; each accepted log decrements it.
        int i = MAX_NB_OF_LOGS_TO_SEND_ON_EACH_REQUEST;
        boolean isSessionToSendEmpty = true;
        for (Session s : allSessions) {
            // Size of the sessions accepted so far, measured before s is added.
            int sessionsByteSize = RequestManager.getSessionsByteSize(sessions);
            List<com.dorbevex.android.internal.object.Log> notSentLogs;
            // we take one more log to check if we
            // have some logs not sent
            notSentLogs = database.getNotSentLogsForSession(s.getLocalId(),
                    i + 1);

            if (notSentLogs.size() > i) {
                notSentLogs.remove(notSentLogs.size() - 1);
                result = false;
            }
            List<com.dorbevex.android.internal.object.Log> logsToSend = new ArrayList<>();

            // Replaces the session's logs with the list being built; getSessionByteSize below
            // measures s with the logs chosen for it so far.
            s.setLogs(logsToSend);
            for (com.dorbevex.android.internal.object.Log l : notSentLogs) {
                int logByteSize = RequestManager.getSessionByteSize(s);
                boolean tooManyBytes = sessionsByteSize + logByteSize > MAX_NB_OF_BYTES_TO_SEND_ON_EACH_REQUEST;
                boolean hasReachedLimit = i <= 0 || tooManyBytes;
                // The first log overall is always taken, even over budget, so a single oversized
                // log cannot block sending forever.
                if (hasReachedLimit && !isSessionToSendEmpty) {
                    result = false;
                    stop = true;
                    break;
                } else {
                    // Example: sessions A with 60 logs and B with 70. A takes 60 and leaves i at
                    // 40. B reads 41, drops one and sets result false, then takes 40. A third
                    // session then reads 1 log, drops it and is not added.
                    logsToSend.add(l);
                    isSessionToSendEmpty = false;
                    i--;
                }
            }

            // Sessions given no logs are left out of the request.
            if (!logsToSend.isEmpty()) {
                sessions.add(s);
            }

            if (stop) {
                break;
            }
        }
        Ln.d(TAG, "Found sessions to send : " + sessions);
        return result;
    }

    private void deleteAllSentAndClosedSessions() {
        List<Session> sessions = database.getSessions();
        for (Session s : sessions) {
            if (s.isClosed()) {
                s.setLogs(database.getLogsForSession(s.getLocalId()));
                // Closed sessions that have logs, all of them sent, are deleted. Closed sessions
                // with no logs at all are kept.
                if (s.getNotSentLogs().size() == 0 && s.getLogs().size() > 0) {
                    database.deleteSessionAndLogs(s);
                    Ln.d(TAG, "Deleted session and logs : " + s);
                }
            }
        }

    }

    private boolean isConnectivityAvailable() {
        return NetworkUtils.isActiveNetworkAvailable(this);
    }

    private boolean registerPendingGcm() {
        // Retries only when an earlier registerGcm left its flag set.
        if (prefs.getBoolean(PREFS_GCM_REQUESTED, false)) {
            return registerGcm();
        } else {
            return true;
        }
    }

    @SuppressLint("CommitPrefEdits")
    private boolean registerGcm() {
        // Committed first so a failed or interrupted registration is retried by
        // executePendingActions.
        PrefsUtils.commitOrApply(prefs.edit().putBoolean(PREFS_GCM_REQUESTED, true));

        boolean result = false;
        // A domain URL is needed first. Passing false fetches it only when none is cached.
        if (loadDomainUrl(false)) {
            String registrationId = retrieveToken(Configuration.getGcmSenderId());
            if (registrationId != null) {
                // Only stores the token; syncPushToken sends it, which executePendingActions does
                // right after this step.
                Configuration.setDeviceToken(registrationId);
                PrefsUtils.commitOrApply(prefs.edit().putBoolean(PREFS_GCM_REQUESTED, false));
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns null when Play Services is unavailable, the token request throws, or the token is
     * blank.
     */
    private String retrieveToken(String applicationId) {
        String id = null;
        if(ApiVersionChecker.checkPlayServices(this)){
            try {
                id = InstanceID.getInstance(this).getToken(applicationId, "GCM");
                if (id == null || id.trim().length() == 0) {
                    id = null;
                }
            } catch (IOException e) {
                Ln.e(TAG, "Cannot retrieve registration Id", e);
            }

        }else{
            Ln.d(TAG, "Google PlayServices not available");
        }

        return id;
    }

    private void enablePendingAlarm() {
        // Only the first call after a run schedules anything; later calls wait for that alarm.
        if (!alarmSet) {
            alarmSet = true;

            long lastExecutedTime = prefs.getLong(PREFS_LAST_PENDING_EXECUTION_TIME, 0);
            final int delta;
            // Never executed before means run immediately. Otherwise, for example, a last run at T
            // and now T+3000 gives a delay of 7000 ms.
            if (lastExecutedTime == 0) {
                delta = 0;
            } else {
                long now = System.currentTimeMillis();
                long nextExecution = lastExecutedTime + EXECUTE_PENDING_INTERVAL;
                delta = (int) (nextExecution - now);
            }
            setExecutePendingActionsAlarm(delta);
        }
    }

    private void setExecutePendingActionsAlarm(int nextAttempt) {
        // An overdue run gives a negative delay, which becomes an immediate alarm.
        if (nextAttempt < 0) {
            nextAttempt = 0;
        }

        Ln.d(TAG, "Set an 'execute pending actions' alarm with a delay of " + nextAttempt + "ms");

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pi = getExecutePendingActionsIntent(this);
        long atTime = System.currentTimeMillis() + nextAttempt;
        // RTC_WAKEUP fires even if the device is asleep; setting the same PendingIntent again
        // replaces the earlier alarm.
        am.set(AlarmManager.RTC_WAKEUP, atTime, pi);
    }

    public static void cancelExecutePendingActionsAlarm(Context context) {
        Ln.d(TAG, "Cancel any 'execute pending actions' alarm");

        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        PendingIntent pi = getExecutePendingActionsIntent(context);
        am.cancel(pi);
    }

    private static PendingIntent getExecutePendingActionsIntent(Context context) {
        // Built once, with request code 0, and cached in the static field so set and cancel work
        // on the same object.
        if (sendPendingLogsIntent == null) {
            Intent intent = new Intent(context, RequestService.class);
            intent.setAction(RequestService.ACTION_EXECUTE_PENDING_ACTIONS);
            sendPendingLogsIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return sendPendingLogsIntent;
    }
}
