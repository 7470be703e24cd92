package com.dorbevex.android;

import com.dorbevex.adaptivesdk.AdaptiveSDK;
import com.dorbevex.adaptivesdk.EventLoggListener;
import com.dorbevex.adaptivesdk.ExternalEvent;
import com.dorbevex.adaptivesdk.ExternalSDK;

import java.util.Set;

/**
 * ExternalEventHandler enable the analytic calls only if the user has integrated adaptive SDK in his application.
 */
class ExternalEventHandler implements EventLoggListener {

    /**
     * unique ExternalEventHandler instance
     */
    private static ExternalEventHandler externalEventHandler = new ExternalEventHandler();

    private static boolean isStopped = false;

    /**
     * @param externalSDKName the sdk to add
     */
    public static void addExternalSDK(ExternalSDK externalSDKName) {
        AdaptiveSDK.addExternalSDK(externalSDKName);
    }

    /**
     * @param externalSDKName the sdk to remove
     */
    public static void removeExternalSDK(ExternalSDK externalSDKName) {
        AdaptiveSDK.removeExternalSDK(externalSDKName);
    }

    /**
     * @return the set of analytic sdk handled.
     */
    public static Set<ExternalSDK> getHandledAnalyticsSDK() {
        return AdaptiveSDK.getHandledAnalyticSDK();
    }

    /**
     * Stop the sdk handling external event, if you need to stop It like this on your application startup
     * You must call this method before init DorbeVex.
     */
    public static void stopHandlingExternalEvent() {
        if (isStopped == false) {
            //disable listener
            isStopped = true;
            //stop listening
            AdaptiveSDK.stop();
        }
    }

    /**
     * Start intercepting external event and create DorbeVex corresponding event.
     * If you call this method you need to have stopped the intercepting event by calling stopHandlingExternalEvent
     * early ine your application.
     */
    public static void startHandlingExternalEvent() {
        // start only if isStopped is true
        if (isStopped) {
            isStopped = false;
            AdaptiveSDK.start(externalEventHandler);
        }
    }

    /**
     * Start intercepting external events at init, unless stopHandlingExternalEvent was called before.
     */
    static void startIfNotStopped() {
        if (!isStopped) {
            AdaptiveSDK.start(externalEventHandler);
        }
    }

    @Override
    public void onEventLogged(ExternalEvent externalEvent) {
        if (externalEvent != null && externalEvent.getName() != null) {
            // log event
            DorbeVex.logEvent(externalEvent.getName(), externalEvent.getDetails());
        }
    }
}
