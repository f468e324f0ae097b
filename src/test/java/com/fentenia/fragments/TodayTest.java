package com.fentenia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.activity.Home;
import com.fentenia.databaseHandler.DatabaseHandler;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The duty lists (Today and its three tabs) and a completed duty's details. */
public class TodayTest extends AppTest {

    private Home home;

    /** Home, then next duty, with all three lists answered. */
    private Today today(String mobile) {
        logIn(mobile);
        home = startHome();
        home.findViewById(R.id.btn_next_duty).performClick();
        waitFor(() -> backend.requests("Booking_info").size() == 3 && shown(home) instanceof Today);
        Today today = (Today) shown(home);
        waitFor(() -> rows(today.completed) != null);
        return today;
    }

    private static RecyclerView.Adapter<?> rows(Fragment tab) {
        return ((RecyclerView) tab.requireView().findViewById(R.id.duty_list)).getAdapter();
    }

    private static void clickRow(Fragment tab) {
        RecyclerView list = tab.requireView().findViewById(R.id.duty_list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void todayLoadsThreeTabsInTurn() {
        backend.setDuty("501003", "driver", "9820000002");
        Today today = today("9810000001");
        waitForToast("No duties found in Completed");
        assertEquals("[Accepted, Not Accepted, Completed]", backend.requests("Booking_info").stream()
                .map(r -> r.get("Status")).collect(Collectors.toList()).toString());
        assertEquals(1, rows(today.accepted).getItemCount());
        assertEquals(1, rows(today.notAccepted).getItemCount());
        assertEquals(0, rows(today.completed).getItemCount());
        assertTrue(new DatabaseHandler(app).isDutyAccepted("501001"));
    }

    @Test
    public void rowOpensItsDetails() {
        Today today = today("9810000001");
        clickRow(today.accepted);
        waitFor(() -> shown(home) instanceof DutyDetails);
        assertEquals(View.VISIBLE, shown(home).requireView().findViewById(R.id.btn_location_out).getVisibility());
        home.getSupportFragmentManager().popBackStackImmediate();
        clickRow(today.notAccepted);
        waitFor(() -> shown(home) instanceof DutyDetails);
        assertEquals(View.VISIBLE, shown(home).requireView().findViewById(R.id.btn_accept).getVisibility());
        home.getSupportFragmentManager().popBackStackImmediate();
        clickRow(today.completed);
        waitFor(() -> shown(home) instanceof CompletedDuties);
    }

    @Test
    public void runningTripLocksTabs() {
        prefs.writeBooleanValue("location_out", true);
        Today today = today("9810000001");
        ViewPager pager = today.requireView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        waitForToast("Please complete your current duty first.");
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void longPressTogglesDuty() {
        prefs.writeStringValue("driver_status", "OFF DUTY");
        Today today = today("9810000001");
        Button toggle = today.requireView().findViewById(R.id.btn_go_off_duty);
        assertEquals("Go On Duty", toggle.getText().toString());
        toggle.performLongClick();
        waitForToast("You are ON DUTY now.");
        assertEquals("Go Off Duty", toggle.getText().toString());
        assertEquals("ON DUTY", prefs.getString("driver_status"));
        synchronized (backend) { // the next answer comes after the driver has gone back home
            toggle.performLongClick();
            today.requireView().findViewById(R.id.btn_back).performClick();
            ShadowLooper.idleMainLooper();
        }
        finishAppWork();
        assertEquals(2, backend.requests("Update_Driver_Status").size());
    }

    @Test
    public void backReturnsHome() {
        Today today = today("9810000001");
        today.requireView().findViewById(R.id.btn_back).performClick();
        waitFor(() -> shown(home) instanceof HomeMainFragment);
    }

    @Test
    public void completedRowsFollowTheirDutiesWhenTheAppComesBack() {
        backend.voidDuty("501003");
        logIn("9810000001");
        ActivityController<Home> controller = startHomeOnPhone();
        home = controller.get();
        home.findViewById(R.id.btn_next_duty).performClick();
        waitFor(() -> shown(home) instanceof Today && rows(((Today) shown(home)).completed) != null);
        RecyclerView list = ((Today) shown(home)).completed.requireView().findViewById(R.id.duty_list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_cancel).getVisibility());
        // Meanwhile 501001 is completed: on return it is listed first, ahead of the cancelled 501003.
        controller.pause().stop();
        backend.setDuty("501001", "state", "Completed");
        controller.restart().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        View done = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, done.findViewById(R.id.txt_cancel).getVisibility());
        assertTrue(done.isEnabled());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_cancel).getVisibility());
    }

    @Test
    public void completedDutyShowsTotalsAndLongPressCloses() {
        Today today = today("9810000001");
        clickRow(today.completed);
        waitFor(() -> shown(home) instanceof CompletedDuties);
        View details = shown(home).requireView();
        assertEquals("Kavita Rao", ((TextView) details.findViewById(R.id.txt_guest_name)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.txt_date_time)).getText().toString()
                .matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals("64.00", ((TextView) details.findViewById(R.id.txt_total_km)).getText().toString());
        assertEquals("5.50", ((TextView) details.findViewById(R.id.txt_total_hrs)).getText().toString());
        details.findViewById(R.id.btn_cancel).performLongClick();
        waitFor(() -> shown(home) instanceof Today);
    }
}
