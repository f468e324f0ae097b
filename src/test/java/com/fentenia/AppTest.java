package com.fentenia;

import android.app.Application;
import android.provider.Settings;
import android.widget.Toast;


import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.stubs.BackendStub;
import com.fentenia.stubs.MapsStub;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Plays the phone's part for the app's tests: Firebase initialised as its provider would, mock location off, the
 * backend and maps stand-ins on 127.0.0.1, and a driver's session when a test asks for one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected BackendStub backend;
    protected SharedPreferenceWriter prefs;

    @Before
    public void startHost() {
        // On a phone the VM is Dalvik/ART, and Retrofit then answers on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        Settings.Secure.putString(app.getContentResolver(), "mock_location", "0");
        backend = BackendStub.shared();
        backend.reset();
        MapsStub.shared();
        prefs = SharedPreferenceWriter.getInstance(app);
    }

    /** Stores the session that Login would store for a seeded driver. */
    protected void logIn(String mobile) {
        prefs.writeStringValue("token", backend.login(mobile));
        prefs.writeBooleanValue("login", true);
    }

    /** Runs the main looper until the condition holds, letting network calls answer meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
