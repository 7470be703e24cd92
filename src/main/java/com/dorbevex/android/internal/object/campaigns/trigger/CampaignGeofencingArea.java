/*
 * Holds one circular area, with an id, a center and a radius, read from a JSON object with
 * area_id, latitude, longitude and radius keys. It builds a Play services Geofence from these
 * values for a transition type the caller picks, or a Location at its center. databaseId is never
 * read from JSON and stays 0 until set.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import android.location.Location;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignGeofencingArea {

    //###### Const ######//

    public static final String KEY_AREA_ID    = "area_id";
    public static final String KEY_LATITUDE   = "latitude";
    public static final String KEY_LONGITUDE  = "longitude";
    public static final String KEY_RADIUS     = "radius";

    /**
     * Smallest radius, in meters, allowed in the built geofence.
     */
    private final static int MINIMAL_RADIUS = 100;

    //###### Members ######//

    private long databaseId;

    private String areaId;
    private double latitude;
    private double longitude;
    private int radius;

    //###### Methods ######//

    public Geofence getGeofence(int transitionType) {

        // Build geofence
        if (radius < MINIMAL_RADIUS) {
            // The clamp also writes back to the field, so for a radius of 40 the geofence uses 100
            // and getRadius returns 100 from then on.
            radius = MINIMAL_RADIUS;
        }
        // Events report areaId as the request id; with NEVER_EXPIRE the geofence stays until it is
        // removed explicitly.
        return new Geofence.Builder()
                .setRequestId(areaId)
                .setTransitionTypes(transitionType)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    public Location getLocation() {
        // The provider name is just the class name; only latitude and longitude are set.
        Location location = new Location(CampaignGeofencingArea.class.getSimpleName());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * An empty array gives an empty list; the first bad element throws and nothing is returned.
     */
    public static List<CampaignGeofencingArea> parseList(JSONArray confArray) throws JSONException {
        List<CampaignGeofencingArea> geofencingAreas = new ArrayList<>();
        for (int i = 0; i < confArray.length(); i++) {
            CampaignGeofencingArea geofencingArea = parse(confArray.getJSONObject(i));
            geofencingAreas.add(geofencingArea);
        }
        return geofencingAreas;
    }

    public static CampaignGeofencingArea parse(JSONObject triggerConf) throws JSONException {
        CampaignGeofencingArea campaignGeofencingArea = new CampaignGeofencingArea();
        // Each getter throws JSONException if its key is missing or its value won't convert;
        // getInt truncates, so a radius of 150.9 becomes 150.
        campaignGeofencingArea.setAreaId(triggerConf.getString(KEY_AREA_ID));
        campaignGeofencingArea.setLatitude(triggerConf.getDouble(KEY_LATITUDE));
        campaignGeofencingArea.setLongitude(triggerConf.getDouble(KEY_LONGITUDE));
        campaignGeofencingArea.setRadius(triggerConf.getInt(KEY_RADIUS));
        return campaignGeofencingArea;
    }

    //###### Accessors ######//

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
