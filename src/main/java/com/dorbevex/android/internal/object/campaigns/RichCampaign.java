/*
 * Builds the rich campaign: parse reads a URL, a title, an auto-display flag and a map of custom
 * string parameters from the "contents" object. Two helper methods derive action strings by
 * appending fixed suffixes to the app's package name. Campaign.parse adds the shared fields
 * afterwards.
 */
package com.dorbevex.android.internal.object.campaigns;

import android.content.Context;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.network.JsonUtils;
import com.dorbevex.android.internal.utils.Ln;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RichCampaign extends Campaign {
    public static final String TAG = DorbeVex.class.getName();
    public static final String KEY_INAPP_CONTENT_URL = "inapp_content_url";
    public static final String KEY_INAPP_CONTENT_TITLE = "inapp_content_title";
    public static final String KEY_INAPP_CONTENT_AUTO_DISPLAY = "inapp_content_auto_display";
    private String url;
    private String title;
    private boolean isAutoDisplay;
    private HashMap<String, String> customParameters; //inapp_parameters

    public static final String BROADCAST_RICH_CAMPAIGNS_ACTION_SUFFIX = ".BROADCAST_RICH_CAMPAIGNS_ACTION";

    public static final String RICH_CAMPAIGN_DISPLAY_SUFFIX = ".RICH_CAMPAIGN_VIEW";

    /**
     * Starts with an empty map, so getCustomParameters is non-null even on an instance that never
     * went through parse.
     */
    public RichCampaign() {
        customParameters = new HashMap<>();
    }

    /**
     * url and title are required and throw JSONException when absent. inapp_content_auto_display
     * defaults to true when the key is absent, and getBoolean throws if the value is present but
     * cannot be read as a boolean.
     */
    public static RichCampaign parse(String identifier, JSONObject json) throws JSONException {
        RichCampaign richCampaign = new RichCampaign();
        richCampaign.setIdentifier(identifier);
        richCampaign.setType(CampaignType.RICH);
        richCampaign.setUrl(json.getString(KEY_INAPP_CONTENT_URL));
        richCampaign.setTitle(json.getString(KEY_INAPP_CONTENT_TITLE));
        if (JsonUtils.isValuePresentForKey(json, KEY_INAPP_CONTENT_AUTO_DISPLAY)) {
            richCampaign.setAutoDisplay(json.getBoolean(KEY_INAPP_CONTENT_AUTO_DISPLAY));
        } else {
            richCampaign.setAutoDisplay(true);
        }

        // custom parameters
        richCampaign.customParameters = parseInAppParams(json);

        return richCampaign;
    }

    /**
     * Copies every key of the inapp_parameters object with its value read as a string. The key is
     * taken from the iterator before getString runs, so a value that fails to read drops only that
     * key and the loop still advances. Without inapp_parameters the map is empty.
     */
    private static HashMap<String, String> parseInAppParams(JSONObject json) throws JSONException {
        // get custom parameters
        HashMap<String, String> customParams = new HashMap<>();

        if (JsonUtils.isValuePresentForKey(json, "inapp_parameters")) {
            JSONObject inappParams = json.getJSONObject("inapp_parameters");

            if (inappParams != null) {
                // custom parameters
                Iterator<String> campaignKeys = inappParams.keys();
                while (campaignKeys.hasNext()) {
                    try {
                        String key = campaignKeys.next();
                        String value = inappParams.getString(key);
                        customParams.put(key, value);
                    } catch (JSONException e) {
                        Ln.e(TAG, "Cannot parse campaign inapp parameters", e);
                    }
                }
            }
        }

        return customParams;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAutoDisplay() {
        return isAutoDisplay;
    }

    public void setAutoDisplay(boolean autoDisplay) {
        isAutoDisplay = autoDisplay;
    }

    /**
     * Appends the suffix to the package name, so "com.example.app" gives
     * "com.example.app.RICH_CAMPAIGN_VIEW"; the broadcast variant below works the same way with
     * its own suffix.
     */
    public String getIntentTargetHandlerForDisplay(Context context) {
        return context.getPackageName() + RICH_CAMPAIGN_DISPLAY_SUFFIX;
    }

    public String getIntentTargetHandlerForBroadcast(Context context) {
        return context.getPackageName() + BROADCAST_RICH_CAMPAIGNS_ACTION_SUFFIX;
    }

    public HashMap<String, String> getCustomParameters() {
        return customParameters;
    }
}
