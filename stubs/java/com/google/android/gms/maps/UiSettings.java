// Stand-in for the Play services class of this name; the work is done with a plain view.
package com.google.android.gms.maps;

/**
 * Map controls. The plain view has no gestures or toolbar, so these settings change nothing.
 */
public final class UiSettings {
    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
