// Stand-in for the Play services class of this name; the work is done with Android's LocationManager.
package com.google.android.gms.location;

import androidx.annotation.NonNull;

/**
 * Receives the fixes of FusedLocationProviderClient.requestLocationUpdates.
 */
public abstract class LocationCallback {
    public void onLocationResult(@NonNull LocationResult result) {
    }
}
