/*
 * Each test starts Splash, lets its 3 s wait run and checks which screen it opens next: consent on
 * a fresh install, Home for a logged-in driver, and none, with a toast, when the mock location
 * setting is on.
 */
package com.fentenia;

import android.content.Intent;
import android.provider.Settings;

import com.fentenia.activity.ConsentActivity;
import com.fentenia.activity.Home;
import com.fentenia.activity.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** After its 3 s wait and the failed update check, Splash routes on. */
public class SplashTest extends AppTest {

    private Intent routeAfterSplash() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Moves the looper clock past Splash's wait so its delayed step runs.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // Splash either finishes after routing or stays with a toast. Whichever comes first, the
        // next started activity shows the route, and it is null when Splash started none.
        waitFor(() -> splash.get().isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensConsent() {
        assertEquals(ConsentActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void loggedInDriverGoesHome() {
        logIn("9810000001");
        assertEquals(Home.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void mockLocationIsRefused() {
        // Only the secure setting is turned on; no mock fix is given.
        Settings.Secure.putString(app.getContentResolver(), "mock_location", "1");
        assertNull(routeAfterSplash());
        assertEquals("Please remove all FAKE GPS Apps & turn off mock location setting to use this app.",
                ShadowToast.getTextOfLatestToast());
    }
}
