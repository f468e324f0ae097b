/*
 * Uploads a booking's latitude and longitude to a SOAP service on a dedicated background thread,
 * one request at a time. updateLocation packs the values into a request object and queues it as a
 * message; the thread's own handler dequeues it and runs the blocking network call, and the
 * outcome is posted to the caller's responseHandler. updateLocation must only run after start()
 * and onLooperPrepared(), because requestHandler is null until then. The service client is built
 * on the first upload and reused.
 */
package com.fentenia.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fentenia.callbacks.UploadResponseListener;
import com.fentenia.network.ClientConnection;
import com.fentenia.network.ClientService;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;

import java.lang.ref.WeakReference;

import okhttp3.logging.HttpLoggingInterceptor;

public class UploadLocationThread extends HandlerThread {
    private static final String TAG = "IconUpdateThread";
    private static final int MESSAGE_PRIMARY_UPDATED = 0;

    private Handler requestHandler;
    private Handler responseHandler;
    private UploadResponseListener listener;
    private ClientService service;
    public UploadLocationThread(Handler responseHandler, UploadResponseListener listener) {
        super(TAG);
        this.responseHandler = responseHandler;
        this.listener = listener;
    }

    @Override
    protected void onLooperPrepared() {
        // Created here so the handler binds to this thread's looper, making every upload run on
        // this thread in queue order.
        requestHandler = new RequestHandler(this);
    }

    public void updateLocation(String token,String bookingNo, String lat, String lon) {
        SoapRequestData requestData = new SoapRequestData();
        requestData.setToken(token);
        requestData.setBookingNumber(bookingNo);
        requestData.setLat(lat);
        requestData.setLon(lon);
        // The request object rides in msg.obj, and handleMessage casts it back.
        requestHandler.obtainMessage(MESSAGE_PRIMARY_UPDATED, requestData)
                .sendToTarget();
    }
    /**
     * Sends Upload_latlon synchronously on this thread; the listener hears on responseHandler's thread:
     * onSuccess(status) when the server says SUCCESS, onFailure() otherwise or on any error.
     */
    private void uploadLocationService(SoapRequestData requestData) {
        try {
            // Only handleMessage calls this method, so the lazy creation runs on this single
            // thread and needs no lock.
            if (service == null)
                service = ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE);
            SoapBody body = new SoapBody();
            body.setUploadLatLon(requestData);
            SoapEnvelop envelop = new SoapEnvelop();
            envelop.setBody(body);
            // A null anywhere in this chain throws, which the catch turns into onFailure.
            String status = service.uploadLatLon(envelop).execute().body().getBody()
                    .getUploadLatLonResponse().getUploadLatLonResult().getStatus();
            // Calling equalsIgnoreCase on the literal keeps a null status from throwing.
            if ("SUCCESS".equalsIgnoreCase(status)) {
                responseHandler.post(() -> listener.onSuccess(status));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        responseHandler.post(() -> listener.onFailure());
    }
    private static class RequestHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the thread object reachable.
         */
        private final WeakReference<UploadLocationThread> threadWeakReference;
        RequestHandler(UploadLocationThread thread) {
            threadWeakReference = new WeakReference<>(thread);
        }
        @Override
        public void handleMessage(Message msg) {
            UploadLocationThread thread = threadWeakReference.get();
            switch (msg.what) {
                case MESSAGE_PRIMARY_UPDATED:
                    if (thread != null)
                        thread.uploadLocationService((SoapRequestData) msg.obj);
                    break;
            }

        }
    }
}
