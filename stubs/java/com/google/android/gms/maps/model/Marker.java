// Stand-in for the Play services class of this name; the work is done with plain Java.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a GoogleMap; it stays in the map's marker list until removed.
 */
public final class Marker {
    private final List<Marker> owner;
    private final LatLng position;
    private final String title;

    /**
     * Made by GoogleMap.addMarker, which adds it to owner.
     */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        owner.remove(this);
    }
}
