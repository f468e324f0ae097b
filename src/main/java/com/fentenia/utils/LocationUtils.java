/*
 * Tracks the device position for one activity through the fused location provider. It keeps the
 * newest fix in a field and rebroadcasts non-mock fixes inside the app, and its static helpers
 * cover reverse geocoding over HTTP plus time and symbol formatting. The activity-taking
 * constructor builds a 2-second high-accuracy request, registers a callback only when location
 * permission is already granted, and publishes itself as the static instance. disconnect() later
 * removes that same callback, and settingRequest() reuses the stored request to ask the system for
 * matching settings. The address lookups run the HTTP call on a worker thread but join it, so
 * callers wait until the reply is parsed.
 */
package com.fentenia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps fused location updates for one activity and keeps the latest fix. The most recently
 * constructed instance is reachable through getInstance(). Static helpers cover reverse geocoding
 * and time formatting.
 */
public class LocationUtils {
    public static final String STOP = "Stop";
    private static final String TAG = "LocationUtils";
    public static long milis;
    private static LocationUtils instance;
    private LocationCallback locationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    /**
     * Newest fix written by the callback, null until the first result arrives; mock fixes are
     * stored here too even though they are not broadcast.
     */
    private Location location;
    private Location old_location;
    private BufferedReader br;
    /**
     * Serves as the context for the location client, the local broadcasts, the settings client and
     * the resolution dialog.
     */
    private Activity activity;

    public LocationUtils(Activity activity) {
        this.activity = activity;
        // Each new instance overwrites the static reference, so getInstance() returns the newest
        // one.
        instance = this;
        // The request asks for high accuracy every 2000 ms with no minimum distance, and
        // setWaitForAccurateLocation(true) holds back the first fix until an accurate one is
        // available; settingRequest() checks device settings against this same object.
        if (locationRequest == null) {
            // Create the location request to start receiving updates
            locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2000)
                    .setMinUpdateDistanceMeters(0)
                    .setIntervalMillis(2000)
                    .setGranularity(0)
                    .setWaitForAccurateLocation(true)
                    .build();

            // Initialize the LocationServices and the Google Play services location interface
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);

            // Runs once per batch of updates and uses only the batch's last location: it
            // broadcasts that fix when it is non-null and not mocked, then stores it whatever its
            // source.
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(@NonNull LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }

                    // Get the last location from the location result
                    Location lastLocation = locationResult.getLastLocation();

                    // Create an intent to send the location data
                    Intent intent = new Intent("com.fentenia.broadcast");
                    intent.putExtra("com.fentenia.location", lastLocation);

                    // Ensure the location is not null and not from a mock provider
                    if (lastLocation != null && !lastLocation.isFromMockProvider()) {
                        // Broadcast the location using local broadcast manager
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }

