package com.dorbevex.android.internal;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.DorbeVexException;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.campaign.CancellableHandler;
import com.dorbevex.android.internal.crash.CrashHandler;
import com.dorbevex.android.internal.lifecycle.foreground.ForegroundStateMonitor;
import com.dorbevex.android.internal.location.FaLocationManager;
import com.dorbevex.android.internal.location.GeofencingLocationRegister;
import com.dorbevex.android.internal.logger.LogManager;
import com.dorbevex.android.internal.push.DefaultMessageHandler;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.Ln;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is the entry point to SDK
 */
public enum Hub {

    INSTANCE;

    private static final String TAG = DorbeVex.class.getName();

    private boolean init = false;

    /**
     * SDK Logger
     */
    private LogManager logManager;
    /**
     * SDK Database
     */
    private Database database;

    private FaLocationManager faLocationManager;

    /**
     * Foreground monitor
     */
    private ForegroundStateMonitor foregroundStateMonitor;

    /**
     * Crash Handler
     */
    private CrashHandler crashHandler;

    /**
     * Geofencing location register
     */
    private GeofencingLocationRegister geofencingLocationRegister;

    /**
     * Receives push notifications when app is in use. Defaults to a notification based implementation
     */
    private MessageHandler messageHandler;

    /*
     * Campaign fields
     */

    /**
     * Campaign handler
     */
    private CancellableHandler campaignHandler;

    /**
     * The [campaign-id]->[pending-intent] map used to cancel the alarm when it trigger the intent.
     */
    private Map<String, PendingIntent> campaignPendingIntents = new HashMap<String, PendingIntent>();


    public static void init(Context context, String faid) {

        // Context must be an Application one
        if(context != null && context instanceof Application) {
            if (INSTANCE.init) {
                Ln.d(TAG, "Hub.init was true, do nothing");

            } else {

                // Create location manager
                INSTANCE.faLocationManager = FaLocationManager.init(context);
                Configuration.INSTANCE.addListener(INSTANCE.faLocationManager);
                INSTANCE.faLocationManager.start();

                /*
                 * Initialize database
                 */
                INSTANCE.database = new Database(context);

                /*
                 * Initialize urls from UrlManager
                 */

                UrlManager.init(context);

                /*
                 * Initialize the configuration
                 */
                Configuration.init(context);

                // Store the DorbeVex identifier
                Configuration.setDorbeVexId(faid);

                if (Configuration.isWearable()) {
                    Configuration.setCampaignEnabled(false);
                }

                /*
                 * Start the logger
                 */
                INSTANCE.logManager = new LogManager(context);
                INSTANCE.logManager.load();

                /*
                 * Start the monitoring of background/foreground
                 */
                INSTANCE.foregroundStateMonitor = ForegroundStateMonitor.choose(context, new ForegroundStateMonitor.ForegroundStateListener() {

                    @Override
                    public void foregroundStateChanged( boolean foregroundState) {

                        // Update LogManager
                        INSTANCE.logManager.setSessionForeground(foregroundState);
                        // Update RequestService
                        RequestService.foregroundStateChanged(context, foregroundState);
                        // Update FaLocationManager
                        INSTANCE.faLocationManager.foregroundStateChanged(foregroundState);
                    }
                }, true);

                final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                INSTANCE.crashHandler = new CrashHandler(defaultUncaughtExceptionHandler, context);
                Thread.setDefaultUncaughtExceptionHandler(INSTANCE.crashHandler);

                // Close any opened sessions
                INSTANCE.logManager.closeSessions();

                // Execute pending actions
                RequestService.executePendingActions(context);

                // Create geofencing location
                INSTANCE.geofencingLocationRegister = new GeofencingLocationRegister();

                // Create campaign handler
                INSTANCE.campaignHandler = new CancellableHandler();

                // Create campaign pending intent map
                INSTANCE.campaignPendingIntents = new HashMap<String, PendingIntent>();

                // Set the init = true
                INSTANCE.init = true;
            }
        } else {
            throw new IllegalArgumentException("Context passed to Hub.init() is not an Application one :" + context);
        }
    }

    /**
     * @return
     * The Database to interact with the local database
     */
    public static Database getDatabase() {
        if (INSTANCE == null) {
            throw DorbeVexException.newNotInitializedInstance();
        }

        return INSTANCE.database;
    }

    public static  FaLocationManager getFaLocationManager() {
        if (INSTANCE == null) {
            throw DorbeVexException.newNotInitializedInstance();
        }

        return INSTANCE.faLocationManager;
    }

    /**
     * @return
     * The ForegroundStateMonitor to trigger foreground/background events
     */
    public static ForegroundStateMonitor getForegroundStateMonitor() {
        if (INSTANCE == null) {
            throw DorbeVexException.newNotInitializedInstance();
        }

        return INSTANCE.foregroundStateMonitor;
    }

    /**
     * @return
     * The SDK LogManager
     */
    public static LogManager getLogManager(){
        if (INSTANCE == null) {
            throw DorbeVexException.newNotInitializedInstance();
        }

        return INSTANCE.logManager;

    }

    /**
     * Return the geofencing location register
     * @return
     * The geofencing location register
     */
    public static GeofencingLocationRegister getGeofencingLocationRegister() {
        if (INSTANCE == null) {
            throw DorbeVexException.newNotInitializedInstance();
        }

        return INSTANCE.geofencingLocationRegister;
    }

    /**
     * @return Message handler in charge of handling push notifications while app is in use
     */
    public static MessageHandler getMessageHandler() {

        if (INSTANCE == null) {
            throw DorbeVexException.newNotInitializedInstance();
        }

        if (INSTANCE.messageHandler == null) {
            INSTANCE.messageHandler = new DefaultMessageHandler();
        }

        return INSTANCE.messageHandler;
    }

    /**
     * Defines a message handler in charge of handling push notifications while app is in use
     *
     * @param messageHandler Message handler
     */
    public void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public static CancellableHandler getCampaignHandler() {
        return INSTANCE.campaignHandler;
    }

    public static Map<String, PendingIntent> getCampaignPendingIntents() {
        return INSTANCE.campaignPendingIntents;
    }
}
