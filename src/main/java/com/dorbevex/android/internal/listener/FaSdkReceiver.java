/*
 * Receives the SDK's broadcasts and routes each one by its action string to the part of the SDK
 * that handles it. Those actions cover re-registering geofences after boot, closing sessions,
 * connectivity changes, geofence transitions, and notification taps, dismissals, buttons and local
 * notifications. The SDK is initialised on every receive before dispatch, and nothing is
 * dispatched when initialisation did not succeed. Static helpers build explicit intents aimed at
 * this receiver, including the PendingIntent that the geofencing API fires back here as
 * ACTION_GEOFENCING.
 */
package com.dorbevex.android.internal.listener;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.network.NetworkUtils;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.push.PushManager;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.utils.ApiVersionChecker;
import com.dorbevex.android.internal.utils.Ln;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * <P>
 *     BroadCastReceiver for DorbeVex
 * </P>
 */
public class FaSdkReceiver extends BroadcastReceiver {
    public static final String ACTION_REBOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static final String ACTION_NOTIFICATION_BUTTON = "com.dorbevex.android.notification.button";
    public static final String ACTION_NOTIFICATION = "com.dorbevex.android.notification.content";
    public static final String ACTION_NOTIFICATION_DELETE = "com.dorbevex.android.notification.delete";
    public static final String ACTION_GEOFENCING = "com.dorbevex.android.geofencing";
    public static final String ACTION_NETWORK = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String ACTION_SESSION = "com.dorbevex.android.session";
    public static final String ACTION_LOCAL_NOTIFICATION = "com.dorbevex.android.notification.locale";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A broadcast can start the process before anything else has run, so initialisation
        // happens here, using the application context rather than the receiver's context.
        DorbeVex.initIfNecessary(context.getApplicationContext());

        String action = intent.getAction();
        if (!DorbeVex.isInit()) {
            Ln.e(DorbeVex.class.getSimpleName(), "Dorbevex init() fails");
        } else if (ACTION_REBOOT_COMPLETED.equalsIgnoreCase(action)) {
            // Geofences registered with Play services are cleared when the device reboots, so they
            // are registered again here.
            Hub.getGeofencingLocationRegister().register(context);
        } else if (ACTION_SESSION.equalsIgnoreCase(action)) {
            Hub.getLogManager().closeSessions();
        } else if (ACTION_NETWORK.equalsIgnoreCase(action)) {
            onConnectivityChanged(context);
        } else if (ACTION_GEOFENCING.equalsIgnoreCase(action)) {
            processGeofencing(intent);
        } else if (ACTION_NOTIFICATION.equalsIgnoreCase(action)) {
            PushManager.processNotificationContentAction(context, intent);
        } else if (ACTION_NOTIFICATION_DELETE.equalsIgnoreCase(action)) {
            // The session is renewed before the dismissal is processed, so anything the dismissal
            // logs falls after the renewal.
            Hub.getLogManager().forceNewSession();
            PushManager.processDismissNotification(context, intent);
        } else if (ACTION_NOTIFICATION_BUTTON.equalsIgnoreCase(action)) {
            PushManager.processNotificationButtonAction(context, intent);
        }  else if (ACTION_LOCAL_NOTIFICATION.equalsIgnoreCase(action)) {
            PushManager.processLocalNotification(context, intent);
        }
    }

    /**
     * The intent names this class explicitly, so it is delivered here whatever the action string
     * is.
     */
    public static Intent getBroadCastIntent(final Context context, final String actionName) {
        Intent intent = new Intent(context, FaSdkReceiver.class);
        intent.setAction(actionName);
        return intent;
    }

    /**
     * Track the geofencing event
     */
    private void processGeofencing(final Intent intent) {
        // Without Play services the event cannot be parsed, so the intent is ignored.
        if (ApiVersionChecker.supportGooglePlayService()) {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            if (geofencingEvent != null && !geofencingEvent.hasError()) {
                int geofenceTransition = geofencingEvent.getGeofenceTransition();
                // Only enter and exit transitions are logged; any other transition type, such as
                // dwell, produces no log.
                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
                        || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    // One log is written per triggering geofence: an exit from two areas at once
                    // gives two "FALogNameUserExitedArea" logs, each carrying that geofence's
                    // request id.
                    for(Geofence triggeringGeofence : geofencingEvent.getTriggeringGeofences()) {
                        String eventName = "FALogNameUserEnteredArea";
                        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                            eventName = "FALogNameUserExitedArea";
                        }
                        Hub.getLogManager().log(LogType.AUTOMATIC, eventName, new Details(triggeringGeofence.getRequestId()));
                    }
                }
            }
        }
    }

    private void onConnectivityChanged(final Context context) {
        String networkStatus = NetworkUtils.getNetworkType(context);
        // The status is logged only while the app is in the foreground, but the pending-action
        // handling below runs in either state.
        if (Hub.getForegroundStateMonitor().isForeground()) {
            Hub.getLogManager().log(LogType.AUTOMATIC, "FALogNameConnectionStatus", new Details(networkStatus));
        }
        if (networkStatus == null || networkStatus == "none") {
            RequestService.cancelExecutePendingActionsAlarm(context);
        } else {
            RequestService.executePendingActions(context);
        }
        Ln.d("Networkstatus", networkStatus);
    }

    /**
     * Return the PendingIntent that is used when a geofencing event is
     * trigged.
     */
    public static PendingIntent getGeofencingPendingIntent(final Context context) {
        Intent intent = getBroadCastIntent(context, ACTION_GEOFENCING);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls return the same
        // PendingIntent with its extras updated, so geofences registered at different times share
        // one intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
