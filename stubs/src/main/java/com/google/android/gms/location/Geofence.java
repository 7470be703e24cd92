/*
 * Stand-in for Google Play services' Geofence: a circle and the transitions that are reported.
 */
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {

        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            // The duration is ignored in this stub, so geofences never expire. The Play services
            // builder applies it.
            return this;
        }

        /**
         * Nothing is checked here. The Play services builder throws IllegalStateException when the
         * id, region, transitions or expiration are unset.
         */
        public Geofence build() {
            return new Circle(requestId, transitionTypes, latitude, longitude, radius);
        }
    }

    /**
     * The geofence the builder makes.
     */
    final class Circle implements Geofence {

        final String requestId;
        final int transitionTypes;
        final double latitude;
        final double longitude;
        final float radius;

        Circle(String requestId, int transitionTypes, double latitude, double longitude, float radius) {
            this.requestId = requestId;
            this.transitionTypes = transitionTypes;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }
    }
}
