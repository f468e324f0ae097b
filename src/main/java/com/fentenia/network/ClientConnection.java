/*
 * Builds and caches a Retrofit client service that exchanges XML with a backend, behind a lazily
 * created process-wide singleton. createService wires a logging interceptor, a hostname verifier
 * and two-minute timeouts into an OkHttp client, pairs it with a SimpleXML converter, and keeps
 * the resulting service for later calls. isNetworkAvailable is a separate check of the device's
 * active connection and shares no state with the service.
 */
package com.fentenia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class ClientConnection
{
    /**
     * Created on the first getInstance call and then shared for the life of the process.
     */
    private static ClientConnection instance;
    /**
     * Synchronized so that two threads racing on the first call cannot each construct an instance.
     */
    public static synchronized ClientConnection getInstance(){

        if (instance == null) {
            instance = new ClientConnection();
        }
        return instance;
    }

    /**
     * Cached service returned by createService; it stays null until the first build.
     */
    private ClientService clientService;

    /**
     * The level only matters when a build happens: with no cached service any level builds one,
     * BODY always rebuilds and replaces the cache, and any other level returns the cached service
     * unchanged. For example, NONE then BASIC returns the same service without basic logging, and
     * a later BODY call swaps in a body-logging service that later NONE calls keep receiving.
     */
    public ClientService createService(HttpLoggingInterceptor.Level level) throws Exception {
        if (clientService == null || level == HttpLoggingInterceptor.Level.BODY)
        {

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

            loggingInterceptor.setLevel(level);

            // AnnotationStrategy lets model classes pick custom converters through SimpleXML's
            // Convert annotation.
            Strategy strategy = new AnnotationStrategy();

            Serializer serializer = new Persister(strategy);


            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            // Each call replaces the previous verifier; only the last one is in effect.
            httpClient.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify("carhire.example", session);
                }
            });

            httpClient.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify("www.fleet.example", session);
                }
            });

            httpClient.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify("fleet-uat.example", session);
                }
            });

            httpClient.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify("qa.backoffice.example", session);
                }
            });

            // This is the verifier in effect: it checks the session's certificate against the host
            // actually being connected to, using the platform's default verifier.
            httpClient.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify(hostname, session);
                }
            });

            // Each timeout is two minutes and applies separately to connecting, writing and
            // reading.
            OkHttpClient okHttpClient = httpClient.addInterceptor(loggingInterceptor)

                    .connectTimeout(2L, TimeUnit.MINUTES)
                    .writeTimeout(2L, TimeUnit.MINUTES)
                    .readTimeout(2L, TimeUnit.MINUTES)

                    .build();


            // The base URL comes from the fentenia.backend.url system property when it is set,
            // otherwise from the built-in default; Retrofit rejects a base URL that does not end
            // in a slash.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("fentenia.backend.url", "https://fleet-uat.example/services/"))
                    .addConverterFactory(SimpleXmlConverterFactory.create(serializer))
                    .client(okHttpClient)
                    .build();

            //Create Service Object

            clientService = retrofit.create(ClientService.class);


        }
        return clientService;
    }



    /**
     * Needs the network-state permission. The active network info is null when the device has no
     * default network, and that case is reported as unavailable.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



}
