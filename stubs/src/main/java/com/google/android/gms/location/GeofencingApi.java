/*
 * Stand-in for Google Play services' geofencing API: keeps the geofences added, checks each
 * device location against their circles and, on entering or leaving one, sends its PendingIntent
 * with the extras GeofencingEvent.fromIntent reads.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofencingApi implements LocationListener {

    private final Map<String, Geofence.Circle> geofences = new LinkedHashMap<>();
    private final Map<String, PendingIntent> pendingIntents = new LinkedHashMap<>();
    private final Set<String> inside = new HashSet<>();
    private Context context;

    public synchronized void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            geofences.put(geofence.getRequestId(), (Geofence.Circle) geofence);
            pendingIntents.put(geofence.getRequestId(), pendingIntent);
        }
        if (context == null) {
            context = client.getContext();
            LocationServices.FusedLocationApi.requestLocationUpdates(client, LocationRequest.create(), this);
        }
        // The request's initial trigger is not read here. A geofence that already contains the
        // last known location reports an entry right away, whereas Play services follows the
        // request's initial trigger setting.
        onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(client));
    }

    public synchronized void removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        for (String id : geofenceRequestIds) {
            geofences.remove(id);
            pendingIntents.remove(id);
            inside.remove(id);
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        for (Geofence.Circle geofence : geofences.values()) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude, geofence.longitude, distance);
            boolean isInside = distance[0] <= geofence.radius;
            if (isInside != inside.contains(geofence.requestId)) {
                int transition = isInside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if (isInside) {
                    inside.add(geofence.requestId);
                } else {
                    inside.remove(geofence.requestId);
                }
                if ((geofence.transitionTypes & transition) != 0) {
                    send(geofence.requestId, transition);
                }
            }
        }
    }

    private void send(String requestId, int transition) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(requestId);
        Intent fillIn = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, ids);
        try {
            pendingIntents.get(requestId).send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            geofences.remove(requestId);
        }
    }
}
