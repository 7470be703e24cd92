/*
 * Drives two in-app campaigns through their dialogs: a classic one with two buttons, and an
 * evaluation one that leads to a rating prompt. Display is paused while the app opens, then
 * resumed, and each campaign shown runs in the SDK's DialogActivity. Clicks go to the app's
 * message handler or open the store. The dismissal logs record which button closed each dialog,
 * and they are checked after the app goes to background so the logs are sent.
 */
package com.dorbevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.example.Host;
import com.dorbevex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(Host.Runner.class)
public class DialogCampaignsTest extends ExampleAppFixture {

    /**
     * Start and end dates shared by both campaigns, spliced into each JSON entry.
     */
    static final String DATES = "\"start_date\":\"2020-01-01T00:00:00Z\",\"end_date\":\"2099-01-01T00:00:00Z\"";

    /**
     * Messages and extras the in-app handler received, in call order.
     */
    private final List<String> handled = new ArrayList<>();

    /**
     * Two campaigns keyed by identifier. e1 is an evaluation with texts for its global, positive
     * and negative steps. c1 is a classic one whose "ok" button is positive and whose "offer"
     * button carries parameters.
     */
    @Override
    protected String campaigns() {
        return "{\"e1\":{\"identifier\":\"e1\",\"name\":\"Rate us\",\"type\":\"evaluation\"," + DATES + ",\"contents\":{"
                + "\"global_title\":\"Enjoying it?\",\"global_contents\":\"Tell us\",\"global_pos\":\"Yes\",\"global_neg\":\"No\","
                + "\"global_dismiss\":\"Later\",\"pos_title\":\"Rate us\",\"pos_contents\":\"On the store\",\"pos_rate\":\"Rate\","
                + "\"pos_dismiss\":\"No thanks\",\"neg_title\":\"Sorry\",\"neg_contents\":\"We will do better\",\"neg_dismiss\":\"OK\"}},"
                + "\"c1\":{\"identifier\":\"c1\",\"name\":\"Offer\",\"type\":\"classic\"," + DATES + ",\"contents\":{"
                + "\"message_title\":\"An offer\",\"message_contents\":\"Just for you\",\"dismiss_btn\":\"Close\",\"buttons\":["
                + "{\"identifier\":\"ok\",\"text\":\"Great\",\"action\":\"positive\"},"
                + "{\"identifier\":\"offer\",\"text\":\"See offer\",\"action\":\"parameters\",\"parameters\":{\"offer\":\"7\"}}]}}}";
    }

    @Test
    public void classicThenEvaluationCampaignsAreShownAndTheirButtonsActAndLog() throws Exception {
        DorbeVex.setMessageHandler(new MessageHandler() {
            @Override
            public void onPushMessageClicked(Context context, String message, Map<String, String> extras) {
            }

            @Override
            public void onPushMessageClicked(Context context, Map<String, String> extras) {
            }

            @Override
            public void onInAppMessageClicked(Context context, String message, Map<String, String> extras) {
                handled.add(message + " " + extras);
            }
        });
        // Paused before the app opens, so no dialog may appear until display resumes.
        DorbeVex.pauseCampaignDisplay();
        ActivityController<MainActivity> activity = openApp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        DorbeVex.resumeCampaignDisplay();
        host.drain();
        assertEquals(DialogActivity.class, host.activities.get(0).getClass());
        AlertDialog classic = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("An offer", shadowOf(classic).getTitle().toString());
        assertEquals("Just for you", shadowOf(classic).getMessage().toString());
        assertEquals("Great", classic.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Cycling the dialog's activity must not rebuild the dialog: the same instance is still
        // the latest one.
        host.running.get(0).pause().stop().restart().resume();
        assertSame(classic, ShadowAlertDialog.getLatestAlertDialog());
        // The parameters button sits on the negative side. Its click hands the handler the button
        // text and parameters, here "See offer" and offer=7.
        classic.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.drain();
        assertEquals("[See offer {offer=7}]", handled.toString());

        // Once the classic dialog closes, the evaluation campaign is shown next.
        AlertDialog evaluation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying it?", shadowOf(evaluation).getTitle().toString());
        evaluation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.drain();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate us", shadowOf(rating).getTitle().toString());
        // The rating button sends the user to the store page for the example app's package, which
        // the host catches as an outside intent.
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.drain();
        assertEquals("market://details?id=com.dorbevex.example", host.outsideIntents.get(0).getDataString());

        sendInBackground(activity);
        // Each dismissal log maps the campaign identifier to the button that closed it: the
        // classic one by the button's identifier, the evaluation steps by fixed button names.
        assertEquals("offer", receivedLog("FALogNameDismissedClassicCampaign").getJSONObject("details").getString("c1"));
        assertEquals("FARateBtn", receivedLog("FALogNameDismissedConversationCampaignPos").getJSONObject("details").getString("e1"));
        assertEquals("FAPosBtn", receivedLog("FALogNameDismissedConversationCampaignGlobal").getJSONObject("details").getString("e1"));
    }
}