                    // Update the location object with the last location
                    location = lastLocation;
                }
            };

            // Check for location permission and start requesting location updates
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // Updates start only if fine or coarse permission is granted at construction time
                // and nothing retries later, so without permission getLocation() keeps returning
                // null; the null looper argument delivers callbacks on the calling thread's
                // looper.
                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }
        }
    }

    /**
     * Base of the maps web APIs (geocode, distance matrix); the system property "fentenia.maps.api"
     * points it elsewhere.
     */
    public static String mapsApi() {
        return System.getProperty("fentenia.maps.api", "https://maps.googleapis.com/maps/api/");
    }

    /**
     * Returns the newest instance built with an activity, or null if none has been built; the
     * no-argument constructor does not register itself here.
     */
    public static LocationUtils getInstance() {
        return instance;
    }

    /**
     * An object made this way has no location client, request, callback or activity, and
     * getInstance() still returns the previously registered instance.
     */
    LocationUtils() {
    }

    /**
     * Removes the callback registered by the constructor; the last stored fix stays available
     * through getLocation().
     */
    public void disconnect() {
        mFusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km, returned in kilometres and
     * logged in metres; two points one degree of latitude apart on a meridian give about 111.2 km.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double R = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;
        Log.e("Distance", d * 1000 + " meter");
        return d;
    }

    /**
     * Returns the newest fix, or null before the first callback or when updates were never
     * started.
     */
    public Location getLocation() {
        if (location != null) {
            return location;
        }
        return null;
    }

    /**
     * Reverse geocodes the stored fix and returns "0" when there is no fix, the service status is
     * not OK, the reply cannot be read or parsed, or the address is blank.
     */
    public String getCurrentAddress() {
        String noAddress = "0";

        if (location == null) {
            return noAddress;
        }

        // One-element array so the Runnable can hand back its result; it is read only after
        // join(), which makes the worker's write visible to this thread.
        final String[] address = new String[1];

        // The HTTP call runs off the calling thread, but the join below blocks the caller for the
        // whole round trip, so a call from the UI thread still stalls it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Coordinates go into the query in Double's default text form, for example
                    // latlng=48.8566,2.3522.
                    URL url = new URL(LocationUtils.mapsApi() + "geocode/json?latlng="
                            + location.getLatitude() + "," + location.getLongitude() +
                            "&sensor=true&key=YOUR_API_KEY");
                    HttpURLConnection http = (HttpURLConnection) url.openConnection();
                    http.setRequestMethod("POST");
                    try {
                        br = new BufferedReader(
                                new InputStreamReader(http.getInputStream(), "UTF-8"));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }

                    String line;
                    StringBuilder responseContent = new StringBuilder();

                    if (br != null) {
                        while ((line = br.readLine()) != null) {
                            responseContent.append(line);
                        }
                        br.close();
                    }
                    http.disconnect();

                    // An empty body makes this throw JSONException, which is logged and leaves
                    // address[0] null.
                    JSONObject result = new JSONObject(responseContent.toString());

                    // Only the first result is used; its formatted_address becomes the answer.
                    if (result.getString("status").equalsIgnoreCase("OK")) {
                        JSONObject res = result.getJSONArray("results").getJSONObject(0);
                        JSONArray address_components = res.getJSONArray("address_components");
                        try {
                            // These reads fail only when fewer than four components exist; either
                            // way the exception is printed and the answer still comes from
                            // formatted_address below.
                            address_components.getJSONObject(0).getString("short_name");
                            address_components.getJSONObject(1).getString("short_name");
                            address_components.getJSONObject(2).getString("short_name");
                            address_components.getJSONObject(3).getString("short_name");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        address[0] = res.getString("formatted_address");
                    } else {
                        address[0] = "0";
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        try {
            // If the wait is interrupted, address[0] may still be null, and the check below then
            // turns it into "0".
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A null value covers any failure inside the worker, and a blank string is treated the
        // same way, both giving "0".
        if (address[0] == null || address[0].trim().equalsIgnoreCase("")) {
            Log.e("ADDRESS", "NOT FOUND");
            return noAddress;
        }
        Log.e("ADDRESS", address[0]);
        return address[0];
    }

    /**
     * Static variant for a given location, with the same blocking behaviour. A null location
     * gives "0".
     */
    public static String getAddress(final Location latLng) {
        // The coordinates come from the argument, and failures inside the worker set "0" directly
        // instead of only being printed.
        if (latLng == null) {
            return "0";
        }
        final String[] address = new String[1];

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(LocationUtils.mapsApi() + "geocode/json?latlng="
                            + latLng.getLatitude() + "," + latLng.getLongitude() +
                            "&sensor=true&key=YOUR_API_KEY");
                    HttpURLConnection http = (HttpURLConnection) url.openConnection();
                    http.setRequestMethod("POST");
                    BufferedReader bufferedReader = null;
                    try {
                        bufferedReader = new BufferedReader(
                                new InputStreamReader(http.getInputStream(), "UTF-8"));
                    } catch (UnknownHostException e) {
                        // With the reader left null the body stays empty, so new JSONObject("")
                        // below throws JSONException and the catch sets "0" again.
                        address[0] = "0";
                    }

                    String line;
                    StringBuilder responseContent = new StringBuilder();

                    if (bufferedReader != null) {
                        while ((line = bufferedReader.readLine()) != null) {
                            responseContent.append(line);
                        }
                        bufferedReader.close();
                    }
                    http.disconnect();
                    JSONObject result = new JSONObject(responseContent.toString());

                    if (result.getString("status").equalsIgnoreCase("OK")) {
                        JSONObject res = result.getJSONArray("results").getJSONObject(0);
                        JSONArray address_components = res.getJSONArray("address_components");
                        try {
                            address_components.getJSONObject(0).getString("short_name");
                            address_components.getJSONObject(1).getString("short_name");
                            address_components.getJSONObject(2).getString("short_name");
                            address_components.getJSONObject(3).getString("short_name");
                        } catch (Exception e) {
                            // This value is overwritten by formatted_address on the next line, so
                            // a short component list does not change the answer.
                            address[0] = "0";
                        }
                        address[0] = res.getString("formatted_address");
                    } else {
                        address[0] = "0";
                    }

                } catch (IOException | JSONException e) {
                    // Any read or parse failure, including a missing status, results or
                    // formatted_address key, yields "0".
                    address[0] = "0";
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            address[0] = "0";
        }
        if (address[0] == null || address[0].trim().equalsIgnoreCase("")) {
            Log.e("ADDRESS", "NOT FOUND");
            return "0";
        }
        Log.e("ADDRESS", address[0]);
        return address[0];
    }

    /**
     * Asks the system whether device settings satisfy the stored request; setAlwaysShow(true)
     * marks location as required, which changes the dialog's wording. Only failures are handled,
     * so satisfied settings lead to no action.
     */
    public void settingRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(activity);

        // The listener is bound to the activity, so it is removed when that activity stops.
        client.checkLocationSettings(builder.build()).addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // The outcome arrives in the activity's onActivityResult with request
                            // code 56, so that handler has to match on 56.
                            resolvable.startResolutionForResult(activity, 56);
                        } catch (IntentSender.SendIntentException sendEx) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    // No dialog can fix this case, so it is only logged; any other status code is
                    // ignored.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.e(TAG, "Location settings are inadequate, and cannot be " +
                                "fixed here. Fix in Settings.");
                }
            }
        });
    }

    /**
     * Formats epoch milliseconds in the default time zone and locale, e.g. 0 in a UTC zone gives
     * 01/01/1970 00:00:00; a new formatter per call avoids sharing SimpleDateFormat between
     * threads.
     */
    public static String getDateTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return sdf.format(calendar.getTime());
    }

    /**
     * Splits a duration into minutes and seconds, dropping the fraction of a second and not
     * capping minutes at 59: 125000 gives "02:05" and 3725000 gives "62:05".
     */
    public static String getExpireTimeInFormat(long milis) {
        int seconds = (int) (milis / 1000);
        int min = seconds / 60;
        int sec = seconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }

    /**
     * Milliseconds between the fix's timestamp and the expiry, both epoch milliseconds; a positive
     * result means the expiry is after the fix, and location must not be null.
     */
    public static Long getExpireTime(long expire_milis, Location location) {
        return expire_milis - location.getTime();
    }

    /**
     * Indexes a 63-character string: 0 gives '0', 1 to 26 give 'A' to 'Z', 27 to 36 give '0' to
     * '9' and 37 to 62 give 'a' to 'z', so 28 gives '1'; any other position throws
     * StringIndexOutOfBoundsException.
     */
    public static String getSymbol(int position) {
        CharSequence digits = "0123456789";
        String uppercase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String lowercase = "abcdefghijklmnopqrstuvwxyz";
        String concat = "0" + uppercase + digits + lowercase;
        return String.valueOf(concat.charAt(position));
    }

}
