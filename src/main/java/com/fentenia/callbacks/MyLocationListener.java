/*
 * Callback that receives each android.location.Location passed to onLocationUpdate.
 */
package com.fentenia.callbacks;

import android.location.Location;

public interface MyLocationListener {
  void onLocationUpdate(Location location);
}
