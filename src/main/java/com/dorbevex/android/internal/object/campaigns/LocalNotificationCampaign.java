/*
 * Keeps the whole "contents" object of a local notification campaign as JSON text in pushJsonData
 * and reads no keys from it. Campaign.parse adds the shared fields afterwards.
 */
package com.dorbevex.android.internal.object.campaigns;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationCampaign extends Campaign {
    private String pushJsonData;

    public static Campaign parse(String identifier, JSONObject json) throws JSONException {
        LocalNotificationCampaign localNotificationCampaign = new LocalNotificationCampaign();
        localNotificationCampaign.setType(CampaignType.LOCAL_NOTIFICATION);
        localNotificationCampaign.setIdentifier(identifier);
        localNotificationCampaign.setPushJsonData(json.toString());
        return localNotificationCampaign;
    }

    public String getPushJsonData() {
        return pushJsonData;
    }

    public void setPushJsonData(String pushJsonData) {
        this.pushJsonData = pushJsonData;
    }
}
