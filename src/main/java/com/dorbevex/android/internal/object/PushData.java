/*
 * Parses a push notification payload into a plain value object. parse reads the "aps" root for
 * alert, sound and badge, then an optional other.FA block carrying the identifier, a link URL, a
 * deep-link URL and custom key/value pairs, and finally an optional buttons array that it hands to
 * CampaignButton.parseList. Fields the payload does not reach keep their Java defaults: null for
 * objects, false for shouldForceDisplayWhenForeground. parse always calls setBadge, so badge is -1
 * rather than 0 when the key is absent.
 */
package com.dorbevex.android.internal.object;

import android.text.TextUtils;

import com.dorbevex.android.internal.network.JsonUtils;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushData {

    /**
     * Expected shape: aps → {alert, sound, badge, buttons, other → FA → {i, u, dlu, c: [{k, v},
     * ...]}}.
     */
    public static final String ROOT_KEY = "aps";

	public static final String ALERT_KEY = "alert";
	public static final String SOUND_KEY = "sound";
	public static final String BADGE_KEY = "badge";
	public static final String OTHER_KEY = "other";
    public static final String KEY_BUTTONS = "buttons";

    public static final String FA_KEY = "FA";

	public static final String IDENTIFIER_KEY = "i";
	public static final String URL_KEY = "u";
	public static final String SHOULD_FORCE_DISPLAY_WHEN_FOREGROUND_KEY = "d";

	public static final String SOUND_DEFAULT_VALUE = "default";

	public static final String CUSTOM_PARAMS_KEY = "c";
	public static final String CUSTOM_PARAMS_KEY_KEY = "k";
	public static final String CUSTOM_PARAMS_VALUE_KEY = "v";

    public static final String SECTION_KEY = "s";

    public static final String DLU_PARAMS_KEY = "dlu";

	private String identifier;
	private String message;
	private String sound;
	private int badge;
	private String url;
	private boolean shouldForceDisplayWhenForeground;
	private Map<String, String> customParams;
    private List<CampaignButton> buttons;
    private String dlURL;

	/**
	 * Throws JSONException if "aps" is missing or not an object, if "other" or "FA" is present but
	 * not an object, if any entry in "c" is not an object, or if the FA block lacks "i".
	 */
	public static PushData parse(JSONObject jsonData) throws JSONException {

		PushData pushData = new PushData();

		JSONObject apsVal = jsonData.getJSONObject(ROOT_KEY);

		// optString returns "" for an absent key, so message and sound are never null after parse.
		pushData.setMessage(apsVal.optString(ALERT_KEY));
		pushData.setSound(apsVal.optString(SOUND_KEY));
		// A default of -1 lets callers tell a missing badge apart from an explicit 0.
		pushData.setBadge(apsVal.optInt(BADGE_KEY, -1));

		if (JsonUtils.isValuePresentForKey(apsVal, OTHER_KEY)) {
			JSONObject otherJSON = apsVal.getJSONObject(OTHER_KEY);
			if (JsonUtils.isValuePresentForKey(otherJSON, FA_KEY)) {
				JSONObject faJson = otherJSON.getJSONObject(FA_KEY);

				// Entries missing either "k" or "v" are skipped; with a duplicate "k", the later
				// entry overwrites the earlier value in the map.
				JSONArray customParamsJSON = faJson.optJSONArray(CUSTOM_PARAMS_KEY);
				if (customParamsJSON != null) {
					Map<String, String> params = new HashMap<String, String>();
					for (int i = 0; i < customParamsJSON.length(); i++) {
						JSONObject paramJSON = customParamsJSON.getJSONObject(i);
						if (JsonUtils.isValuePresentForKey(paramJSON, CUSTOM_PARAMS_KEY_KEY)
								&& JsonUtils.isValuePresentForKey(paramJSON, CUSTOM_PARAMS_VALUE_KEY)) {
							String key = paramJSON.getString(CUSTOM_PARAMS_KEY_KEY);
							String value = paramJSON.getString(CUSTOM_PARAMS_VALUE_KEY);
							params.put(key, value);
						}

					}
					pushData.setCustomParams(params);
				}

                String dURL = faJson.optString(DLU_PARAMS_KEY);
                // A blank value such as "  " becomes null, so getDlURL reports either a real value
                // or null, never whitespace.
                if ( dURL == null || (dURL.trim().length() == 0) ) {
                    dURL = null;
                }
                pushData.setDlURL(dURL);
				// getString throws when "i" is absent, so an FA block without an identifier fails
				// the whole parse.
				pushData.setIdentifier(faJson.getString(IDENTIFIER_KEY));
				pushData.setUrl(faJson.optString(URL_KEY));
				// Set to true whenever an FA block is present, whatever the block contains;
				// without FA it stays false.
				pushData.setShouldForceDisplayWhenForeground(true);
			}
		}

        if (JsonUtils.isValuePresentForKey(apsVal, KEY_BUTTONS)) {
            JSONArray jsonArray = apsVal.getJSONArray(KEY_BUTTONS);
            pushData.setButtons(CampaignButton.parseList(jsonArray));
        }

		return pushData;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public int getBadge() {
		return badge;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * identifier must be non-null here; parse sets it only when the FA block is present, otherwise
	 * this call throws a NullPointerException.
	 */
	@Override
	public int hashCode() {
		return identifier.hashCode();
	}

	/**
	 * After parse, a missing "u" yields "" from optString, so this returns false.
	 */
	public boolean hasUrl() {
		return !TextUtils.isEmpty(url);
	}

	public Map<String, String> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(Map<String, String> customParams) {
		this.customParams = customParams;
	}

	public boolean isShouldForceDisplayWhenForeground() {
		return shouldForceDisplayWhenForeground;
	}

	public void setShouldForceDisplayWhenForeground(boolean shouldForceDisplayWhenForeground) {
		this.shouldForceDisplayWhenForeground = shouldForceDisplayWhenForeground;
	}

    public List<CampaignButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<CampaignButton> buttons) {
        this.buttons = buttons;
    }

    public String getDlURL() {
        return dlURL;
    }

    public void setDlURL(String dlURL) {
        this.dlURL = dlURL;
    }

	@Override
	public String toString() {
		return "PushData{" +
				"identifier='" + identifier + '\'' +
				", message='" + message + '\'' +
				", sound='" + sound + '\'' +
				", badge=" + badge +
				", url='" + url + '\'' +
				", shouldForceDisplayWhenForeground=" + shouldForceDisplayWhenForeground +
				", customParams=" + customParams +
				", buttons=" + buttons +
                ", dlURL='" + dlURL + '\'' +
				'}';
	}
}
