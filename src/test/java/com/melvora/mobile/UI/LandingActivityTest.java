package com.melvora.mobile.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent whatsNew = shadowOf(landing).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());
        assertTrue(whatsNew.getBooleanExtra(WhatsNewActivity.EXTRA_OPEN_MAIN_ACTIVITY, false));
        assertTrue(landing.isFinishing());

        WhatsNewActivity whatsNewActivity = Robolectric.buildActivity(WhatsNewActivity.class, whatsNew).setup().get();
        whatsNewActivity.findViewById(R.id.skip).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(whatsNewActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(whatsNewActivity.isFinishing());

        LandingActivity secondLaunch = Robolectric.buildActivity(LandingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(secondLaunch).getNextStartedActivity().getComponent().getClassName());
    }
}
