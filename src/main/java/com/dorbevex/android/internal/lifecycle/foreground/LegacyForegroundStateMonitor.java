/*
 * Polls once a second, on the handler's thread, whether the screen is unlocked and this app's
 * package owns the top running task. It calls foregroundStateChanged only when that result differs
 * from the last one. start() queues the first check, and each handled message queues the next, so
 * once started, polling never stops.
 */
package com.dorbevex.android.internal.lifecycle.foreground;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;

@SuppressLint("HandlerLeak")
public class LegacyForegroundStateMonitor extends ForegroundStateMonitor {

    private static final int INTERVAL = 1 * 1000; /* milliseconds */

    private Context context;
    private Handler handler;
    private boolean previousState;

    public LegacyForegroundStateMonitor(Context context, ForegroundStateListener listener) {
        super(listener);
        this.context = context;
        // A Handler built without a Looper binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, and every check runs there.
        this.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                boolean newState = getCurrentForegroundState();
                // previousState starts false, so an app already in front at the first check
                // reports true, while one starting in the background reports nothing.
                if (newState != previousState) {
                    previousState = newState;
                    foregroundStateChanged(newState);
                }
                // recurrence
                handler.sendEmptyMessageDelayed(0, INTERVAL);
            }
        };
    }

    @Override
    public void start() {
        // Each call starts another self-reposting message, so calling start twice makes checks run
        // twice per interval.
        handler.sendEmptyMessageDelayed(0, INTERVAL);
    }

    private boolean getCurrentForegroundState() {
        final boolean foreground;
        // While the keyguard restricts input, the app counts as not in front, whatever task is on
        // top.
        if (isScreenOff()) {
            foreground = false;
        }else {
            ActivityManager am = getActivityManager();
            // Only the top task is asked for, and its package is compared with this app's ignoring
            // case.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks.isEmpty()) {
                foreground = false;
            } else {
                String foregroundAppPackageName = tasks.get(0).topActivity.getPackageName();
                foreground = foregroundAppPackageName.equalsIgnoreCase(context.getPackageName());
            }
        }
        return foreground;
    }

    private ActivityManager getActivityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private boolean isScreenOff() {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

}
