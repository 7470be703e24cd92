/*
 * Stand-in for the Adaptive SDK's listener of intercepted events.
 */
package com.dorbevex.adaptivesdk;

public interface EventLoggListener {
    void onEventLogged(ExternalEvent externalEvent);
}
