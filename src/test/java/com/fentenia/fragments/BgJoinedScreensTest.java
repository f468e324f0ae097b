/*
 * Drives the Home activity's screens that follow a finished trip, under Robolectric: submitting a
 * trip's extras reaches Bill_copy, closing the bill runs the next-booking check that leads to TNC,
 * and Amenities leads to SpecialInstruction. Each test logs a driver in and starts Home through
 * AppTest, swaps fragments into R.id.container with open, and reads the shown fragment's text
 * views with text. Results are checked through the shared prefs, the backend's recorded requests
 * and duties, toasts and ProgressHUD. Several tests hold the backend's lock or go offline to check
 * that late, failed or refused answers neither leave the wait dialog up nor pull the driver off
 * the screen they moved to.
 */
package com.fentenia.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.activity.Home;
import com.fentenia.utils.ProgressHUD;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** After a trip's extras, and after the duty's photos: the bill, the next-booking check, special instructions. */
public class BgJoinedScreensTest extends AppTest {

    /**
     * Set by bill or by a test's own start; every helper reads the current screen through it.
     */
    private Home home;

    /**
     * Reads a TextView of whichever fragment is shown now, so it must be called only after the
     * wanted screen is in front.
     */
    private String text(int id) {
        return ((TextView) shown(home).getView().findViewById(id)).getText().toString();
    }

    private void open(Fragment fragment) {
        // Replaces the container's fragment and puts the change on the back stack under
        // "from_welcome"; commitAllowingStateLoss lets the swap go through even if the activity
        // state was already saved.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack("from_welcome").commitAllowingStateLoss();
        // Running the main looper here makes the pending transaction take effect, so the new
        // fragment's view exists for the next findViewById.
        ShadowLooper.idleMainLooper();
    }

    /** Extras of finished trip 501003 submitted with nothing to upload, as after the guest's signature. */
    private void bill() {
        logIn("9810000001");
        home = startHome();
        open(Extras.newInstance("0", "501003"));
        // The submit button acts on a long press, so performClick would not start the submission.
        shown(home).getView().findViewById(R.id.btn_submit).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // The amount view is filled in after the bill loads, so the wait needs both the Bill_copy
        // screen and the "INR" prefix; otherwise text could read a placeholder.
        waitFor(() -> shown(home) instanceof Bill_copy && text(R.id.txt_amount).startsWith("INR"));
        assertEquals("INR 1890.00", text(R.id.txt_amount));
    }

    private void close() {
        // Used on Bill_copy and also on TNC-bound screens; each online press sends one TNC_Status
        // request, which later tests count.
        shown(home).getView().findViewById(R.id.btn_close).performClick();
    }

