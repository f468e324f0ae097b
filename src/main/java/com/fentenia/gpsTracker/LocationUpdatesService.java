package com.fentenia.gpsTracker;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.fentenia.callbacks.UploadResponseListener;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.MissingLocation;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.Duty;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ServiceGeoFence;
import com.fentenia.utils.UploadLocationThread;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bound (and, while updates are on, started) service that takes fused location fixes for a duty.
 * During a started trip (prefs trip_started and path_recording) each fix under 30 m accuracy is
 * added to the recorded path and running distance of pref booking_id, stored as a lat/lon row
 * when the duty needs them (is_lat_long), sent to the tracking server through its UploadLocationThread
 * when the duty is tracked (g_track), and checked against the pickup (pickup_lat/lng) and drop (the
 * duty's final lat/lng) geofences. Each crossing goes to ServiceGeoFence once, and not again after
 * the server confirmed it (pick_up_in/out, drop_up_in/out).
 */
public class LocationUpdatesService extends Service implements UploadResponseListener {
    private static final String TAG = "LocationUpdatesService";
    private static final long UPDATE_INTERVAL = 2000;
    private static final float GEOFENCE_RADIUS = 200f;
    private final IBinder binder = new LocalBinder();
    private final Set<String> sentCrossings = new HashSet<>();
    private FusedLocationProviderClient client;
    private LocationCallback callback;
    private UploadLocationThread uploadThread;
    /** Booking and fix of each upload handed to the thread, in order; its answers come in the same order. */
    private final Queue<Pair<String, Location>> uploading = new ArrayDeque<>();
    private boolean sendingMissing;
    private boolean missingKept = true;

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
        uploadThread = new UploadLocationThread(new Handler(Looper.getMainLooper()), this);
        uploadThread.start();
        uploadThread.getLooper();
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
        uploadThread.quitSafely();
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
        if (writer.getBoolean("g_track")) {
            uploading.add(new Pair<>(booking, location));
            uploadThread.updateLocation(writer.getString("token"), booking,
                    String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        }
        crossing(writer, booking, location, distance(location, writer.getString("pickup_lat"), writer.getString("pickup_lng")),
                "pick_up_in", "pick_up_out", ServiceGeoFence.PICKUPGEOIN, ServiceGeoFence.PICKUPGEOOUT);
        Duty duty = db.getDuty(booking);
        crossing(writer, booking, location, distance(location, duty.getFinal_lat(), duty.getFinal_lng()),
                "drop_up_in", "drop_up_out", ServiceGeoFence.DROPGEOIN, ServiceGeoFence.DROPGEOOUT);
        db.close();
    }

    /**
     * The oldest fix still with the upload thread was not taken: it is kept in the failed table.
     */
    @Override
    public void onFailure() {
        Pair<String, Location> refused = uploading.remove();
        new DatabaseHandler(this).insertFailedData(refused.first, refused.second);
        missingKept = true;
    }

    /**
     * After a taken fix, up to ten kept fixes follow (Upload_Missinglatlon) and are deleted once
     * taken. The table is read again only until it is found empty.
     */
    @Override
    public void onSuccess(String response) {
        uploading.remove();
        if (missingKept && !sendingMissing)
            sendMissing(SharedPreferenceWriter.getInstance(this).getString("token"));
    }

    private void sendMissing(String token) {
        ArrayList<MissingLocation> missing = new DatabaseHandler(this).getFailedData(this);
        missingKept = !missing.isEmpty();
        if (!missingKept)
            return;
        sendingMissing = true;
        SoapRequestData data = new SoapRequestData();
        data.setToken(token);
        data.setMissing_data(missing);
        SoapBody body = new SoapBody();
        body.setMissing_data(data);
        SoapEnvelop envelop = new SoapEnvelop();
        envelop.setBody(body);
        try {
            ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).uploadMissingLatLon(envelop)
                    .enqueue(new Callback<SoapResponseEnvelope>() {
                        @Override
                        public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                            sendingMissing = false;
                            try {
                                if ("SUCCESS".equalsIgnoreCase(response.body().getBody().getMissingAppLatLong()
                                        .getUploadMissinglatlonResult().getStatus()))
                                    new DatabaseHandler(LocationUpdatesService.this).deleteMissingData(null, missing.get(0).getCursor());
                            } catch (NullPointerException ignored) {
                            }
                        }

                        @Override
                        public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                            sendingMissing = false;
                        }
                    });
        } catch (Exception e) {
            sendingMissing = false;
        }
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
