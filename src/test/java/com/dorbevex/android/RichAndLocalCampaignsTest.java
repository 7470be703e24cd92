/*
 * Serves three campaigns to the example app and checks how each is delivered. An automated rich
 * campaign opens its own activity, a rich campaign with auto-display off goes to the app's
 * broadcast receiver, and a local notification is posted once its delay has passed. The receiver
 * must be registered before the app opens, and the broadcast only shows up after the first rich
 * page is closed.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.dorbevex.android.internal.activities.RichCampaignActivity;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(Host.Runner.class)
public class RichAndLocalCampaignsTest extends ExampleAppFixture {

    /**
     * Entries take the form "title url parameters", one for each broadcast received.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Override
    protected String campaigns() {
        // The three campaigns are n1, a local notification with a 30-second delay; r2, a rich
        // campaign with auto-display off and a `topic` parameter; and r1, an automated rich
        // campaign. All of them take their dates from `DialogCampaignsTest.DATES`.
        return "{\"n1\":{\"identifier\":\"n1\",\"name\":\"Reminder\",\"type\":\"local_notif\",\"delay\":30," + DialogCampaignsTest.DATES
                + ",\"contents\":{\"aps\":{\"alert\":\"Come back\",\"other\":{\"FA\":{\"i\":\"n1\"}}}}},"
                + "\"r2\":{\"identifier\":\"r2\",\"name\":\"News\",\"type\":\"rich\"," + DialogCampaignsTest.DATES + ",\"contents\":{"
                + "\"inapp_content_url\":\"https://www.example.com/news\",\"inapp_content_title\":\"News\","
                + "\"inapp_content_auto_display\":false,\"inapp_parameters\":{\"topic\":\"sport\"}}},"
                + "\"r1\":{\"identifier\":\"r1\",\"name\":\"Sale\",\"type\":\"automated_rich\"," + DialogCampaignsTest.DATES + ",\"contents\":{"
                + "\"inapp_content_url\":\"https://www.example.com/sale\",\"inapp_content_title\":\"Sale\"}}}";
    }

    @Test
    public void richCampaignsAreShownOrBroadcastAndLocalNotificationsAreShownLater() throws Exception {
        // Registered before `openApp`, so a broadcast sent during startup is not missed.
        app.registerReceiver(new CustomRichCampaignBaseReceiver() {
            @Override
            public void onRichCampaignDataReceived(Context context, String title, String url, HashMap<String, String> customParameters) {
                broadcasts.add(title + " " + url + " " + customParameters);
            }
        }, new IntentFilter("com.dorbevex.example.BROADCAST_RICH_CAMPAIGNS_ACTION"));
        ActivityController<MainActivity> activity = openApp();

        // The automated rich campaign opens first, as the first activity recorded.
        RichCampaignActivity rich = (RichCampaignActivity) host.activities.get(0);
        assertEquals("https://www.example.com/sale", rich.getIntent().getStringExtra(DorbeVex.EXTRA_FA_URL));
        ViewGroup layout = (ViewGroup) rich.findViewById(android.R.id.content);
        // The close button is the second child of the content view's first child.
        View close = ((ViewGroup) layout.getChildAt(0)).getChildAt(1);
        close.performClick();
        host.drain();
        // The rich campaign with auto-display off is broadcast to the app instead of being shown.
        assertEquals("[News https://www.example.com/news {topic=sport}]", broadcasts.toString());

        // After the app goes to the background and returns, 31 seconds exceed n1's 30-second
        // delay, so its notification is posted.
        activity.pause().stop();
        host.drain();
        activity.restart().resume();
        host.advance(Duration.ofSeconds(31));

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification("n1", "n1".hashCode());
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        sendInBackground(activity);
        // The display log's details map the campaign id r1 to "FASDK".
        assertEquals("FASDK", receivedLog("FALogNameDisplayedConversationRichCampaign").getJSONObject("details").getString("r1"));
    }
}
