/*
 * Stand-in for the Adaptive SDK (this maker's other product). It keeps the set of handled
 * analytics SDKs; while started, an event that a handled SDK reports reaches the listener.
 * reportEvent is the host's side: where the real product intercepts an analytics SDK's call.
 */
package com.dorbevex.adaptivesdk;

import java.util.HashSet;
import java.util.Set;

public final class AdaptiveSDK {

    private static final Set<ExternalSDK> handledSDKs = new HashSet<>();

    private static EventLoggListener listener;

    private AdaptiveSDK() {
    }

    public static synchronized void addExternalSDK(ExternalSDK externalSDK) {
        handledSDKs.add(externalSDK);
    }

    public static synchronized void removeExternalSDK(ExternalSDK externalSDK) {
        handledSDKs.remove(externalSDK);
    }

    public static synchronized Set<ExternalSDK> getHandledAnalyticSDK() {
        return new HashSet<>(handledSDKs);
    }

    public static synchronized void start(EventLoggListener eventLoggListener) {
        listener = eventLoggListener;
    }

    public static synchronized void stop() {
        listener = null;
    }

    /**
     * An analytics SDK reports an event.
     *
     * @param externalSDK the SDK that reports it
     * @param event       the event
     */
    public static void reportEvent(ExternalSDK externalSDK, ExternalEvent event) {
        EventLoggListener current;
        synchronized (AdaptiveSDK.class) {
            current = handledSDKs.contains(externalSDK) ? listener : null;
        }
        if (current != null) {
            current.onEventLogged(event);
        }
    }
}
