package com.fentenia.gpsTracker;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.response.Duty;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ServiceGeoFence;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.HashSet;
import java.util.Set;

/**
 * Bound (and, while updates are on, started) service that takes fused location fixes for a duty.
 * During a started trip (prefs trip_started and path_recording) each fix under 30 m accuracy is
 * added to the recorded path and running distance of pref booking_id, stored as a lat/lon row
 * when the duty needs them (is_lat_long), and checked against the pickup (pickup_lat/lng) and drop
 * (the duty's final lat/lng) geofences. Each crossing goes to ServiceGeoFence once, and not again
 * after the server confirmed it (pick_up_in/out, drop_up_in/out).
 */
public class LocationUpdatesService extends Service {
    private static final String TAG = "LocationUpdatesService";
    private static final long UPDATE_INTERVAL = 2000;
    private static final float GEOFENCE_RADIUS = 200f;
    private final IBinder binder = new LocalBinder();
    private final Set<String> sentCrossings = new HashSet<>();
    private FusedLocationProviderClient client;
    private LocationCallback callback;

    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        client = LocationServices.getFusedLocationProviderClient(this);
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult result) {
                if (result.getLastLocation() != null)
                    onNewLocation(result.getLastLocation());
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        client.removeLocationUpdates(callback);
        super.onDestroy();
    }

    /**
     * Also starts the service, so updates go on after the activity unbinds.
     */
    public void requestLocationUpdates() {
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        try {
            client.requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL).build(),
                    callback, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission", e);
        }
    }

    public void removeLocationUpdates() {
        client.removeLocationUpdates(callback);
        stopSelf();
    }

    private void onNewLocation(Location location) {
        SharedPreferenceWriter writer = SharedPreferenceWriter.getInstance(this);
        if (!writer.getBoolean("trip_started") || !writer.getBoolean("path_recording") || location.getAccuracy() >= 30f)
            return;
        String booking = writer.getString("booking_id");
        DatabaseHandler db = new DatabaseHandler(this);
        db.tempRecordPath(booking, location.getLatitude(), location.getLongitude(), location.getTime());
        if (writer.getBoolean("is_lat_long"))
            db.insertLatLon(location, booking);
        crossing(writer, booking, location, distance(location, writer.getString("pickup_lat"), writer.getString("pickup_lng")),
                "pick_up_in", "pick_up_out", ServiceGeoFence.PICKUPGEOIN, ServiceGeoFence.PICKUPGEOOUT);
        Duty duty = db.getDuty(booking);
        crossing(writer, booking, location, distance(location, duty.getFinal_lat(), duty.getFinal_lng()),
                "drop_up_in", "drop_up_out", ServiceGeoFence.DROPGEOIN, ServiceGeoFence.DROPGEOOUT);
        db.close();
    }

    /**
     * Inside the radius sends the "in" crossing; outside, after a confirmed "in", the "out" one.
     * A negative distance (unknown point) sends nothing.
     */
    private void crossing(SharedPreferenceWriter writer, String booking, Location location, float distance,
                          String inKey, String outKey, String inType, String outType) {
        String type = null;
        if (distance >= 0 && distance <= GEOFENCE_RADIUS && !writer.getBoolean(inKey))
            type = inType;
        else if (distance > GEOFENCE_RADIUS && writer.getBoolean(inKey) && !writer.getBoolean(outKey))
            type = outType;
        if (type != null && sentCrossings.add(booking + type)) {
            try {
                ServiceGeoFence.getInstance().setCall(location, type, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Metres from the fix to lat/lng, or -1 when the point is empty, 0.0 or not a number.
     */
    private static float distance(Location from, String lat, String lng) {
        try {
            double la = Double.parseDouble(lat);
            if (la == 0.0)
                return -1;
            float[] results = new float[1];
            Location.distanceBetween(from.getLatitude(), from.getLongitude(), la, Double.parseDouble(lng), results);
            return results[0];
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
