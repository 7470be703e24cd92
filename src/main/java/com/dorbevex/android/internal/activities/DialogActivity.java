/*
 * Shows a stored campaign as a non-cancelable alert dialog, then finishes the activity. getIntent
 * packs a database id into the launch intent. onCreate reads that id and takes the Hub database,
 * and onPostResume loads the campaign once and sends it by subtype to the classic or the
 * evaluation flow. Each button listener logs an automatic event with the campaign identifier and a
 * button name. Most listeners then finish, while the evaluation flow's positive and negative
 * buttons open a follow-up dialog instead.
 */
package com.dorbevex.android.internal.activities;

import android.R;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.ClassicCampaign;
import com.dorbevex.android.internal.object.campaigns.EvaluationCampaign;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.Ln;

public class DialogActivity extends FaBaseActivity {

    /**
     * The log tag is the DorbeVex class name, so messages from this activity appear under the
     * library's tag.
     */
    private static final String TAG = DorbeVex.class.getName();
    private static final String DISMISS_BUTTON = "FACancelBtn";
    private static final String POS_BUTTON = "FAPosBtn";
    private static final String NEG_BUTTON = "FANegBtn";
    private static final String RATE_BUTTON = "FARateBtn";
    private static final String CANCEL_BUTTON = "FACancelBtn";

    /**
     * Extra key shared by getIntent and onCreate; both sides must use this constant for the id to
     * arrive.
     */
    private static final String EXTRA_CAMPAIGN_DATABASE_ID = "EXTRA_CAMPAIGN_DATABASE_ID";

    /**
     * Read once in onCreate. The campaign field stays null until onPostResume loads it, and a
     * non-null value marks the dialog as already built.
     */
    private long campaignDatabaseId;
    private Database database;
    private Campaign campaign;

