/*
 * Handles each start intent on an IntentService worker by logging its request extra and asking the
 * server for the latest app version through a SOAP envelope sent with Retrofit. The reply arrives
 * asynchronously in a callback. Only a successful reply whose nested status is SUCCESS produces a
 * broadcast with action RESPONSE_STRING, carrying the app URL and latest version under the
 * RESPONSE_* keys, while failures and other statuses send nothing.
 */
package com.fentenia.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyWebService extends IntentService {
    /**
     * Intent extra key read in onHandleIntent; its value is only logged and does not change the
     * request sent.
     */
    public static final String REQUEST_STRING = "myRequest";
    /**
     * Also used as the broadcast action, so receivers filter on "myResponse".
     */
    public static final String RESPONSE_STRING = "myResponse";
    public static final String RESPONSE_MESSAGE = "myResponseMessage";
    public static final String RESPONSE_URL = "myResponseUrl";
    public static final String RESPONSE_VERSION = "myResponseVersion";

    private static final String LOG_TAG = "MyWebService";

    private static final int WAIT_TIMEOUT = 30000;
    private static final int REGISTRATION_TIMEOUT = 3000;

    private String URL = null;


    public MyWebService() {
        super("MyWebService"); // The Worker thread will be identified by this.
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Delegating lets IntentService queue each intent for its single worker thread, so intents are
     * handled one at a time.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the worker thread; any exception from building or sending the request is printed,
     * not rethrown.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String request = intent.getStringExtra(REQUEST_STRING);
        Log.v(LOG_TAG, request);

        try {
            requestLatestVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Asks the server for the latest app version and broadcasts it on success
    private void requestLatestVersion() throws Exception {
        // Without a network nothing is sent, so no broadcast follows.
        if (!ClientConnection.getInstance().isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        SoapEnvelop soapEnvelop = new SoapEnvelop();
        SoapBody soapBody = new SoapBody();

        SoapRequestData requestData = new SoapRequestData();
        requestData.setType("version");

        soapBody.setVersion(requestData);

        soapEnvelop.setBody(soapBody);

        // enqueue returns at once, so the worker may finish before the reply arrives; Retrofit
        // then runs the callback on its callback executor, the main thread on Android.
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE)
                .versionUpdate(soapEnvelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                // Each nested level is null-checked before the status comparison, which ignores
                // case.
                if (response.isSuccessful()
                        && response.body().getBody().getVersionResponse() != null
                        && response.body().getBody().getVersionResponse().getVersionResult() != null
                        && response.body().getBody().getVersionResponse().getVersionResult().getStatus() != null
                        && response.body().getBody().getVersionResponse().getVersionResult().getStatus().equalsIgnoreCase("SUCCESS")) {

                    String latestVersion = response.body().getBody().getVersionResponse().getVersionResult().getLatestVersion();
                    String url = response.body().getBody().getVersionResponse().getVersionResult().getAppUrl();

                    Intent versionMessage = new Intent(RESPONSE_STRING);
                    // Every category on an intent must appear in a receiver's filter, so receivers
                    // need CATEGORY_DEFAULT in their filter to get this broadcast.
                    versionMessage.addCategory(Intent.CATEGORY_DEFAULT);
                    // RESPONSE_MESSAGE and RESPONSE_URL both carry the app URL.
                    versionMessage.putExtra(RESPONSE_MESSAGE, url);
                    versionMessage.putExtra(RESPONSE_URL, url);
                    versionMessage.putExtra(RESPONSE_VERSION, latestVersion);
                    // Context.sendBroadcast reaches registered receivers system-wide, unlike the
                    // LocalBroadcastManager broadcasts used for locations.
                    sendBroadcast(versionMessage);
                }

            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {

            }
        });
    }

}
