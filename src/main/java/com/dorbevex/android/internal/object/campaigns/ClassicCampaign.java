/*
 * Builds the classic campaign from the "contents" object, reading a title, a body text, a dismiss
 * label and a list of buttons. Only the type and identifier are set here; Campaign.parse fills the
 * shared fields afterwards.
 */
package com.dorbevex.android.internal.object.campaigns;

import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicCampaign extends Campaign {

    public static final String KEY_MESSAGE_TITLE = "message_title";
    public static final String KEY_MESSAGE_CONTENTS = "message_contents";
    public static final String KEY_BUTTONS = "buttons";
    public static final String KEY_DISMISS_BTN = "dismiss_btn";
    private String title;
    private String text;
    private String dismissButtonText;
    private List<CampaignButton> campaignButtons;

    /**
     * All four keys are required: getString or getJSONArray throws JSONException on a missing key,
     * so a malformed classic entry aborts Campaign.parse instead of yielding a partial object.
     * Buttons are built by CampaignButton.parseList.
     */
    public static ClassicCampaign parse(String identifier, JSONObject json) throws JSONException {
        ClassicCampaign classicCampaign = new ClassicCampaign();
        classicCampaign.setType(CampaignType.CLASSIC);
        classicCampaign.setIdentifier(identifier);
        classicCampaign.setTitle(json.getString(KEY_MESSAGE_TITLE));
        classicCampaign.setText(json.getString(KEY_MESSAGE_CONTENTS));
        classicCampaign.setDismissButtonText(json.getString(KEY_DISMISS_BTN));
        classicCampaign.setCampaignButtons(
                CampaignButton.parseList(json.getJSONArray(KEY_BUTTONS)));
        return classicCampaign;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDismissButtonText() {
        return dismissButtonText;
    }

    public void setDismissButtonText(String dismissButtonText) {
        this.dismissButtonText = dismissButtonText;
    }

    public List<CampaignButton> getCampaignButtons() {
        return campaignButtons;
    }

    public void setCampaignButtons(List<CampaignButton> campaignButtons) {
        this.campaignButtons = campaignButtons;
    }
}
