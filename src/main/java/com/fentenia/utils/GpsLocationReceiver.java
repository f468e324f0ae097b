/*
 * Each broadcast is matched to at most one branch, and each branch reports a named event with an
 * empty payload through ServiceDriverBehaviour.setCall, logging any exception so the receiver
 * itself never fails.
 */
package com.fentenia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.fentenia.activity.Home;

/**
 * Reports GPS state as "GPS_ON" or "GPS_OFF" when a provider changes; when GPS is switched off, it
 * relaunches Home as a fresh task. Screen on and off are reported as "Screen_Unlock" and "Screen_Lock".
 */
public class GpsLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Any provider change reads the GPS provider's current state, so toggling a different
        // provider also sends a GPS_ON or GPS_OFF event.
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.e("GPS", "ON");
            try {
                ServiceDriverBehaviour.getInstance().setCall("GPS_ON", context, "", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                ServiceDriverBehaviour.getInstance().setCall("GPS_OFF", context, "", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("GPS", "OFF");
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context;
            // CLEAR_TASK removes the existing activities so Home is the only screen in the new
            // task.
            Intent i = new Intent();
            i.setClassName("com.fentenia", Home.class.getName());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            try {
                ServiceDriverBehaviour.getInstance().setCall("Screen_Unlock", context, "", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            try {
                ServiceDriverBehaviour.getInstance().setCall("Screen_Lock", context, "", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
