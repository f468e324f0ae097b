/*
 * Turns the system's low battery broadcast into a "battery_low" event reported through
 * ServiceDriverBehaviour.
 */
package com.fentenia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class BatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Objects.equals keeps a broadcast with a null action from throwing and simply ignores it.
        if  (Objects.equals (intent.getAction(), Intent.ACTION_BATTERY_LOW)) {
            try {
                ServiceDriverBehaviour.getInstance().setCall("Battery_Status", context, "battery_low", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
