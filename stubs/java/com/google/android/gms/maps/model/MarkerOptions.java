// Stand-in for the Play services class of this name; the work is done with plain Java.
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker makes a Marker from.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
