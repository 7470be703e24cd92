package com.dorbevex.android.internal.logger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.lifecycle.SessionState;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.service.StorageService;
import com.dorbevex.android.internal.utils.Ln;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the current session and routes every log to the storage, in that session.
 * <p>
 * A session goes on while the application comes back to foreground within
 * {@link Configuration#getMaximumBackgroundTimeWithinSession()} seconds; past that time, it is closed.
 */
public class LogManager {

    /**
     * Logs appear under the DorbeVex class name, not this class's name.
     */
    private static final String TAG = DorbeVex.class.getName();

    private final Context context;

    private final SessionState sessionState = new SessionState();

    /**
     * Time the application went to background, 0 if it has not yet
     */
    private long backgroundTime;

    public LogManager(Context context) {
        this.context = context;
    }

    /**
     * Load the user id of the logs to come
     */
    public void load() {
        sessionState.setUserId(Configuration.getUserId());
    }

    /**
     * Mark the switch of the application between foreground and background.
     *
     * @param foreground true when the application comes to foreground
     */
    public synchronized void setSessionForeground(boolean foreground) {
        if (foreground) {
            // The pending timeout is cancelled first, so it cannot close the session this return
            // continues.
            cancelSessionTimeout();
            // When backgroundTime is 0 this difference is meaningless, and the guard below ignores
            // it.
            long backgroundMillis = System.currentTimeMillis() - backgroundTime;
            // The multiply is done in long to avoid int overflow. Example: a maximum of 30 s gives
            // 30000 ms, so a return after 31 s closes the sessions.
            if (backgroundTime > 0 && backgroundMillis > Configuration.getMaximumBackgroundTimeWithinSession() * 1000L) {
                closeSessions();
            }
            // A closed session is replaced here, before the foreground log, so that log lands in
            // the new session.
            startSessionIfNecessary();
            // The foreground flag is set before the enter log, and in background it is cleared
            // only after the leave log. Both logs are therefore stored with the flag true.
            sessionState.setForeground(true);
            log(LogType.AUTOMATIC, "FALogNameEnterForeground");
        } else {
            log(LogType.AUTOMATIC, "FALogNameEnterBackground");
            sessionState.setForeground(false);
            backgroundTime = System.currentTimeMillis();
            // This is an RTC_WAKEUP alarm at the background time plus the maximum, on the wall
            // clock.
            scheduleSessionTimeout();
        }
    }

    /**
     * Start a new session if none is current.
     */
    public synchronized void startSessionIfNecessary() {
        // NO_SESSION marks that no session is current. Calling this again while a session is
        // current does nothing.
        if (sessionState.getSessionLocalId() == SessionState.NO_SESSION) {
            long sessionLocalId = Session.createLocalId();
            sessionState.setSessionLocalId(sessionLocalId);
            // The session is stored before its start log, so that log belongs to it.
            StorageService.addSession(context, sessionLocalId, System.currentTimeMillis());
            log(LogType.AUTOMATIC, "FALogNameStartSession");
        }
    }

    /**
     * Close the current session and start a new one.
     */
    public synchronized void forceNewSession() {
        closeSessions();
        startSessionIfNecessary();
    }

    /**
     * Close all the stored sessions; no session is current after it.
     */
    public synchronized void closeSessions() {
        // Every stored session is closed, not only the current one.
        StorageService.closeSessions(context);
        sessionState.setSessionLocalId(SessionState.NO_SESSION);
    }

    /**
     * Set the user id of the current session's logs and of those that follow;
     * a null id only clears it from the logs that follow.
     *
     * @param userId the user id, or null
     */
    public synchronized void setUserId(String userId) {
        sessionState.setUserId(userId);
        // A null id leaves past logs untouched. Without a current session no stored log is
        // rewritten.
        if (userId != null && sessionState.getSessionLocalId() != SessionState.NO_SESSION) {
            StorageService.updateUserIdForSessionLogs(context, sessionState.getSessionLocalId(), userId);
        }
    }

    public void log(int type, String name) {
        log(type, name, null);
    }

    /**
     * Store a log in the current session.
     *
     * @param type    type of the log, see {@link com.dorbevex.android.internal.object.Log.LogType}
     * @param name    name of the log
     * @param details details of the log, or null
     */
    public synchronized void log(int type, String name, Details details) {
        // Opt-in and opt-out logs pass even when collection is off, so the user's choice is always
        // recorded.
        if (!Configuration.canCollectLogs() && !"FALogNameUserOptedIn".equals(name) && !"FALogNameUserOptedOut".equals(name)) {
            Ln.d(TAG, "Logs collection is not authorized, discarding log \"" + name + "\"");
            return;
        }
        // With no session started, the log is stored under NO_SESSION.
        StorageService.log(context, sessionState.getSessionLocalId(), sessionState.getUserId(), System.currentTimeMillis(), type, name, details);
    }

    /**
     * Store a location log, if location logs can be collected.
     *
     * @param location the device location
     */
    public void log(Location location) {
        if (Configuration.canCollectLocationLogs()) {
            // location must not be null.
            Map<String, Object> details = new HashMap<>();
            details.put("latitude", location.getLatitude());
            details.put("longitude", location.getLongitude());
            details.put("accuracy", location.getAccuracy());
            log(LogType.AUTOMATIC, "FALogNameLocation", new Details(details));
        }
    }

    private void scheduleSessionTimeout() {
        long timeoutMillis = Configuration.getMaximumBackgroundTimeWithinSession() * 1000L;
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeoutMillis, getSessionTimeoutIntent());
    }

    private void cancelSessionTimeout() {
        getAlarmManager().cancel(getSessionTimeoutIntent());
    }

    private PendingIntent getSessionTimeoutIntent() {
        // The request code is 0 and the intent is the same every time, so one PendingIntent is
        // shared. A new set replaces the previous alarm, and cancel finds it.
        return PendingIntent.getBroadcast(context, 0, FaSdkReceiver.getBroadCastIntent(context, FaSdkReceiver.ACTION_SESSION),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
