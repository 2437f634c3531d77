/*
 * Robolectric tests for the Nearby tab of HomeActivity, checking it against TestServer's
 * prediction answers for simulated locations. openNearby fixes the location and builds Home, and
 * the tests read the list through rows(), which forces a layout, or bind one prediction at a time
 * straight into its adapter. Because the fragment reloads on a real-time Timer, the list-based
 * tests poll with waitUntil and compare what is shown with a fresh server answer. setUp grants
 * location, empties the store and preferences, and sets a 2 s refresh. tearDown destroys whichever
 * Home the test left in controller.
 */
package com.melvora.mobile.UI;

import static com.melvora.mobile.TestState.location;
import static com.melvora.mobile.TestState.shownMinutes;
import static com.melvora.mobile.TestState.text;
import static com.melvora.mobile.TestState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvora.mobile.DataAdapters.NBNearbyDataAdapter;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.Model.Value;
import com.melvora.mobile.R;
import com.melvora.mobile.Rest.NBHttpOperation;
import com.melvora.mobile.TestServer;
import com.melvora.mobile.TestState;
import com.melvora.mobile.Util.ComputeDistance;
import com.melvora.mobile.Util.LNBtoCNBHelper;
import com.melvora.mobile.Util.NBDatabaseController;
import com.melvora.mobile.Util.NBSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class NBNearByFragmentTest {

    /**
     * Base URL of TestServer's second server, which the redirect test expects to be stored for
     * cityline.
     */
    private static String nb2Base;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each openNearby and torn down after each test; a test that reopens Home destroys the
     * earlier one itself.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        nb2Base = TestServer.start().nb2BaseUrl();
    }

    @Before
    public void setUp() {
        // Without the fine location permission the tab could not use the simulated fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestState.emptyStore(app);
        // Clear runs before setTime, so the 2 s interval survives while all other preferences
        // start from scratch.
        NBSharedPreferences.getInstance(app).Clear();
        // The fragment's Timer polls on real time; 2 s keeps the tests short.
        NBSharedPreferences.getInstance(app).setTime(2);
    }

    @After
    public void tearDown() {
        // Stays null in tests that never open Home, such as the redirect test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void listsNearbyPredictionsSortedWithAlertBadgesAndRowActions() throws Exception {
        // The direct answer for the same point and radius is what the shown rows are checked
        // against.
        List<Prediction> answer = NBHttpOperation.getLNBClient()
                .getPredictionsByLoc("37.78,-122.41", 1050, "key", 0).execute().body();
        openNearby(37.78, -122.41);
        waitUntil(() -> adapterSize() > 0);
        // harbor's and cityline's messages include ones for all their stops; valley has none.
        waitUntil(() -> {
            // Returns false, so waitUntil retries, if a Valley Shuttle row shows a badge or a row
            // of another agency lacks one.
            for (View row : rows()) {
                boolean badge = row.findViewById(R.id.service_alert).getVisibility() == View.VISIBLE;
                if (badge == text(row, R.id.agency_name).equals("Valley Shuttle")) {
                    return false;
                }
            }
            return true;
        });

        // One entry is expected per distinct destination within each prediction, since the list
        // shows one row per destination; values to A, A, B give two entries.
        List<String> expected = new ArrayList<>();
        for (Prediction p : answer) {
            List<String> destinations = new ArrayList<>();
            for (Value v : p.getValues()) {
                if (!destinations.contains(v.getDirection().getDestinationName())) {
                    destinations.add(v.getDirection().getDestinationName());
                    expected.add(p.getRoute().getTitle() + "|" + p.getStop().getName() + "|" + p.getAgency().getName());
                }
            }
        }
        List<String> shown = new ArrayList<>();
        // Rows must be sorted by distance from the fix: each row's stop is at least as far as the
        // one above it.
        int lastDistance = 0;
        for (View row : rows()) {
            Prediction p = find(answer, text(row, R.id.route_name), text(row, R.id.stop_name));
            shown.add(p.getRoute().getTitle() + "|" + p.getStop().getName() + "|" + text(row, R.id.agency_name));
            int distance = ComputeDistance.computeDistance(p.getStop().getLat(), p.getStop().getLon(), 37.78, -122.41);
            assertTrue(distance >= lastDistance);
            lastDistance = distance;
        }
        // Both lists are sorted before comparison because rows at equal distance may come in any
        // order.
        Collections.sort(expected);
        Collections.sort(shown);
        assertEquals(expected, shown);
        // Times are checked last, after the list has settled on the server's data.
        waitUntil(this::showsServerTimes);

        View row = rows().get(0);
        // The row is found again by route, stop and direction, since reloads may reorder rows.
        String rowKey = text(row, R.id.route_name) + text(row, R.id.stop_name) + text(row, R.id.direction_name);
        Prediction p = find(answer, text(row, R.id.route_name), text(row, R.id.stop_name));
        // Matches the row's direction label to a value's destination to get the direction id the
        // extras must carry.
        String directionId = first(p, text(row, R.id.direction_name)).getDirection().getId();
        // Tapping the route opens the detail screen for this agency, route, stop and direction.
        row.findViewById(R.id.nearby_route).performClick();
        assertStopExtras(shadowOf(home).getNextStartedActivity(), NBDetailActivity.class, p, directionId);

        NBDatabaseController db = NBDatabaseController.getInstance(app);
        // The favorite is written in the background, so the test waits for the database rather
        // than asserting at once.
        row.findViewById(R.id.set_favorite).performClick();
        waitUntil(() -> db.isFavoriteStop(p.getAgency().getId(), p.getRoute().getId(), p.getStop().getId(), directionId));
        // The list reloads on its timer, and rows at one stop may change places: find the row again.
        waitUntil(() -> rowFor(rowKey) != null);
        assertEquals(View.VISIBLE, rowFor(rowKey).findViewById(R.id.nearby_favorite_stop).getVisibility());

        // The alert button opens the edit screen with the same four extras.
        rowFor(rowKey).findViewById(R.id.nb_set_alert).performClick();
        assertStopExtras(shadowOf(home).getNextStartedActivity(), NBEditAlert.class, p, directionId);
    }

    @Test
    public void noDataWhenLocationIsOffOrFarFromEveryStop() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location off, no request can be made: the tab must show no_data and prompt for the
        // location settings.
        shadowOf(manager).setLocationEnabled(false);
        openNearby(37.78, -122.41);
        waitUntil(() -> home.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, adapterSize());
        // While location is off the tab offers the location settings.
        boolean prompted = false;
        // Checks every dialog shown so far, because the prompt is a plain dialog whose message
        // view is android.R.id.message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            prompted |= message != null && message.getText().toString().contains("location settings");
        }
        assertTrue(prompted);
        // The first Home is destroyed here; tearDown destroys the one opened next.
        controller.pause().stop().destroy();

        shadowOf(manager).setLocationEnabled(true);
        // A fix with location on but no stops within range must also end in no_data.
        openNearby(37.70, -122.20);
        waitUntil(() -> home.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, adapterSize());
    }

    @Test
    public void redirectAgencyIsAskedAtItsOwnServerAndTheMergedListIsSortedNearestFirst() throws Exception {
        // Here, with the 2-mile setting, the merged list holds stops at equal distances in an order
        // that made a comparator without 0 throw from Collections.sort.
        Location here = location(37.79, -122.405);
        List<List<Prediction>> result = new ArrayList<>();
        // Calls the helper directly with the 3219 radius; only a successful answer is recorded,
        // and errors add nothing.
        new LNBtoCNBHelper(new LNBtoCNBHelper.NearbyDataHelper() {
            @Override
            public void nearbyResponse(List<Prediction> predictions) {
                result.add(predictions);
            }

            @Override
            public void nearbyError() {
            }
        }).makeLNBCall(app, here, 3219);
        // The callback may run off the test thread, so the test waits for it.
        waitUntil(() -> !result.isEmpty());

        // Handling the main server's answer stores cityline's redirect base URL, which must be
        // TestServer's second server.
        assertEquals(nb2Base, NBSharedPreferences.getInstance(app).getNB2Agency("cityline"));
        List<String> agencies = new ArrayList<>();
        int lastDistance = 0;
        // Every prediction's redirect is null, so cityline's entries come from its own server and
        // not the main one; agencies are gathered once each.
        for (Prediction p : result.get(0)) {
            // The main server marks cityline's predictions with the redirect; its own server doesn't.
            assertNull(p.getNxbs2RedirectUrl());
            if (!agencies.contains(p.getAgency().getId())) {
                agencies.add(p.getAgency().getId());
            }
            int distance = ComputeDistance.computeDistance(p.getStop().getLat(), p.getStop().getLon(), 37.79, -122.405);
            assertTrue(distance >= lastDistance);
            lastDistance = distance;
        }
        Collections.sort(agencies);
        // After sorting, all three agencies appear in the merged list.
        assertEquals("[cityline, harbor, valley]", agencies.toString());
    }

    @Test
    public void refreshReloadsTheListAndItsServiceAlerts() throws Exception {
        NBSharedPreferences prefs = NBSharedPreferences.getInstance(app);
        // The 402 radius at this point reaches only Valley Shuttle stops, which carry no alerts.
        prefs.setUpdatedDistance(402);
        openNearby(37.7335, -122.4340);
        // Waiting for the progress bar to hide ensures the alert lookup has also finished before
        // badges are checked.
        waitUntil(() -> adapterSize() > 0 && !home.findViewById(R.id.progress_bar).isShown());
        for (View row : rows()) {
            assertEquals("Valley Shuttle", text(row, R.id.agency_name));
            assertEquals(View.GONE, row.findViewById(R.id.service_alert).getVisibility());
        }

        // The larger radius takes effect only when refresh is tapped.
        prefs.setUpdatedDistance(3219);
        shadowOf(home).clickMenuItem(R.id.menu_refresh);
        // Each answer fetches its agencies' alerts again: harbor's rows, new here, get their badge.
        waitUntil(() -> {
            for (View row : rows()) {
                if (text(row, R.id.agency_name).equals("Harbor Area Transit")
                        && row.findViewById(R.id.service_alert).getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aPredictionWithoutValuesBindsAsARowWithNoTimes() {
        openNearby(37.78, -122.41);
        // prediction(null) writes values:null, so the adapter binds a prediction whose values are
        // null.
        View row = bind(null, prediction(null)).itemView;
        assertEquals("Ferry Terminal", text(row, R.id.stop_name));
        // With no values the first time shows the placeholder "--".
        assertEquals("--", text(row, R.id.prediction_time_first));
    }

    @Test
    public void aRowWhoseFirstValueHasNoMinutesDropsTheTimesItShowedBefore() {
        openNearby(37.78, -122.41);
        // Binding three times first makes the same holder show second and third times before the
        // rebind.
        RecyclerView.ViewHolder holder = bind(null, prediction("[" + value(3) + "," + value(8) + "," + value(13) + "]"));
        // Reusing the holder checks that a first value with minutes:null hides the second and
        // third layouts instead of leaving old times.
        bind(holder, prediction("[" + value(null) + "," + value(6) + "," + value(11) + "]"));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.prediction_layout_second).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.prediction_layout_third).getVisibility());
    }

    @Test
    public void tappingARowWhoseSecondValueHasNoMinutesOpensTheDetail() {
        openNearby(37.78, -122.41);
        // A second value with minutes:null must not stop the tap from opening the detail screen.
        bind(null, prediction("[" + value(4) + "," + value(null) + "]")).itemView.findViewById(R.id.nearby_route).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NBDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("predictionTimeOne", 0));
        // getIntExtra falls back to 0 here, so -1 shows the adapter put -1 in place of the missing
        // second time.
        assertEquals(-1, detail.getIntExtra("predictionTimeTwo", 0));
    }

    @Test
    public void showingThePageAgainReplacesItsPollingTimer() {
        openNearby(37.78, -122.41);
        NBNearByFragment nearby = (NBNearByFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment's time field holds its current polling Timer.
        Timer first = nearby.time;
        // Showing the page again must cancel this Timer and replace it.
        nearby.setUserVisibleHint(true);
        try {
            // java.util.Timer rejects new tasks with IllegalStateException once cancelled; the 60
            // s delay keeps the task from running even if the Timer accepted it.
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            fail("the first Timer still runs");
        } catch (IllegalStateException cancelled) {
            // A cancelled Timer takes no more tasks.
        }
    }

    /** Binds p, as the only prediction of the Nearby list, to holder (a new one if null). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private RecyclerView.ViewHolder bind(RecyclerView.ViewHolder holder, Prediction p) {
        // Reads the adapter of the live Nearby list, which openNearby must have built.
        RecyclerView list = home.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        ((NBNearbyDataAdapter) adapter).setPredictions(Collections.singletonList(p));
        // View type 0 is used when creating the holder; a passed holder is rebound, which is how
        // stale views are tested.
        holder = holder != null ? holder : adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        return holder;
    }

    private static Prediction prediction(String values) {
        // Gson's fromJson parses this lenient JSON with unquoted keys and single quotes; values is
        // inserted verbatim, so null yields values:null.
        return new Gson().fromJson("{agency:{id:'harbor',name:'Harbor Area Transit'},route:{id:'12',title:'12'},"
                + "stop:{id:'4101',name:'Ferry Terminal'},values:" + values + "}", Prediction.class);
    }

    private static String value(Integer minutes) {
        // A null minutes becomes the literal minutes:null through string concatenation.
        return "{minutes:" + minutes + ",affectedByLayover:false,direction:{id:'12_OB',name:'Outbound'}}";
    }

    /**
     * Each row's first time is the server's, give or take the minute that may turn between the two
     * answers.
     */
    private boolean showsServerTimes() {
        List<Prediction> answer;
        try {
            // A fresh answer is fetched on each check, since the times change while the test
            // waits.
            answer = NBHttpOperation.getLNBClient().getPredictionsByLoc("37.78,-122.41", 1050, "key", 0).execute().body();
        } catch (java.io.IOException e) {
            // A failed request ends the test with an error instead of counting as a mismatch.
            throw new AssertionError(e);
        }
        for (View row : rows()) {
            int shown = shownMinutes(row);
            Prediction p = find(answer, text(row, R.id.route_name), text(row, R.id.stop_name));
            // A row whose time differs by more than one minute makes the check fail for now; shown
            // 5 against a server time of 6 passes, but 7 does not.
            if (Math.abs(shown - first(p, text(row, R.id.direction_name)).getMinutes()) > 1) {
                return false;
            }
        }
        return true;
    }

    private void openNearby(double lat, double lon) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix is simulated before Home is built, so the Nearby tab finds a location as soon as
        // it starts.
        shadowOf(manager).simulateLocation(location(lat, lon));
        // setup() drives Home through resume; the tests then read the Nearby list from its
        // recycler_view.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    /**
     * Finds the laid-out row whose route, stop and direction texts join to key, or null while no
     * such row is laid out.
     */
    private View rowFor(String key) {
        for (View row : rows()) {
            if ((text(row, R.id.route_name) + text(row, R.id.stop_name) + text(row, R.id.direction_name)).equals(key)) {
                return row;
            }
        }
        return null;
    }

    private List<View> rows() {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // A RecyclerView creates its child rows only during layout, so each call measures and lays
        // it out at 1080 by 20000 px; rows below that height would not be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Counts the adapter's items, including rows not laid out.
     */
    private int adapterSize() {
        return ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }


    /**
     * Matches by route title and stop name and returns the first match; a row missing from the
     * answer fails with an AssertionError.
     */
    private static Prediction find(List<Prediction> answer, String route, String stop) {
        for (Prediction p : answer) {
            if (p.getRoute().getTitle().equals(route) && p.getStop().getName().equals(stop)) {
                return p;
            }
        }
        throw new AssertionError("not in the server's answer: " + route + " at " + stop);
    }

    /**
     * Returns the first value whose destination matches the row's direction label.
     */
    private static Value first(Prediction p, String destination) {
        for (Value v : p.getValues()) {
            if (v.getDirection().getDestinationName().equals(destination)) {
                return v;
            }
        }
        throw new AssertionError(destination);
    }

    /**
     * The screen and the four string extras identify the stop and direction the tapped row was
     * for.
     */
    private static void assertStopExtras(Intent intent, Class<?> screen, Prediction p, String directionId) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(p.getAgency().getId(), intent.getStringExtra("agencyId"));
        assertEquals(p.getRoute().getId(), intent.getStringExtra("routeId"));
        assertEquals(p.getStop().getId(), intent.getStringExtra("stopId"));
        assertEquals(directionId, intent.getStringExtra("directionId"));
    }
}
