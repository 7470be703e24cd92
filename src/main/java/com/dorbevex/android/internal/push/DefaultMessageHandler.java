package com.dorbevex.android.internal.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log.LogType;

import java.util.Map;

/**
 * Default message handler for push and in-app messages.
 * <p>
 * Opens the deep link URL when one is given, otherwise starts the launch activity of the
 * application. Falls back to the launch activity if the URL cannot be opened.
 */

public class DefaultMessageHandler implements MessageHandler {

    // called when a push message clicked, doesn't have call to action
    @Override
    public void onPushMessageClicked(Context context, Map<String, String> extras) {
        DorbeVex.initIfNecessary(context.getApplicationContext());
        launchMainActivity(context, extras);
    }

    // called when a push message clicked, and it has a call to action
    @Override
    public void onPushMessageClicked(Context context, String url, Map<String, String> extras) {
        DorbeVex.initIfNecessary(context.getApplicationContext());

        // A null, empty or whitespace-only URL counts as no call to action, so the launch activity
        // opens instead.
        if (url == null || url.trim().length() == 0) {
            launchMainActivity(context, extras);
        } else {
            launchURL(context, url, extras);
        }
    }

    /**
     * This method is called when an in-app or push message was clicked.
     *
     * @param buttonName : may be the button name, or an in-app identifier ("body" or "background")
     *                   if the user clicked the body or background of the in-app.
     * @param extras
     */
    @Override
    public void onInAppMessageClicked(Context context, String buttonName, Map<String, String> extras) {
        DorbeVex.initIfNecessary(context.getApplicationContext());
        // we just launch the main activity
        launchMainActivity(context, extras);
    }


    private void launchMainActivity(Context context, Map<String, String> extras) {
        DorbeVex.initIfNecessary(context.getApplicationContext());

        final Intent launchAppIntent = context.getPackageManager().
                getLaunchIntentForPackage(context.getPackageName());
        // Every extra is copied onto the intent as a string extra, so the launched activity can
        // read the push data.
        for (Map.Entry<String, String> pairs : extras.entrySet()) {
            launchAppIntent.putExtra(pairs.getKey(), pairs.getValue());
        }
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(launchAppIntent);
    }

    private void launchURL(Context context, String url, Map<String, String> extras) {
        try {
            DorbeVex.initIfNecessary(context.getApplicationContext());
            // Logged before the start, so the deep-link open is recorded even when the fallback
            // runs.
            Hub.getLogManager().log(LogType.AUTOMATIC, "FALogNameOpenedApplicationFromDeepLink", new Details(url));

            final Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            for (Map.Entry<String, String> pairs : extras.entrySet()) {
                intent.putExtra(pairs.getKey(), pairs.getValue());
            }

            // An implicit VIEW intent with the URL as data, so the system picks whichever activity
            // handles that URL.
            intent.setAction("android.intent.action.VIEW");
            context.startActivity(intent);

        } catch (Exception e) {
            // Any failure, including no activity able to handle the URL, falls back to the launch
            // activity with the same extras.
            launchMainActivity(context, extras);
        }
    }

}
