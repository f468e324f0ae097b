/*
 * Tests a duty opened from the Today screen's Accepted and NotAccepted pages: what DutyDetails
 * shows, its accept, cancel and problem actions, and the location-out step that can open Photo or
 * ClientLocation. Each test except the last logs in, grants permissions and opens Today through
 * today, then clicks a list row with open. Success is read from the backend's recorded requests
 * and duty fields, the prefs, the local database, toasts, ProgressHUD and the drawer's lock mode.
 * Location fixes come from giveFix and network loss from online, both inherited from AppTest.
 */
package com.fentenia.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.activity.Home;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.gpsTracker.LocationUpdatesService;
import com.fentenia.utils.ProgressHUD;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A duty opened from Today's lists, its actions, and the location out it leads to. */
public class DutyDetailsTest extends AppTest {

    /**
     * Started fresh in each test through today or startHome.
     */
    private Home home;

    /** Logs in and opens Today from the home screen, with its three lists loaded. */
    private void today() {
        logIn("9810000001");
        grantPermissions();
        home = startHome();
        home.findViewById(R.id.btn_next_duty).performClick();
        // Today loads three lists, each with its own Booking_info request, so three requests mean
        // the lists have been asked for.
        waitFor(() -> backend.requests("Booking_info").size() == 3);
    }

