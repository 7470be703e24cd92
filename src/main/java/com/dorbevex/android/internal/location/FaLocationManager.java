/*
 * Holds one shared helper around the Google Play services location client. The helper connects on
 * demand, receives low-power fused location updates, logs each new location and caches the latest
 * one. init must run first: it fills the singleton's fields and sets isAvailable, which most
 * methods check before touching the client, so the object stays inert if setup threw. Campaign
 * areas become geofences whose transitions come from the trigger event stored in the database.
 * They are sent with the receiver's PendingIntent, or kept and sent from onConnected if the client
 * is not yet connected. getLocation falls back from the fused provider to GPS and then network
 * last-known locations.
 */
package com.dorbevex.android.internal.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.object.campaigns.trigger.CampaignGeofencingArea;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.ApiVersionChecker;
import com.dorbevex.android.internal.utils.Ln;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class FaLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, Configuration.ConfigurationChangeListener {
    /* location update interval, in milliseconds */
    private static final int CURRENT_INTERVAL = 30000;
    /* fastest location update interval, in milliseconds */
    private static final int FASTEST_INTERVAL = 5000;

    private static final String TAG = DorbeVex.class.getSimpleName();

    /**
     * Created when the class loads; init only fills in this instance's fields, so a repeated init
     * call rebuilds the client on the same object.
     */
    private static FaLocationManager faLocationManager = new FaLocationManager();

    /**
     * Areas that add received while disconnected, sent again in onConnected; the list is not
     * cleared after being sent.
     */
    private List<CampaignGeofencingArea> campaignGeofencingAreas = new ArrayList<>();
    private Location lasLocation;
    private GoogleApiClient googleApiClient;
    private Database database;
    private LocationRequest locationRequest;
    private PendingIntent pendingIntent;
    /**
     * Set true only as the last step of init, so any failure during setup leaves it false.
     */
    private boolean isAvailable;
    private LocationManager locationManager;

    /**
     * All setup sits in one try, so any Throwable leaves isAvailable false, while the instance is
     * still returned and callers never get null.
     */
    public static FaLocationManager init(Context context) {
        try {
            faLocationManager.database = new Database(context);
            faLocationManager.pendingIntent = FaSdkReceiver.getGeofencingPendingIntent(context);
            faLocationManager.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            faLocationManager.googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(faLocationManager)
                    .addOnConnectionFailedListener(faLocationManager)
                    .build();
            // Updates are requested every 30 s but may arrive as often as every 5 s when other
            // apps are requesting location; low-power priority favours coarse, battery-cheap
            // fixes.
            faLocationManager.locationRequest = LocationRequest
                    .create()
                    .setFastestInterval(FASTEST_INTERVAL)
                    .setInterval(CURRENT_INTERVAL)
                    .setPriority(LocationRequest.PRIORITY_LOW_POWER);
            faLocationManager.isAvailable = true;
        } catch (Throwable t) {
            Ln.d(DorbeVex.class.getSimpleName(), "Location service not supported ");
        }
        return faLocationManager;
    }

    /**
     * Start the Google location client
     */
    public void start() {
        // Connecting only when neither connected nor connecting keeps repeated start calls, from
        // foreground changes and configuration changes, from issuing duplicate connects. The
        // result arrives asynchronously in onConnected or onConnectionFailed.
        if (isAvailable && ApiVersionChecker.supportGooglePlayService()
                && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    /**
     * Stop the Google location client
     */
    public void stop() {
    }

    @Override
    public void onConnected(final Bundle bundle) {
        if (isAvailable) {
            try {
                // Location listener used only to log location events.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                // Sends the areas that add stored while disconnected; the client is now connected,
                // so add sends them instead of storing them again.
                if (!campaignGeofencingAreas.isEmpty()) {
                    add(campaignGeofencingAreas);
                }
            } catch (SecurityException exception) {
            }
            // Update last location
            Location location = getLocation();
            // The last-known location is pushed through onLocationChanged, so it is logged as soon
            // as the client connects rather than at the first update; a null result is ignored
            // there.
            onLocationChanged(location);
        }
    }

    @Override
    public void onConnectionSuspended(final int i) {
        Ln.d(TAG, "GeofencingLocationClient is connected");
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        Ln.d(TAG, "GeofencingLocationClient is connected");
    }

    /**
     * Remove the geofences from the Google location service.
     */
    @SuppressWarnings({"MissingPermission"})
    public void remove(final List<String> geofenceRequestIdsToRemoves) {
        if (isAvailable && ApiVersionChecker.supportGooglePlayService()) {
            try {
                // While disconnected the removal is simply skipped; unlike add, nothing is kept
                // for later.
                if (googleApiClient.isConnected()) { // only when the google api client is connected
                    LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofenceRequestIdsToRemoves);
                }
            } catch (SecurityException exception) {
                Ln.d(TAG, "Location permission is not granted");
            }
        }
    }

    /**
     * Add the geofences to the Google location service.
     * If the client is not connected yet, they are kept and added once connected.
     */
    @SuppressWarnings({"MissingPermission"})
    public void add(List<CampaignGeofencingArea> campaignGeofencingAreas) {
        if (isAvailable && ApiVersionChecker.supportGooglePlayService()) {
            List<Geofence> geofencesToAdd = new ArrayList<>();
            for (CampaignGeofencingArea campaignGeofencingArea : campaignGeofencingAreas) {
                // Each area's transition mask comes from its stored trigger event, as worked out
                // in getTransitionType.
                geofencesToAdd.add(campaignGeofencingArea.getGeofence(getTransitionType(campaignGeofencingArea.getAreaId())));
            }
            // An empty input produces no geofences, so nothing is sent and any previously stored
            // pending areas are left as they were.
            if (!geofencesToAdd.isEmpty()) {
                try {
                    if (googleApiClient.isConnected()) { // only when the google api client is connected
                        LocationServices.GeofencingApi.addGeofences(googleApiClient, getGeofencingRequest(geofencesToAdd), pendingIntent);
                    } else {
                        // The caller's list reference is stored as is and replaces any earlier
                        // pending list.
                        this.campaignGeofencingAreas = campaignGeofencingAreas;
                    }
                } catch (SecurityException exception) {
                    Ln.d(TAG, "Location permission is not granted");
                }
            }
        }
    }

    /**
     * return transitionType from the geofencing area
     */
    private int getTransitionType(String geofenceId) {
        // Remains 0, meaning no transitions, when init failed.
        int type = 0;
        if (isAvailable) {
            String triggerEvent =  database.getTriggerEventName(geofenceId);
            // For example "EnterArea" gives enter only and "exitarea" gives exit only, while null
            // or any other name gives both bits, so the area reports both transitions.
            if ("EnterArea".equalsIgnoreCase(triggerEvent)) {
                type = Geofence.GEOFENCE_TRANSITION_ENTER;
            } else if ("ExitArea".equalsIgnoreCase(triggerEvent)) {
                type = Geofence.GEOFENCE_TRANSITION_EXIT;
            } else {
                type = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
            }
        }
        return type;
    }

    private GeofencingRequest getGeofencingRequest(List<Geofence> geofencesToAdd) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofences(geofencesToAdd);
        return builder.build();
    }
    @Override
    public void onLocationChanged(Location location) {
        if (isAvailable && location != null) {
            Hub.getLogManager().log(location);
            // The cache is updated only for non-null locations, so a null never erases the last
            // good value here.
            lasLocation = location;
        }
    }

    @Override
    public void onCanCollectLocationLogsChanged(boolean canCollectLocationLogs) {
        if (isAvailable) {
            // Turning location log collection on starts the client when it is not already running.
            if (canCollectLocationLogs) {
                start();
            } else {
                stop();
            }
        }
    }

    public void foregroundStateChanged(final boolean foreground) {
        if (isAvailable && ApiVersionChecker.supportGooglePlayService()) {
            // Coming to the foreground starts the client when it is not already running.
            if (foreground) {
                start();
            } else {
                stop();
            }
        }
    }

    /**
     * Return the user location. May return null, if location service is down or
     * if the use refused to give his location.
     *
     * @return The last user location known.
     */
    public Location getLocation() {
        if (isAvailable) {
            try {
                // When connected, the fused last location overwrites the cache even if it is null,
                // which then leads to the platform providers below.
                if (ApiVersionChecker.supportGooglePlayService() && googleApiClient.isConnected()) {
                    lasLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                }
                // When the client is not connected, the previously cached location is returned
                // unchanged, so it may be stale.
                if (lasLocation != null) {
                    return lasLocation;
                }
            } catch (SecurityException exception) {
                Ln.d(TAG, "Location permission is not granted");
            }

            try {
                // GPS is tried before network; each provider has its own catch, so a permission
                // denial on one still lets the next be tried.
                lasLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lasLocation != null) {
                    return lasLocation;
                }

            } catch (SecurityException exception) {
                Ln.d(TAG, "Location permission is not granted");
            }

            try {
                lasLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lasLocation != null) {
                    return lasLocation;
                }
            } catch (SecurityException exception) {
                Ln.d(TAG, "Location permission is not granted");
            }
            // Reaching here means every source gave nothing, so this returns null.
            return lasLocation;
        }
        // Always null when init failed.
        return null;
    }
}
