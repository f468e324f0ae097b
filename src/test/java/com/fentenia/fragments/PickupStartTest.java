/*
 * Tests the pickup stage of a duty: ClientLocation after location out, reaching the pickup, then
 * StartTrip's meter reading and OTP checks or the NoShow screen. Each test starts from
 * goLocationOut, which leaves Home showing ClientLocation for booking 501001, and reached goes on
 * to StartTrip. Results are read from the backend's recorded requests through last, the prefs, the
 * map's markers and camera, toasts, dialogs and ProgressHUD. Two tests bend the maps service, one
 * by slowing its answers and one by pointing its URL at a closed port, and both restore it before
 * ending.
 */
package com.fentenia.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.activity.Home;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.stubs.MapsStub;
import com.fentenia.utils.ProgressHUD;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J, K, L: from location out to the pickup, then the trip start or the no-show. */
public class PickupStartTest extends AppTest {

    /**
     * Set by clientLocation or by the test's own restart.
     */
    private Home home;

    private ClientLocation clientLocation() {
        // goLocationOut returns the Home whose shown fragment is ClientLocation; the cast assumes
        // that.
        home = goLocationOut();
        return (ClientLocation) shown(home);
    }

    /** Location out, then a long press on "reached" at the pickup. */
    private StartTrip reached() {
        ClientLocation c = clientLocation();
        // The first fix sits on the pickup point, the same coordinates as the Destination marker,
        // so the reach is allowed.
        giveFix(28.6315, 77.2167);
        c.requireView().findViewById(R.id.btn_reach).performLongClick();
        waitFor(() -> shown(home) instanceof StartTrip);
        // A second, slightly moved fix gives StartTrip a fresh location to work with.
        giveFix(28.6316, 77.2168);
        return (StartTrip) shown(home);
    }

