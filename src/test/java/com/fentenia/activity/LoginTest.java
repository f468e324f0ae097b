package com.fentenia.activity;

import android.content.Intent;
import android.widget.EditText;

import com.fentenia.AppTest;
import com.fentenia.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C: the driver logs in with mobile and password against the backend. */
public class LoginTest extends AppTest {

    @Test
    public void seededDriverLogsInAndGoesHome() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText("9810000001");
        ((EditText) login.findViewById(R.id.edt_password)).setText("driver123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertTrue(prefs.getBoolean("login"));
        assertEquals("Ravi Kumar", prefs.getString("driver_name"));
        assertEquals("DL01 AB 1234", prefs.getString("cab_number"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
    }
}
