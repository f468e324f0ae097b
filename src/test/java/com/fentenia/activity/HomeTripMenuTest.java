package com.fentenia.activity;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** D8-D10, D12: what Home offers while a trip runs (call menus, SOS, accepted duties). */
public class HomeTripMenuTest extends AppTest {

    /** Duty 501001 accepted (stored by the duty list) and out, Home restarted on the trip screen. */
    private Home tripHome(String screen) {
        logIn("9810000001");
        grantPermissions();
        Home home = startHome();
        home.findViewById(R.id.btn_next_duty).performClick();
        waitFor(() -> new DatabaseHandler(app).isDutyAccepted("501001"));
        home.finish();
        prefs.writeStringValue("booking_id", "501001");
        prefs.writeBooleanValue("location_out", true);
        prefs.writeBooleanValue("is_trip_running", true);
        prefs.writeStringValue("eco_fragment", screen);
        return startHome();
    }

    private Menu actions(Home home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void tripShowsCallMenusUntilComplete() {
        Home home = tripHome("ClientLocation");
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.call).isVisible());
        assertFalse(drawer.findItem(R.id.amenities).isVisible());
        assertEquals(View.VISIBLE, home.findViewById(R.id.call_fab_menu).getVisibility());
        home.onTripComplete();
        assertFalse(drawer.findItem(R.id.call).isVisible());
        assertEquals(View.GONE, home.findViewById(R.id.call_fab_menu).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void floatingMenuCallsGuestAndDesk() {
        Home home = tripHome("ClientLocation");
        home.findViewById(R.id.fab_call_guest).performClick();
        waitForToast("Please check your location service");
        giveFix(28.6315, 77.2167);
        home.findViewById(R.id.fab_call_guest).performClick();
        waitForToast("CallGuest updated.");
        home.findViewById(R.id.fab_call_tpt).performClick();
        waitForToast("CallTPT updated.");
        assertEquals("501001", backend.requests("UpdateTripStatus").get(1).get("BookingNo"));
        assertEquals(View.GONE, home.findViewById(R.id.fab_call_tpt).getVisibility());
    }

    @Test
    public void longPressOnSosSendsIt() {
        Home home = tripHome("ClientLocation");
        assertTrue(actions(home).findItem(R.id.sos).isVisible());
        actions(home).findItem(R.id.sos).getActionView().findViewById(R.id.custom_item_icon).performLongClick();
        waitForToast("SUCCESS");
        assertEquals("501001", backend.requests("SOS_Status").get(0).get("BookingNumber"));
    }

    @Test
    public void tripItemListsAcceptedDuties() {
        Home home = tripHome("TripOnGoing");
        assertTrue(actions(home).findItem(R.id.trip).isVisible());
        actions(home).performIdentifierAction(R.id.trip, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_duty_list) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.dialog_duty_list)).getAdapter().getItemCount());
        dialog.findViewById(R.id.dialog_btn_back).performClick();
        assertFalse(dialog.isShowing());
    }
}
