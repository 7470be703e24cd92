package com.dorbevex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbevex.android.internal.utils.Ln;

import java.util.HashMap;

/**
 * Custom rich campaign broadcast receiver, use it if you display rich campaign by yourself
 */
public abstract class CustomRichCampaignBaseReceiver extends BroadcastReceiver {

    /*
     * Extension to custom your receiver
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        // init the SDK if needed
        DorbeVex.initIfNecessary(context);
        Ln.d("BROADCAST_RICH_CAMPAIGN_DATA", "Broadcast received");
        // get campaign data
        String title = intent.getStringExtra(DorbeVex.EXTRA_FA_TITLE);
        String url = intent.getStringExtra(DorbeVex.EXTRA_FA_URL);
        @SuppressWarnings("unchecked")
        HashMap<String, String> customParams = (HashMap<String, String>) intent.getSerializableExtra(DorbeVex.EXTRA_FA_CUSTOM_PARAMS);
        // call the method onRichCampaignDataReceived
        onRichCampaignDataReceived(context, title, url, customParams);
    }

    /**
     * Method called on receive of campaign data
     *
     * @param context          the context
     * @param title            the title of the campaign
     * @param url              the url of the campaign
     * @param customParameters the custom parameters of the page in the rich campaign
     */
    public abstract void onRichCampaignDataReceived(Context context, String title, String url, HashMap<String, String> customParameters);
}
