// Stand-in for the Play services class of this name; the work is done with plain Java.
package com.google.android.gms.maps.model;

/**
 * A marker icon, held as the drawable resource it comes from.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
