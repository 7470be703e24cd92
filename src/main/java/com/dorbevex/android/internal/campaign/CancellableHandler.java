/*
 * Posts delayed runnables under string keys and keeps each key's runnable in a map, so a pending
 * runnable can later be pulled from the queue by its key.
 */
package com.dorbevex.android.internal.campaign;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler that let you keep a reference to Runnable object so you can cancel it before run
 */
public class CancellableHandler extends Handler {

    private Map<String, Runnable> cancellableRunnables;

    public CancellableHandler() {
        this.cancellableRunnables = new HashMap<>();
    }

    public boolean postCancellableDelayed(Runnable runnable, long delayMillis, String identifier) {
        // Reusing an identifier replaces the stored reference, so the earlier runnable stays
        // queued but can no longer be cancelled by that key.
        cancellableRunnables.put(identifier, runnable);
        return this.postDelayed(runnable, delayMillis);
    }

    public void cancelDelayed(String identifier) {
        Runnable runnable = cancellableRunnables.get(identifier);
        if (runnable != null) {
            // removeCallbacks drops every pending post of this runnable, and the entry is then
            // removed, so a second cancel with the same key does nothing.
            this.removeCallbacks(runnable);
            cancellableRunnables.remove(identifier);
        }
    }

    /**
     * Only forgets the key; a runnable still queued will run and can no longer be cancelled.
     */
    public void removeReference(String identifier) {
        cancellableRunnables.remove(identifier);
    }
}
