package com.dorbevex.android.internal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates in the ISO 8601 forms the back end reads.
 */
public class DateUtils {

    /**
     * @param date a date
     * @return the day of the date, as yyyy-MM-dd, or null for a null date
     */
    public String convertDateToString(Date date) {
        return format(date, "yyyy-MM-dd", TimeZone.getDefault());
    }

    /**
     * @param date a date
     * @return the date and time in UTC, as yyyy-MM-dd'T'HH:mm:ss.SSS'Z', or null for a null date
     */
    public String convertDateTimeToString(Date date) {
        return format(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
    }

    private static String format(Date date, String pattern, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(date);
    }
}
