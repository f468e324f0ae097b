/*
 * Runs duty status requests on its own background looper and delivers a successful result back on
 * the caller's handler. getStatus queues the booking number as a message. RequestHandler hands it
 * to handleRequest on this thread, which builds a SOAP envelope with the saved token and sends it
 * asynchronously through ClientConnection. Only a response whose status is "SUCCESS" triggers
 * listener.onDutyStatusChange, posted to responseHandler. start() must be called and the looper
 * prepared before getStatus, because requestHandler is created only in onLooperPrepared.
 */
package com.fentenia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fentenia.callbacks.StatusResponseListener;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.sharedprefrences.SPreferenceKey;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;

import java.lang.ref.WeakReference;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DutyStatusThread extends HandlerThread {
    private static final String TAG = "PhotoUploadThread";
    private Handler responseHandler, requestHandler;
    private StatusResponseListener listener;
    private static final int MESSAGE_UPDATED = 111;
    private Context context;

    /**
     * threadHandler decides which thread runs the listener callback, typically the main thread's
     * handler.
     */
    public DutyStatusThread(Handler threadHandler, StatusResponseListener responseListener, Context context) {
        super(TAG);
        this.responseHandler = threadHandler;
        this.listener = responseListener;
        this.context = context;
    }

    @Override
    protected void onLooperPrepared() {
        requestHandler = new RequestHandler(this);
    }

    /**
     * Returns at once; the request runs later on this thread's looper in message order.
     */
    public void getStatus(String booking_no) {
        requestHandler.obtainMessage(MESSAGE_UPDATED, booking_no).sendToTarget();
    }

    /**
     * Static with a weak reference, so queued messages do not keep the thread object alive;
     * messages that arrive after it has been collected are dropped.
     */
    private static class RequestHandler extends Handler {
        private final WeakReference<DutyStatusThread> weakReference;

        RequestHandler(DutyStatusThread thread) {
            weakReference = new WeakReference<>(thread);
        }

        @Override
        public void handleMessage(Message msg) {
            DutyStatusThread thread = weakReference.get();
            if (thread == null)
                return;

            switch (msg.what) {
                case MESSAGE_UPDATED:
                    try {
                        // Exceptions are caught here so one bad request does not end the looper
                        // thread.
                        thread.handleRequest((String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void handleRequest(String bookingNo) throws Exception {
        // A null or empty booking number, or no listener, means no request is sent and no callback
        // is made.
        if (bookingNo != null && !bookingNo.equalsIgnoreCase("")) {
            if (listener != null) {
                callServiceDutyStatus(bookingNo);
            }
        }
    }

    private void callServiceDutyStatus(final String bookingNo) throws Exception {
        SoapEnvelop envelop = new SoapEnvelop();
        SoapBody body = new SoapBody();
        SoapRequestData data = new SoapRequestData();

        // The token comes from preferences on every call, so the latest saved login token is used.
        data.setToken(SharedPreferenceWriter.getInstance(context).getString(SPreferenceKey.TOKEN));
        data.setBooking_no(bookingNo);

        body.setBookingStatus(data);
        envelop.setBody(body);

        Call<SoapResponseEnvelope> soapCall = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE)
                .driverDutyStatus(envelop);

        // enqueue sends the request on Retrofit's own executor, and the callbacks arrive off this
        // looper, which is why the result is posted to responseHandler.
        soapCall.enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, final Response<SoapResponseEnvelope> response) {
                // Each level of the response is null-checked in order, so a missing body or
                // element counts as no change instead of throwing. The status is matched ignoring
                // case, so "success" also counts.
                if (response.isSuccessful() && response.body() != null && response.body().getBody().getBookingStatusResponse() != null
                        && response.body().getBody().getBookingStatusResponse().getBookingStatusResult() !=null
                        && response.body().getBody().getBookingStatusResponse().getBookingStatusResult().getStatus()!=null
                        && response.body().getBody().getBookingStatusResponse().getBookingStatusResult().getStatus().equalsIgnoreCase("SUCCESS")) {
                    responseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDutyStatusChange();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, final Throwable t) {
            }
        });
    }
}
