// Stand-in for the Play services class of this name; the work is done with Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

/**
 * Entry point to the location clients.
 */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
