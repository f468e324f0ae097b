/*
 * Reports a geofence crossing (entering or leaving the pickup or drop zone) with the device's
 * coordinates to the SOAP backend. When the server's reply carries status SUCCESS, it sets a
 * matching boolean flag in shared preferences. A single lazily created instance is shared. setCall
 * fills a request with the crossing type, latitude, longitude, token and booking id, then enqueues
 * it for the four known types. The asynchronous response goes to recordCrossing, which extracts
 * the status from the nested reply and writes one of four flags. This class only ever sets those
 * flags to true.
 */
package com.fentenia.utils;

import android.content.Context;
import android.location.Location;

import com.fentenia.network.ClientConnection;
import com.fentenia.network.ClientService;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;

import java.util.Objects;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceGeoFence {

    public static final String PICKUPGEOIN = "PICKUPGEOIN";
    public static final String PICKUPGEOOUT = "PICKUPGEOOUT";
    public static final String DROPGEOIN = "DROPGEOIN";
    public static final String DROPGEOOUT = "DROPGEOOUT";
    /**
     * Holds the one shared instance; it is null until the first getInstance call.
     */
    private static ServiceGeoFence geoFence;

    private ServiceGeoFence() {
    }

    public static synchronized ServiceGeoFence getInstance() {
        if (geoFence == null)
            geoFence = new ServiceGeoFence();
        return geoFence;
    }

    /**
     * location must be non-null. Its coordinates are sent as decimal strings, so a latitude of
     * 12.9716 becomes "12.9716". type should be one of the four constants above.
     */
    public void setCall(Location location, final String type, final Context context) throws Exception {
        final ClientService service = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE);
        final SoapEnvelop envelop = new SoapEnvelop();
        final SoapBody body = new SoapBody();
        final SoapRequestData data = new SoapRequestData();
        data.setStatus(type);
        data.setLat(String.valueOf(location.getLatitude()));
        data.setLon(String.valueOf(location.getLongitude()));
        data.setToken(SharedPreferenceWriter.getInstance(context).getString("token"));
        data.setBookingNo(SharedPreferenceWriter.getInstance(context).getString("booking_id"));
        body.setGeoCage(data);
        envelop.setBody(body);
        Call<SoapResponseEnvelope> call = service.geoCage(envelop);
        // Only the four crossing types lead to the call being enqueued. Any other type builds the
        // call but never sends it, and a null type throws NullPointerException here.
        switch (type) {
            case PICKUPGEOIN:
            case PICKUPGEOOUT:
            case DROPGEOIN:
            case DROPGEOOUT:
                serviceGeoCage(call, type, context);
                break;
        }

    }

    private void serviceGeoCage(Call<SoapResponseEnvelope> call, final String type, final Context context) {
        call.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // Both branches defer to recordCrossing. Retrofit gives an unsuccessful response a null
                // body, which recordCrossing turns into a null status, so no flag is written.
                if (response.isSuccessful()) {
                    recordCrossing(type, response, context);
                } else {
                    recordCrossing(type, response, context);
                }

            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {

            }
        });
    }

    /**
     * Maps each crossing type to its own preference key and sets that key only when the server
     * reports SUCCESS.
     */
    private void recordCrossing(String type, Response<SoapResponseEnvelope> response, Context context) {
        SharedPreferenceWriter writer = SharedPreferenceWriter.getInstance(context);
        String status = null;
        try {
            // requireNonNull throws on a missing body, and any null link further along the chain
            // also throws NullPointerException. That exception is swallowed, so status stays null
            // and the switch writes nothing.
            status = Objects.requireNonNull(response.body()).getBody().getGeoCageResponse().getGeoCageResult().getStatus();
        } catch (NullPointerException ignored) {

        }
        // The match is case-insensitive, so "success" or "Success" also set the flag. A FAILURE
        // status, or any other value, leaves preferences untouched.
        switch (type) {
            case PICKUPGEOIN:
                if (status != null && status.equalsIgnoreCase("SUCCESS")) {
                    // Each type writes to a distinct key: pick_up_in, pick_up_out, drop_up_in or
                    // drop_up_out.
                    writer.writeBooleanValue("pick_up_in", true);
                } else if (status != null && status.equalsIgnoreCase("FAILURE")) {

                }
                break;
            case PICKUPGEOOUT:
                if (status != null && status.equalsIgnoreCase("SUCCESS")) {
                    writer.writeBooleanValue("pick_up_out", true);
                } else if (status != null && status.equalsIgnoreCase("FAILURE")) {
                }
                break;
            case DROPGEOIN:
                if (status != null && status.equalsIgnoreCase("SUCCESS")) {
                    writer.writeBooleanValue("drop_up_in", true);
                } else if (status != null && status.equalsIgnoreCase("FAILURE")) {
                }
                break;
            case DROPGEOOUT:
                if (status != null && status.equalsIgnoreCase("SUCCESS")) {
                    writer.writeBooleanValue("drop_up_out", true);
                } else if (status != null && status.equalsIgnoreCase("FAILURE")) {
                }
                break;
        }

    }


}
