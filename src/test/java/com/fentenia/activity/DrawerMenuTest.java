/*
 * Drives Home's navigation drawer as driver 1. start() logs the driver in, grants permissions and
 * starts Home, and select() fires a menu action and runs the main looper. Tests then check the
 * shown fragment, toasts, menu items and what the backend recorded. Backlog tests open a
 * RemainingExtras list, wait for its rows from the network and tap the first row, 501003.
 * awayAndBack() stops and resumes Home to test reloads, and connectTo() points the app's
 * connection at another server.
 */
package com.fentenia.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.fragments.Amenities;
import com.fentenia.fragments.Extras;
import com.fentenia.fragments.HomeMainFragment;
import com.fentenia.fragments.PendingFragment;
import com.fentenia.fragments.Photo;
import com.fentenia.fragments.RemainingExtras;
import com.fentenia.fragments.Today;
import com.fentenia.network.ClientConnection;
import com.fentenia.response.Duty;
import com.fentenia.utils.ProgressHUD;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's items (Home.onNavigationItemSelected). */
public class DrawerMenuTest extends AppTest {

    /**
     * The activity under test, replaced each time start() runs.
     */
    private Home home;
    /** Home's lifecycle, for the driver to switch to another app and back. */
    private ActivityController<Home> phone;

    private Home start() {
        logIn("9810000001");
        grantPermissions();
        phone = startHomeOnPhone();
        return home = phone.get();
    }

    /**
     * Pausing and stopping, then starting and resuming, is what the phone does when the driver
     * switches apps. These tests expect an open backlog list to load again on return.
     */
    private void awayAndBack() {
        phone.pause().stop();
        phone.start().resume();
    }

    private MenuItem item(int id) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * Idling runs what the selection posted to the main looper, such as fragment changes. Answers
     * still on the network can arrive later.
     */
    private void select(int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Opens a backlog from the drawer and taps its first row once the list has loaded. */
    private Fragment openBacklogRow(int id) {
        select(id);
        assertTrue(shown(home) instanceof RemainingExtras);
        RecyclerView list = home.findViewById(R.id.duty_list);
        // The rows come from a network answer, so an idle looper alone is not enough.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The tap replaces the list, and waiting for that makes shown() return the new screen.
        waitFor(() -> !(shown(home) instanceof RemainingExtras));
        return shown(home);
    }

    @Test
    public void dutiesOpensTodayOnce() {
        start();
        select(R.id.duties);
        // Picking the same item a second time must not stack another Today, so one back-stack
        // entry remains.
        select(R.id.duties);
        assertTrue(shown(home) instanceof Today);
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backlogRowsOpenTheirScreenForThatBooking() {
        start();
        Fragment f = openBacklogRow(R.id.amenities);
        assertTrue(f instanceof Amenities);
        assertEquals("501003", f.getArguments().getString("param1"));
        // By this point only the list's own load has asked for the amenities backlog.
        assertEquals(1, backend.requests("No_Amenities_Booking").size());
        f = openBacklogRow(R.id.photos);
        assertTrue(f instanceof Photo);
        assertEquals("501003", f.getArguments().getString("param1"));
        f = openBacklogRow(R.id.extras);
        assertTrue(f instanceof Extras);
        // Extras takes the booking as its second argument, unlike Amenities and Photo.
        assertEquals("501003", f.getArguments().getString("param2"));
    }

    @Test
    public void amenitiesAreSentForTheBooking() {
        start();
        finishAppWork(); // Home's own answers close any wait dialog, so they come first
        // While offline, both the list and the save stop before calling: a toast appears and no
        // wait dialog opens.
        online(false);
        select(R.id.amenities);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ProgressHUD.isRunning());
        online(true);
        openBacklogRow(R.id.amenities);
        online(false);
        home.findViewById(R.id.btn_ok).performLongClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ProgressHUD.isRunning());
        online(true);
        ((CheckBox) home.findViewById(R.id.chk_water)).setChecked(true);
        home.findViewById(R.id.btn_ok).performLongClick();
        waitFor(() -> ShadowToast.showedToast("Amenities saved."));
        // Checked boxes are sent as Yes and unchecked ones as No.
        assertEquals("Yes", backend.duty("501003").get("amenity:water"));
        assertEquals("No", backend.duty("501003").get("amenity:tissue"));
        // After the save the app returns to the backlog list.
        waitFor(() -> shown(home) instanceof RemainingExtras);
    }

    @Test
    public void backlogScreensLeftBeforeTheirAnswer() {
        start();
        openBacklogRow(R.id.amenities);
        home.findViewById(R.id.btn_ok).performLongClick();
        // Back closes the wait dialog while the save is still on the wire.
        ShadowDialog.getLatestDialog().onBackPressed();
        // The list opens again before the save's answer arrives, and its reload then finds the
        // booking done.
        selectBeforeAnswers(home, R.id.amenities);
        waitFor(() -> backend.duty("501003").containsKey("amenities"));
        waitForToast("No duties are waiting for amenities.");
        // Back from another app the list loads again, and the driver leaves it before the answer.
        awayAndBack();
        ShadowDialog.getLatestDialog().onBackPressed();
        // Moving to Photos right after the return means the reload's answer arrives for a list the
        // driver has already left.
        selectBeforeAnswers(home, R.id.photos);
        // Three list loads: the first open, the reopen, and the return from the other app.
        waitFor(() -> backend.requests("No_Amenities_Booking").size() == 3);
        finishAppWork();
        // Once every late answer has run, the Photos backlog is still on screen, so an answer for
        // a list the driver left does not bring that list back.
        assertEquals("Photos", shown(home).getArguments().getString("param1"));
    }

