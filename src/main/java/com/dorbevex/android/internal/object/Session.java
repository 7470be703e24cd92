/*
 * A session groups logs under a local id and a server session id, with start and end dates and a
 * closed flag. updateEndDate derives endDate by walking the logs in list order, taking the first
 * end-session log's date, or else the date of the last dated log, or else startDate.
 * getNotSentLogs copies the unsent logs into a new list, and hasEndSessionLog checks for an
 * end-session marker.
 */
package com.dorbevex.android.internal.object;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.utils.Ln;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {

    private final static String TAG = DorbeVex.class.getName();

	/**
	 * -1 marks a session whose local id has not been assigned yet.
	 */
	private long localId = -1;

	private String sessionId;
	private Date startDate;
	private Date endDate;
	private boolean closed = false;
	private List<Log> logs;

    /**
     * Uses the wall clock in milliseconds, so two calls within the same millisecond return the
     * same id.
     */
    public static long createLocalId() {
        return System.currentTimeMillis();
    }

    /**
     * A null log list logs an error and returns false; an empty list also returns false, but
     * without logging.
     */
    public boolean hasEndSessionLog() {
        if (getLogs() != null) {
            for (Log log : getLogs()) {
                if (log.isEndSession()) {
                    return true;
                }
            }
        }
        else {
            Ln.e(TAG, "called hasEndSession on an empty or null session : ");
        }

        return false;
    }

    /**
     * Needs startDate; if it is null, endDate is left unchanged. Example: start at 1000 with logs
     * dated 2000, undated, then 3000 and no end log gives endDate 3000; if the 2000 log is the
     * end-session log, endDate is 2000 and the later logs are ignored. Only list order counts, not
     * date order.
     */
    public void updateEndDate() {
        if ( getStartDate() == null ) {
            Ln.e(TAG, "start date is null. SessionID : " + getLocalId());
        }
        else {
            long previousLogDate = getStartDate().getTime();
            if ( logs != null && !logs.isEmpty() ) {
                for ( Log log : logs ) {
                    if ( log.getDate() == null ) {
                        Ln.e(TAG, "log without date with id : " + log.getDatabaseId());
                    }
                    else {
                        if ( log.isEndSession() ) {
                            setEndDate(log.getDate());
                            return;
                        }
                        previousLogDate = log.getDate().getTime();
                    }
                }
            }
            else {
                Ln.e(TAG, "empty session found with id : " + getLocalId());
            }

            // no end session log found: end date = date of the last dated log (or start date)
            setEndDate(new Date(previousLogDate));
        }
    }

    /**
     * Returns a new list, empty when logs is null, so callers can change it without touching the
     * session's list; the Log objects themselves are shared.
     */
    public List<Log> getNotSentLogs() {

        List<Log> filteredLogs = new ArrayList<Log>();
        if ( logs != null ) {
            for ( Log log : logs ) {
                if ( !log.isSent() ) {
                    filteredLogs.add(log);
                }
            }
        }
        return filteredLogs;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public List<Log> getLogs() {
		return logs;
	}

	public void setLogs(List<Log> logs) {
		this.logs = logs;
	}

    @Override
	public String toString() {
		return "FASession{" +
				"databaseId=" + localId +
				", sessionId='" + sessionId + '\'' +
				", startDate=" + startDate +
				", closed=" + closed +
				", logs=" + logs +
				'}';
	}
}
