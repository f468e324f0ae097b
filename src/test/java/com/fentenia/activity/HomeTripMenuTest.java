/*
 * Restores Home on a trip screen through restartOnTripScreen and checks the trip-only controls.
 * These are the drawer's call item, the floating call menu, the toolbar's SOS and trip items, and
 * the accepted-duty dialog. onTripComplete is shown to hide the call controls and unlock the
 * drawer. Requests are checked by name and field in the backend's record.
 */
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
import com.fentenia.utils.ProgressHUD;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What Home offers while a trip runs (call menus, SOS, accepted duties). */
public class HomeTripMenuTest extends AppTest {

    /**
     * Toolbar action menu, where the SOS and trip items live.
     */
    private Menu actions(Home home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void tripShowsCallMenusUntilComplete() {
        Home home = restartOnTripScreen("ClientLocation");
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.call).isVisible());
        // During a trip the drawer offers call but hides amenities.
        assertFalse(drawer.findItem(R.id.amenities).isVisible());
        assertEquals(View.VISIBLE, home.findViewById(R.id.call_fab_menu).getVisibility());
        home.onTripComplete();
        assertFalse(drawer.findItem(R.id.call).isVisible());
        assertEquals(View.GONE, home.findViewById(R.id.call_fab_menu).getVisibility());
        // Completing the trip also unlocks the drawer, so it can be opened again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void floatingMenuCallsGuestAndDesk() {
        Home home = restartOnTripScreen("ClientLocation");
        home.findViewById(R.id.fab_call_guest).performClick();
        // The first guest call fails for lack of any fix; the fix given next lets the retry
        // through.
        waitForToast("Please check your location service");
        giveFix(28.6315, 77.2167);
        home.findViewById(R.id.fab_call_guest).performClick();
        waitForToast("CallGuest updated.");
        home.findViewById(R.id.fab_call_tpt).performClick();
        waitForToast("CallTPT updated.");
        assertFalse(ProgressHUD.isRunning());
        // Request 1 is the desk call; request 0 was the guest call.
        assertEquals("501001", backend.requests("UpdateTripStatus").get(1).get("BookingNo"));
        // After its update the desk button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.fab_call_tpt).getVisibility());
    }

    @Test
    public void longPressOnSosSendsIt() {
        Home home = restartOnTripScreen("ClientLocation");
        assertTrue(actions(home).findItem(R.id.sos).isVisible());
        // SOS is a custom action view, so the long press goes to its inner icon, not to the menu
        // item.
        actions(home).findItem(R.id.sos).getActionView().findViewById(R.id.custom_item_icon).performLongClick();
        waitForToast("SUCCESS");
        assertEquals("501001", backend.requests("SOS_Status").get(0).get("BookingNumber"));
    }

    @Test
    public void tripItemListsAcceptedDuties() {
        Home home = restartOnTripScreen("TripOnGoing");
        assertTrue(actions(home).findItem(R.id.trip).isVisible());
        actions(home).performIdentifierAction(R.id.trip, 0);
        // Waits for the dialog holding the duty list, since another dialog may be the latest
        // before it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_duty_list) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The restored trip has exactly one accepted duty in the list.
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.dialog_duty_list)).getAdapter().getItemCount());
        dialog.findViewById(R.id.dialog_btn_back).performClick();
        assertFalse(dialog.isShowing());
    }
}