    /**
     * DatePickerDialog and TimePickerDialog both extend AlertDialog, so one cast reaches the OK
     * button for either picker.
     */
    private static void pick(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the picker's listener, so the next dialog it opens, or the request it sends,
        // is in place before the caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    /** Answers yes to "Set Time" and picks tomorrow at the given time. */
    private static void nextBookingAt(int hour, int minute) {
        // Each dialog is taken as the latest one shown: yes opens the date picker, and the date's
        // OK opens the time picker, so these lines must run in this order.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls over months and years, so tomorrow is correct even on the last day of
        // a month.
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        pick(date);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        pick(time);
    }

    @Test
    public void billThenNextBookingShown() {
        bill();
        close();
        waitFor(() -> shown(home) instanceof TNC);
        // With 501001 and 501002 both still live, the check finds 501001 as the next booking and
        // marks the driver "available".
        assertEquals("501001", prefs.getString("tnc_booking_no"));
        assertEquals("available", prefs.getString("booking_status"));
        shown(home).getView().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home) instanceof HomeMainFragment);
        // Pressing OK on TNC clears the stored next-booking number as it returns to the home
        // screen.
        assertEquals("", prefs.getString("tnc_booking_no"));
        // The bill again, closed and left for the amenities backlog before either answer.
        synchronized (backend) {
            open(Bill_copy.newInstance("0", "501003"));
            close();
            selectBeforeAnswers(home, R.id.amenities);
        }
        // Two requests: one from the first close and one from the reopened bill's close.
        waitFor(() -> backend.requests("TNC_Status").size() == 2);
        finishAppWork();
        // The late answers must leave the driver on the amenities backlog rather than opening TNC
        // over it.
        assertTrue(shown(home) instanceof RemainingExtras);
    }

    @Test
    public void noNextBookingCreatesOne() {
        // Voiding both later duties leaves no next booking, so the check reports "no_booking" and
        // the test must create one.
        backend.voidDuty("501001");
        backend.voidDuty("501002");
        bill();
        close();
        waitFor(() -> "no_booking".equals(prefs.getString("booking_status")));
        nextBookingAt(9, 30);
        waitFor(() -> shown(home) instanceof TNC && !ProgressHUD.isRunning());
        String created = prefs.getString("tnc_booking_no");
        // The booking request carries the hour without a leading zero, while the duty the backend
        // stores reads "09:30".
        assertEquals("9:30", backend.requests("TNC_CreateBooking").get(0).get("pickuptime"));
        assertEquals("09:30", backend.duty(created).get("Pickup_time"));
    }

    @Test
    public void nextBookingCallsThatFailCloseTheWaitDialog() {
        backend.voidDuty("501001");
        backend.voidDuty("501002");
        bill();
        finishAppWork(); // the bill's own calls come first
        // Going offline only after the bill's calls finish means the only call refused is the
        // close's next-booking check.
        online(false);
        close();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Each refused or failed call must take the wait dialog down: here the offline refusal,
        // later the error page, and finally the booking that cannot be created.
        assertFalse(ProgressHUD.isRunning());
        online(true);
        // The server fails the next-booking check with an error page (its duty has lost its driver).
        backend.setDuty("501003", "driver", null);
        close();
        // Waiting for the request, then finishing app work, lets the error-page answer be handled
        // before the dialog state is checked.
        waitFor(() -> backend.requests("TNC_Status").size() == 1);
        finishAppWork();
        assertFalse(ProgressHUD.isRunning());
        // The driver is restored so that the next close gets a normal "no_booking" answer and the
        // create path can be tried offline.
        backend.setDuty("501003", "driver", "9810000001");
        close();
        waitFor(() -> "no_booking".equals(prefs.getString("booking_status")));
        online(false);
        nextBookingAt(9, 30);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ProgressHUD.isRunning());
        online(true);
    }

    @Test
    public void nextBookingWithoutTimeGetsOne() {
        // 501001 stays as the next booking but with an empty pickup time, so TNC opens with a
        // dialog asking for one.
        backend.voidDuty("501002");
        backend.setDuty("501001", "Pickup_time", "");
        bill();
        close();
        waitFor(() -> shown(home) instanceof TNC);
        // The first pass picks 10:20 and the second 10:30; only the second leads to an Update_Time
        // request, as the count below shows.
        for (int minute : new int[]{20, 30}) {
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(10, minute);
            pick(time);
            if (minute == 20) {
                assertEquals("Please click on the Date & Time to set the Time Again", ShadowToast.getTextOfLatestToast());
                // The refused time is not retried by itself: tapping the date-and-time text opens
                // the yes dialog again for the second pass.
                shown(home).getView().findViewById(R.id.txt_date_time).performClick();
            }
        }
        waitForToast("Pickup time updated.");
        assertEquals("10:30", backend.requests("Update_Time").get(0).get("PickUpTime"));
        // Exactly one request proves that the refused 10:20 was never sent.
        assertEquals(1, backend.requests("Update_Time").size());
        // Setting it once more, the driver leaves for the amenities backlog before the answer.
        shown(home).getView().findViewById(R.id.txt_date_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        TimePickerDialog again = (TimePickerDialog) ShadowDialog.getLatestDialog();
        again.updateTime(11, 0);
        // Unlike pick, nothing idles the looper after OK, so the switch to the amenities backlog
        // comes before the update can be answered.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        selectBeforeAnswers(home, R.id.amenities);
        // A second Update_Time shows the 11:00 choice was sent even though its screen was left.
        waitFor(() -> backend.requests("Update_Time").size() == 2);
        finishAppWork();
        assertTrue(shown(home) instanceof RemainingExtras);
    }

    @Test
    public void amenitiesLeadToSpecialInstruction() {
        logIn("9810000001");
        home = startHome();
        open(Amenities.newInstance("501001", ""));
        // Amenities' OK acts on a long press; its answer opens SpecialInstruction, whose text is
        // checked once the wait dialog is gone.
        shown(home).getView().findViewById(R.id.btn_ok).performLongClick();
        waitFor(() -> shown(home) instanceof SpecialInstruction && !ProgressHUD.isRunning());
        assertEquals("Carry a name board.", text(R.id.txt_instructions));
        shown(home).getView().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home) instanceof HomeMainFragment);
        // Left before its answer, which refuses: meanwhile the duty went to another driver.
        synchronized (backend) {
            open(SpecialInstruction.newInstance("501001", ""));
            // Reassigning the duty while the lock is held means the server refuses
            // SpecialInstruction's OK, as the comment above says.
            backend.setDuty("501001", "driver", "9820000002");
            shown(home).getView().findViewById(R.id.btn_ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        finishAppWork();
        // Even after leaving the screen and being refused, the wait dialog must not remain shown.
        assertFalse(ProgressHUD.isRunning());
    }
}
