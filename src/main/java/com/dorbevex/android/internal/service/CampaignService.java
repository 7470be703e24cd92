/*
 * An IntentService that picks one stored campaign and schedules its display. The static starters
 * send one of three actions, and onHandleIntent turns each into a displayCampaign call, which
 * loads the campaign by id or takes the first current one from the database. Dialog and rich
 * campaigns are posted as cancellable delayed runnables on the shared campaign handler, keyed by
 * campaign id. Local notification campaigns become alarms whose pending intents are kept in a
 * shared map, so cancelCampaignDisplay can withdraw them. The hasCurrentCampaign flag blocks any
 * further display once a campaign is chosen; within this class it is cleared only by the stopped
 * action and by an unknown campaign type.
 */
package com.dorbevex.android.internal.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.activities.RichCampaignActivity;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.LocalNotificationCampaign;
import com.dorbevex.android.internal.object.campaigns.RichCampaign;
import com.dorbevex.android.internal.push.PushManager;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.Ln;

import java.util.List;

public class CampaignService extends IntentService {

    /**
     * With a value of 1, a display by id whose campaign is not yet in the database gets one more
     * try: retry 0 fails and posts retry 1, which fails again and stops because 1 < 1 is false.
     */
    public final static int RETRY_COUNT = 1;
    /**
     * Milliseconds given to postDelayed, so that single retry runs 3 seconds after the first
     * failed lookup.
     */
    public final static int RETRY_DELAY = 3000;
    public final static String EXTRA_CAMPAIGN_ID = "com.dorbevex.internal.CAMPAIGN_ID";
    public final static String EXTRA_IS_LOCAL_NOTIFICATION = "com.dorbevex.internal.IS_LOCAL_NOTIFICATION";
    public static final String ACTION_DISPLAY_CAMPAIGN = "com.dorbevex.internal.campaigns.DISPLAY";
    public static final String ACTION_CAMPAIGNS_UPDATED = "com.dorbevex.internal.campaigns.UPDATED";
    public static final String ACTION_CAMPAIGNS_STOPPED = "com.dorbevex.internal.campaigns.STOPPED";
    /**
     * Campaign delays are multiplied by this for both the handler and the alarm, so a delay of 5
     * becomes 5000 ms.
     */
    private final static int DELAY_IN_MILLIS = 1000;

    private final static String TAG = DorbeVex.class.getName();
    private Database database;
    /**
     * Guards against showing two campaigns at once. Being an instance field, it starts false
     * whenever the system creates a new service instance.
     */
    private boolean hasCurrentCampaign;

