package com.fentenia.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app has a visible activity. It becomes foreground when any activity resumes,
 * and background shortly after the last started activity stops; listeners hear each change.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static final long CHECK_DELAY = 500;
    private static Foreground instance;
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean foreground;
    private int started;

    /** Starts a fresh tracker for this application (a test host makes a new application per test). */
    public static synchronized void init(Application application) {
        instance = new Foreground();
        application.registerActivityLifecycleCallbacks(instance);
    }

    /**
     * Without init, the instance returned never leaves the background.
     */
    public static synchronized Foreground get() {
        if (instance == null)
            instance = new Foreground();
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!foreground) {
            foreground = true;
            for (ForegroundListener l : listeners)
                l.onBecameForeground();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0)
            started--;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (started == 0 && foreground) {
                    foreground = false;
                    for (ForegroundListener l : listeners)
                        l.onBecameBackground();
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
