/*
 * Checks what the app sends to the fake backend or broadcasts when the system reports a change: a
 * lost or regained network, GPS on or off, screen lock and unlock, low battery, shutdown, and
 * Splash's version check. Each test logs in or starts an activity, triggers the change through a
 * Robolectric shadow or a broadcast, then waits until the expected requests or broadcasts appear.
 * behaviours reads the tripstatus field from the updateDriverBehavoiur requests.
 */
package com.fentenia.utils;

import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;

import com.fentenia.AppTest;
import com.fentenia.activity.Home;
import com.fentenia.activity.Splash;
import com.fentenia.sharedprefrences.SPreferenceKey;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the application's monitor, the manifest's receivers and the version service report. */
public class BgReportersTest extends AppTest {

    private List<String> behaviours() {
        // Collects the tripstatus field of every updateDriverBehavoiur request that the fake
        // backend received.
        return backend.requests("updateDriverBehavoiur").stream().map(f -> f.get("tripstatus")).collect(Collectors.toList());
    }

    @Test
    public void internetOutageIsReportedWhenItReturns() {
        logIn("9810000001");
        // Picks the ConnectionStateMonitor from the callbacks registered with the shadow
        // ConnectivityManager; get() fails the test if logging in registered none.
        ConnectivityManager.NetworkCallback monitor = shadowOf(app.getSystemService(ConnectivityManager.class))
                .getNetworkCallbacks().stream().filter(c -> c instanceof ConnectionStateMonitor).findFirst().get();
        Network network = ShadowNetwork.newInstance(1);
        monitor.onLost(network);
        // The off time is read after onLost and before onAvailable, and the Internet_OFF report
        // must carry this same value as its timeStamp.
        String offTime = String.valueOf(prefs.getLong(SPreferenceKey.INTERNET_OFF_TIME));
        monitor.onAvailable(network);
        // Two reports are expected: Internet_OFF, sent only once the network is back, and
        // Internet_ON.
        waitFor(() -> behaviours().size() == 2);
        Map<String, String> off = backend.requests("updateDriverBehavoiur").stream()
                .filter(f -> f.get("tripstatus").equals("Internet_OFF")).findFirst().get();
        assertEquals(offTime, off.get("timeStamp"));
        assertTrue(behaviours().contains("Internet_ON"));
    }

    @Test
    public void gpsSwitchAndScreenLockAreReportedAndGpsOffRestartsHome() {
        logIn("9810000001");
        // Turning off the GPS provider must start Home with FLAG_ACTIVITY_CLEAR_TASK, so the task
        // is replaced instead of a new Home being stacked on top.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Locking the screen while GPS is off reports the lock, and Home is not started again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity already took the Home start above, so null here means the
        // screen-off broadcast started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // containsAll ignores order, so the four reports may arrive in any sequence.
        waitFor(() -> behaviours().containsAll(List.of("GPS_OFF", "Screen_Lock", "GPS_ON", "Screen_Unlock")));
    }

    @Test
    public void lowBatteryIsReported() {
        logIn("9810000001");
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        waitFor(() -> behaviours().contains("Battery_Status"));
    }

    @Test
    public void shutdownDuringTripReportsPhoneOff() {
        logIn("9810000001");
        // The trip's location_out flag and booking id are set first, and the id must reach the
        // PhoneStatus request as BookingNo.
        prefs.writeBooleanValue("location_out", true);
        prefs.writeStringValue("booking_id", "501001");
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        waitFor(() -> !backend.requests("Save_Driver_PhoneStatus").isEmpty());
        assertEquals("OFF", backend.requests("Save_Driver_PhoneStatus").get(0).get("Status"));
        assertEquals("501001", backend.requests("Save_Driver_PhoneStatus").get(0).get("BookingNo"));
    }

    @Test
    public void splashVersionCheckBroadcastsVersionAndUrl() {
        Robolectric.buildActivity(Splash.class).setup();
        // Splash must start MyWebService, and the intent service is then run by hand because
        // Robolectric only records started services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyWebService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(MyWebService.class, started).create().handleIntent();
        // The version and download URL are read from the first broadcast with the response action.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> MyWebService.RESPONSE_STRING.equals(i.getAction())));
        Intent version = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> MyWebService.RESPONSE_STRING.equals(i.getAction())).findFirst().get();
        assertEquals("1.0", version.getStringExtra(MyWebService.RESPONSE_VERSION));
        assertEquals("https://apps.example/driver/latest.apk", version.getStringExtra(MyWebService.RESPONSE_URL));
    }
}
