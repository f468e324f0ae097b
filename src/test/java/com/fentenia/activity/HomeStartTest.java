/*
 * Starts Home under Robolectric and checks its start-up duties and header screen. The tests cover
 * the permission request loop, the dialog when connectivity is lost, the trip fragment restored on
 * restart, and the driver and cab header. They also cover the long-press duty toggle, including a
 * reply that arrives after the activity is destroyed, and the next-duty button. Each test logs in
 * through AppTest first. Results are read from the Robolectric shadows of the activity, package
 * manager and dialogs, and from the requests the backend recorded.
 */
package com.fentenia.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.fragments.ClientLocation;
import com.fentenia.fragments.HomeMainFragment;
import com.fentenia.fragments.Today;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's start (permissions, connectivity, trip restore) and its home screen. */
public class HomeStartTest extends AppTest {

    @Test
    public void homeAsksPermissionsAndAsksAgainOnDenial() {
        logIn("9810000001");
        Home home = startHome();
        // The shadow keeps the last permission request, so comparing request objects shows whether
        // Home asked again.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(5, asked.requestedPermissions.length);
        // All five permissions are refused in one result.
        int[] denied = new int[5];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // With a rationale still allowed the denial is not final, so Home must issue a new
        // request, a different object from the one answered.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());
        // Denied for good ("don't ask again"): the phone refuses at once, so Home stops asking.
        asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], false);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // Same object: no new request was made.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());

        grantPermissions();
        // Once every permission is granted, a fresh Home asks for nothing.
        assertNull(shadowOf(startHome()).getLastRequestedPermission());
    }

    @Test
    public void lostConnectionShowsInternetDialog() {
        logIn("9810000001");
        grantPermissions();
        Home home = startHome();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A phone without any connection reports no active network at all (the first commit showed nothing then).
        shadowOf(cm).setActiveNetworkInfo(null);
        // Home only learns of the change through this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The dialog may appear after the broadcast is handled, so it is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Internet Disabled!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click posts its work, so the looper runs before the started activity is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        // The positive button opens the phone's general settings and waits for a result.
        assertEquals("android.settings.SETTINGS", settings.intent.getAction());
    }

    @Test
    public void restartRestoresTripScreen() {
        Home home = restartOnTripScreen("ClientLocation");
        assertTrue(shown(home) instanceof ClientLocation);
        // Booking_status is sent off the main thread, so the test waits for the request to appear.
        waitFor(() -> !backend.requests("Booking_status").isEmpty());
        assertEquals("501001", backend.requests("Booking_status").get(0).get("booking_no"));
        // Popping one entry lands on HomeMainFragment, so the restored trip screen sits on top of
        // it.
        home.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(shown(home) instanceof HomeMainFragment);
    }

    @Test
    public void homeShowsDriverAndCab() {
        logIn("9810000001");
        prefs.writeStringValue("driver_name", "Ravi Kumar");
        prefs.writeStringValue("cab_number", "DL01 AB 1234");
        prefs.writeStringValue("cab_type", "Sedan");
        Home home = startHome();
        // The name gets a "Driver Name : " prefix, while the cab number and type are shown as
        // stored.
        assertEquals("Driver Name : Ravi Kumar", ((TextView) home.findViewById(R.id.txt_driver_name)).getText().toString());
        assertEquals("DL01 AB 1234", ((TextView) home.findViewById(R.id.txt_cab_no)).getText().toString());
        assertEquals("Sedan", ((TextView) home.findViewById(R.id.txt_cab_type)).getText().toString());
        assertEquals("App version 1.0", ((TextView) home.findViewById(R.id.txt_app_version)).getText().toString());
    }

    /** Also the first toggle after login, with no stored status: it must send OFF DUTY, not nothing. */
    @Test
    public void longPressTogglesDuty() {
        logIn("9810000001");
        Home home = startHome();
        Button toggle = home.findViewById(R.id.btn_go_off_duty);
        // The toggle reacts to a long press; a plain click is not used.
        toggle.performLongClick();
        waitForToast("You are OFF DUTY now.");
        // The first request is OFF DUTY even though no status was stored before.
        assertEquals("OFF DUTY", backend.requests("Update_Driver_Status").get(0).get("Status"));
        assertEquals("Go On Duty", toggle.getText().toString());
        // Off duty shows "Go On Duty" on the green colour; the second press below restores "Go Off
        // Duty" on black.
        assertEquals(home.getColor(R.color.green_btn_color), ((ColorDrawable) toggle.getBackground()).getColor());
        toggle.performLongClick();
        waitForToast("You are ON DUTY now.");
        assertEquals("Go Off Duty", toggle.getText().toString());
        assertEquals(home.getColor(R.color.black_btn_color), ((ColorDrawable) toggle.getBackground()).getColor());
    }

    /** The duty toggle when the driver closes the app before the answer: it comes to a screen that is gone, and must not crash. */
    @Test
    public void toggleAnsweredAfterAppClosed() {
        logIn("9810000001");
        ActivityController<Home> home = startHomeOnPhone();
        synchronized (backend) { // it answers once Home is closed
            home.get().findViewById(R.id.btn_go_off_duty).performLongClick();
            // Home is destroyed while the lock is still held, so the reply can only arrive
            // afterwards.
            home.pause().stop().destroy();
        }
        // Drains the pending background and main-thread work, so a crash on the late reply would
        // fail here.
        finishAppWork();
        assertEquals(1, backend.requests("Update_Driver_Status").size());
    }

    @Test
    public void nextDutyOpensToday() {
        logIn("9810000001");
        Home home = startHome();
        home.findViewById(R.id.btn_next_duty).performClick();
        waitFor(() -> shown(home) instanceof Today);
        // Today is pushed under the back-stack name "from_welcome".
        assertEquals("from_welcome", home.getSupportFragmentManager().getBackStackEntryAt(0).getName());
    }
}
