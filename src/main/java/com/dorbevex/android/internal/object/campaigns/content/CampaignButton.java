/*
 * Models an in-app campaign button: parse builds one from its JSON object, jsonRepresentation
 * writes it back, and doAction carries out what the button does when tapped. The action string is
 * mapped to the Action enum once during parsing, and doAction switches on it to open a URL, open
 * the store rating page, relaunch the app into a section, or pass the parameters to the registered
 * message handler. Positive and negative buttons have no side effect here; callers tell them apart
 * through isPositive and isNegative.
 */
package com.dorbevex.android.internal.object.campaigns.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.activities.FaWebViewActivity;
import com.dorbevex.android.internal.network.JsonUtils;
import com.dorbevex.android.internal.push.DefaultMessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignButton {

    //###### Const ######//

    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_TEXT = "text";
    public static final String KEY_ACTION = "action";
    public static final String KEY_URL = "url";
    public static final String KEY_SECTION = "section";
    public static final String KEY_PARAMETERS = "parameters";

    //###### Inner ######//

    public enum Action {
        NEGATIVE,
        POSITIVE,
        URL,
        SECTION,
        RATE_APP,
        PARAMETERS
    }

    //###### Members ######//

    private String identifier;
    private String text;
    private Action action;
    private String url;
    private String section;
    /**
     * Starts as an empty map that parse only adds to and nothing reassigns, so it is never null
     * for parsed buttons.
     */
    private Map<String,String> parameters = new HashMap<>();

    //###### Methods ######//

    public static List<CampaignButton> parseList(JSONArray array) throws JSONException {
        // Keeps the array order; any malformed element throws and aborts the whole list.
        List<CampaignButton> buttons = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            buttons.add(parse(array.getJSONObject(i)));
        }
        return buttons;
    }

    public static CampaignButton parse(JSONObject json) throws JSONException {
        CampaignButton result = new CampaignButton();
        // Identifier, text and action are required, and getString throws JSONException when any of
        // them is missing; url, section and parameters are optional.
        result.identifier = json.getString(KEY_IDENTIFIER);
        result.text = json.getString(KEY_TEXT);
        result.setAction(json.getString(KEY_ACTION));
        if (json.has(KEY_URL)) {
            result.url = json.getString(KEY_URL);
        }
        if (JsonUtils.isValuePresentForKey(json, KEY_SECTION))  {
            // The section arrives as a number and is kept as its decimal string, so 12 becomes
            // "12".
            result.section = String.valueOf(json.getInt(KEY_SECTION));
        }
        if (JsonUtils.isValuePresentForKey(json, KEY_PARAMETERS))  {
            JSONObject parameters = json.getJSONObject(KEY_PARAMETERS);
            for (Iterator<String> i = parameters.keys(); i.hasNext(); ) {
                String key = i.next();
                // Entries are checked one by one, so a key whose value is not present is dropped
                // instead of being stored.
                if (JsonUtils.isValuePresentForKey(parameters, key)) {
                    String value = parameters.getString(key);
                    result.parameters.put(key, value);
                }
            }
        }
        return result;
    }

    public String jsonRepresentation() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_IDENTIFIER, identifier);
        jsonObject.put(KEY_TEXT, text);
        // The enum value is written as is.
        jsonObject.put(KEY_ACTION, action);
        if (url != null)     jsonObject.put(KEY_URL, url);
        // Section is written back as the string form, while parse reads it with getInt.
        if (section != null) jsonObject.put(KEY_SECTION, section);
        // This check always passes for parsed buttons, so an empty parameters object is written
        // even when there were none.
        if (parameters != null) {
            JSONObject parametersJsonObject = new JSONObject();
            for (String key : parameters.keySet()) {
                parametersJsonObject.put(key, parameters.get(key));
            }
            jsonObject.put(KEY_PARAMETERS, parametersJsonObject);
        }
        return jsonObject.toString();
    }

    //###### Util ######//

    public boolean isPositive() {
        return action == Action.POSITIVE;
    }

    public boolean isNegative() {
        return action == Action.NEGATIVE;
    }

    //###### Accessors ######//

    public String getIdentifier() {
        return identifier;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getSection() {
        return section;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Matching ignores case, and any text not listed, including "positive", an unknown word or
     * null, becomes POSITIVE. For example "Rate_App" gives RATE_APP and "close" gives POSITIVE.
     */
    public void setAction(String action) {
        if ("url".equalsIgnoreCase(action)) {
            this.action = Action.URL;
        } else if ("section".equalsIgnoreCase(action)) {
            this.action = Action.SECTION;
        } else if ("parameters".equalsIgnoreCase(action)) {
            this.action = Action.PARAMETERS;
        } else if ("negative".equalsIgnoreCase(action)) {
            this.action = Action.NEGATIVE;
        } else if ("rate_app".equalsIgnoreCase(action)) {
            this.action = Action.RATE_APP;
        } else {
            this.action = Action.POSITIVE;
        }
    }

    //###### Actions ######//

    public void doAction(Context context) {
        // The action is expected to have been set by parse through setAction.
        switch (action) {
            case URL:
                showUrl(context, url);
                break;
            case RATE_APP:
                startStoreRatePage(context);
                break;
            case SECTION:
                startSection(context);
                break;
            case PARAMETERS:
                try {
                    Hub.getMessageHandler().onInAppMessageClicked(context, text, parameters);
                } catch (Exception e){
                    DorbeVex.setMessageHandler(new DefaultMessageHandler());
                    Hub.getMessageHandler().onInAppMessageClicked(context, text, parameters);
                }
                break;
            case POSITIVE:
            case NEGATIVE:
                break;
        }
    }

    private static void startStoreRatePage(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            // Tries the store app scheme first and, if no activity can handle it, falls back to
            // the store's web page for the same package name.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private static void showUrl(Context context, String urlString) {
        // Null or whitespace-only URLs are ignored without any feedback.
        if (urlString != null && urlString.trim().length() != 0) {
            try {
                if (urlString.startsWith("http") || urlString.startsWith("www")) {
                    Intent openUrl = new Intent(context, FaWebViewActivity.class);
                    openUrl.putExtra(DorbeVex.EXTRA_FA_URL, urlString);
                    context.startActivity(openUrl);
                } else {
                    Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    openUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openUrl);
                }
            } catch (ActivityNotFoundException anfe) {
                // Reached when the in-app web view or the external viewer cannot be started, and
                // it retries with a plain ACTION_VIEW; if that also fails, the exception
                // propagates.
                Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                openUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openUrl);
            }
        }
    }

    public void startSection(Context context) {
        // Relaunches the host app through its own launch intent and passes the section number and
        // every parameter as string extras.
        Intent sectionIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        sectionIntent.putExtra(DorbeVex.EXTRA_FA_SECTION, section);
        // setFlags replaces any flags that the launch intent already carried, so REORDER_TO_FRONT
        // ends up as the only flag.
        sectionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!parameters.isEmpty()) {
            for (Iterator<String> i = parameters.keySet().iterator(); i.hasNext(); ){
                String key = i.next();
                String value = parameters.get(key);
                sectionIntent.putExtra(key, value);
            }
        }
        context.startActivity(sectionIntent);
    }
}
