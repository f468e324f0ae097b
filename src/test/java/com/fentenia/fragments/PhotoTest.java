/*
 * Tests the Photo screen that must be completed before location out: four pictures in a fixed
 * order, a body temperature, then a self-declaration. Progress is tracked by the "photo_uploaded"
 * pref, which goes from 1 to 4 with the photos, 5 with the temperature and 6 with the declaration,
 * and each step waits on that count. Pictures come from a simulated camera reply routed through
 * TakeImage, and uploads land in the backend's Image_upload requests and duty fields. A failed
 * upload is kept in the local database until UploadImage sends it again.
 */
package com.fentenia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.activity.Home;
import com.fentenia.databaseHandler.DatabaseHandler;
import com.fentenia.utils.TakeImage;
import com.fentenia.utils.UploadImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photos, body temperature and self-declaration asked for before location out. */
// Photo shows each picture through ImageView.setImageURI, which needs real image decoding.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTest {

    /**
     * Started fresh in each test by place.
     */
    private Home home;

    /** Shows Photo for booking 501001 as DutyDetails does when photos are missing. */
    private void place() {
        logIn("9810000001");
        grantPermissions();
        home = startHome();
        // Placed the same way as the screen it stands in for, with a "from_welcome" back-stack
        // entry, and committed normally.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, Photo.newInstance("501001", ""))
                .addToBackStack("from_welcome").commit();
        waitFor(() -> shown(home) instanceof Photo);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    private void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Taps a photo slot, lets the camera app answer TakeImage with a picture, and waits for step {@code step}. */
    private void shoot(int slot, int step) {
        // The slot's click starts TakeImage; the intent it started is taken so the same intent can
        // carry the result back to Home.
        click(slot);
        Intent camera = shadowOf(home).getNextStartedActivity();
        TakeImage take = Robolectric.buildActivity(TakeImage.class, camera).setup().get();
        // TakeImage's own camera request is answered with RESULT_OK and a tiny 8x8 bitmap in the
        // "data" extra.
        shadowOf(take).receiveResult(shadowOf(take).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // TakeImage's result code and intent are passed on unchanged as Home's result for the
        // original camera intent.
        shadowOf(home).receiveResult(camera, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
        // Waiting on the counter rather than the toast makes sure the upload step has finished
        // before the test goes on.
        waitFor(() -> prefs.getInt("photo_uploaded") == step);
    }

    private void photos() {
        // The slots must be shot in this order; each step raises the counter by one.
        shoot(R.id.rl_self_photo, 1);
        shoot(R.id.rl_front_photo, 2);
        shoot(R.id.rl_interior_photo, 3);
        shoot(R.id.rl_cabin_photo, 4);
    }

    private void temperature(String value) {
        ((EditText) home.findViewById(R.id.edt_temperature)).setText(value);
        // The temperature is submitted by the icon next to the field, not by a separate button.
        click(R.id.img_temperature);
    }

    @Test
    public void photosInOrderAndFailedUploadSentLater() {
        place();
        click(R.id.rl_front_photo);
        // Out-of-order taps are refused with a toast naming the photo that must come first.
        toast("Please upload self photo first");
        shoot(R.id.rl_self_photo, 1);
        toast("Selfie Uniform uploaded successfully.");
        shoot(R.id.rl_front_photo, 2);
        click(R.id.rl_cabin_photo);
        toast("Please upload interior photo first");
        shoot(R.id.rl_interior_photo, 3);
        String token = prefs.getString("token");
        // An expired token makes the cabin upload fail; the counter still reaches four and the
        // picture stays in the local database.
        prefs.writeStringValue("token", "expired");
        shoot(R.id.rl_cabin_photo, 4);
        // All four uploads were tried, in the required order, each with its own Photo_type.
        assertEquals(List.of("Selfie Uniform", "Front Photo", "Interiors with Amenities", "Cabin"), backend.requests("Image_upload")
                .stream().map(r -> r.get("Photo_type")).collect(Collectors.toList()));
        DatabaseHandler db = new DatabaseHandler(app);
        // Only the failed cabin photo is waiting in the database.
        assertEquals(1, db.retrievePhoto("501001").size());
        prefs.writeStringValue("token", token);
        UploadImage.getInstance().removeCallbacks(); // the singleton may hold an earlier test's app
        // With the token restored, a retry sends the stored photo and empties the database's queue
        // for this booking.
        UploadImage.getInstance().uploadPhotos("501001", home);
        waitFor(() -> db.retrievePhoto("501001").isEmpty());
        assertTrue(backend.duty("501001").containsKey("photo:Cabin"));
    }

    @Test
    public void bodyTemperature() {
        place();
        photos();
        // Both "" and "." are refused as no temperature, and "0" is a number but is refused as not
        // eligible.
        temperature("");
        toast("Please enter your body temperature");
        temperature(".");
        toast("Please enter your body temperature");
        temperature("0");
        toast("You are not eligible to start the trip");
        temperature("36.6");
        waitFor(() -> prefs.getInt("photo_uploaded") == 5);
        toast("Breathalyzer Reading uploaded");
        // The accepted reading is stored on the duty under "photo:body_temperature".
        assertEquals("36.6", backend.duty("501001").get("photo:body_temperature"));
    }

    @Test
    public void selfDeclarationThenDone() {
        place();
        CheckBox box = home.findViewById(R.id.chk_self_declaration);
        photos();
        home.findViewById(R.id.btn_ok).performLongClick();
        toast("Please upload all photos with body temperature & self declaration");
        // Checking the box before the temperature is refused, and the box is left unchecked.
        box.performClick();
        toast("Please upload all photos with body temperature.");
        assertFalse(box.isChecked());
        temperature("36.6");
        waitFor(() -> prefs.getInt("photo_uploaded") == 5);
        home.findViewById(R.id.btn_ok).performLongClick();
        toast("Please acknowledge self-declaration.");
        box.performClick();
        waitFor(() -> prefs.getInt("photo_uploaded") == 6);
        toast("Self declaration acknowledged");
        // Once acknowledged the box is disabled, so the declaration cannot be withdrawn.
        assertFalse(box.isEnabled());
        home.findViewById(R.id.btn_ok).performLongClick();
        // With all six steps done, OK leaves Photo and the drawer is unlocked.
        waitFor(() -> !(shown(home) instanceof Photo));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
    }
}
