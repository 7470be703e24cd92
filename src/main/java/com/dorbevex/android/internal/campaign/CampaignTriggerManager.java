/*
 * Keeps the campaigns loaded from the database, together with the app launch count, and checks
 * them against locations and log names. It marks campaigns as triggered or canceled, counts
 * matching trigger events and flags unless events, saving each change through the Database. Every
 * method except the constructor and setters loops over the campaigns list, so loadCampaigns or
 * setCampaigns must run first. processTriggeredCampaigns and processCanceledCampaigns return only
 * the campaigns changed by that call.
 */
package com.dorbevex.android.internal.campaign;

import android.location.Location;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.logger.LogManager;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.Log;
import com.dorbevex.android.internal.object.Log.LogType;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignGeofencingArea;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEvent;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignTriggerEventConf;
import com.dorbevex.android.internal.storage.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Campaign trigger manager.
 */
public class CampaignTriggerManager {

    private final Database database;
    /**
     * Null until loadCampaigns or setCampaigns runs, and every query or processing method loops
     * over it.
     */
    private List<Campaign> campaigns;
    private LogManager logManager;
    /**
     * Read once in loadCampaigns and not refreshed until the next load or setAppLaunchCount. It is
     * passed to each campaign's trigger check.
     */
    private int appLaunchCount;

    public CampaignTriggerManager(Database database) {
        this.database = database;
        this.logManager = Hub.getLogManager();
    }

    public void loadCampaigns() {
        campaigns = database.getCurrentCampaigns(true);
        appLaunchCount = Configuration.getAppLaunchCount();
    }

    /**
     * Joins the geofences of every campaign in list order; the same area may appear more than once
     * if campaigns share it.
     */
    public List<CampaignGeofencingArea> getAllGeofencingAreas() {
        List<CampaignGeofencingArea> geofencingAreas = new ArrayList<>();
        for (Campaign campaign: campaigns) {
            geofencingAreas.addAll(campaign.getAllGeofences());
        }

        return geofencingAreas;
    }

    /**
     * Campaigns already triggered are skipped unless they are every-time campaigns, which are
     * checked again on each call. Each match is saved and returned even if it was already
     * triggered.
     */
    public List<Campaign> processTriggeredCampaigns(Location geofenceLocation, String logName) {
        List<Campaign> newTriggeredCampaigns = new ArrayList<>();
        for (Campaign campaign: campaigns) {
            boolean campaignAlreadyTriggered = campaign.isTriggered();
            if (campaignAlreadyTriggered && !campaign.isEveryTime()) {
                continue;
            }
            boolean shouldTrigger = campaign.shouldTrigger(geofenceLocation, logName, appLaunchCount);
            if (shouldTrigger) {
                // The reached log is written only on a first trigger or a re-trigger of a canceled
                // campaign. For example, an every-time campaign that is triggered and not
                // canceled, and matches again, is saved and returned with no log entry. The
                // canceled flag is not reset here.
                if (!campaignAlreadyTriggered || campaign.isCanceled()) {
                    logManager.log(LogType.AUTOMATIC, "FALogNameTriggersReached", new Details(campaign.getIdentifier()));
                }
                campaign.setTriggered(true);
                database.updateCampaign(campaign);
                newTriggeredCampaigns.add(campaign);
            }
        }

        return newTriggeredCampaigns;
    }

    /**
     * Only triggered campaigns that are not yet canceled are checked, so each campaign cancels at
     * most once until its flags change. The log entry is written after the change is saved.
     */
    public List<Campaign> processCanceledCampaigns() {
        List<Campaign> canceledCampaigns = new ArrayList<>();
        for (Campaign campaign: campaigns) {
            if (!campaign.isTriggered() || campaign.isCanceled()) {
                continue;
            }
            boolean shouldCancel = campaign.shouldCancel();
            if (shouldCancel) {
                campaign.setCanceled(true);
                database.updateCampaign(campaign);
                canceledCampaigns.add(campaign);
                logManager.log(LogType.AUTOMATIC, "FALogNameUnlessConditionsReached", new Details(campaign.getIdentifier()));
            }
        }
        return canceledCampaigns;
    }

