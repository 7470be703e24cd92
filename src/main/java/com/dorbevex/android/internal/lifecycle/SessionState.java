/*
 * Holds the current user id, local session id and foreground flag behind the instance lock, so
 * reads and writes from different threads see each other's latest values.
 */
package com.dorbevex.android.internal.lifecycle;

public class SessionState {
    /**
     * The session id starts at this value and stays there until setSessionLocalId stores a real
     * id.
     */
    public static final int NO_SESSION = -1;

    private String userId;
    private long sessionLocalId = NO_SESSION;
    private boolean foreground;

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized long getSessionLocalId() {
        return sessionLocalId;
    }

    public synchronized void setSessionLocalId(long sessionLocalId) {
        this.sessionLocalId = sessionLocalId;
    }

    public synchronized boolean isForeground() {
        return foreground;
    }

    public synchronized void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
