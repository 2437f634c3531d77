/*
 * Checks how SplashScreen hands over to MainActivity about two seconds after it is shown,
 * including the detour through TermActivity on first launch and leaving and returning during the
 * wait. Each test sets the terms flag in the MySharedPref singleton before building the splash.
 * Each test also drives time with the main looper's clock.
 */
package com.melvora.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.melvora.mobile.data.MySharedPref;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void firstLaunchShowsTermsThenContinueOpensMainAfterTwoSeconds() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // MySharedPref is a process-wide singleton: start from unanswered terms.
        MySharedPref.getInstance(app).setTerm(0);

        // With the terms unanswered, setup starts TermActivity first.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Intent terms = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(TermActivity.class.getName(), terms.getComponent().getClassName());

        TermActivity term = Robolectric.buildActivity(TermActivity.class, terms).setup().get();
        // Continue accepts the terms and closes TermActivity.
        term.findViewById(R.id.continue_app).performClick();
        assertTrue(term.isFinishing());

        // Pausing and resuming replays the return from the terms screen to the splash, which
        // starts its delay.
        splash.pause().resume();
        // Nothing has started at 1900 ms but MainActivity has by 2100 ms, which places the delay
        // between the two, about 2 s after the resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void leavingDuringTheDelayOpensMainOnlyOnceAfterReturning() {
        Context app = RuntimeEnvironment.getApplication();
        // The terms are accepted and a GPS fix is set, so the splash goes straight to its delay.
        Legacy.locate(app, 37.78, -122.41);
        MySharedPref.getInstance(app).setTerm(1);
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Pausing 1000 ms in must hold the launch: 3000 ms more, well past the 2 s delay, still
        // starts nothing.
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        // After the resume, 2100 ms covers a full delay. MainActivity must then start exactly
        // once, so the held launch and a new one must not both fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