    private GoogleMap map(ClientLocation c) {
        // The one-element array lets the getMapAsync callback hand back the map, since a lambda
        // cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) c.getChildFragmentManager().findFragmentById(R.id.navigation_map)).getMapAsync(m -> map[0] = m);
        // getMapAsync answers later, so the test waits until the callback has run.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /**
     * The latest recorded request of that kind; get throws if none was sent.
     */
    private Map<String, String> last(String element) {
        List<Map<String, String>> r = backend.requests(element);
        return r.get(r.size() - 1);
    }

    @Test
    public void clientLocationShowsPickupOnMap() {
        ClientLocation c = clientLocation();
        // The address is split over two lines at the comma-free break between city and area.
        assertEquals("New Delhi\nConnaught Place", text(c, R.id.txt_client_address));
        assertEquals("Anil Mehta", text(c, R.id.txt_client_name));
        // The pickup time is shown as day/month/year with a 12-hour clock and AM or PM, e.g.
        // "Pickup Time 05/03/2024 09:30 AM".
        assertTrue(text(c, R.id.txt_pickup_time).matches("Pickup Time \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));
        // The first marker is the pickup, titled "Destination".
        Marker flag = map(c).getMarkers().get(0);
        assertEquals("Destination", flag.getTitle());
        assertEquals(28.6315, flag.getPosition().latitude, 1e-6);
    }

    @Test
    public void clientLocationTracksApproach() {
        ClientLocation c = clientLocation();
        GoogleMap map = map(c);
        giveFix(28.60, 77.20);
        giveFix(28.62, 77.21);
        // Each fix on the way is stored in the local database, so two fixes give two rows.
        assertEquals(2, new DatabaseHandler(app).getRecodedReach("501001").size());
        assertEquals(2, map.getMarkers().size());
        // The driver's position is added as a second marker after the Destination one.
        assertEquals("Current Position", map.getMarkers().get(1).getTitle());
        // The fix at 28.62 is south of the pickup at 28.6315, so it sets the southern edge of the
        // camera bounds.
        assertEquals(28.62, map.getCameraBounds().southwest.latitude, 1e-6);
    }

    /** The client location screen after a restart with location refused for good: the map asks once, not again at every refusal. */
    @Test
    public void clientLocationAsksOnceWhenLocationRefusedForGood() {
        // Finishing the Home that went location out and starting a new one restores ClientLocation
        // from the saved trip state.
        goLocationOut().finish();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home = startHome();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // On restart ClientLocation asks for fine and coarse location together.
        assertEquals(2, asked.requestedPermissions.length);
        // The phone refuses at once, with the request code ClientLocation asked with.
        shown(home).onRequestPermissionsResult(111, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The same request object means no second request followed the refusal.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void reachedPickupOpensStartTrip() {
        reached();
        // Reaching sends "Reached pickup point" and stores it as the trip status.
        assertEquals("Reached pickup point", last("UpdateTripStatus").get("tripstatus"));
        assertEquals("Reached pickup point", prefs.getString("trip_status"));
        // The start OTP kept in the prefs must equal the one the backend holds for this duty.
        assertEquals(backend.duty("501001").get("otp:StartTrip"), prefs.getString("otp"));
    }

    @Test
    public void reachRefusedEarlierThan15Minutes() {
        // A pickup half an hour away is too far off: the reach is refused and no status is sent.
        backend.setDuty("501001", "Pickup_time", "+30m");
        ClientLocation c = clientLocation();
        giveFix(28.6315, 77.2167);
        c.requireView().findViewById(R.id.btn_reach).performLongClick();
        assertEquals("Reach before 15 minute only", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests("UpdateTripStatus").isEmpty());
    }

    @Test
    public void startTripChecksReadingThenStarts() throws Exception {
        // With OTP turned off, the start button's checks lead straight to the yes dialog.
        backend.setDuty("501001", "isOTPBased", "No");
        StartTrip s = reached();
        // The reading shown starts at 0 for this driver, and "0" is then refused, so the reading
        // must differ from it.
        assertEquals("Last meter reading 0", text(s, R.id.txt_last_reading));
        EditText meter = s.requireView().findViewById(R.id.edt_meter_reading);
        s.requireView().findViewById(R.id.btn_start_trip).performClick();
        assertEquals("Please enter meter reading", ShadowToast.getTextOfLatestToast());
        meter.setText("0");
        s.requireView().findViewById(R.id.btn_start_trip).performClick();
        assertEquals("Please enter correct meter reading", ShadowToast.getTextOfLatestToast());
        meter.setText("12345");
        s.requireView().findViewById(R.id.btn_start_trip).performClick();
        AtomicInteger answered = new AtomicInteger();
        try (AutoCloseable slow = TripEndTest.slowMaps(answered)) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
            // One second of looper time passes while the maps answer is still held back.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The screen is not held up while the distance to the garage is on its way.
            assertEquals(0, answered.get());
        }
        // Once the distance arrives, the trip starts and TripOnGoing is shown.
        waitFor(() -> shown(home) instanceof TripOnGoing);
        Map<String, String> sent = last("StartTripReading");
        assertEquals("12345", sent.get("meterreading"));
        // The GPS distance is sent under the key "satrt_Gps_KM", spelled as the server expects.
        assertEquals("17", sent.get("satrt_Gps_KM"));
        assertEquals("StartTrip", prefs.getString("trip_status"));
        // The wait dialog is closed after the trip has started.
        assertFalse(ProgressHUD.isRunning());
    }

    @Test
    public void startOtpMustMatchAndCanBeResent() {
        // This duty keeps its default OTP setting, so the start button opens an OTP dialog.
        StartTrip s = reached();
        ((EditText) s.requireView().findViewById(R.id.edt_meter_reading)).setText("12345");
        s.requireView().findViewById(R.id.btn_start_trip).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.edt_otp)).setText("0000");
        otp.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter the correct OTP", ShadowToast.getTextOfLatestToast());
        otp.findViewById(R.id.btn_resend).performClick();
        // Resending stores the new code in the prefs and tells the server which OTP kind to
        // resend.
        waitForToast("OTP sent to the guest.");
        assertEquals(backend.duty("501001").get("otp:StartTrip"), prefs.getString("otp"));
        assertEquals("StartTrip", last("ResendOtp").get("Type"));
        // Two seconds later the countdown shows minutes and seconds under ten minutes, e.g.
        // "04:58".
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(((TextView) otp.findViewById(R.id.tv_timer)).getText().toString().matches("0\\d:\\d\\d"));
        ((EditText) otp.findViewById(R.id.edt_otp)).setText(prefs.getString("otp"));
        otp.findViewById(R.id.btn_submit).performClick();
        // A correct code closes the OTP step and opens the yes dialog to start the trip.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
    }

    @Test
    public void startTripWaitClosesWhenDistanceMatrixFails() {
        backend.setDuty("501001", "isOTPBased", "No");
        StartTrip s = reached();
        ((EditText) s.requireView().findViewById(R.id.edt_meter_reading)).setText("12345");
        s.requireView().findViewById(R.id.btn_start_trip).performClick();
        // Port 1 on the loopback address refuses the connection, so the distance call fails at
        // once.
        System.setProperty("fentenia.maps.api", "http://127.0.0.1:1/");
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            waitFor(() -> !ProgressHUD.isRunning());
        } finally {
            // Restored in finally so a failure here cannot leave later tests pointed at the closed
            // port.
            System.setProperty("fentenia.maps.api", MapsStub.shared().url());
        }
        assertEquals("Something went wrong, Please try again!", ShadowToast.getTextOfLatestToast());
        // Without the distance the start reading is never sent, and the wait dialog must still
        // close.
        assertTrue(backend.requests("StartTripReading").isEmpty());
    }

    @Test
    public void noShowNeedsReasonThenEndsDuty() {
        StartTrip s = reached();
        s.requireView().findViewById(R.id.btn_no_show).performClick();
        waitFor(() -> shown(home) instanceof NoShow);
        View n = shown(home).requireView();
        n.findViewById(R.id.btn_no_show).performLongClick();
        assertEquals("Please select reason", ShadowToast.getTextOfLatestToast());
        // The "other" choice needs typed text, so choosing it without any is refused.
        n.findViewById(R.id.rd_yes_other).performClick();
        n.findViewById(R.id.btn_no_show).performLongClick();
        assertEquals("Please enter your reason", ShadowToast.getTextOfLatestToast());
        // The fixed choice sends "Guest did not come" as the reason.
        n.findViewById(R.id.rd_yes).performClick();
        n.findViewById(R.id.btn_no_show).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> shown(home) instanceof HomeMainFragment);
        Map<String, String> sent = last("UpdateTripStatus");
        assertEquals("No Show", sent.get("tripstatus"));
        assertEquals("Guest did not come", sent.get("noshowreason"));
        // The duty is over: no wait dialog, no trip state left, drawer usable again.
        assertFalse(ProgressHUD.isRunning());
        // The trip flags set at location out are cleared once the no-show ends the duty.
        assertFalse(prefs.getBoolean("location_out"));
        assertFalse(prefs.getBoolean("is_trip_running"));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
    }
}
