package com.fentenia.utils;

import android.app.Activity;
import android.location.Location;

import androidx.fragment.app.Fragment;

import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one UpdateTripStatus request (token, booking, trip status and the fix) as soon as it is
 * constructed. Any result the server returns goes to onSuccess, whatever its Status, so callers
 * check Status and Requestkey themselves. An answer without a result goes to onFailure with null,
 * and a transport failure to onError. The wait dialog closes on every answer.
 */
public class TripStatus {

    public interface OnResponseListener {
        void onError(Call<SoapResponseEnvelope> call, Throwable t);

        void onSuccess(SoapResponseResult result);

        void onFailure(SoapResponseResult result);
    }

    public TripStatus(Fragment fragment, String token, String bookingNo, String status, Location location,
                      OnResponseListener listener) throws Exception {
        this(fragment.getActivity(), token, bookingNo, status, location, listener);
    }

    /**
     * A null location sends no lat/lon.
     */
    public TripStatus(Activity activity, String token, String bookingNo, String status, Location location,
                      final OnResponseListener listener) throws Exception {
        this(activity, token, bookingNo, status, location, null, listener);
    }

    /**
     * Also sends the no-show reason (none when null).
     */
    public TripStatus(Activity activity, String token, String bookingNo, String status, Location location, String reason,
                      final OnResponseListener listener) throws Exception {
        SoapRequestData data = new SoapRequestData();
        data.setNoshowreason(reason);
        data.setToken(token);
        data.setBookingNo(bookingNo);
        data.setTripstatus(status);
        if (location != null) {
            data.setLat(String.valueOf(location.getLatitude()));
            data.setLon(String.valueOf(location.getLongitude()));
        }
        SoapBody body = new SoapBody();
        body.setUpdateTripStatusData(data);
        SoapEnvelop envelop = new SoapEnvelop();
        envelop.setBody(body);
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).updateTripStatus(envelop)
                .enqueue(new Callback<SoapResponseEnvelope>() {
                    @Override
                    public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                        ProgressHUD.cancelDialog();
                        SoapResponseResult result = null;
                        try {
                            result = response.body().getBody().getTripStatusData().getTripStatusResultData();
                        } catch (NullPointerException ignored) {
                        }
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                        ProgressHUD.cancelDialog();
                        listener.onError(call, t);
                    }
                });
    }
}
