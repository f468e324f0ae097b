/*
 * Runs Home under Robolectric during a running trip and checks what happens when the backend voids
 * that trip's duty. tripHome sets up the login, permissions and trip preferences, then waits for
 * the first Booking_status query. Each test then counts later queries to know how far the status
 * checks have gone before it checks preferences and the fragment shown.
 */
package com.fentenia.utils;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.activity.Home;
import com.fentenia.fragments.HomeMainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A duty status change through Foreground and DutyStatusThread: dispatch voids the duty of a running trip. */
public class BgDutyStatusTest extends AppTest {

    /** Home during a trip; its first status query (duty still active) has reached the backend. */
    private ActivityController<Home> tripHome() {
        logIn("9810000001");
        grantPermissions();
        prefs.writeBooleanValue("location_out", true);
        prefs.writeBooleanValue("is_trip_running", true);
        prefs.writeStringValue("booking_id", "501001");
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        // Waiting for this first query makes later counts start from one, so each test can tell
        // which query saw the voided duty.
        waitFor(() -> backend.requests("Booking_status").size() == 1);
        return home;
    }

    @Test
    public void voidedDutyEndsTripWhenAppComesBack() {
        ActivityController<Home> home = tripHome();
        home.get().findViewById(R.id.btn_next_duty).performClick();
        home.pause().stop();
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        // The second query runs while Home is stopped, and the duty is voided only after it, so
        // the third query, made after restart, is the first to see it.
        waitFor(() -> backend.requests("Booking_status").size() == 2);
        backend.voidDuty("501001");
        home.restart().resume();
        // Waiting also for location_out to become false shows that the voided status was acted on,
        // not just fetched.
        waitFor(() -> backend.requests("Booking_status").size() == 3 && !prefs.getBoolean("location_out"));
        // Runs pending main-looper work, such as fragment transactions, before the screen is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("is_trip_running"));
        assertEquals("", prefs.getString("booking_id"));
        assertTrue(shown(home.get()) instanceof HomeMainFragment);
        assertEquals(0, home.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void dutyVoidedInBackgroundIsHandledOnNextStart() {
        ActivityController<Home> home = tripHome();
        // Here the duty is voided before Home stops, so the query made in the background finds it,
        // sets the void flag and clears location_out.
        backend.voidDuty("501001");
        home.pause().stop();
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        waitFor(() -> prefs.getBoolean("void"));
        assertFalse(prefs.getBoolean("location_out"));
        startHome();
        assertFalse(prefs.getBoolean("void"));
    }
}
