/*
 * Builds the JSON body for each back-end call and sends it through the private post method, which
 * writes the body as UTF-8 and turns the answer into a JSONObject. Every body starts from
 * newRequest, so each call carries the faid field. The public methods turn post's result into
 * their own: a field of the answer, a parsed campaign list, or true when any answer came back.
 * post retries only when the connection fails, while a refused status or an unreadable answer ends
 * the call at once. The static helpers build the configuration text that getSessionId takes and
 * estimate request sizes from the logs' raw data lengths.
 */
package com.dorbevex.android.internal.network;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.attribute.FAAttribute;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Session;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.utils.DateUtils;
import com.dorbevex.android.internal.utils.Ln;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the DorbeVex back end: each call posts a JSON object and reads a JSON object back.
 * A call fails (null or false) without an URL, when the back end cannot be reached after
 * {@link Configuration#getRequestRetryCount()} attempts, or when it refuses the request.
 */
public class RequestManager {

    /**
     * Uses the public DorbeVex class name, so this class logs under the same tag as JsonUtils.
     */
    private static final String TAG = DorbeVex.class.getName();

    /**
     * @return the sub-domain of the deployment that serves the application, or null on failure
     */
    public String getUrlSubdomain(String faid, URL url) {
        JSONObject answer = post(url, newRequest(faid));
        // An answer without "domain" also gives null, so the caller cannot tell it apart from a
        // failed call.
        return answer == null ? null : answer.optString("domain", null);
    }

    /**
     * @param config the device and application description, see {@link #getJsonConfiguration()}
     * @return a new session id, or null on failure
     */
    public String getSessionId(String faid, URL url, String config) {
        JSONObject answer = null;
        try {
            // new JSONObject(config) throws on text that is not a JSON object, so a malformed
            // config skips the request and gives null.
            answer = post(url, newRequest(faid).put("config", new JSONObject(config)));
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot build the session id request", e);
        }
        return answer == null ? null : answer.optString("session_id", null);
    }

    /**
     * @return true if the back end accepted the sessions and their logs
     */
    public boolean sendLogsToServer(String faid, URL url, List<Session> sessions) {
        // An empty list counts as success with nothing sent, but only when there is a URL. Without
        // one, the empty request still reaches post, which returns null, so the result is false.
        if (url != null && sessions.isEmpty()) {
            return true;
        }
        try {
            DateUtils dateUtils = new DateUtils();
            JSONArray jsonSessions = new JSONArray();
            for (Session session : sessions) {
                JSONArray jsonLogs = new JSONArray();
                for (Log log : session.getLogs()) {
                    // put with a null value removes the key, so a log with no user id, date or
                    // details is sent without those fields rather than with JSON null.
                    jsonLogs.put(new JSONObject()
                            .put("name", log.getName())
                            .put("type", log.getLogType())
                            .put("date", dateUtils.convertDateTimeToString(log.getDate()))
                            .put("user_id", log.getUserId())
                            .put("details", log.getDetails() == null ? null : log.getDetails().forRequest()));
                }
                jsonSessions.put(new JSONObject()
                        .put("session_id", session.getSessionId())
                        .put("start_date", dateUtils.convertDateTimeToString(session.getStartDate()))
                        .put("logs", jsonLogs));
            }
            // Any 2xx answer counts as accepted, even an empty body, which post turns into an
            // empty object.
            return post(url, newRequest(faid).put("sessions", jsonSessions)) != null;
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot build the logs request", e);
            return false;
        }
    }

    /**
     * @return true if the back end accepted the push token and its authorization
     */
    public boolean sendNotificationToken(String faid, URL url, String deviceId, String token, String bundleId, boolean pushAuthorized) {
        try {
            // A null deviceId, token or bundleId leaves its key out of the body, because put
            // removes the key for null.
            return post(url, newRequest(faid)
                    .put("device_id", deviceId)
                    .put("token", token)
                    .put("bundle_id", bundleId)
                    .put("push_authorized", pushAuthorized)) != null;
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot build the notification request", e);
            return false;
        }
    }

    /**
     * @return the campaigns of the device, or null on failure
     */
    public List<Campaign> getCampaigns(String faid, URL url, String deviceId, String lang, String bundleId) {
        try {
            JSONObject answer = post(url, newRequest(faid)
                    .put("device_id", deviceId)
                    .put("lang", lang)
                    .put("bundle_id", bundleId));
            // A failed post gives null here, the same as a request that could not be built.
            return answer == null ? null : Campaign.parseList(answer);
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot read the campaigns", e);
            return null;
        }
    }

    /**
     * @param sor the source of record of the attributes
     * @return true if the back end accepted the attributes
     */
    public boolean upload(String faid, String sor, URL url, List<FAAttribute> attributes, String sdkVersion) {
        // The same rule as for logs: an empty list is a success only when there is a URL, and
        // without one the call returns false.
        if (url != null && attributes.isEmpty()) {
            return true;
        }
        try {
            JSONArray jsonAttributes = new JSONArray();
            for (FAAttribute attribute : attributes) {
                Object value = attribute.getAttributeFormattedValue();
                // Unlike the other fields, a null value is sent as JSONObject.NULL so the "value"
                // key stays present. A plain null would remove the key.
                jsonAttributes.put(new JSONObject()
                        .put("customer_id", attribute.getCustomerId())
                        .put("customer_id_type", attribute.getCustomerIdType())
                        .put("key", attribute.getAttributeKey())
                        .put("value", value == null ? JSONObject.NULL : value)
                        .put("type", attribute.getAttributeType().name())
                        .put("action", attribute.getActionType()));
            }
            return post(url, newRequest(faid)
                    .put("sor", sor)
                    .put("sdk_version", sdkVersion)
                    .put("attributes", jsonAttributes)) != null;
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot build the attributes request", e);
            return false;
        }
    }

    /**
     * @return the device and application description sent with a session id request
     */
    public static String getJsonConfiguration() {
        // When a put throws, the fields added before it are kept and the partial object is still
        // returned as text.
        JSONObject config = new JSONObject();
        try {
            config.put("device_id", Configuration.getDeviceId())
                    .put("device_type", Configuration.getDeviceType())
                    .put("device_model", Configuration.getDeviceModel())
                    .put("os", Configuration.getOs())
                    .put("lang", Configuration.getLang())
                    .put("mcc", Configuration.getMcc())
                    .put("mnc", Configuration.getMnc())
                    .put("jailbroken", Configuration.isJailbroken())
                    .put("bundle_id", Configuration.getBundleId())
                    .put("version_name", Configuration.getBundleVersionName())
                    .put("build_number", Configuration.getBuildNumber())
                    .put("idiom", Configuration.getInterfaceIdiom())
                    .put("timezone", Configuration.getTimezone())
                    .put("sdk_version", Configuration.getSdkVersion())
                    .put("sdk_platform", Configuration.getSdkPlatform())
                    .put("launch_count", Configuration.getAppLaunchCount())
                    .put("debug", Configuration.isApplicationInDebug())
                    .put("session_timeout", Configuration.getSessionTimeout());
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot build the configuration", e);
        }
        return config.toString();
    }

    /**
     * @return the approximate byte size of the logs of the sessions in a request
     */
    public static int getSessionsByteSize(List<Session> sessions) {
        // Counts only the logs' raw data, not session ids, dates or JSON syntax. For example,
        // sessions whose logs hold 120 and 80 bytes, and 50 bytes, give 250.
        int size = 0;
        for (Session session : sessions) {
            size += getSessionByteSize(session);
        }
        return size;
    }

    /**
     * @return the approximate byte size of the logs of the session in a request
     */
    public static int getSessionByteSize(Session session) {
        int size = 0;
        // A session with no log list counts as 0 bytes.
        if (session.getLogs() != null) {
            for (Log log : session.getLogs()) {
                size += log.getRawDataLength();
            }
        }
        return size;
    }

    /**
     * A null faid leaves the key out, because put removes the key for a null value.
     */
    private static JSONObject newRequest(String faid) {
        JSONObject request = new JSONObject();
        try {
            request.put("faid", faid);
        } catch (JSONException e) {
            Ln.e(TAG, "Cannot build a request", e);
        }
        return request;
    }

    /**
     * Post the body, retrying while the back end cannot be reached.
     *
     * @return the answer, or null on failure
     */
    private JSONObject post(URL url, JSONObject body) {
        // Without a URL nothing is attempted, so the retry count plays no part.
        if (url == null) {
            Ln.d(TAG, "No URL, the request is not sent");
            return null;
        }
        // The body is encoded once, outside the loop, so every attempt sends the same bytes.
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        // With a retry count of 3, up to 3 connections are tried, one after another with no pause
        // between them. A count of 0 or less runs no attempt and returns null.
        for (int attempt = 0; attempt < Configuration.getRequestRetryCount(); attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                // The same value bounds the connection wait and each read wait.
                connection.setConnectTimeout(Configuration.getRequestTimeout());
                connection.setReadTimeout(Configuration.getRequestTimeout());
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                // Closing the output stream finishes the body before getResponseCode waits for the
                // status.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
                int code = connection.getResponseCode();
                // Any status outside 200 to 299, such as 404 or 500, ends the call at once without
                // another attempt.
                if (code < 200 || code >= 300) {
                    Ln.e(TAG, "Request to " + url + " refused : " + code);
                    return null;
                }
                String answer = read(connection.getInputStream());
                // An empty or whitespace-only answer becomes an empty object, so callers reading a
                // field get their default value.
                return answer.trim().isEmpty() ? new JSONObject() : new JSONObject(answer);
            } catch (IOException e) {
                // Only I/O failures lead to another pass of the loop.
                Ln.d(TAG, "Request to " + url + " failed, attempt " + (attempt + 1), e);
            } catch (JSONException e) {
                // An answer that is not a JSON object is not retried, since resending the request
                // would not change it.
                Ln.e(TAG, "Unreadable answer from " + url, e);
                return null;
            } finally {
                // disconnect runs after every attempt, including the ones that return from inside
                // the try.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Reached only when every attempt ended in an IOException.
        return null;
    }

    private static String read(InputStream in) throws IOException {
        // The input stream is closed whether reading succeeds or throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded as UTF-8 only after all reads are done, so a multi-byte
            // character split across two reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
