/*
 * Robolectric tests of BusMapFragment inside MainActivity's tab host, using the RealTabHost
 * shadows and a local test server. openMapTab resets the stored state, sets a location, builds
 * MainActivity, switches the FragmentTab host to tab 1 and runs queued main-thread work. Because
 * the map's ready callback is never reached, the tests read the fragment's private fields through
 * TestState.field, run its poll runnable directly and compare the marker entries with predictions
 * fetched from the same server. Other tests deliver results after the tab is left, after the
 * activity is destroyed, or to a route map fragment that was never attached.
 */
package com.melvora.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.google.gson.Gson;
import com.melvora.mobile.Legacy;
import com.melvora.mobile.MainActivity;
import com.melvora.mobile.R;
import com.melvora.mobile.RealTabHost;
import com.melvora.mobile.TestServer;
import com.melvora.mobile.TestState;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.MapIconsData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.data.VehicleOnRouteData;
import com.melvora.mobile.thread.GetNextBusThread;
import com.melvora.mobile.tools.HttpCalls;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Google's map renderer can't run here (getMapAsync never answers), so the poll that onMapReady
 * would start is run directly and the marker entries it builds are read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class BusMapFragmentTest {

    // Kept so a test can take the activity through pause, stop and destroy after the tab is
    // opened.
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private FragmentTab openMapTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The reset and the location both come before the activity is built, so it starts from
        // this stored state and position.
        Legacy.reset(app);
        Legacy.locate(app, 37.7800, -122.4100);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // FragmentTab is found by its class name used as its tag; its view is the FragmentTabHost
        // whose tabs the tests switch.
        FragmentTab tab = (FragmentTab) main.get().getSupportFragmentManager().findFragmentByTag(FragmentTab.class.getName());
        ((FragmentTabHost) tab.getView()).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    @Test
    public void nearbyPredictionsGiveOneMarkerEntryPerStop() throws Exception {
        BusMapFragment map = (BusMapFragment) openMapTab().getChildFragmentManager().findFragmentByTag("map");
        // The list reference is taken once and then watched, so the test relies on the poll
        // filling this same list rather than replacing it.
        List<MapIconsData> icons = TestState.field(map, "icons");
        ((Runnable) TestState.field(map, "startUpdate")).run();
        TestState.waitUntil(() -> !icons.isEmpty());

        // The coordinates in the URL are the located position with two decimals, and maxDistance
        // comes from the same stored preference, so the request matches what the poll asked for.
        NextBusData[] nearby = new Gson().fromJson(HttpCalls.getGETResponseString(Constant.PREDICTION_URL
                + "37.78,-122.41/predictions?maxDistance="
                + MySharedPref.getInstance(map.getActivity()).getUpdatedDistance()), NextBusData[].class);
        // LinkedHashMap keeps stops in first-seen order and merge counts rows per stop; rows for
        // stops A, B, A give A=2, B=1, so two entries are expected, the first holding 2
        // predictions.
        Map<String, Integer> perStop = new LinkedHashMap<>();
        for (NextBusData row : nearby) {
            perStop.merge(row.stop.id, 1, Integer::sum);
        }
        assertEquals(perStop.size(), icons.size());
        int i = 0;
        for (Map.Entry<String, Integer> stop : perStop.entrySet()) {
            assertEquals(stop.getKey(), icons.get(i).stopId);
            assertEquals((int) stop.getValue(), icons.get(i++).mDataList.size());
        }
    }

    @Test
    public void returningToTheMapTabKeepsItsMapFragment() throws Exception {
        FragmentTab tab = openMapTab();
        BusMapFragment map = (BusMapFragment) tab.getChildFragmentManager().findFragmentByTag("map");
        // The child fragment in the map container is kept so that its identity can be compared
        // after switching tabs.
        Fragment first = map.getChildFragmentManager().findFragmentById(R.id.map_container);
        assertNotNull(first);
        ((FragmentTabHost) tab.getView()).setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentTabHost) tab.getView()).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks that the container holds the very same fragment instance, not merely
        // an equal one.
        assertSame(first, map.getChildFragmentManager().findFragmentById(R.id.map_container));
    }

    @Test
    public void aResultAfterLeavingTheTabPostsNoPoll() throws Exception {
        FragmentTab tab = openMapTab();
        BusMapFragment map = (BusMapFragment) tab.getChildFragmentManager().findFragmentByTag("map");
        ((FragmentTabHost) tab.getView()).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        List<MapIconsData> icons = TestState.field(map, "icons");
        Runnable poll = TestState.field(map, "startUpdate");
        poll.run();
        // The wait ends only when the icons are filled and no GetNextBusThread is alive, so the
        // result callback has finished before the handler is checked.
        TestState.waitUntil(() -> !icons.isEmpty()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof GetNextBusThread));
        assertFalse(((Handler) TestState.field(map, "repeatReqt")).hasCallbacks(poll));
    }

    @Test
    public void aNetworkErrorAfterLeavingShowsNothing() throws Exception {
        BusMapFragment map = (BusMapFragment) openMapTab().getChildFragmentManager().findFragmentByTag("map");
        // The activity is destroyed before the error callback runs; the test passes as long as
        // that call doesn't throw.
        main.pause().stop().destroy();
        map.onGetNextBusThreadException("");
    }

    /** The route map's vehicle fetch, answered once the fragment is no longer attached. */
    @Test
    public void vehiclesArrivingAfterTheRouteMapIsGoneAreDropped() {
        // The fragment is created but never attached, and the call must return without throwing.
        new BusRouteMapSelected().onGetVehicleOnRouteThreadReturn(new VehicleOnRouteData[0]);
    }
}