    /** Clicks a row of Today's Accepted or NotAccepted page. */
    private void open(Class<? extends Fragment> page, int row) {
        // Takes the first fragment of the given page class among Home's fragments; get throws if
        // that page is not attached.
        Fragment list = home.getSupportFragmentManager().getFragments().stream().filter(page::isInstance).findFirst().get();
        RecyclerView rv = list.getView().findViewById(R.id.duty_list);
        // Rows appear only after the list's answer is bound, so the click waits until the wanted
        // row index exists.
        waitFor(() -> rv.getChildCount() > row);
        rv.getChildAt(row).performClick();
        waitFor(() -> shown(home) instanceof DutyDetails);
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private void longPress(int id) {
        view(id).performLongClick();
    }

    private int drawerLock() {
        // Reads the drawer's lock on the start side: LOCK_MODE_LOCKED_CLOSED during a running
        // trip, LOCK_MODE_UNLOCKED otherwise, as the tests check.
        return ((DrawerLayout) view(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    @Test
    public void acceptedDutyShownAndCheckedForLocationOut() {
        today();
        finishAppWork(); // Today's answers close any wait dialog, so they come first
        online(false);
        // Offline, the details still fill in from the row's data while the location-out check
        // fails with a toast and closes its wait dialog.
        open(Accepted.class, 0);
        waitForToast("Please check your internet connection");
        assertFalse(ProgressHUD.isRunning());
        // The package text joins the booking number and the package name with a newline.
        assertEquals("501001\n8Hrs/80Kms", ((TextView) view(R.id.txt_booking_package)).getText().toString());
        assertEquals("New Delhi Connaught Place", ((TextView) view(R.id.txt_location_address)).getText().toString());
        assertEquals("Anil Mehta Northwind Traders", ((TextView) view(R.id.txt_name_company_name)).getText().toString());
        online(true);
        longPress(R.id.btn_cancel);
        // Cancel returns to Today, which reloads its three lists: three more Booking_info requests
        // make six.
        waitFor(() -> backend.requests("Booking_info").size() == 6);
        open(Accepted.class, 0);
        waitFor(() -> view(R.id.btn_location_out).isEnabled());
        // The location-out button is enabled only after the Location_Out_Status answer for this
        // booking.
        assertEquals("501001", backend.requests("Location_Out_Status").get(0).get("Booking_no"));
    }

    @Test
    public void onlyTheFirstAcceptedDutyMayGoLocationOut() {
        backend.setDuty("501002", "state", "Accepted");
        // With 501002 also accepted but an hour later, it sorts as the second accepted row, so row
        // 1 is a duty that is not first.
        backend.setDuty("501002", "Pickup_time", "+1h");
        today();
        open(Accepted.class, 1);
        waitForToast("Please start with first duty.");
        // The refusal keeps the button disabled, while the first accepted row, opened next, may go
        // location out.
        assertFalse(view(R.id.btn_location_out).isEnabled());
        longPress(R.id.btn_cancel);
        waitFor(() -> backend.requests("Booking_info").size() == 6);
        open(Accepted.class, 0);
        waitFor(() -> view(R.id.btn_location_out).isEnabled());
    }

    @Test
    public void acceptDuty() {
        today();
        open(NotAccepted.class, 0);
        online(false);
        longPress(R.id.btn_accept);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ProgressHUD.isRunning());
        online(true);
        // Accepting needs a location fix: offline the press is refused, and online it is sent once
        // a fix exists.
        giveFix(28.4950, 77.0890);
        longPress(R.id.btn_accept);
        waitFor(() -> shown(home) instanceof Today);
        assertEquals("ON DUTY", backend.requests("Update_Driver_Status").get(0).get("Status"));
        assertEquals("Accepted", backend.duty("501002").get("state"));
        assertTrue(prefs.getBoolean("duty_accepted"));
        assertEquals("ON DUTY", prefs.getString("driver_status"));
        // Polled rather than asserted, which allows the database write to land after Today is
        // shown.
        waitFor(() -> new DatabaseHandler(app).isDutyAccepted("501002"));
    }

    @Test
    public void reportProblem() {
        today();
        open(Accepted.class, 0);
        longPress(R.id.btn_problem);
        // Without a fix the problem report is refused and its wait dialog closed before any
        // request.
        assertEquals("Please check your location service", ShadowToast.getTextOfLatestToast());
        assertFalse(ProgressHUD.isRunning());
        giveFix(28.6315, 77.2167);
        longPress(R.id.btn_problem);
        waitFor(() -> shown(home) instanceof Today);
        // Reporting a problem returns the duty to "Not Accepted" and clears the accepted flag in
        // the prefs.
        assertEquals("Not Accepted", backend.duty("501001").get("state"));
        assertFalse(prefs.getBoolean("duty_accepted"));
    }

    @Test
    public void close() {
        today();
        open(NotAccepted.class, 0);
        longPress(R.id.btn_cancel);
        waitFor(() -> shown(home) instanceof Today);
        // Cancel on a duty only leaves the screen; no trip status is sent.
        assertTrue(backend.requests("UpdateTripStatus").isEmpty());
    }

    @Test
    public void tooFewPhotosOpenPhotoAndSkippingLetsLocationOut() {
        today();
        open(Accepted.class, 0);
        waitFor(() -> view(R.id.btn_location_out).isEnabled());
        longPress(R.id.btn_location_out);
        // With fewer photos than needed, location out opens Photo instead of going to the pickup.
        waitFor(() -> shown(home) instanceof Photo);
        view(R.id.btn_skip).performClick();
        waitFor(() -> shown(home) instanceof DutyDetails);
        // Skipping the photos returns to DutyDetails with the drawer usable again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        giveFix(28.6315, 77.2167);
        waitFor(() -> view(R.id.btn_location_out).isEnabled());
        longPress(R.id.btn_location_out);
        waitFor(() -> shown(home) instanceof ClientLocation);
    }

    @Test
    public void locationOut() {
        // Marking the photos skipped and the counter at six lets location out go straight to
        // ClientLocation without Photo.
        backend.setDuty("501001", "photos_skipped", "yes");
        prefs.writeIntValue("photo_uploaded", 6);
        today();
        open(Accepted.class, 0);
        waitFor(() -> view(R.id.btn_location_out).isEnabled());
        longPress(R.id.btn_location_out);
        waitForToast("Please check your GPS setting"); // refused: the photos still count for the next press
        giveFix(28.6315, 77.2167);
        longPress(R.id.btn_location_out);
        waitFor(() -> shown(home) instanceof ClientLocation);
        // The sent latitude is the fix given just before the second press.
        assertEquals("28.6315", backend.requests("UpdateLocationOutStatus").get(0).get("location_out_lat"));
        assertTrue(prefs.getBoolean("location_out") && prefs.getBoolean("is_trip_running"));
        assertEquals("501001", prefs.getString("booking_id"));
        // Going location out starts LocationUpdatesService for tracking, and the drawer is locked
        // closed for the trip.
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
    }

    @Test
    public void locationOutRefusedForDutyNotAccepted() {
        prefs.writeIntValue("photo_uploaded", 6);
        logIn("9810000001");
        home = startHome();
        // Calls Home.onLocationOut directly for 501002, a duty this driver has not accepted,
        // bypassing the detail screen.
        home.onLocationOut("501002", 1);
        waitForToast("This booking not accepted by you, Please Accept Duty first");
        // The refusal leaves the photo counter at six, so earlier photos are not lost.
        assertEquals(6, prefs.getInt("photo_uploaded"));
    }
}
