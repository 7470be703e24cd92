/*
 * Turns JSON push payloads into system notifications and handles the taps and dismissals that come
 * back. showNotification attaches one-shot broadcast PendingIntents to FaSdkReceiver that carry
 * the campaign id, notification id, deep link, local flag and, for buttons, the serialized button
 * JSON. When one fires, processNotificationContentAction reads those extras back, cancels the
 * notification, and then either runs the button action or passes the remaining extras to the
 * message handler and shows the campaign. Local notifications go through processLocalNotification,
 * which checks the stored campaign first. Shared state lives in Hub singletons: the log manager,
 * the database and the message handler.
 */
package com.dorbevex.android.internal.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.object.PushData;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;
import com.dorbevex.android.internal.service.CampaignService;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.Ln;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    /**
     * These extra keys are written by the create*PendingIntent methods and recognised in
     * processNotificationContentAction. Any other extra, this URL key and the button label key
     * included, is forwarded to the message handler as plain data.
     */
    public static final String EXTRA_CAMPAIGN_ID = "com.dorbevex.internal.CAMPAIGN_ID";

    public static final String EXTRA_NOTIFICATION_DL_URL = "com.dorbevex.internal.EXTRA_NOTIFICATION_DL_URL";
    public static final String EXTRA_CAMPAIGN_BUTTON_LABEL = "com.dorbevex.internal.button_label";
    public static final String EXTRA_NOTIFICATION_ID =
            "com.dorbevex.internal.EXTRA_NOTIFICATION_ID";
    public static final String EXTRA_IS_LOCAL_NOTIFICATION ="com.dorbevex.internal.IS_LOCAL_NOTIFICATION" ;
    public static final String EXTRA_BUTTON_JSON = "com.dorbevex.internal.EXTRA_BUTTON_JSON";
    /**
     * Extras key holding the JSON push payload.
     */
    public static final String BUNDLE_KEY_MESSAGE = "message";

    private static final String TAG = DorbeVex.class.getName();

    private static final String FA_NOTIFICATION_ICON = "ic_fa_notification";

    private static final String FA_NOTIFICATION_COLOR = "ic_fa_notification_color";

    /**
     * Handles both content taps and button taps. The session is started and a campaign refresh is
     * requested before any extras are read.
     */
    public static void processNotificationContentAction(Context context, Intent intent){

        Hub.getLogManager().startSessionIfNecessary();

       RequestService.loadCampaigns(context, false);

        boolean isLocalNotification = false;
        // -1 stays the id when the intent has no notification id extra.
        int notificationId = -1;

        String campaignId = null;
        CampaignButton button = null;

        Bundle extras = intent.getExtras();

        Map<String, String> pushMessageData = new HashMap<>();
        String dlURL = intent.getStringExtra(EXTRA_NOTIFICATION_DL_URL);

        // Each extra is sorted into a known field or else copied into pushMessageData.
        // Bundle.getString yields null for values that are not strings, so such extras arrive with
        // a null value.
        for (String key : extras.keySet()) {
            if (EXTRA_NOTIFICATION_ID.equals(key)) {
                notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
            } else if (EXTRA_CAMPAIGN_ID.equals(key)) {
                campaignId = extras.getString(EXTRA_CAMPAIGN_ID);
                Ln.d(TAG, "Campaign to launch : " + campaignId);
            } else if (EXTRA_IS_LOCAL_NOTIFICATION.equals(key)){
                isLocalNotification = extras.getBoolean(EXTRA_IS_LOCAL_NOTIFICATION);
            }else if (EXTRA_BUTTON_JSON.equals(key)) {
                try {
                    button = CampaignButton.parse(new JSONObject(extras.getString(EXTRA_BUTTON_JSON)));
                } catch (JSONException ex) {
                    // On a parse failure button stays null, so a button tap is then handled like a
                    // tap on the notification body.
                    Ln.e(TAG, "Unable to parse button");
                }
            } else {
                pushMessageData.put(key, extras.getString(key));
            }
        }

        // The deep link key fell into the generic branch above, so it is removed here when blank.
        // For example, a value of " " is dropped, and the handler does not receive an empty link.
        if(dlURL == null || dlURL.trim().length() == 0 ){
            //if it's null, or it's empty string...
            pushMessageData.remove(EXTRA_NOTIFICATION_DL_URL);
        }


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and id match the pair passed to notify in showNotification, so the tapped
        // notification is removed.
        notificationManager.cancel(campaignId, notificationId);

        // A button tap runs only that button's action: no open is logged, no handler is called and
        // no campaign is displayed.
        if (button != null) {
            button.doAction(context);
        } else {
            Hub.getLogManager().log(LogType.AUTOMATIC, "FALogNameApplicationOpenedFromPushMessage", new Details(campaignId));

            if (dlURL == null || dlURL.trim().length() == 0) {
                try {
                    // Display the launching Activity
                    Hub.getMessageHandler().onPushMessageClicked(context, pushMessageData);
                } catch (Exception ex) {
                    // If the registered handler throws, it is replaced for good by
                    // DefaultMessageHandler and the call is retried once. An exception from the
                    // retry is not caught here.
                    DorbeVex.setMessageHandler(new DefaultMessageHandler());
                    Hub.getMessageHandler().onPushMessageClicked(context, pushMessageData);
                }
            } else {
                try {
                    Hub.getMessageHandler().onPushMessageClicked(context, dlURL, pushMessageData);
                } catch (Exception x) {
                    DorbeVex.setMessageHandler(new DefaultMessageHandler());
                    Hub.getMessageHandler().onPushMessageClicked(context, dlURL, pushMessageData);
                }
            }
            // Only remote pushes display their campaign after the tap.
            if(!isLocalNotification){
                //we don't trigger the campaign in the local notification context
                CampaignService.displayCampaign(context, campaignId);
            }

        }

    }


    public static void processNotificationButtonAction(Context context, Intent intent){
        // Button taps are told apart only by the EXTRA_BUTTON_JSON extra that createPendingIntent
        // puts in custom params.
        processNotificationContentAction(context, intent);
    }

    public static void processLocalNotification(Context context, Intent intent){

        //create json from trigger data.
        try {
            // The payload JSON sits under BUNDLE_KEY_MESSAGE, and its identifier is the campaign
            // key in the database. Bad JSON is logged and nothing is shown.
            PushData pd = PushData.parse(new JSONObject(intent.getExtras().getString(BUNDLE_KEY_MESSAGE)));

            //check if the campaign is unsubscribed
            Database db = Hub.getDatabase();
            Campaign c = db.getCampaign(pd.getIdentifier());

            if(c != null){
                // A canceled campaign shows no notification, but its viewed or triggered state is
                // still updated below.
                if(!c.isCanceled()) {
                    //send notif if campaign is not unsubscribed
                    processPushNotification(context, intent.getExtras(), true);
                }
                //repeating campaigns can trigger again, others are marked as viewed
                if(c.isEveryTime()) {
                    // Clearing the triggered flag lets an every-time campaign fire again later.
                    c.setTriggered(false);
                    db.updateCampaign(c);
                }else{
                    db.markCampaignAsViewed(c);
                }
            }
        } catch (JSONException e) {
            Ln.e(TAG, "Failed to get push data", e);
        }

    }

    /**
     * Main entry point to handle any incoming Notification from the GCM manager.
     */
    public static void processPushNotification(Context context, Bundle extras, boolean isLocalNotification) {

        // The foreground state is passed to the campaign load, which is requested even when push
        // authorization is off, because the check comes afterwards.
        if (Hub.getForegroundStateMonitor().isForeground()) {
            RequestService.loadCampaigns(context, true);
        } else {
            RequestService.loadCampaigns(context, false);
        }

        // Without push authorization nothing is logged and no notification is shown.
        if (!Configuration.getPushAuthorization()) {
            return;
        }

        try {

            PushData pd = PushData.parse(new JSONObject(extras.getString(BUNDLE_KEY_MESSAGE)));
            Hub.getLogManager().log(LogType.AUTOMATIC, "FALogNameReceivedRemoteNotification",
                    new Details(pd.getIdentifier()));
            showNotification(context, pd, isLocalNotification);

        } catch (JSONException e) {
            Ln.e(TAG, "Failed to get push data", e);
        }

    }

    /**
     * Custom params are written first, so the fixed keys written after them overwrite any custom
     * key of the same name.
     */
    private static PendingIntent createContentPendingIntent(final Context context, final String dlURL,
                                                            final Map<String, String> customParams,
                                                            final String campaignId, final int requestCode,
                                                            final int notificationId, final boolean isLocalNotification) {
        Intent intent = FaSdkReceiver.getBroadCastIntent(context, FaSdkReceiver.ACTION_NOTIFICATION);

        //set other extras
        if (customParams != null) {
            for (Map.Entry<String, String> entry : customParams.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        intent.putExtra(EXTRA_CAMPAIGN_ID, campaignId);
        intent.putExtra(EXTRA_NOTIFICATION_DL_URL, dlURL);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_IS_LOCAL_NOTIFICATION, isLocalNotification);


        // PendingIntents whose intents differ only in extras are matched by request code, so the
        // per-notification request code keeps each notification's extras separate. FLAG_ONE_SHOT
        // lets the intent fire once.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    private static PendingIntent createDeletePendingIntent(final Context context,
                                                           final String campaignId, final int requestCode, final int notificationId) {
        // Carries only the campaign id and notification id, which processDismissNotification reads
        // back.
        Intent intent = FaSdkReceiver.getBroadCastIntent(context, FaSdkReceiver.ACTION_NOTIFICATION_DELETE);

        intent.putExtra(EXTRA_CAMPAIGN_ID, campaignId);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);

        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    private static PendingIntent createPendingIntent(final Context context, final String buttonLabel,
                                                     final Map<String, String> customParams,
                                                     final String campaignId, final int requestCode,
                                                     final int notificationId,
                                                     boolean isLocalNotification) {
        // Like the content intent, but carries the button label instead of the deep link and
        // receives the button JSON through customParams.
        Intent intent = FaSdkReceiver.getBroadCastIntent(context, FaSdkReceiver.ACTION_NOTIFICATION_BUTTON);

        //set other extras
        if (customParams != null) {
            for (Map.Entry<String, String> entry : customParams.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        intent.putExtra(EXTRA_CAMPAIGN_ID, campaignId);
        intent.putExtra(EXTRA_CAMPAIGN_BUTTON_LABEL, buttonLabel);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_IS_LOCAL_NOTIFICATION , isLocalNotification);

        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    public static void processDismissNotification(Context context, Intent intent) {

        // Initialization comes first so a dismissal received in a fresh process can still be
        // logged; logging is skipped if no log manager exists.
        DorbeVex.initIfNecessary(context);
        if (Hub.getLogManager() != null) {
            String campaignId = intent.getStringExtra(EXTRA_CAMPAIGN_ID);
            Hub.getLogManager()
                    .log(LogType.AUTOMATIC, "FALogNameApplicationDismissedFromPushMessage",
                            new Details(campaignId));
        }
    }

    private static String getApplicationName(Context context) {
        // the label's resource, or the label given as plain text in the manifest
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static void showNotification(Context context, PushData data, boolean isLocalNotification) {
        // This one value is the notify id and the request code of the content and delete intents,
        // and it is the base of each button's request code.
        int notificationId = data.hashCode();

        NotificationCompat.Style style =new NotificationCompat.BigTextStyle().bigText(data.getMessage());

        //load app icon, use dedicated app icon if available.
        int icon = context.getResources().getIdentifier(FA_NOTIFICATION_ICON,
                "drawable",
                context.getApplicationContext().getPackageName());

        // getIdentifier returns 0 when the app defines no dedicated drawable, so the application
        // icon is used instead.
        if(icon == 0){
            icon = context.getApplicationInfo().icon;
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(getApplicationName(context))
                .setContentText(data.getMessage())
                .setStyle(style)
                .setAutoCancel(true);

        int color = context.getResources().getIdentifier(FA_NOTIFICATION_COLOR,
                "color",
                context.getApplicationContext().getPackageName());
        // The accent color is applied only when the app defines the color resource.
        if(color!=0){
            nb.setColor(getColor(context,color));

        }
        // A badge of zero or less sets no number.
        if(data.getBadge()>0) {
            nb.setNumber(data.getBadge());
        }

        //content pending intent

        nb.setContentIntent(createContentPendingIntent(context, data.getDlURL(), data.getCustomParams(), data.getIdentifier(),notificationId,notificationId,isLocalNotification));
        nb.setDeleteIntent(createDeletePendingIntent(context,data.getIdentifier(),notificationId,notificationId));

        // Only a sound value equal to SOUND_DEFAULT_VALUE plays the default notification sound;
        // any other value leaves the notification silent.
        if (data.getSound() != null && PushData.SOUND_DEFAULT_VALUE.equals(data.getSound())) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            nb.setSound(alarmSound);
        }

        if (data.getButtons() != null) {

            // Buttons get request codes 31 * notificationId + 1, + 2, and so on. For example,
            // notificationId 10 gives 311 and 312, distinct from the content code 10. The int
            // arithmetic wraps on overflow.
            int requestCode = 1;
            for (CampaignButton button : data.getButtons()) {

                Map<String, String> custom = new HashMap<>();

                try{
                    // If serialization fails, custom stays empty, and a tap on this button is then
                    // handled as a plain content tap.
                    custom.put(EXTRA_BUTTON_JSON, button.jsonRepresentation());
                } catch(JSONException ex){
                    Ln.e(TAG, "Unable to serialize button " + button.getIdentifier());
                }

                nb.addAction(0, button.getText(),
                        createPendingIntent(context, button.getText(), custom, data.getIdentifier(), 31 * notificationId + requestCode, notificationId, isLocalNotification));
                requestCode++;

            }

        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Notifying with the payload identifier as tag means the id alone need not be unique
        // across campaigns; processNotificationContentAction cancels with the same tag.
        notificationManager.notify(data.getIdentifier(), notificationId, nb.build());



    }

    private static int getColor(Context context, int color) {
        // Resources.getColor(int, Theme) exists from API 23; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(color,context.getTheme());
        } else {
            return context.getResources().getColor(color);
        }

    }

}
