/*
 * Watches cellular and Wi-Fi connectivity and reports each outage once the network returns. onLost
 * saves the loss time and an "offline" flag in shared preferences. The next onAvailable sees that
 * flag, sends an "Internet_OFF" event carrying the saved time followed by an "Internet_ON" event,
 * and then clears the flag. enable must be called first, because it stores the context that every
 * callback uses.
 */
package com.fentenia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import com.fentenia.sharedprefrences.SPreferenceKey;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;

//internet connectivity checker
public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback {
    private final NetworkRequest networkRequest;
    private Context context;
    public static final String TAG = "ConnectionStateMonitor";

    public ConnectionStateMonitor() {
        // Both transport types are added, so the callback fires for networks using either one.
        networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
    }

    public void enable(Context context) {
        // Kept for the callbacks, which run later and need it to reach shared preferences; any
        // callback before this assignment would have a null context.
        this.context = context;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(networkRequest, this);
        }
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.e(TAG , TAG + network);

        // The flag check makes sure one outage is reported once; an onAvailable without an earlier
        // onLost sends nothing.
        if (SharedPreferenceWriter.getInstance(context).getBoolean(SPreferenceKey.INTERNET_OFF)) {

            long offTime = SharedPreferenceWriter.getInstance(context).getLong(SPreferenceKey.INTERNET_OFF_TIME);
            try {
                ServiceDriverBehaviour.getInstance().setCall("Internet_OFF", context, String.valueOf(offTime), true);
                // Sent after the outage event so the receiver sees the loss before the recovery.
                ServiceDriverBehaviour.getInstance().setCall("Internet_ON", context, "", false);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if setCall threw, so a failed report is not retried on the next
            // reconnect.
            SharedPreferenceWriter.getInstance(context).writeBooleanValue(SPreferenceKey.INTERNET_OFF, false);
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Log.e(TAG ,  TAG + network);
        // The time is written before the flag, so whenever the flag reads true a matching off time
        // is already stored.
        SharedPreferenceWriter.getInstance(context).writeLongValue(SPreferenceKey.INTERNET_OFF_TIME, System.currentTimeMillis());
        SharedPreferenceWriter.getInstance(context).writeBooleanValue(SPreferenceKey.INTERNET_OFF, true);
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
        Log.e(TAG , TAG + network + maxMsToLive);
    }

}
