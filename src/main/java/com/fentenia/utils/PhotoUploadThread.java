/*
 * Uploads the stored photos of a booking on a dedicated looper thread and tells a listener,
 * through the caller's handler, when the booking has no photos left. uploadPhotos() posts the
 * booking number to a handler bound to this thread. handleRequest() reads the pending photos from
 * the database and enqueues one SOAP upload per photo, and each successful reply deletes that
 * photo's row and queries again. The listener's onSuccess is posted when the first query or a
 * query after a successful upload finds no rows. The thread must be started and its looper
 * prepared before uploadPhotos() is called.
 */
package com.fentenia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fentenia.callbacks.PhotosResponseListener;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoUploadThread extends HandlerThread {
    private static final String TAG = "PhotoUploadThread";
    /**
     * Message code for an upload request; the handler ignores messages with any other code.
     */
    private static final int MESSAGE_UPDATED = 111;
    /**
     * Handler of the creating thread; listener callbacks are posted through it so they run there.
     */
    private Handler responseHandler;
    private Handler requestHandler;
    private PhotosResponseListener listener;
    private Context context;

    PhotoUploadThread(Handler responseHandler, PhotosResponseListener listener, Context context) {
        super(TAG);
        this.responseHandler = responseHandler;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onLooperPrepared() {
        // Created here so the handler binds to this thread's looper; until this runs,
        // requestHandler is null.
        requestHandler = new RequestHandler(this);
    }

    /**
     * Static, holding the thread only weakly, so queued messages do not keep the thread object
     * reachable; once it has been collected, messages are dropped.
     */
    private static class RequestHandler extends Handler {
        private final WeakReference<PhotoUploadThread> weakReference;

        RequestHandler(PhotoUploadThread thread) {
            weakReference = new WeakReference<>(thread);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoUploadThread thread = weakReference.get();
            if (thread != null) {
                if (msg.what == MESSAGE_UPDATED) {
                    thread.handleRequest((String) (msg.obj));
                }
            }
        }
    }

    /**
     * Ignores a null or blank booking number and a missing listener. An empty photo list reports
     * success at once; otherwise each photo is sent, and since sends are asynchronous the loop
     * ends before any reply arrives.
     */
    private void handleRequest(String bookingNumber) {
        if (bookingNumber != null
                && !bookingNumber.equalsIgnoreCase("")
                && listener != null) {

            DatabaseHandler databaseHandler = new DatabaseHandler(context);
            ArrayList<SoapRequestData> listData = databaseHandler.retrievePhoto(bookingNumber);
            if (listData.size() < 1) {
                responseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(PhotoUploadThread.this);
                    }
                });
                return;
            }

            for (int i = 0; i < listData.size(); i++) {
                try {

                    // A send that throws is printed and the remaining photos still go out.
                    callServiceUploadPhoto(listData.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callable from any thread; the requests are handled on this thread in the order they arrive.
     */
    void uploadPhotos(String bookingNumber) {
        requestHandler.obtainMessage(MESSAGE_UPDATED, bookingNumber).sendToTarget();
    }

    private void callServiceUploadPhoto(final SoapRequestData data) throws Exception {
        SoapEnvelop soapEnvelop = new SoapEnvelop();

        SoapBody soapBody = new SoapBody();
        // The token is read again from preferences for each photo and written into the stored
        // request object.
        data.setToken(SharedPreferenceWriter.getInstance(context).getString("token"));
        soapBody.setImageUploadData(data);

        soapEnvelop.setBody(soapBody);


        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE)
                .requestUploadPhoto(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {

            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // Only a SUCCESS status for request key Upload_Car_Images counts; any other reply
                // leaves the photo's row in the database.
                if (response.isSuccessful() && response.body().getBody() != null && response.body().getBody().getImage_uploadResponseData().getImage_uploadResultData().getStatus().equalsIgnoreCase("SUCCESS")
                        && response.body().getBody().getImage_uploadResponseData().getImage_uploadResultData().getRequestkey().equalsIgnoreCase("Upload_Car_Images")) {


                    DatabaseHandler databaseHandler = new DatabaseHandler(context);
                    // Deleting the row by photo type and booking number first makes the following
                    // query count only photos still pending.
                    databaseHandler.deleteUploadPhoto(data.getPhoto_type(), data.getBookingNumber());

                    ArrayList<SoapRequestData> listData = databaseHandler.retrievePhoto(data.getBookingNumber());
                    databaseHandler.close();
                    // Success is reported once this query finds no rows, which happens after the
                    // last pending photo's upload succeeds.
                    if (listData.size() < 1) {
                        responseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(PhotoUploadThread.this);
                            }
                        });
                    }

                }
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {

            }
        });
    }
}
