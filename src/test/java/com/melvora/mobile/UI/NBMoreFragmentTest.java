/*
 * Robolectric tests for the rows of the More tab in HomeActivity: alerts, settings, help,
 * feedback, what's new and reset. Most tests open Home on More with homeOnMore, tap a row with
 * tap, and then build the screen from the returned intent by hand, because Robolectric records
 * started activities instead of launching them. The settings and reset tests also check what the
 * app does next with the stored preferences: the restarted Home's theme, its selected tab and the
 * Nearby list's refresh interval and radius. State persists through NBSharedPreferences and
 * NBDatabaseController singletons, so each test sets the values it reads.
 */
package com.melvora.mobile.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvora.mobile.Model.NBScheduleAlarmData;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.R;
import com.melvora.mobile.Rest.NBHttpOperation;
import com.melvora.mobile.TestServer;
import com.melvora.mobile.TestState;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBAlarmManager;
import com.melvora.mobile.Util.NBDatabaseController;
import com.melvora.mobile.Util.NBSharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NBMoreFragmentTest {

    /**
     * Runs once before any test in the class, so the screens that load data and the direct
     * NBHttpOperation calls find TestServer running.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Home opened on the More tab, as the app does after a reset. */
    private static ActivityController<HomeActivity> homeOnMore() {
        // The open tab is read when Home is created, so it must be stored before buildActivity.
        NBSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setNavigationBarOpenTab("more");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // setup() drives create through resume, and idling the main looper then runs work the
        // activity and its fragments posted, so the More rows exist before a test clicks them.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Clicks the row, runs whatever the click posted, then pops the next started intent from the
     * shadow's queue, or null if the click started nothing; a second call would not see the same
     * intent again.
     */
    private static Intent tap(HomeActivity home, int rowId) {
        home.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void alertsRowOpensTheAlertsList() {
        // The row only starts the alerts list, so checking the target class of the intent is
        // enough.
        assertEquals(NBAlertsList.class.getName(), tap(homeOnMore().get(), R.id.more_alerts).getComponent().getClassName());
    }

    @Test
    public void settingsStoreThemeRefreshAndDistanceAndHomeAndNearbyUseThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NBSharedPreferences prefs = NBSharedPreferences.getInstance(app);
        // Dark is stored first so that picking choice 0 visibly changes the theme to light.
        prefs.setTheme("dark");
        TestState.emptyStore(app);
        ActivityController<HomeActivity> home = homeOnMore();
        // Home is paused and stopped before Settings is built, as when Settings covers it, so that
        // the later start/resume makes Home react to the changed settings.
        Intent settingsIntent = tap(home.get(), R.id.more_settings);
        home.pause().stop();
        NBSettingsActivity settings = Robolectric.buildActivity(NBSettingsActivity.class, settingsIntent).setup().get();
        // Choice 0 of each picker stores light, 10 and 402, as the three assertions below check.
        pick(settings, R.id.settings_theme, 0);
        pick(settings, R.id.settings_refresh, 0);
        pick(settings, R.id.settings_distance, 0);
        assertEquals("light", prefs.getTheme());
        assertEquals(10, prefs.getTime());
        assertEquals(402, prefs.getUpdatedDistance());

        home.start().resume();
        // Resuming after the theme changed makes Home finish and start a fresh HomeActivity, whose
        // intent is reused below as restart.
        assertTrue(home.get().isFinishing());
        Intent restart = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());

        // Location is granted, enabled and fixed before the new Home exists, so its Nearby tab can
        // load at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(TestState.location(37.78, -122.41));
        // The server is asked directly for the same point at 402 and at 1050, the radius the reset
        // test shows as default, to give the two sets the list is compared against.
        List<Prediction> within402 = NBHttpOperation.getLNBClient()
                .getPredictionsByLoc("37.78,-122.41", 402, "YOUR_API_KEY", Constants.UNIX_TIME).execute().body();
        List<Prediction> withinDefault = NBHttpOperation.getLNBClient()
                .getPredictionsByLoc("37.78,-122.41", 1050, "YOUR_API_KEY", Constants.UNIX_TIME).execute().body();

        // Only create() runs here, so the callback is registered before any fragment resumes and
        // resumed[0] catches the first resume.
        ActivityController<HomeActivity> lightHome = Robolectric.buildActivity(HomeActivity.class, restart).create();
        long[] resumed = new long[1];
        lightHome.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                resumed[0] = System.currentTimeMillis();
            }
        }, false);
        // start, postCreate, resume and visible are driven one by one, since the fragment callback
        // was attached after create.
        lightHome.start().postCreate(null).resume().visible();
        // The restarted Home must use the light theme chosen above.
        assertEquals(R.style.AppThemeLight, (int) shadowOf(lightHome.get()).callGetThemeResId());

        // The Timer ticks at resume (the fragment is not visible yet) and then every 10 s, 20 s by
        // default: the list is loaded after the second tick, well before 20 s.
        RecyclerView nearby = lightHome.get().findViewById(R.id.recycler_view);
        // Holds the real time of the latest adapter change; while it is 0 the difference to
        // resumed[0] stays negative and the loop keeps running.
        long[] loaded = new long[1];
        nearby.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loaded[0] = System.currentTimeMillis();
            }
        });
        // Stops on a load at least 9 s after resume, or after 30 s of real time; the sleep gives
        // the real-time Timer thread a chance to post its reload between looper runs.
        while (loaded[0] - resumed[0] < 9000 && System.currentTimeMillis() - resumed[0] < 30000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(20);
        }
        // With the 10 s setting the second tick loads at about 10000 ms, which passes; with the
        // default 20 s it would come at about 20000 ms and fail.
        assertTrue(loaded[0] - resumed[0] < 18000);

        Set<String> shown = new HashSet<>();
        RecyclerView.Adapter adapter = nearby.getAdapter();
        // Each row is created and bound by hand, so stop names are read even for rows not laid out
        // on screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(nearby, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            shown.add(((TextView) row.itemView.findViewById(R.id.stop_name)).getText().toString());
        }
        // The shown stops must match the 402 answer and not the 1050 one, which proves the stored
        // distance reaches the request.
        assertEquals(stopNames(within402), shown);
        assertFalse(stopNames(withinDefault).equals(shown));
        lightHome.pause().stop();
    }

    @Test
    public void helpLoadsThePageOnlineAndShowsNoDataDialogOffline() {
        // Help must load its fixed page URL into webView1 when a network is present.
        Intent helpIntent = tap(homeOnMore().get(), R.id.more_help);
        NBHelpActivity help = Robolectric.buildActivity(NBHelpActivity.class, helpIntent).setup().get();
        assertEquals("https://help.example/Find-Your-NextBus/Mobile/Android",
                shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) help.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is treated as offline by the Help screen built next.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NBHelpActivity offline = Robolectric.buildActivity(NBHelpActivity.class, helpIntent).setup().get();
        // The dialog is added through a fragment transaction, so the looper must run before it can
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NoDataDialog);
        // Offline, nothing is loaded into the WebView.
        assertNull(shadowOf((WebView) offline.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void feedbackStartsTheMailChooserWithSubjectAndDeviceLines() {
        HomeActivity home = homeOnMore().get();
        Intent chooser = tap(home, R.id.more_feedback);
        // The feedback row wraps the mail intent in a chooser; the real SENDTO intent is its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@mailhost.example", mail.getData().getSchemeSpecificPart());
        assertEquals(home.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with two blank lines for the user to write in, followed by device and
        // app version lines built from Build.
        assertEquals("\n\nModel: " + Build.MODEL + "\nManufacturer: " + Build.MANUFACTURER + "\nOS version: "
                + Build.VERSION.SDK_INT + "\nApp version: 1.0", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsNewOpensItsPagerAndSkipGoesBack() {
        Intent whatsNewIntent = tap(homeOnMore().get(), R.id.more_whats_new);
        // Opened from More, the intent lacks the extra that would make What's New go on to the
        // main activity.
        assertFalse(whatsNewIntent.hasExtra(WhatsNewActivity.EXTRA_OPEN_MAIN_ACTIVITY));
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, whatsNewIntent).setup().get();
        // The pager holds four pages.
        assertEquals(4, ((ViewPager) whatsNew.findViewById(R.id.pager)).getAdapter().getCount());
        whatsNew.findViewById(R.id.skip).performClick();
        assertTrue(whatsNew.isFinishing());
        // Skip only finishes, returning to Home, and starts nothing.
        assertNull(shadowOf(whatsNew).getNextStartedActivity());
    }

    @Test
    public void resetClearsFavoritesAlertsAndSettingsAndOpensHomeOnMore() {
        Application app = RuntimeEnvironment.getApplication();
        NBSharedPreferences prefs = NBSharedPreferences.getInstance(app);
        NBDatabaseController db = NBDatabaseController.getInstance(app);
        // One favorite, one alert and three non-default settings are seeded so that each one's
        // reset can be seen.
        db.addFavoriteStop("harbor12410112_OB", "favorites", null, null, "harbor", "Harbor Area Transit",
                "12", "12 - Ferry / Mission", "4101", "Ferry Terminal", "12_OB", "Mission");
        NBScheduleAlarmData alert = new NBScheduleAlarmData();
        alert.busUniqueKey = "12,4101,12_OB";
        alert.day = "0";
        // The alert is saved in the preferences list for Constants.getUrl2() and also scheduled
        // with the system, so reset must clear both.
        prefs.addScheduleAlarm(alert, Constants.getUrl2());
        NBAlarmManager.setAlert(app, alert);
        prefs.setTheme("dark");
        prefs.setTime(10);
        prefs.setUpdatedDistance(402);
        // Runs any work the scheduling posted before Home is opened.
        shadowOf(Looper.getMainLooper()).idle();

        HomeActivity home = homeOnMore().get();
        home.findViewById(R.id.more_reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click shows the confirmation as a dialog fragment tagged "dialog"; only its OK
        // button triggers the reset.
        ResetConfirmationPopup popup = (ResetConfirmationPopup) home.getSupportFragmentManager().findFragmentByTag("dialog");
        popup.getView().findViewById(R.id.reset_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(db.getAllFavoriteStops().isEmpty());
        assertTrue(prefs.getAlarmDataList(Constants.getUrl2()).isEmpty());
        // Reads the system's scheduled alarms through a helper from NBEditAlertTest; none may
        // remain.
        assertTrue(NBEditAlertTest.alarms(app).getScheduledAlarms().isEmpty());
        assertEquals("light", prefs.getTheme());
        // Reset restores 20, light and 1050, the defaults this test observes.
        assertEquals(20, prefs.getTime());
        assertEquals(1050, prefs.getUpdatedDistance());
        // Reset ends by finishing Home and starting a new one.
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertEquals(R.style.AppThemeLight, (int) shadowOf(again).callGetThemeResId());
        // The restarted Home is light and opens on the More tab, as after the reset shown here.
        assertEquals(R.id.nav_more, ((BottomNavigationView) again.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    /**
     * Collects stop names as a set, so order and repeated stops do not affect the comparisons.
     */
    private static Set<String> stopNames(List<Prediction> predictions) {
        Set<String> names = new HashSet<>();
        for (Prediction prediction : predictions) {
            names.add(prediction.getStop().getName());
        }
        return names;
    }

    /**
     * Clicks option number choice inside the picker of one settings section; the index must exist
     * in that picker.
     */
    private static void pick(NBSettingsActivity settings, int sectionId, int choice) {
        ViewGroup picker = settings.findViewById(sectionId).findViewById(R.id.picker);
        picker.getChildAt(choice).performClick();
    }
}