    public CampaignService ()
    {
        super("CampaignService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Initialization must come before Hub.getDatabase so that database is set before any
        // intent is handled.
        DorbeVex.initIfNecessary(getApplicationContext());
        database = Hub.getDatabase();
    }

    /**
     * Each static starter sends an explicit intent to this service; IntentService queues them and
     * handles them one at a time on its worker thread.
     */
    public static void displayCampaign(Context context, String campaignId) {
        Intent intent = new Intent(context, CampaignService.class);
        intent.setAction(ACTION_DISPLAY_CAMPAIGN);
        intent.putExtra(EXTRA_CAMPAIGN_ID, campaignId);

        context.startService(intent);
    }

    public static void campaignsStopped(Context context) {
        Intent intent = new Intent(context, CampaignService.class);
        intent.setAction(ACTION_CAMPAIGNS_STOPPED);

        context.startService(intent);
    }

    public static void campaignsUpdated(Context context) {
        Intent intent = new Intent(context, CampaignService.class);
        intent.setAction(ACTION_CAMPAIGNS_UPDATED);

        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Ln.d(TAG, "onReceive() - action:" + action + " campaignDisplayed? " + hasCurrentCampaign);
        Bundle intentExtras = intent.getExtras();
        if (ACTION_DISPLAY_CAMPAIGN.equals(action)) {
            String campaignId = intentExtras.getString(EXTRA_CAMPAIGN_ID);
            Ln.d(TAG, "Displaying " + campaignId);
            displayCampaign(campaignId);
        } else if (ACTION_CAMPAIGNS_STOPPED.equals(action)) {
            // Clearing the flag first lets the following lookup choose a new campaign; otherwise
            // displayCampaign would return at once.
            hasCurrentCampaign = false;
            // A null id makes retrieveCampaign take the first current campaign from the database.
            displayCampaign(null);
        } else if (ACTION_CAMPAIGNS_UPDATED.equals(action)) {
            displayCampaign(null);
        }
    }

    private void displayCampaign(String campaignId) {
        displayCampaign(campaignId, 0);
    }

    private void displayCampaign(final String campaignId, final int retry) {
        // While campaigns are paused or one is already chosen, the request is dropped, and no
        // retry is scheduled.
        if (Configuration.shouldPauseCampaign() || hasCurrentCampaign) {
            return;
        }
        Campaign campaign = retrieveCampaign(campaignId);

        if (campaign == null) {
            //There is no current campaign, maybe event hasn't been handled, try again later (as long as we still have retry)
            if (campaignId != null && retry < RETRY_COUNT) {
                Hub.getCampaignHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            displayCampaign(campaignId, retry + 1);
                        }
                    }, RETRY_DELAY);
            }
        } else {
            // Set before scheduling, so requests arriving during the campaign's delay are ignored
            // by the check above.
            hasCurrentCampaign = true;

            // For an every-time campaign, any display of it still pending (handler runnable or
            // alarm) is cancelled before a fresh one is scheduled.
            if (campaign.isEveryTime()) {
                //Cancel any pending display of this campaign and mark it as viewed
                cancelCampaignDisplay(campaign);
                database.markCampaignAsViewed(campaign);
            }
            switch (campaign.getCampaignType()) {
                // EVALUATION and CLASSIC campaigns are both shown through DialogActivity.
                case EVALUATION:
                    //fall...
                case CLASSIC: {
                    Runnable dialogAttachRunnable = new Runnable() {

                        @Override
                        public void run() {
                            //We want to be sure no one tries to stop or show this campaign anymore. It is now dead to campaign service.
                            Hub.getCampaignHandler().removeReference(campaignId);

                            // The campaign is reloaded when the runnable fires, so a cancellation
                            // stored during the delay is seen here. If the service was asked with
                            // a null id, this lookup again takes the first current campaign.
                            Campaign receivedCampaign = retrieveCampaign(campaignId);
                            if (!receivedCampaign.isCanceled()) {
                                launchDialogActivity(receivedCampaign.getDatabaseId());
                                // One-shot campaigns are marked viewed; every-time campaigns are
                                // reset to untriggered so a later trigger can show them again.
                                if (!receivedCampaign.isEveryTime()) {
                                    database.markCampaignAsViewed(receivedCampaign);
                                } else {
                                    //Update triggering data
                                    receivedCampaign.setTriggered(false);
                                    database.updateCampaign(receivedCampaign);
                                }
                            } else {
                                //Campaign has been canceled
                                if (receivedCampaign.isEveryTime()) {
                                    receivedCampaign.setTriggered(false);
                                    database.updateCampaign(receivedCampaign);
                                } else {
                                    database.markCampaignAsViewed(receivedCampaign);
                                }
                            }
                        }
                    };
                    // The delay is scaled to milliseconds, and campaignId is passed as the key
                    // that later cancellation and removeReference use.
                    int delay = campaign.getDelay();
                    Hub.getCampaignHandler().postCancellableDelayed(dialogAttachRunnable, delay * DELAY_IN_MILLIS, campaignId);
                    break;
                }
                case RICH: {
                    Runnable richActivityAttachRunnable = new Runnable() {

                        @Override
                        public void run() {
                            //We want to be sure no one tries to stop or show this campaign anymore. It is now dead to campaign service.
                            Hub.getCampaignHandler().removeReference(campaignId);

                            Campaign receivedCampaign = retrieveCampaign(campaignId);
                            if (!receivedCampaign.isCanceled()) {
                                // The cast relies on the campaign type still being RICH after the
                                // reload.
                                RichCampaign richCampaign = (RichCampaign) receivedCampaign;
                                // Auto-display campaigns open an activity; otherwise the data is
                                // broadcast for the app to present itself.
                                if (richCampaign.isAutoDisplay()) {
                                    launchRichActivity(richCampaign);
                                }else {
                                	broadcastRichCampaignDataIntent(richCampaign);
                                }
                            }
                            // Unlike the dialog branch, this bookkeeping runs the same way whether
                            // or not the campaign was cancelled.
                            if (!receivedCampaign.isEveryTime()) {
                                database.markCampaignAsViewed(receivedCampaign);
                            } else {
                                //Update triggering data
                                receivedCampaign.setTriggered(false);
                                database.updateCampaign(receivedCampaign);
                            }
                        }
                    };
                    int delay = campaign.getDelay();
                    Hub.getCampaignHandler().postCancellableDelayed(richActivityAttachRunnable,delay * DELAY_IN_MILLIS, campaignId);
                    break;
                }
                case LOCAL_NOTIFICATION: {
                    // Without push authorization nothing is scheduled, but hasCurrentCampaign
                    // stays true.
                    if (Configuration.getPushAuthorization()) {
                        LocalNotificationCampaign receivedCampaign = (LocalNotificationCampaign) campaign;
                        Intent callbackIntent = FaSdkReceiver.getBroadCastIntent(this, FaSdkReceiver.ACTION_LOCAL_NOTIFICATION);
                        callbackIntent.putExtra(PushManager.BUNDLE_KEY_MESSAGE, receivedCampaign.getPushJsonData());

                        // The request code comes from the identifier's hash and uses
                        // FLAG_UPDATE_CURRENT. Scheduling the same campaign again therefore reuses
                        // the matching pending intent with fresh extras, and AlarmManager.set
                        // replaces its earlier alarm.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, receivedCampaign.getIdentifier().hashCode(), callbackIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // RTC_WAKEUP uses wall-clock time and can wake the device, so a delay of
                        // 60 fires about one minute from now.
                        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + receivedCampaign.getDelay() * DELAY_IN_MILLIS,
                                pendingIntent);

                        // Kept so cancelCampaignDisplay can find and cancel this alarm later.
                        Hub.getCampaignPendingIntents().put(receivedCampaign.getIdentifier(), pendingIntent);
                    }
                    break;
                }
                default:
                    // An unhandled type displays nothing, so the flag is released for the next
                    // request.
                    hasCurrentCampaign = false;
                    break;
            }
        }
    }

    /**
     * Returns null when the id is unknown or, for a null id, when the current list is empty. If
     * several campaigns are current, only the first is used.
     */
    private Campaign retrieveCampaign(String campaignId) {
        Campaign result = null;
        if (campaignId == null) {
            List<Campaign> retrievedCampaigns = database.getCurrentCampaigns(false);
            if (retrievedCampaigns.isEmpty()) {
                Ln.d(TAG, "No campaigns");
            } else {
                if (retrievedCampaigns.size() > 1) {
                    Ln.d(TAG, "More than one campaign ! Will only treat the first one");
                }
                result = retrievedCampaigns.get(0);
            }
        } else {
            result = database.getCampaign(campaignId);
        }
        return result;
    }

    /**
     * Removes a scheduled but not yet shown display of the campaign, matching the way
     * displayCampaign scheduled it for each type.
     */
    private void cancelCampaignDisplay(Campaign campaign) {
        switch (campaign.getCampaignType()) {
            case EVALUATION:
            case CLASSIC:
            case RICH:
                // Dialog and rich displays are runnables posted under the identifier, so
                // cancelling by that key drops them.
                Hub.getCampaignHandler().cancelDelayed(campaign.getIdentifier());
                break;
            case LOCAL_NOTIFICATION:
                PendingIntent pendingIntent = Hub.getCampaignPendingIntents().get(campaign.getIdentifier());
                // none is stored before the campaign's first display
                if (pendingIntent != null && Configuration.getPushAuthorization()) {
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pendingIntent);
                    Hub.getCampaignPendingIntents().remove(campaign.getIdentifier());
                }
                break;
            default:
                hasCurrentCampaign = false;
                break;
        }
    }

    /**
     * Opens the dialog for the campaign's database id rather than its identifier.
     */
    private void launchDialogActivity(long faCampaignId) {
        Intent intent = DialogActivity.getIntent(this, faCampaignId);
        addNeededFlags(intent);
        startActivity(intent);
    }

    private void launchRichActivity(RichCampaign campaign) {

        Intent activityIntent = RichCampaignActivity.getIntent(this, campaign);

        // resolveActivity returns null when no activity matches the intent built by
        // RichCampaignActivity.getIntent.
        ComponentName c = activityIntent.resolveActivity(getPackageManager());
        Ln.d(TAG, "Component found for handling rich campaign: " + c);

        // Stays FA_SDK on the fallback path and when the SDK's own activity resolves.
        String source = RichCampaignActivity.FA_SDK;
        if (c == null) {
            Ln.e(TAG, "Unable to resolve handler for " + campaign.getIntentTargetHandlerForDisplay(this)
                    + "\n Please add the following configuration to AndroidManifest.xml : \n\n <activity android:name=\"com.dorbevex.android.internal.activities.RichCampaignActivity\"\n            " +
                    "android:theme=\"@android:style/Theme.Translucent.NoTitleBar\"\n            " +
                    "android:configChanges=\"keyboardHidden|orientation\">\n            "
                    + "<intent-filter>\n                "
                    + "<action android:name=\""
                    + "%YOUR_APP_PACKAGE_NAME%."
                    + "RICH_CAMPAIGN_VIEW\"/>\n                "
                    + "<category android:name=\"android.intent.category.BROWSABLE\" />\n                "
                    + "<category android:name=\"android.intent.category.DEFAULT\" />\n            "
                    + "</intent-filter>\n        "
                    + "</activity>\n Trying to use the default handler instead");
            //Fall back to the default handler shipped with the SDK, addressed explicitly instead of by action...
            activityIntent = new Intent(this, RichCampaignActivity.class);
            //... but fill extra params so that default handler works

            RichCampaignActivity.fillIntentExtras(activityIntent, campaign);
        } else {
            ComponentName thisComponent = new ComponentName(this, RichCampaignActivity.class);
            // A different resolved component means the app provides its own handler, so the
            // display is logged as delegated.
            source = thisComponent.equals(c) ? RichCampaignActivity.FA_SDK : RichCampaignActivity.FA_DELEGATE;
        }

        // The display is logged before the activity starts, tagged with the campaign identifier
        // and whichever handler source was chosen.
        Hub.getLogManager().log(LogType.AUTOMATIC, "FALogNameDisplayedConversationRichCampaign", new Details(campaign.getIdentifier(), source));
        addNeededFlags(activityIntent);
        startActivity(activityIntent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context. The other
     * flags keep the campaign screen out of the back stack and the recents list.
     */
    private static void addNeededFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    /**
     * Sends the rich campaign's url, title and custom parameters to the app when the campaign is
     * not shown automatically.
     */
    public void broadcastRichCampaignDataIntent(RichCampaign richCampaign) {

        final String BROADCAST_RICH_CAMPAIGN_DATA = "BROADCAST_RICH_CAMPAIGN_DATA";

        Intent broadcastIntent = new Intent(BROADCAST_RICH_CAMPAIGN_DATA);
        // setAction replaces the action given to the constructor, so delivery depends only on the
        // campaign's broadcast target.
        broadcastIntent.setAction(richCampaign.getIntentTargetHandlerForBroadcast(this));

        broadcastIntent.putExtra(DorbeVex.EXTRA_FA_URL, richCampaign.getUrl());
        broadcastIntent.putExtra(DorbeVex.EXTRA_FA_TITLE, richCampaign.getTitle());
        broadcastIntent.putExtra(DorbeVex.EXTRA_FA_CUSTOM_PARAMS, richCampaign.getCustomParameters());

        sendBroadcast(broadcastIntent);

        // The broadcast name doubles as the log tag here.
        Ln.d(BROADCAST_RICH_CAMPAIGN_DATA, "Broadcast sent");

    }

}
