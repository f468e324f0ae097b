/*
 * Starts app-wide monitoring: connectivity watching is registered as soon as the base context is
 * attached, and Foreground is set up in onCreate.
 */
package com.fentenia.utils;

import android.app.Application;
import android.content.Context;

public class EcoApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        //internet on off listener
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor();
        // Registering here, before onCreate, makes the network callback active as early as the
        // process starts; the monitor stays reachable through its registration.
        connectionStateMonitor.enable(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Foreground.init(this);
    }

}
