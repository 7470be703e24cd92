/*
 * Opens a FaWebViewActivity with DorbeVex.launchFaWebView, finds its FAWebView and checks the
 * loaded page. It then acts as the page's script by calling the FaWebViewLogger registered as the
 * FADorbeVex JavaScript interface directly. The test asserts that the user id and both logs reach
 * the SDK.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.dorbevex.android.internal.activities.FaWebViewActivity;
import com.dorbevex.android.webview.FaWebViewLogger;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(Host.Runner.class)
public class WebViewTest extends ExampleAppFixture {

    @Test
    public void thePageOpensAndItsScriptLogsEventsAndSetsTheUserId() throws Exception {
        ActivityController<MainActivity> activity = openApp();

        DorbeVex.launchFaWebView(activity.get(), "https://www.example.com/page");
        host.drain();

        FaWebViewActivity page = (FaWebViewActivity) host.activities.get(0);
        // Takes the content view's first child as the activity's layout, and the layout's first
        // child as the web view.
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        FAWebView webView = (FAWebView) layout.getChildAt(0);
        assertEquals("https://www.example.com/page", shadowOf(webView).getLastLoadedUrl());
        FaWebViewLogger script = (FaWebViewLogger) shadowOf(webView).getJavascriptInterface("FADorbeVex");
        script.setUserId("js-user");
        script.logEvent("jsEvent", "{\"from\":\"page\"}");
        // Passes null details to logError, and the resulting log is still expected, with type 1.
        script.logError("jsError", null);
        host.drain();
        sendInBackground(activity);

        assertEquals("js-user", DorbeVex.getCurrentIdentifier());
        assertEquals("js-user", receivedLog("jsEvent").getString("user_id"));
        assertEquals("{\"from\":\"page\"}", receivedLog("jsEvent").getString("details"));
        assertEquals(1, receivedLog("jsError").getInt("type"));
    }
}