    /**
     * A null log or a log with no name is ignored. Otherwise every event conf of every campaign,
     * triggered or not, is checked once against this log.
     */
    public void incrementEventCountForLog(Log log, Location location) {
        if (log == null || log.getName() == null) {
            return;
        }
        List<CampaignTriggerEventConf> campaignTriggerEventConfs = getCampaignTriggerEventConfList();
        for (CampaignTriggerEventConf campaignTriggerEventConf: campaignTriggerEventConfs) {
            incrementEventCountForLogIfNecessary(log, campaignTriggerEventConf, location);
        }
    }

    /**
     * Only unless events that belong to campaigns already triggered are checked.
     */
    public void trigUnlessEventForLog(Log log, Location location) {
        if (log == null || log.getName() == null) {
            return;
        }
        List<CampaignTriggerEvent> eventList = getCampaignTriggerUnlessEventList(appLaunchCount);
        for (CampaignTriggerEvent campaignTriggerEvent: eventList) {
            trigUnlessEventForLogIfNecessary(log, campaignTriggerEvent, location);
        }
    }

    /**
     * Campaigns whose trigger event conf list is null add nothing.
     */
    public List<CampaignTriggerEventConf> getCampaignTriggerEventConfList() {
        List<CampaignTriggerEventConf> campaignTriggerEventConfList = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            List<CampaignTriggerEventConf> triggerEventConfs = campaign.getAllTriggerEventConfs();
            if (triggerEventConfs != null) {
                campaignTriggerEventConfList.addAll(triggerEventConfs);
            }
        }
        return campaignTriggerEventConfList;
    }

    /**
     * Campaigns not yet triggered add no unless events, so their cancel conditions cannot be
     * flagged before they trigger.
     */
    public List<CampaignTriggerEvent> getCampaignTriggerUnlessEventList(int appLaunchCount) {
        List<CampaignTriggerEvent> campaignTriggerUnlessEventList = new ArrayList<>();
        for (Campaign campaign: campaigns) {
            if (campaign.isTriggered()) {
                List<CampaignTriggerEvent> unlessEvents = campaign.getAllUnlessEvents();
                if (unlessEvents != null) {
                    campaignTriggerUnlessEventList.addAll(unlessEvents);
                }
            }
        }
        return campaignTriggerUnlessEventList;
    }

    /**
     * Each matching log raises the count by exactly one and saves it at once; for example, a count
     * of 2 becomes 3. A conf with no event never counts.
     */
    public void incrementEventCountForLogIfNecessary(Log log, CampaignTriggerEventConf campaignTriggerEventConf, Location location) {
        CampaignTriggerEvent event = campaignTriggerEventConf.getEvent();
        if (event != null && event.isTriggeredByLog(log, location)) {
            campaignTriggerEventConf.setCount(campaignTriggerEventConf.getCount() + 1);
            database.updateCampaignEventConf(campaignTriggerEventConf);
        }
    }

    /**
     * The flag is only ever set to true here, so a matched unless event stays flagged for later
     * processCanceledCampaigns calls.
     */
    public void trigUnlessEventForLogIfNecessary(Log log, CampaignTriggerEvent campaignTriggerEvent, Location location) {
        if (campaignTriggerEvent != null && campaignTriggerEvent.isTriggeredByLog(log, location)) {
            campaignTriggerEvent.setUnlessEventTriggered(true);
            database.updateCampaignEvent(campaignTriggerEvent);
        }
    }

    /**
     * Replaces the list that loadCampaigns would read, so the manager can work without reading the
     * database. Later calls use the list as passed.
     */
    public void setCampaigns(List<Campaign> campaigns) {
        this.campaigns = campaigns;
    }

    public void setLogManager(LogManager logManager) {
        this.logManager = logManager;
    }

    public void setAppLaunchCount(int appLaunchCount) {
        this.appLaunchCount = appLaunchCount;
    }
}
