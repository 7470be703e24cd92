/*
 * Base class for foreground monitors. Subclasses detect transitions and call
 * foregroundStateChanged, which stores the new state and then tells the listener. choose picks the
 * subclass by SDK level and can start it straight away.
 */
package com.dorbevex.android.internal.lifecycle.foreground;

import android.content.Context;
import android.os.Build;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.utils.Ln;

public abstract class ForegroundStateMonitor {

    private static final String TAG = DorbeVex.class.getName();

    public interface ForegroundStateListener {
        void foregroundStateChanged(boolean newState);
    }

    /**
     * False until the first change is reported, so isForeground reads as background before then.
     */
    private boolean foregroundState;
    private ForegroundStateListener listener;

    public ForegroundStateMonitor(ForegroundStateListener listener) {
        this.listener = listener;
    }

    /**
     * The state is stored before the listener runs, so a listener that calls isForeground sees the
     * new value. Repeated identical states are passed on as they come.
     */
    protected void foregroundStateChanged(boolean newState) {
        foregroundState = newState;
        listener.foregroundStateChanged(newState);
    }

    public boolean isForeground() {
        return foregroundState;
    }

    /**
     * Method to use {@link android.app.Application.ActivityLifecycleCallbacks} if available {@link Build.VERSION_CODES#ICE_CREAM_SANDWICH}
     * @param context Context
     * @param listener ForegroundStateListener
     * @param start start monitor immediately
     * @return ForegroundStateMonitor (and start if precised)
     */
    public static ForegroundStateMonitor choose(Context context, ForegroundStateListener listener, boolean start) {
        ForegroundStateMonitor monitor;
        // Lifecycle callbacks exist only from API 14 on; older systems get the legacy monitor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            monitor = new DefaultForegroundStateMonitor(context, listener);
        } else {
            Ln.d(TAG, "Android version < 4.0 do not accept ActivityLifecycleCallbacks, use the legacy monitor instead");
            monitor = new LegacyForegroundStateMonitor(context, listener);
        }
        // When start is false, the caller must call start() later, or no transitions are reported.
        if (start) {
            monitor.start();
        }
        return monitor;
    }

    public abstract void start();

}
