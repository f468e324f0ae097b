package com.fentenia;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;


import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentenia.activity.Home;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.fragments.ClientLocation;
import com.fentenia.gpsTracker.LocationUpdatesService;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.stubs.BackendStub;
import com.fentenia.stubs.StartApp;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for the app's tests: Firebase initialised as its provider would, mock location off, the
 * backend and maps stand-ins on 127.0.0.1, and a driver's session when a test asks for one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected BackendStub backend;
    protected SharedPreferenceWriter prefs;
    protected LocationUpdatesService locationService;
    private NetworkInfo network;

    @Before
    public void startHost() throws ReflectiveOperationException {
        // Each test is a fresh start of the app; the broadcast manager would keep earlier tests' receivers.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        app = RuntimeEnvironment.getApplication();
        locationService = StartApp.playPhone(app);
        backend = BackendStub.shared();
        backend.reset();
        prefs = SharedPreferenceWriter.getInstance(app);
        // The phone's media player knows the app's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Ends each test as the app's process would end: what its threads still have in hand (calls on the wire, their
     * answers on the main looper) finishes first, so that none of it runs while the next test's app is set up.
     */
    @After
    public void finishAppWork() {
        // Quiet must hold for a few checks in a row: a call just handed to OkHttp's pool runs on no thread yet.
        int[] quietChecks = {0};
        waitFor(() -> {
            boolean quiet = !appThreadBusy() && shadowOf(Looper.getMainLooper()).isIdle();
            quietChecks[0] = quiet ? quietChecks[0] + 1 : 0;
            return quietChecks[0] > 3;
        });
    }

    /** Whether a thread other than the test's is running the app's code or one of its calls. */
    private static boolean appThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.fentenia.") || name.startsWith("okhttp3.RealCall$AsyncCall")) return true;
            }
        }
        return false;
    }

    /** Stores the session that Login would store for a seeded driver. */
    protected void logIn(String mobile) {
        prefs.writeStringValue("token", backend.login(mobile));
        prefs.writeBooleanValue("login", true);
    }

    /** Grants what Home asks for on start. */
    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The phone loses its connection, or has it back; the app finds out when it next checks. */
    protected void online(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        if (!on) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** A GPS fix, as the phone's location provider would report it 2 s after the last one. */
    protected void giveFix(double latitude, double longitude) {
        giveFix(latitude, longitude, false);
    }

    protected void giveFix(double latitude, double longitude, boolean mock) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        // Fix times move on with the looper's clock, so fixes given within one real second still differ.
        location.setTime(System.currentTimeMillis() + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** The screen Home shows in its container. */
    protected static Fragment shown(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Picks a drawer item and lets the screens change, with no answer from the network let in meanwhile. */
    protected static void selectBeforeAnswers(Home home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        home.getSupportFragmentManager().executePendingTransactions();
    }

    /** Starts Home as Splash does for a logged-in driver, with its home screen shown. */
    protected Home startHome() {
        return startHomeOnPhone().get();
    }

    /** The same, with Home's lifecycle in hand, for the driver to leave the app or come back to it. */
    protected ActivityController<Home> startHomeOnPhone() {
        ActivityController<Home> phone = Robolectric.buildActivity(Home.class).setup();
        waitFor(() -> shown(phone.get()) != null);
        return phone;
    }

    /** Driver 1 opens Today from the home screen, which stores the accepted duty 501001. */
    protected Home homeWithAcceptedDuty() {
        logIn("9810000001");
        grantPermissions();
        Home home = startHome();
        home.findViewById(R.id.btn_next_duty).performClick();
        waitFor(() -> new DatabaseHandler(home).isDutyAccepted("501001"));
        return home;
    }

    /** Then goes location out for 501001 from Connaught Place, as DutyDetails does; ClientLocation is on screen. */
    protected Home goLocationOut() {
        Home home = homeWithAcceptedDuty();
        giveFix(28.6315, 77.2167);
        home.onLocationOut("501001", 1);
        waitFor(() -> shown(home) instanceof ClientLocation);
        return home;
    }

    /** Or, with 501001 out, the app starts again on the given trip screen, as after the phone closed it. */
    protected Home restartOnTripScreen(String screen) {
        homeWithAcceptedDuty().finish();
        prefs.writeStringValue("booking_id", "501001");
        prefs.writeBooleanValue("location_out", true);
        prefs.writeBooleanValue("is_trip_running", true);
        prefs.writeStringValue("eco_fragment", screen);
        return startHome();
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds, letting network calls
     * answer meanwhile.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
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
