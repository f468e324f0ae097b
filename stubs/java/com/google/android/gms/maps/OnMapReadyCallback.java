// Stand-in for the Play services class of this name; the work is done with a plain view.
package com.google.android.gms.maps;

import androidx.annotation.NonNull;

/**
 * Told by SupportMapFragment.getMapAsync when the map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(@NonNull GoogleMap googleMap);
}
