/*
 * One log entry: a name, a date, an int type code, optional Details, the local id of its session,
 * a database id and a sent flag. Fixed name strings mark system events (session duration,
 * foreground, background, end session), and Session relies on isEndSession to find where a session
 * ends. getRawDataLength estimates how many bytes the name and details add to a request.
 */
package com.dorbevex.android.internal.object;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class Log {

	private long databaseId;
	private long sessionLocalId;
	/**
	 * Holds one of the LogType codes; the setter does not check the range.
	 */
	private int logType;
	private Date date;
	private String name;
	private Details details;
	private String userId;
	private boolean sent;

	public boolean isSessionDuration() {
		return "FALogNameSessionDuration".equals(name);
	}

	/**
	 * Returns the approximative byte size of the log data (details and name) inside an http request.
	 * This is an approximative value because there are other things around the log data that influence the request size.
	 */
	public int getRawDataLength() {
		int length = 0;

		if ( details == null ) {
			length = 0;
		} else {
			// Details with no payload return -1 here, so a log named "ab" with empty details
			// totals 1 rather than 2.
			length = details.getRawDataLength();
		}

		if ( name != null ) {
			try {
				length += name.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				// should never happen because UTF-8 is always present
				throw new RuntimeException(e);
			}
		}
		return length;
	}

	/**
	 * Integer codes stored in logType.
	 */
	public final static class LogType {
		public final static int SYSTEM = 0;
		public final static int ERROR = 1;
		public final static int CUSTOM = 2;
		public final static int AUTOMATIC = 3;
	}

	/**
	 * The timestamp is in seconds and Date needs milliseconds; the multiplication runs in long, so
	 * 1,500 s becomes 1,500,000 ms without int overflow.
	 */
	public static Log createLog(String name, long timeInSeconds) {
		Log log = new Log();
		log.setName(name);
		log.setDate(new Date(timeInSeconds * 1000));

		return log;
	}

	///----------------------------------------------------------------------------------------------------------
	///---Getters / Setters------------------------------------------------------------------------
	///----------------------------------------------------------------------------------------------------------

	public long getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(long databaseId) {
		this.databaseId = databaseId;
	}

	public long getSessionLocalId() {
		return sessionLocalId;
	}

	public void setSessionLocalId(long sessionLocalId) {
		this.sessionLocalId = sessionLocalId;
	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Details getDetails() {
		return details;
	}

	public void setDetails(Details details) {
		this.details = details;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	/**
	 * All the name checks are exact, case-sensitive comparisons, and a null name matches none of
	 * them.
	 */
	public boolean isEnterForeground() {
		return "FALogNameEnterForeground".equals(name);
	}
	public boolean isEnterBackground() {
		return "FALogNameEnterBackground".equals(name);
	}
	public boolean isEndSession() {
		return "FALogNameEndSession".equals(name);
	}

	@Override
	public String toString() {
		return "FALog{" +
				"databaseId=" + databaseId +
				", sessionLocalId=" + sessionLocalId +
				", logType=" + logType +
				", date=" + date +
				", name='" + name + '\'' +
				", details='" + details + '\'' +
				", userId='" + userId + '\'' +
				", sent='" + sent + '\'' +
				'}';
	}
}
