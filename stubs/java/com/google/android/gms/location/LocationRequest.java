// Stand-in for the Play services class of this name; the work is done with Android's LocationManager.
package com.google.android.gms.location;

/**
 * How often and after how much movement FusedLocationProviderClient passes on GPS fixes.
 */
public final class LocationRequest {
    final long intervalMillis;
    final float minUpdateDistanceMeters;

    private LocationRequest(Builder builder) {
        intervalMillis = builder.intervalMillis;
        minUpdateDistanceMeters = builder.minUpdateDistanceMeters;
    }

    /**
     * Priority, granularity and waiting for accuracy are accepted but have no effect: fixes
     * always come from the GPS provider.
     */
    public static final class Builder {
        private long intervalMillis;
        private float minUpdateDistanceMeters;

        public Builder(int priority, long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public Builder setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public Builder setMinUpdateDistanceMeters(float minUpdateDistanceMeters) {
            this.minUpdateDistanceMeters = minUpdateDistanceMeters;
            return this;
        }

        public Builder setGranularity(int granularity) {
            return this;
        }

        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
