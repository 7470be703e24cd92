/*
 * Detects when the app moves between foreground and background by counting started activities
 * through application lifecycle callbacks. Foreground is reported when the count goes from zero to
 * one, and background when it drops back to zero. A stop and start caused by a configuration
 * change, such as a rotation, reports nothing. start() must be called to register the callbacks
 * before any counting happens.
 */
package com.dorbevex.android.internal.lifecycle.foreground;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.utils.Ln;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DefaultForegroundStateMonitor extends ForegroundStateMonitor implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = DorbeVex.class.getName();

    private Context context;
    /**
     * Number of activities started and not yet stopped.
     */
    private int activityCount = 0;
    // an activity recreated for a new configuration stops before its new instance starts
    private boolean changingConfigurations;

    public DefaultForegroundStateMonitor(Context context, ForegroundStateListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public void start() {
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        Ln.d(TAG, "onActivityStarted(" + activity + ") : " + activityCount);
        // Rotation trace: the old activity stops (1→0, changing true, so no background), then the
        // new one starts (0→1, changing still true, so no foreground).
        if (activityCount == 1 && !changingConfigurations) {
            foregroundStateChanged(true);
        }
        // Cleared after every start, so a later real 0→1 start reports foreground.
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        // Taken from the activity being stopped; only the most recent stop's value is kept.
        changingConfigurations = activity.isChangingConfigurations();
        Ln.d(TAG, "onActivityStopped(" + activity + ") : " + activityCount);
        if (activityCount == 0 && !changingConfigurations) {
            foregroundStateChanged(false);
        }
    }

    /**
     * The remaining callbacks are empty because only start and stop affect the count.
     */
    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
