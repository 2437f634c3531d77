/*
 * Walks the launch flow. On the first launch, LandingActivity starts WhatsNewActivity after
 * main-looper time passes and finishes itself. Skipping WhatsNew moves on to HomeActivity, and a
 * later launch goes straight to HomeActivity. A second test checks that the themes page of the
 * WhatsNew pager stops animating once the pager leaves it. Robolectric's main looper only advances
 * when told, so every delay here runs in simulated time through idleFor.
 */
package com.melvora.mobile.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.melvora.mobile.R;
import com.melvora.mobile.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void firstLaunchShowsWhatsNewThenHomeAndSecondLaunchGoesHome() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The landing screen starts its next screen only after looper time passes; 1.5 s of
        // simulated time is enough for the assertions below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent whatsNew = shadowOf(landing).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());
        // The extra tells WhatsNewActivity to go on to the main screen when dismissed; the same
        // intent is reused to build that activity below.
        assertTrue(whatsNew.getBooleanExtra(WhatsNewActivity.EXTRA_OPEN_MAIN_ACTIVITY, false));
        assertTrue(landing.isFinishing());

        WhatsNewActivity whatsNewActivity = Robolectric.buildActivity(WhatsNewActivity.class, whatsNew).setup().get();
        whatsNewActivity.findViewById(R.id.skip).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(whatsNewActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(whatsNewActivity.isFinishing());

        // Runs in the same process state as the first launch, so whatever that run recorded must
        // now make the landing screen skip WhatsNew.
        LandingActivity secondLaunch = Robolectric.buildActivity(LandingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(secondLaunch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themesPageStopsItsCrossfadeOnceSwipedAway() {
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        ViewPager pager = whatsNew.findViewById(R.id.pager);
        // Jumps without animation to page index 3, whose layout holds theme_light, so the
        // crossfade starts.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View light = whatsNew.findViewById(R.id.theme_light);
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Going back to page 0 detaches the themes view; from here its animation must not keep
        // changing it.
        assertFalse(light.isAttachedToWindow());
        // One fade and its pause (1.5 s + 1.8 s) may still end; after that the image stays put.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After 4 s, twenty further 200 ms steps (another 4 s) with an unchanged alpha show that
        // no further fade is scheduled.
        float alpha = light.getAlpha();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(alpha, light.getAlpha(), 0f);
        }
    }
}
