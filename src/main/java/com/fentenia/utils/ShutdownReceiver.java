/*
 * Listens for the device shutdown broadcast. If the location_out preference flag is set, it
 * reports phone status "OFF" to the SOAP backend, together with the stored token and booking id.
 * onReceive checks the action and the flag, then calls phoneStatusService. That method builds the
 * envelope and enqueues the request asynchronously. Any exception thrown while checking the flag
 * or building the request is caught and printed, so the receiver itself does not throw.
 */
package com.fentenia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fentenia.network.ClientConnection;
import com.fentenia.network.ClientService;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // equals is called on the action, so an intent with a null action would throw
        // NullPointerException here, outside the try block.
        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            Log.e("In on receive", "In Method:  ACTION_SHUTDOWN");
            try {
                SharedPreferenceWriter writer = SharedPreferenceWriter.getInstance(context);
                // The report is sent only while this flag is true. When the flag is false,
                // shutdown is ignored.
                if (writer.getBoolean("location_out")) {
                    phoneStatusService(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The request carries a fixed status of "OFF". enqueue sends it in the background, so this
     * method returns before any reply, and neither callback acts on the outcome.
     */
    private void phoneStatusService(Context context) throws Exception {
        final SoapEnvelop envelop = new SoapEnvelop();
        final SoapBody body = new SoapBody();
        final SoapRequestData data = new SoapRequestData();
        data.setToken(SharedPreferenceWriter.getInstance(context).getString("token"));
        data.setStatus("OFF");
        data.setBookingNo(SharedPreferenceWriter.getInstance(context).getString("booking_id"));
        body.setPhoneStatus(data);
        envelop.setBody(body);
        final ClientService service = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE);
        service.phoneStatus(envelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {

            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {

            }

        });

    }

}
