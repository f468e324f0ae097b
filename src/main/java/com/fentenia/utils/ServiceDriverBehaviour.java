/*
 * Reports a driver-device event (GPS, internet, screen or battery state) to the SOAP backend,
 * together with the battery level and whether power-save mode is on. A single lazily created
 * instance is shared. setCall reads the battery and power managers, takes the token and booking id
 * from shared preferences and fills one request object. It wraps that object in a body and an
 * envelope and builds a Retrofit call. For a recognised status the call is passed to
 * serviceDriverBehaviour, which enqueues it so it runs in the background. The reply is not read.
 */
package com.fentenia.utils;

import android.content.Context;
import android.os.BatteryManager;
import android.os.PowerManager;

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

public class ServiceDriverBehaviour {
    public static final String GPS_OFF = "GPS_OFF";
    public static final String GPS_ON = "GPS_ON";
    public static final String Battery_Status = "Battery_Status";
    public static final String POWER_SAVING = "Battery saving";
    public static final String SCREEN_OFF = "Screen_Lock";
    public static final String SCREEN_ON = "Screen_Unlock";
    public static final String Internet_ON = "Internet_ON";
    public static final String Internet_OFF = "Internet_OFF";
    /**
     * Holds the one shared instance; it is null until the first getInstance call.
     */
    private static ServiceDriverBehaviour behaviour;

    /**
     * Synchronized so that two threads making the first call together cannot create two instances.
     */
    public static synchronized ServiceDriverBehaviour getInstance() {
        if (behaviour == null)
            behaviour = new ServiceDriverBehaviour();
        return behaviour;
    }

    private ServiceDriverBehaviour() {
    }

    /**
     * tripStatus must be one of the string constants above for anything to be sent. time_stamp is
     * used only when insertTimestamp is true; otherwise the current epoch milliseconds are sent
     * instead.
     */
    public void setCall(final String tripStatus, Context context, String time_stamp, boolean insertTimestamp) throws Exception {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Stays the empty string unless the device is in power-save mode, in which case it becomes
        // the POWER_SAVING text.
        String status_mode = "";
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (manager.isPowerSaveMode())
            status_mode = POWER_SAVING;
        // Remaining battery capacity as an integer percentage. For example, 57 is sent as the
        // string "57".
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        final ClientService service = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE);
        final SoapEnvelop envelop = new SoapEnvelop();
        final SoapBody body = new SoapBody();
        final SoapRequestData data = new SoapRequestData();
        data.setTripstatus(tripStatus);
        data.setToken(SharedPreferenceWriter.getInstance(context).getString("token"));

        data.setBookingNo(SharedPreferenceWriter.getInstance(context).getString("booking_id"));
        data.setBookingNo(SharedPreferenceWriter.getInstance(context).getString("booking_id"));
        // With insertTimestamp false, a reading such as 1700000000000 ms is sent as that digit
        // string rather than the caller's value.
        if (insertTimestamp)
            data.setTime_stamp(time_stamp);
        else
            data.setTime_stamp(String.valueOf(System.currentTimeMillis()));
        data.setBattery_status(String.valueOf(batLevel));
        data.setStatus_mode(status_mode);
        body.setDriver_behaviour(data);
        envelop.setBody(body);
        // The call is only built here; it goes out only if the switch below matches. Any other
        // status leaves it unsent, and a null tripStatus throws NullPointerException at the
        // switch.
        Call<SoapResponseEnvelope> call = service.driverBehaviour(envelop);
        switch (tripStatus) {
            case GPS_OFF:
            case GPS_ON:
                serviceDriverBehaviour(call, tripStatus, context);
                break;
            case Internet_OFF:
            case Internet_ON:
                serviceDriverBehaviour(call, tripStatus, context);
                break;
            case SCREEN_ON:
            case SCREEN_OFF:
                serviceDriverBehaviour(call, tripStatus, context);
                break;
            case Battery_Status:
                serviceDriverBehaviour(call, tripStatus, context);
                break;
        }
    }

    /**
     * enqueue sends the request asynchronously, so setCall returns before any reply. The callback
     * does nothing with either the response or the failure.
     */
    private void serviceDriverBehaviour(Call<SoapResponseEnvelope> call, final String tripStatus, Context context) {
        call.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                if (response.isSuccessful()) {

                }

            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {

            }
        });
    }

}
