/*
 * Exposes methods that JavaScript in a WebView can call, each forwarding its arguments to the
 * static DorbeVex event, error or user id calls.
 */
package com.dorbevex.android.webview;

import android.webkit.JavascriptInterface;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.utils.Ln;

public class FaWebViewLogger {

    /**
     * Uses the DorbeVex class name, so these debug lines share the SDK's tag rather than this
     * class's.
     */
    private static final String TAG = DorbeVex.class.getName();

    @JavascriptInterface
    public void logEvent(String eventName, String paramsAsJson) {
        DorbeVex.logEvent(eventName, paramsAsJson);

        Ln.d(TAG, "Call from JS code of DorbeVex#logEvent done with params " + eventName + " and " + paramsAsJson);
    }

    @JavascriptInterface
    public void logError(String message, String paramsAsJson) {
        DorbeVex.logError(message, paramsAsJson);

        Ln.d(TAG, "Call from JS code of DorbeVex#logError done with params " + message + " and " + paramsAsJson);
    }

    /**
     * JS methods to sets DorbeVex user id.
     *
     * @param userId user id
     */
    @JavascriptInterface
    public void setUserId(String userId) {
        DorbeVex.getAttributeManager().setUserId(userId);
    }

    /**
     * Clears the id stored through setUserId.
     */
    @JavascriptInterface
    public void unsetUserId() {
        DorbeVex.getAttributeManager().unsetUserId();
    }

}
