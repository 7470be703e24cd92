/*
 * Keeps the set of registered geofences in line with the geofencing areas of stored campaigns. It
 * saves the area ids it last registered as one comma-joined preference string. Each call to
 * registerGeofences compares the new areas with that saved list, removes stale ids and adds new
 * areas through the location manager from Hub, then saves the new list. The register method clears
 * the saved list first, so every area is added again.
 */
package com.dorbevex.android.internal.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.campaign.CampaignTriggerManager;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignGeofencingArea;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * After restart the device or the application, the geofencing are lost.
 * The objective of this class is to reload the geofencing previously added.
 */
public class GeofencingLocationRegister {

    /**
     * The preferences file and key hold the ids registered by the last call, joined with
     * KEY_SEPARATOR.
     */
    private static final String PREFS_NAME = "dorbevex_geofencing";
    private static final String KEY_LOADED_GEOFENCES = "LOADED_GEOFENCES";
    private static final String KEY_SEPARATOR = ",";

    public void register(final Context context) {
        Database database = new Database(context);
        CampaignTriggerManager campaignTriggerManager = new CampaignTriggerManager(database);
        campaignTriggerManager.loadCampaigns();
        // the device restart dropped the geofences: none of them is loaded any more
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_LOADED_GEOFENCES).apply();
        // This goes through the instance held by Hub, not necessarily this one; with the saved ids
        // just cleared, every area returned counts as new.
        Hub.getGeofencingLocationRegister().registerGeofences(context, campaignTriggerManager.getAllGeofencingAreas());
    }

    /**
     * Example: saved ids "a,b" and areas with ids b and c add area c, remove id a, and save "b,c".
     */
    public void registerGeofences(final Context context, final List<CampaignGeofencingArea> campaignGeofencingAreas) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<String> loadedGeofenceRequestIds = loadGeofenceRequestIds(prefs);
        List<String> newLoadedGeofenceRequestIds = new ArrayList<>();

        List<CampaignGeofencingArea> geofencesToAdd = new ArrayList<>();
        for(CampaignGeofencingArea campaignGeofencingArea : campaignGeofencingAreas) {
            String geofenceRequestId = campaignGeofencingArea.getAreaId();
            newLoadedGeofenceRequestIds.add(geofenceRequestId);
            // check if the geofence is already loaded
            if (!loadedGeofenceRequestIds.contains(geofenceRequestId)) {
                geofencesToAdd.add(campaignGeofencingArea);
            }
        }

        // find geofences already loaded that are no longer in any campaign
        List<String> geofenceRequestIdsToRemove = new ArrayList<>();
        for(String geofenceRequestId : loadedGeofenceRequestIds) {
           if (!newLoadedGeofenceRequestIds.contains(geofenceRequestId)) {
               geofenceRequestIdsToRemove.add(geofenceRequestId);
           }
        }

        // The empty checks mean the location manager is called only when there is work to do.
        if (!geofenceRequestIdsToRemove.isEmpty()) {
            Hub.getFaLocationManager().remove(geofenceRequestIdsToRemove);
        }

        if (!geofencesToAdd.isEmpty()) {
            Hub.getFaLocationManager().add(geofencesToAdd);
        }
        // The list is saved after both calls, so the next call compares against this set of areas.
        saveGeofenceRequestIds(newLoadedGeofenceRequestIds, prefs);
    }

    /**
     * Lint is silenced because the editor is committed or applied inside the helper, not here.
     */
    @SuppressLint("CommitPrefEdits")
    private void saveGeofenceRequestIds(final List<String> loadedGeofencesIds, final SharedPreferences prefs) {
        final String loadedGeofeneIdsString = TextUtils.join(KEY_SEPARATOR, loadedGeofencesIds);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LOADED_GEOFENCES, loadedGeofeneIdsString);
        PrefsUtils.commitOrApply(editor);
    }

    private List<String> loadGeofenceRequestIds(final SharedPreferences prefs) {
        List<String> loadedGeofencesIds = new ArrayList<>();
        // A missing key gives null and an empty list, so on a first run every area is added.
        String loadedGeofeneIdsString = prefs.getString(KEY_LOADED_GEOFENCES, null);
        if (loadedGeofeneIdsString != null) {
            loadedGeofencesIds.addAll(Arrays.asList(loadedGeofeneIdsString.split(KEY_SEPARATOR)));
        }
        return loadedGeofencesIds;
    }
}
