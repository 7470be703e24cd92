package com.dorbevex.android.internal.network;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.utils.Ln;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = DorbeVex.class.getName();

    /**
     * ISO 8601 date and time, as "2017-03-01T10:00:00Z" or "2017-03-01T10:00:00+01:00"
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private JsonUtils() {
    }

    /**
     * @return true if the key has a value other than null
     */
    public static boolean isValuePresentForKey(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key);
    }

    /**
     * @return the ISO 8601 date of the key, or null if it is missing or unreadable
     */
    public static Date dateForKey(JSONObject json, String key) {
        Date date = null;
        if (isValuePresentForKey(json, key)) {
            String value = json.optString(key);
            try {
                date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value);
            } catch (ParseException e) {
                Ln.e(TAG, "Cannot parse date " + key + " : " + value, e);
            }
        }
        return date;
    }
}
