/*
 * Stand-in for Google Play services' GeofencingEvent: reads the extras that the geofencing
 * stand-in (GeofencingApi) puts in the PendingIntent it sends.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";

    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(int transition) {
        this.transition = transition;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        GeofencingEvent event = new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1));
        List<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
        if (ids != null) {
            for (String id : ids) {
                event.triggeringGeofences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        return event;
    }

    /**
     * This stub treats a missing transition extra as the only error, while Play services reads a
     * separate error-code extra.
     */
    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
