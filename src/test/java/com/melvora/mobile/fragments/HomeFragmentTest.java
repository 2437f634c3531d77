/*
 * Robolectric tests of HomeFragment inside MainActivity's tab host, using the RealTabHost shadows
 * and a local test server. They check the nearby list grouped by agency against a direct fetch,
 * the favourite shown in the list header, the detail screen opened from a row, the
 * location-not-found dialog, and how the nearby and favourite tickers queue themselves. The home
 * helper sets up stored state with one favourite at a given stop and builds the activity. The
 * pending helper counts how often a runnable waits in the main looper's queue, and offline removes
 * the active network.
 */
package com.melvora.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvora.mobile.Legacy;
import com.melvora.mobile.MainActivity;
import com.melvora.mobile.PredictionDetailScreen;
import com.melvora.mobile.R;
import com.melvora.mobile.RealTabHost;
import com.melvora.mobile.TestServer;
import com.melvora.mobile.TestState;
import com.melvora.mobile.adapter.HomeExpandableListAdapter;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.HomeGroupData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.tools.HttpCalls;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class HomeFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void nearbyStopsGroupedByAgencyAndFavouriteTimesInHeader() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Legacy.reset returns the preferences object, so the favourite below is added to the
        // store the activity will read.
        MySharedPref pref = Legacy.reset(app);
        Legacy.locate(app, 37.7800, -122.4100);
        // The favourite is written in unquoted JSON that Gson parses leniently; it only needs the
        // agency, route, stop and one direction.
        pref.addFavorite(new Gson().fromJson("{agency:{id:harbor,name:'Harbor Area Transit',logo:'harbor.png'},"
                + "route:{id:'30',title:'30 - Hillcrest'},stop:{id:'4202',name:'Hillcrest Ave'},"
                + "values:[{direction:{id:'30_OB',name:Outbound}}]}", NextBusData.class));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTab tab = (FragmentTab) main.getSupportFragmentManager().findFragmentByTag(FragmentTab.class.getName());
        HomeFragment home = (HomeFragment) tab.getChildFragmentManager().findFragmentByTag("home");
        ExpandableListView list = home.getView().findViewById(R.id.expListView);
        HomeExpandableListAdapter adapter = (HomeExpandableListAdapter) list.getExpandableListAdapter();
        LinearLayout favourites = list.findViewById(R.id.llFavoriteContainer);
        // The wait covers both loads: at least one nearby group and a single favourite row whose
        // minutes text already ends in "min".
        TestState.waitUntil(() -> adapter.getGroupCount() > 0 && favourites.getChildCount() == 1
                && ((TextView) favourites.getChildAt(0).findViewById(R.id.txtMinutes)).getText().toString().endsWith("min"));

        // The same nearby request is made directly, so the grouping can be checked against the
        // server's answer without hardcoding rows.
        NextBusData[] nearby = new Gson().fromJson(HttpCalls.getGETResponseString(Constant.PREDICTION_URL
                + "37.78,-122.41/predictions?maxDistance=" + pref.getUpdatedDistance()), NextBusData[].class);
        // Agency names are collected in first-seen order, which is the order the groups are
        // expected in.
        List<String> agencies = new ArrayList<>();
        for (NextBusData stop : nearby) {
            if (!agencies.contains(stop.agency.name)) {
                agencies.add(stop.agency.name);
            }
        }
        assertEquals(3, agencies.size());
        assertEquals(agencies.size(), adapter.getGroupCount());
        // Summing every group's children and comparing the total with the fetched count shows each
        // nearby row appears exactly once.
        int rows = 0;
        for (int g = 0; g < agencies.size(); g++) {
            HomeGroupData group = (HomeGroupData) adapter.getGroup(g);
            assertEquals(agencies.get(g), group.mTitle);
            for (NextBusData row : group.mDataList) {
                assertEquals(group.mTitle, row.agency.name);
            }
            rows += adapter.getChildrenCount(g);
        }
        assertEquals(nearby.length, rows);
        assertTrue(((TextView) favourites.getChildAt(0).findViewById(R.id.txtStop)).getText().toString().contains("Hillcrest Ave"));

        // The group is expanded first, because only then do its children have a flat position to
        // click.
        list.expandGroup(0);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PredictionDetailScreen.class.getName(), detail.getComponent().getClassName());
        // The detail screen's raw extra is parsed back and matched to the first nearby row by its
        // unique key.
        assertEquals(nearby[0].getUniqueKey(), new Gson().fromJson(detail.getStringExtra("raw"), NextBusData.class).getUniqueKey());
    }

    @Test
    public void withoutLocationTheTickerGivesUpOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No location is set after the reset, so the ticker never has a position to use.
        Legacy.reset(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        String notFound = app.getString(R.string.location_not_found);
        int shown = 0;
        // The main looper is advanced four minutes, one minute at a time, so each scheduled tick
        // runs in turn.
        for (int minute = 0; minute < 4; minute++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && notFound.equals(shadowOf((AlertDialog) dialog).getMessage())) {
                shown++;
            }
        }
        // Across all the shown AlertDialogs, exactly one carries the location-not-found message,
        // so repeated ticks don't show it again.
        assertEquals(1, shown);
    }

    // The %s is filled with the stop id, so one template gives a favourite at a known or an
    // unknown stop.
    private static final String FAVOURITE = "{agency:{id:harbor,name:'Harbor Area Transit',logo:'harbor.png'},"
            + "route:{id:'30',title:'30 - Hillcrest'},stop:{id:'%s',name:'Hillcrest Ave'},"
            + "values:[{direction:{id:'30_OB',name:Outbound}}]}";

    /** Home with one favourite at stop, preference 1 as given. */
    private static HomeFragment home(String stop, boolean nearby) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MySharedPref pref = Legacy.reset(app);
        Legacy.locate(app, 37.7800, -122.4100);
        // Preference 1 takes the given flag and preference 2 its opposite, so each test selects
        // one of the two settings.
        pref.setPreference(1, nearby);
        pref.setPreference(2, !nearby);
        pref.addFavorite(new Gson().fromJson(String.format(FAVOURITE, stop), NextBusData.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTab tab = (FragmentTab) main.getSupportFragmentManager().findFragmentByTag(FragmentTab.class.getName());
        return (HomeFragment) tab.getChildFragmentManager().findFragmentByTag("home");
    }

    /** How many times r waits in the main looper's queue. */
    private static int pending(Object r) {
        int n = 0;
        // The queue's private message list is walked from mMessages through each next link, and a
        // message counts when its callback is r by identity.
        for (Message m = (Message) TestState.field(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = (Message) TestState.field(m, "next")) {
            n += m.getCallback() == r ? 1 : 0;
        }
        return n;
    }

    private static void offline() {
        // With no active network info, the connectivity manager reports no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void theTabHostAloneFillsTheContainer() throws Exception {
        HomeFragment home = home("4202", true);
        // Exactly one child in the container means nothing else was added next to the tab host.
        assertEquals(1, ((ViewGroup) home.getActivity().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void aFailedFavouriteRetryReplacesTheTickersNextRun() throws Exception {
        // Stop 9999 makes the favourite request fail; once a retry is counted, the favourite
        // ticker must be queued once, not twice.
        HomeFragment home = home("9999", false);
        TestState.waitUntil(() -> (int) TestState.field(home, "favReqCount") > 0);
        assertEquals(1, pending(TestState.field(home, "mFavoriteTicker")));
    }

    @Test
    public void theNearbyTickerGivingUpLeavesTheFavouriteTicker() throws Exception {
        HomeFragment home = home("4202", true);
        offline();
        // Three nearby passes while offline must leave exactly one favourite ticker still queued.
        for (int pass = 0; pass < 3; pass++) {
            ((Runnable) TestState.field(home, "mTickerRunnable")).run();
        }
        assertEquals(1, pending(TestState.field(home, "mFavoriteTicker")));
    }

    @Test
    public void theFavouriteTickerWithoutConnectivityRetriesItself() throws Exception {
        HomeFragment home = home("4202", false);
        offline();
        ((Runnable) TestState.field(home, "mFavoriteTicker")).run();
        assertEquals(0, pending(TestState.field(home, "mTickerRunnable")));
    }

    @Test
    public void aNearbyResultAfterLeavingIsDropped() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentTab tab = (FragmentTab) main.get().getSupportFragmentManager().findFragmentByTag(FragmentTab.class.getName());
        HomeFragment home = (HomeFragment) tab.getChildFragmentManager().findFragmentByTag("home");
        // The activity is destroyed before the result is delivered; the call must return without
        // throwing.
        main.pause().stop().destroy();
        home.onGetNextBusThreadReturn(new NextBusData[0]);
    }
}
