// Stand-in for the Play services class of this name; the work is done with a plain view.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a SupportMapFragment. It keeps its markers and the bounds of the last camera move,
 * which getMarkers() and getCameraBounds() (stand-in only) let tests read.
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLngBounds cameraBounds;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Markers added and not removed, oldest first.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void animateCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
    }

    /**
     * Null until the camera first moves.
     */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The plain view has nothing to load, so the callback is posted to the main looper at once.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
        }
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
