package com.fentenia.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenia.R;
import com.fentenia.activity.Splash;
import com.fentenia.gpsTracker.LocationUpdatesService;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): plays the phone's part only. Robolectric creates the application, Firebase is
 * initialised as its provider would, the launcher activity starts and the main looper runs, against BackendStub and
 * MapsStub on 127.0.0.1. It then does what a driver does on a fresh install, Splash → consent → login with a seeded
 * driver → Home, printing each screen reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        playPhone(RuntimeEnvironment.getApplication());
        Activity screen = show(Robolectric.buildActivity(Splash.class).setup().get());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen = next(screen);
        screen.findViewById(R.id.btn_agree).performClick();
        screen = next(screen);
        ((EditText) screen.findViewById(R.id.edt_mobile)).setText("9810000001");
        ((EditText) screen.findViewById(R.id.edt_password)).setText("driver123");
        screen.findViewById(R.id.btn_login).performClick();
        next(screen);
    }

    /**
     * What the phone does for the app: Firebase initialised, mock location off, Retrofit answering on the main thread
     * as on Android's VM, the stand-in servers running, and binding to the app's service running it.
     */
    public static LocationUpdatesService playPhone(Application app) {
        System.setProperty("java.vm.name", "Dalvik");
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        Settings.Secure.putString(app.getContentResolver(), "mock_location", "0");
        BackendStub.shared();
        MapsStub.shared();
        LocationUpdatesService service = Robolectric.setupService(LocationUpdatesService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationUpdatesService.class), service.onBind(null));
        return service;
    }

    /** Waits until the screen hands on to the next one, starts that and shows it. */
    @SuppressWarnings("unchecked")
    private static Activity next(Activity screen) throws Exception {
        Intent intent;
        while ((intent = shadowOf(screen).getNextStartedActivity()) == null) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return show(Robolectric.buildActivity(type, intent).setup().get());
    }

    private static Activity show(Activity activity) {
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.equals("null")) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
