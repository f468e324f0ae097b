/*
 * Drives Home with location fixes given through giveFix and checks what lands in DatabaseHandler
 * tables, the prefs and the requests the backend recorded. startTrip seeds the prefs and a first
 * trip row for BOOKING, and failed counts rows in the failed-upload table. Because uploads run off
 * the main thread, tests poll with waitFor on these counts or on pref flags rather than asserting
 * at once. Each tracking test calls startTrip before giving fixes, since the recording checks read
 * rows under BOOKING.
 */
package com.fentenia.activity;

import android.database.DatabaseUtils;
import android.view.MenuItem;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.request.MissingLocation;
import com.fentenia.utils.ProgressHUD;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.stream.Collectors;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home's location jobs: the fix feed, saving the home location, and the trip tracking of LocationUpdatesService. */
public class HomeLocationTest extends AppTest {
    /**
     * Every seeded row and every lookup uses this booking, so the reach, waypoint and failed-row
     * counts all refer to one trip.
     */
    private static final String BOOKING = "501001";

    /** What StartTrip stores when the trip starts there. */
    private DatabaseHandler startTrip(Home home) {
        DatabaseHandler db = new DatabaseHandler(home);
        // The pickup point matches the first row written below; the first geofence fix,
        // 28.6316/77.2168, lies roughly 15 m from it.
        prefs.writeStringValue("pickup_lat", "28.6315");
        prefs.writeStringValue("pickup_lng", "77.2167");
        prefs.writeBooleanValue("path_recording", true);
        // Copied from the database for the same booking, so the pref and the table agree on
        // g_track.
        prefs.writeBooleanValue("g_track", db.getGtrack(BOOKING));
        // First path row: distance 0.0 at the pickup point, which later fixes are measured from.
        db.insertTripData(0.0, BOOKING, 28.6315, 77.2167);
        return db;
    }

    /**
     * Counts rows rather than reading them, so it can serve as a cheap waitFor condition while the
     * upload thread works.
     */
    private static long failed(DatabaseHandler db) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), DatabaseHandler.TABLE_FAILED);
    }

    @Test
    public void fixesReachTheScreenOnButMockFixesDoNot() {
        Home home = goLocationOut();
        DatabaseHandler db = new DatabaseHandler(home);
        // Baseline taken first, so the check holds whatever the setup already recorded.
        int reach = db.getRecodedReach(BOOKING).size();
        giveFix(28.6300, 77.2160);
        assertEquals(reach + 1, db.getRecodedReach(BOOKING).size());
        // The third argument marks the fix as mock; the count stays at reach + 1, so it must be
        // dropped.
        giveFix(28.6290, 77.2150, true);
        assertEquals(reach + 1, db.getRecodedReach(BOOKING).size());
    }

    @Test
    public void saveHomeLocation() {
        logIn("9810000001");
        grantPermissions();
        Home home = startHome();
        MenuItem item = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.home_location);
        // Index i pairs with fixes[i - 1]. i = 0 gives no fix, so the GPS toast; i = 1 gives New
        // York, so no address; i = 2 gives Connaught Place, so saved.
        String[] toasts = {"Please check your GPS setting", "Address Not Found, Please try again", "Home location saved successfully"};
        // No fix yet, then one the geocoder has no address for (New York), then Connaught Place.
        double[][] fixes = {{40.7128, -74.0060}, {28.6315, 77.2167}};
        for (int i = 0; i < toasts.length; i++) {
            if (i > 0) giveFix(fixes[i - 1][0], fixes[i - 1][1]);
            home.onNavigationItemSelected(item);
            waitForToast(toasts[i]);
            // The progress HUD must close after the failures too, not only on success.
            assertFalse(ProgressHUD.isRunning());
        }
        // Only the saved attempt reaches Save_Driver_Home, so request 0 carries the geocoded
        // address.
        assertEquals("Connaught Place, New Delhi, Delhi 110001, India", backend.requests("Save_Driver_Home").get(0).get("home"));
    }

    @Test
    public void tripPathIsRecordedUntilTheTripIsComplete() {
        Home home = goLocationOut();
        DatabaseHandler db = startTrip(home);
        String token = prefs.getString("token");
        prefs.writeStringValue("token", "refused"); // the tracking server refuses these two fixes
        synchronized (backend) { // it answers once both are with the upload thread
            giveFix(28.6300, 77.2160);
            giveFix(28.6295, 77.2155);
        }
        // Both refused uploads must be stored as failed before the token is put back.
        waitFor(() -> failed(db) == 2);
        // Failed rows come back in arrival order; 28.6300 is stored as text "28.63".
        assertEquals("28.63|28.6295", db.getFailedData(app).stream().map(MissingLocation::getLatitude).collect(Collectors.joining("|")));
        prefs.writeStringValue("token", token);
        // A fresh fix after the token works again must also resend the stored failures, bringing
        // the count to zero.
        giveFix(28.6290, 77.2150);
        waitFor(() -> failed(db) == 0);
        // All three fixes are waypoints, the two whose upload failed included.
        assertEquals(3, db.getRecodedWayPoints(BOOKING).size());
        assertEquals(3, db.getLatLon(BOOKING, token).getLatLon().size());
        // Pickup to the last fix is about 320 m in a straight line, and the legs 180 + 74 + 74 m
        // sum to about 330 m, so 250 is cleared.
        assertTrue(db.getLastLocation(BOOKING).getDistance() > 250);
        home.onTripComplete();
        giveFix(28.6280, 77.2140);
        // Still 3: the fix after onTripComplete is not recorded.
        assertEquals(3, db.getRecodedWayPoints(BOOKING).size());
    }

    @Test
    public void geofenceCrossingsAreConfirmedThroughGeoCage() {
        startTrip(goLocationOut());
        // Flags line up with fixes by index, and each flag must be set before the next fix is
        // given, so the crossings come in order: pickup in, pickup out, drop in, drop out.
        String[] flags = {"pick_up_in", "pick_up_out", "drop_up_in", "drop_up_out"};
        double[][] fixes = {{28.6316, 77.2168}, {28.6000, 77.2000}, {28.5562, 77.0870}, {28.5600, 77.1000}};
        for (int i = 0; i < flags.length; i++) {
            giveFix(fixes[i][0], fixes[i][1]);
            String flag = flags[i];
            waitFor(() -> prefs.getBoolean(flag));
        }
        // One geoCage request per crossing.
        assertEquals(4, backend.requests("geoCage").size());
    }
}
