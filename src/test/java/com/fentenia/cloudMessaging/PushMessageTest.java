/*
 * Feeds data messages straight to MyFirebaseMessagingService.onMessageReceived and follows what
 * they produce. That can be a notification, a stored assignment, or a dialog in Home that the
 * driver slides or confirms. push builds the duty JSON that dispatch sends, with ItemId choosing
 * the kind of message. dialogAfter advances the main looper so delayed dialogs appear, and slide
 * swipes a slider across its width. Tests cover the offers and notices kept while logged out, live
 * offers and their acceptance, driver changes, void pushes and messages without an item.
 */
package com.fentenia.cloudMessaging;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.activity.Home;
import com.fentenia.activity.Login;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.fragments.HomeMainFragment;
import com.fentenia.models.NotificationBean;
import com.fentenia.response.Duty;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the phone's Firebase service delivers them. */
public class PushMessageTest extends AppTest {

    /**
     * A new service instance on every call, set up through its lifecycle.
     */
    private MyFirebaseMessagingService service() {
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** A data message as dispatch sends it: the duty JSON under "message", plus a title. */
    private void push(String item, String booking, String extra) {
        // extra is pasted raw after Message, so it must begin with a comma, e.g.
        // ",\"driver_name\":\"Ravi Kumar\"".
        String json = "{\"ItemId\":\"" + item + "\",\"bookingID\":\"" + booking + "\",\"Message\":\"Duty " + item
                + "\"" + extra + "}";
        service().onMessageReceived(new RemoteMessage.Builder("to").addData("title", "Dispatch")
                .addData("message", json).build());
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Returns whatever dialog is latest once the main looper has advanced by ms, or null if none
     * was ever shown.
     */
    private static Dialog dialogAfter(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Touch down at x = 1, then move and lift at the full width, all at half the height and 10 ms
     * apart: a left-to-right swipe that ends at the slider's far end.
     */
    private static void slide(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, v.getWidth(), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, v.getWidth(), y, 0));
    }

    @Test
    public void newTokenIsStored() {
        service().onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", prefs.getString("device_token"));
    }

    @Test
    public void loggedOutOfferWaitsForLoginAndCanBeDeclined() {
        // No one is logged in yet, so the offer becomes a notification and a stored assignment.
        push("1", "501002", "");
        Notification n = notifications().get(0);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        // Tapping the notification opens Login carrying the booking inside the bean.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Login.class.getName(), tap.getComponent().getClassName());
        assertEquals("501002", ((NotificationBean) tap.getSerializableExtra("driver_data")).getBookingID());
        // The push_id pref is the key the assignment was stored under.
        String pushId = String.valueOf(prefs.getInt("push_id"));
        assertEquals("1", new DatabaseHandler(app).getAssignment(pushId).getItemId());

        // The stored offer opens with Home once the driver has logged in; declining it sends nothing.
        logIn("9810000001");
        startHome();
        Dialog d = dialogAfter(100);
        assertEquals("501002", ((TextView) d.findViewById(R.id.txt_booking_id)).getText().toString());
        // Sliding the cancel side declines: the dialog closes, the stored assignment and the
        // notification go, and no trip status is sent.
        slide(d.findViewById(R.id.notification_cancel));
        assertFalse(d.isShowing());
        assertNull(new DatabaseHandler(app).getAssignment(pushId).getItemId());
        assertTrue(notifications().isEmpty());
        assertTrue(backend.requests("UpdateTripStatus").isEmpty());
    }

    @Test
    public void loggedOutNoticeIsShownOnlyUntilConfirmed() {
        push("3", "501002", "");
        logIn("9810000001");
        startHome();
        Dialog d = dialogAfter(100);
        assertEquals("Duty 3", ((TextView) d.findViewById(R.id.title)).getText().toString());
        // Confirming the notice consumes it, so the next Home shows no new dialog and the latest
        // is still d.
        d.findViewById(R.id.btn_confirm).performClick();
        startHome();
        assertSame(d, dialogAfter(100));
    }

    @Test
    public void liveOfferIsAccepted() {
        logIn("9810000001");
        grantPermissions();
        // The phone turned once: the Home made first is gone, and only the new one shows the offer.
        Robolectric.buildActivity(Home.class).setup().recreate();
        push("1", "501002", "");
        // A live offer brings Home to the front.
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), front.getComponent().getClassName());
        assertEquals(1, notifications().size());
        Dialog d = dialogAfter(1500);
        // Exactly one offer dialog was ever shown, so the destroyed Home did not show one.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x.findViewById(R.id.notification_ok) != null).count());
        assertEquals("Duty 1", ((TextView) d.findViewById(R.id.title)).getText().toString());
        slide(d.findViewById(R.id.notification_ok));
        waitForToast("Please check your location service"); // no fix yet: the slider goes back for another try
        giveFix(28.63, 77.21);
        // With a fix present, the same slide accepts the offer.
        slide(d.findViewById(R.id.notification_ok));
        waitFor(() -> !d.isShowing());
        assertEquals("Driver Accept Duty", backend.requests("UpdateTripStatus").get(0).get("tripstatus"));
        // The backend now holds the duty as Accepted; the prefs mark it accepted and the
        // notification is cleared.
        assertEquals("Accepted", backend.duty("501002").get("state"));
        assertTrue(prefs.getBoolean("duty_accepted"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void liveDriverChangeRefreshesLogin() {
        logIn("9810000001");
        String token = prefs.getString("token");
        startHome();
        // Item 6 carries driver and car fields and no booking.
        push("6", "", ",\"driver_name\":\"Ravi Kumar\",\"car_number\":\"DL01 AB 1234\"");
        Dialog d = dialogAfter(1500);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_driver).getVisibility());
        d.findViewById(R.id.btn_confirm).performClick();
        // A new token shows that login was run again after the confirm.
        waitFor(() -> !prefs.getString("token").equals(token));
        assertEquals("DL01 AB 1234", prefs.getString("cab_number"));
    }

    @Test
    public void voidPushEndsTheRunningDuty() {
        // Seeds a running trip for 501001: a stored duty plus the booking and trip flags in the
        // prefs.
        Duty duty = new Duty();
        duty.setBooking_number("501001");
        duty.setGuest_mobile("9000000011");
        new DatabaseHandler(app).addDuties(duty);
        prefs.writeStringValue("booking_id", "501001");
        prefs.writeBooleanValue("location_out", true);
        prefs.writeBooleanValue("is_trip_running", true);
        logIn("9810000001");
        Home home = startHome();
        push("10", "501001", "");
        dialogAfter(1500).findViewById(R.id.btn_confirm).performClick();
        // Advances the main looper so the work posted after the confirm completes.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(prefs.getBoolean("location_out"));
        assertFalse(prefs.getBoolean("is_trip_running"));
        // The void ends the trip fully: flags off, booking cleared, duty row removed and the main
        // fragment shown.
        assertEquals("", prefs.getString("booking_id"));
        assertNull(new DatabaseHandler(app).getDuty("501001").getBooking_number());
        assertTrue(shown(home) instanceof HomeMainFragment);
    }

    @Test
    public void livePushWithoutItemIsOnlyNotified() {
        logIn("9810000001");
        startHome();
        // No ItemId and no title.
        service().onMessageReceived(new RemoteMessage.Builder("to").addData("message", "{\"Message\":\"Hello\"}").build());
        // No dialog is shown, only one notification.
        assertNull(dialogAfter(1500));
        assertEquals(1, notifications().size());
    }
}
