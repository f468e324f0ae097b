/*
 * Runs the consent screen, Login and Home's logout against the backend and checks the prefs each
 * step leaves. loginWith fills the fields and presses login on a Login started with a
 * NotificationBean extra. started pops the next activity the shadow recorded. Server calls are
 * checked through the request names and fields the backend logged, and waits poll until the
 * activity finishes or a toast appears.
 */
package com.fentenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fentenia.AppTest;
import com.fentenia.R;
import com.fentenia.models.NotificationBean;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consent, login and forgot password, log out: the driver's session against the backend. */
public class LoginTest extends AppTest {

    /**
     * Consumes the next recorded start, so a second call sees the one after it, or null when none
     * is left.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private Login loginWith(String mobile, String password) {
        // The NotificationBean extra is the one a push would attach; a successful login passes it
        // on to Home.
        Login login = Robolectric.buildActivity(Login.class, new Intent(app, Login.class)
                .putExtra("driver_data", new NotificationBean())).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void consentAgreeOpensLoginAndDeclineCloses() {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        consent.findViewById(R.id.btn_agree).performClick();
        // Agreeing starts Login.
        assertEquals(Login.class.getName(), started(consent).getComponent().getClassName());
        consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        consent.findViewById(R.id.btn_decline).performClick();
        assertTrue(consent.isFinishing());
        // Declining finishes without starting anything.
        assertEquals(null, started(consent));
    }

    @Test
    public void seededDriverLogsInAndGoesHomeWithThePush() {
        Login login = loginWith("9810000001", "driver123");
        // Login finishes only after the backend answers, so the test waits for it.
        waitFor(login::isFinishing);
        assertTrue(prefs.getBoolean("login"));
        assertEquals("Ravi Kumar", prefs.getString("driver_name"));
        assertEquals("DL01 AB 1234", prefs.getString("cab_number"));
        assertEquals("Sedan", prefs.getString("cab_type"));
        // The app version sent matches the "1.0" shown in Home's header.
        assertEquals("1.0", backend.requests("Login_validate").get(0).get("app_version"));
        assertFalse(prefs.getString("token").isEmpty());
        Intent home = started(login);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getSerializableExtra("driver_data") instanceof NotificationBean);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() {
        // A wrong password must surface the server's own text, leave Login open and not set the
        // login flag.
        Login login = loginWith("9810000001", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(backend.requests("Login_validate").size(), 1);
        assertFalse(login.isFinishing());
        assertFalse(prefs.getBoolean("login"));
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        // An empty password is caught locally: a fixed toast and no second Login_validate request.
        loginWith("9810000001", "");
        assertEquals("Please enter mobile number and password", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.requests("Login_validate").size());
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        // Built without the driver_data extra, so forgot password works without a push.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText("9820000002");
        login.findViewById(R.id.txt_forgot_password).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("9820000002", backend.requests("Forgot_Password").get(0).get("Reg_Phone"));
        // The toast holds the server's answer, not the generic error text.
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Something went wrong"));
    }

    @Test
    public void logOutGoesOffDutyThenBackToLogin() {
        logIn("9810000001");
        Home home = startHome();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Logout first sends OFF DUTY, then Log_out, clears the login flag, stores OFF DUTY as the
        // status and returns to Login.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.logout));
        waitFor(home::isFinishing);
        assertEquals("OFF DUTY", backend.requests("Update_Driver_Status").get(0).get("Status"));
        assertEquals(1, backend.requests("Log_out").size());
        assertFalse(prefs.getBoolean("login"));
        assertEquals("OFF DUTY", prefs.getString("driver_status"));
        assertEquals(Login.class.getName(), started(home).getComponent().getClassName());
    }
}