    /**
     * Static overload, not an override of Activity.getIntent(): the no-argument getIntent() in
     * onCreate still returns the launching intent carrying this extra.
     */
    public static Intent getIntent(Context context, long campaignDatabaseId) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra(EXTRA_CAMPAIGN_DATABASE_ID, campaignDatabaseId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The theme lookup is reflective and may throw; any failure is only logged and the
            // activity keeps its default theme.
            setTheme(getHoloDialogTheme());
        } catch (Exception e) {
            Ln.e(TAG, "cannot set app theme", e);
        }
        // Bundle.getLong returns 0 when the key is absent, so an intent built without getIntent
        // looks up id 0.
        campaignDatabaseId = getIntent().getExtras().getLong(EXTRA_CAMPAIGN_DATABASE_ID);
        database = Hub.getDatabase();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (campaign != null) {
            // already shown: a resumed activity keeps its dialog
            return;
        }
        // Read only while campaign is still null, so the database is queried on the first resume.
        // A missing row finishes the activity at once, because no dialog listener would ever call
        // finish.
        campaign = database.getCampaign(campaignDatabaseId);
        if (campaign != null) {
            handleCampaign(campaign);
        } else {
            Ln.e(TAG, "No campaign for id : " + campaignDatabaseId);
            finish();
        }
    }

    private void handleCampaign(Campaign campaign) {
        if (campaign instanceof ClassicCampaign) {
            handleClassicCampaign((ClassicCampaign) campaign);
        } else if (campaign instanceof EvaluationCampaign) {
            handleEvaluationCampaign((EvaluationCampaign) campaign);
        } else {
            // Other Campaign subclasses get only this log line: no dialog is built and the
            // activity is not finished here.
            Ln.e(TAG, "Campaign not from Classic or evaluation type : " + campaign);
        }
    }

    private void handleClassicCampaign(final ClassicCampaign campaign) {
        launchDialog(campaign);
    }

    /**
     * Builds one dialog from the campaign's title and text, with a neutral dismiss button, then a
     * positive or a negative button for each CampaignButton.
     */
    private void launchDialog(final ClassicCampaign campaign) {
        AlertDialog.Builder builder = getDialogBuilder();
        builder.setTitle(campaign.getTitle());
        builder.setMessage(campaign.getText());
        builder.setNeutralButton(campaign.getDismissButtonText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Hub.getLogManager().log(
                        LogType.AUTOMATIC,
                        "FALogNameDismissedClassicCampaign",
                        new Details(
                                campaign.getIdentifier(),
                                DISMISS_BUTTON
                        )
                );
                finish();
            }
        });
        // AlertDialog.Builder keeps one positive and one negative slot, and each set call replaces
        // the previous one. So buttons [A positive, B negative, C positive] end up as C and B.
        if (campaign.getCampaignButtons() != null) {
            for (final CampaignButton button : campaign.getCampaignButtons()) {
                DialogInterface.OnClickListener onClickListener
                        = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The button's own action runs first with this activity as context. Then
                        // the click is logged under the button's identifier and the activity
                        // finishes.
                        button.doAction(DialogActivity.this);
                        Hub.getLogManager().log(
                                LogType.AUTOMATIC,
                                "FALogNameDismissedClassicCampaign",
                                new Details(
                                        campaign.getIdentifier(),
                                        button.getIdentifier()
                                )
                        );
                        finish();
                    }
                };
                if (button.isPositive()) {
                    builder.setPositiveButton(button.getText(), onClickListener);
                } else {
                    builder.setNegativeButton(button.getText(), onClickListener);
                }
            }
        }
        // Non-cancelable, so back or an outside tap cannot close the dialog; every exit goes
        // through a listener that logs and calls finish.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Two-step evaluation flow. The global dialog's neutral button finishes at once, its positive
     * button leads to a dialog offering dismiss or rate, and its negative button leads to a dialog
     * with dismiss only. Log names mark the step: Global, Pos or Neg.
     */
    private void handleEvaluationCampaign(final EvaluationCampaign campaign) {
        AlertDialog.Builder builder = getDialogBuilder();

        builder.setTitle(campaign.getGlobalTitle());
        builder.setMessage(campaign.getGlobalContents());
        builder.setNeutralButton(campaign.getGlobalDismiss(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Hub.getLogManager().log(
                        LogType.AUTOMATIC,
                        "FALogNameDismissedConversationCampaignGlobal",
                        new Details(campaign.getIdentifier(), CANCEL_BUTTON)
                );

                finish();
            }
        });
        builder.setPositiveButton(campaign.getGlobalPos(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {

                Hub.getLogManager().log(
                        LogType.AUTOMATIC,
                        "FALogNameDismissedConversationCampaignGlobal",
                        new Details(campaign.getIdentifier(), POS_BUTTON)
                );

                // The first dialog is closed without finish, so the activity stays alive to host
                // the follow-up dialog built here.
                dialog.dismiss();
                AlertDialog.Builder builder = getDialogBuilder();
                builder.setTitle(campaign.getPosTitle());
                builder.setMessage(campaign.getPosContents());
                builder.setNeutralButton(campaign.getPosDismiss(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Hub.getLogManager().log(
                                LogType.AUTOMATIC,
                                "FALogNameDismissedConversationCampaignPos",
                                new Details(campaign.getIdentifier(), CANCEL_BUTTON)
                        );
                        finish();
                    }
                });
                builder.setPositiveButton(campaign.getPosRate(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Hub.getLogManager().log(
                                LogType.AUTOMATIC,
                                "FALogNameDismissedConversationCampaignPos",
                                new Details(campaign.getIdentifier(), RATE_BUTTON)
                        );

                        startStoreRatePage();
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
        builder.setNegativeButton(campaign.getGlobalNeg(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {

                Hub.getLogManager().log(
                        LogType.AUTOMATIC,
                        "FALogNameDismissedConversationCampaignGlobal",
                        new Details(campaign.getIdentifier(), NEG_BUTTON)
                );

                // Same hand-off as the positive branch, but the follow-up offers only the neutral
                // dismiss button, which logs under the Neg name and finishes.
                dialog.dismiss();
                AlertDialog.Builder builder = getDialogBuilder();
                builder.setTitle(campaign.getNegTitle());
                builder.setMessage(campaign.getNegContents());
                builder.setNeutralButton(campaign.getNegDismiss(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Hub.getLogManager().log(
                                LogType.AUTOMATIC,
                                "FALogNameDismissedConversationCampaignNeg",
                                new Details(campaign.getIdentifier(), CANCEL_BUTTON)
                        );
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
        // This applies to the first dialog; each follow-up sets its own non-cancelable flag, so
        // every path ends in a button listener that finishes the activity.
        builder.setCancelable(false);
        builder.create().show();
    }


    /**
     * Tries the market: scheme first. If no installed app handles it, startActivity throws
     * ActivityNotFoundException and the same package id is opened as a Play Store web URL.
     */
    public void startStoreRatePage() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private final AlertDialog.Builder getDialogBuilder() {
        return new AlertDialog.Builder(this);
    }

    /**
     * Reads the public static android.R.style field by name through reflection. If the field is
     * missing, NoSuchFieldException propagates to onCreate, which logs it.
     */
    private int getHoloDialogTheme() throws NoSuchFieldException, IllegalAccessException {
        return (Integer) R.style.class.getDeclaredField("Theme_Holo_Light_Panel").get(null);
    }
}
