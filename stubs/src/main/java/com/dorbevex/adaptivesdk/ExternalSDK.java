/*
 * Stand-in for the Adaptive SDK (this maker's other product): the analytics SDKs whose events
 * it can intercept.
 */
package com.dorbevex.adaptivesdk;

public enum ExternalSDK {
    FIREBASE,
    GOOGLE_ANALYTICS
}