    @Test
    public void backlogRowsDoneMeanwhileLeaveTheListOnReturn() {
        start();
        select(R.id.amenities);
        RecyclerView list = home.findViewById(R.id.duty_list);
        waitFor(() -> list.getChildCount() == 1);
        // The office saves the amenities while the driver is in another app.
        backend.setDuty("501003", "amenities", "saved by the office");
        awayAndBack();
        waitForToast("No duties are waiting for amenities.");
        // The list that reloads on return drops the row whose amenities are now saved.
        waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void cameraProblemTogglesTitleAndIcon() {
        start();
        select(R.id.camera_problem);
        // Each pick flips the saved camera state, and the menu item then offers the opposite
        // choice with a matching icon.
        waitForToast("Camera status saved: Camera Not Working");
        assertEquals("Camera Working", item(R.id.camera_problem).getTitle().toString());
        assertEquals(R.drawable.enabled, shadowOf(item(R.id.camera_problem).getIcon()).getCreatedFromResId());
        select(R.id.camera_problem);
        waitForToast("Camera status saved: Camera Working Now");
        assertEquals("Camera Problem", item(R.id.camera_problem).getTitle().toString());
    }

    /** Home as it opens during a trip on a duty stored as Accepted stores it. */
    private void startDuringTrip(String bookingNo, String guestMobile) {
        // The duty holds only its booking number and guest mobile. The booking_id and location_out
        // values make Home open as it does during a trip.
        Duty duty = new Duty();
        duty.setBooking_number(bookingNo);
        duty.setGuest_mobile(guestMobile);
        new DatabaseHandler(app).addDuties(duty);
        prefs.writeStringValue("booking_id", bookingNo);
        prefs.writeBooleanValue("location_out", true);
        start();
    }

    @Test
    public void callGuestDuringTrip() {
        startDuringTrip("501001", "9000000011");
        assertTrue(item(R.id.call).isVisible());
        select(R.id.call);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000011", call.getDataString());

        // Starting again replaces home with a new Home, this time for a duty whose guest mobile is
        // empty.
        startDuringTrip("501002", "");
        select(R.id.call);
        // An empty number ends in a toast, and no call is started.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backlogItemsReturnWhenTheTripEnds() {
        startDuringTrip("501001", "9000000011");
        // Backlog items stay hidden while the trip runs.
        assertFalse(item(R.id.amenities).isVisible());
        // Customer_Sign places Extras at the end of the trip; leaving it without extras ends the duty flow.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, Extras.newInstance("null", "501001"))
                .addToBackStack("from_welcome").commit();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btn_submit).performLongClick();
        // Confirming that there are no extras ends the duty flow, and the backlog items show
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(item(R.id.amenities).isVisible());
        assertTrue(item(R.id.photos).isVisible());
    }

    /** The app's connection as a fresh start of its process makes it, to the backend at this address. */
    private static void connectTo(String url) throws ReflectiveOperationException {
        // The url goes into a system property and ClientConnection's static instance is cleared,
        // so the app does not go on using a connection made for the previous url.
        System.setProperty("fentenia.backend.url", url);
        Field instance = ClientConnection.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void callMeAsksTheOffice() throws Exception {
        connectTo(backend.url());
        start();
        select(R.id.call_me);
        waitForToast("Our team will call you shortly.");
        // Calls made at level NONE leave the driver's token out of the phone's log.
        assertTrue(ShadowLog.getLogsForTag("OkHttp").isEmpty());

        // A server answering with an error status: no toast, and the app goes on.
        AtomicBoolean answered = new AtomicBoolean();
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            // The flag is set only after the reply is closed, so waitFor returns once the app's
            // request has had its answer.
            answered.set(true);
        });
        failing.start();
        try {
            connectTo("http://127.0.0.1:" + failing.getAddress().getPort() + "/services/");
            // Clearing earlier toasts means the final assertNull covers only this call.
            ShadowToast.reset();
            select(R.id.call_me);
            waitFor(answered::get);
            // The app finishes handling the 500 before the toast check.
            finishAppWork();
        } finally {
            // The usual backend address comes back even if the wait times out.
            connectTo(backend.url());
            failing.stop(0);
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void pendingOpensPendingDutiesAndBackReturnsHome() {
        start();
        select(R.id.duties);
        select(R.id.pending);
        assertTrue(shown(home) instanceof PendingFragment);
        // Pending replaces Today rather than stacking on it, so the back stack still holds one
        // entry.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        home.onBackPressed();
        // Back from Pending lands on the home screen.
        waitFor(() -> shown(home) instanceof HomeMainFragment);
    }

    @Test
    public void feedbackDoesNothing() {
        start();
        select(R.id.feedback);
        // The screen stays as it was, and no toast appears.
        assertTrue(shown(home) instanceof HomeMainFragment);
        assertNull(ShadowToast.getLatestToast());
    }
}
