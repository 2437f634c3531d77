/*
 * Exercises PredictionDetailScreen against the stub transit server. It covers opening from a
 * prediction passed as JSON, polling and its failure alert, agency messages, favourites, alarm
 * icons, and the route and vehicle fetches that feed the route map. stop12 fetches real server
 * data and retargets its stop, and open starts the screen from that string. Most tests begin with
 * Legacy.reset so prefs and the location helper are fresh. Worker threads answer asynchronously,
 * so results are awaited with TestState.waitUntil, which also advances the main looper.
 */
package com.melvora.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.BoundingBox;
import com.melvora.mobile.data.BusRouteData;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.ScheduleAlarmData;
import com.melvora.mobile.data.VehicleOnRouteData;
import com.melvora.mobile.thread.GetRouteMapThread;
import com.melvora.mobile.thread.GetVehicleOnRouteThread;
import com.melvora.mobile.tools.HttpCalls;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PredictionDetailScreenTest {

    /**
     * Makes sure the shared stub server is running, since both stop12 and the screen read from it.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Setup runs the screen through create, start and resume, with the JSON in the "raw" extra.
     */
    private static PredictionDetailScreen open(String raw) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PredictionDetailScreen.class).putExtra("raw", raw);
        return Robolectric.buildActivity(PredictionDetailScreen.class, intent).setup().get();
    }

    /** The server's prediction for route 12 outbound at the given stop of the data, as the "raw" extra. */
    private static String stop12(String stop) {
        // Blocks the test thread while it fetches the server's predictions for route 12 outbound
        // at stop 4104, then keeps the first one.
        JsonObject raw = JsonParser.parseString(HttpCalls.getGETResponseString(Constant.getRouteDetailsUrl()
                + "harbor/routes/12/stops/4104/predictions?direction=12_OB")).getAsJsonArray().get(0).getAsJsonObject();
        // Only the stop id is rewritten. The times and route stay the server's, while the screen's
        // stop changes, and with it the favourite and alarm keys.
        raw.getAsJsonObject("stop").addProperty("id", stop);
        return raw.toString();
    }

    @Test
    public void showsAndRefreshesTimesListsStopMessagesAndSavesFavourite() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MySharedPref pref = Legacy.reset(app);
        PredictionDetailScreen screen = open(stop12("4104"));

        ListView times = screen.findViewById(R.id.dest_and_timing);
        TextView updated = screen.findViewById(R.id.delay_message);
        String lastUpdated = screen.getString(R.string.last_updated_on);
        // The first fetch has landed once the list holds one row and the status line reads
        // last_updated_on.
        TestState.waitUntil(() -> times.getAdapter() != null && times.getAdapter().getCount() == 1
                && updated.getText().toString().startsWith(lastUpdated));
        // Blanking the status line means the next wait can only be satisfied by a new refresh, not
        // by the first one.
        updated.setText("");
        // The poll throttles on the wall clock, which the looper's clock doesn't move: age the last fetch too.
        Field last = PredictionDetailScreen.class.getDeclaredField("mLastUpdate");
        last.setAccessible(true);
        // Moving mLastUpdate back by one update period (30000 ms with reset prefs) makes the next
        // poll due. idleFor then runs the looper through that period so the poll fires.
        last.setLong(screen, last.getLong(screen) - pref.getUpdateTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pref.getUpdateTime()));
        TestState.waitUntil(() -> updated.getText().toString().startsWith(lastUpdated));

        View messages = screen.findViewById(R.id.agency_message_alert);
        // The agency message icon appears once messages have loaded. Clicking it opens a dialog
        // listing them, and this stop has two.
        TestState.waitUntil(() -> messages.getVisibility() == View.VISIBLE);
        messages.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) dialog.findViewById(R.id.agency_message_list)).getAdapter().getCount());

        // Tapping the empty star saves a favourite keyed as route,stop ("12,4104") and shows the
        // filled star.
        screen.findViewById(R.id.fav_uncheck).performClick();
        assertEquals("12,4104", pref.getFavorites()[0].getUniqueKey());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fav_check).getVisibility());
    }

    @Test
    public void failingPollsEndTheWaitAndRetryUntilTheAlert() throws Exception {
        Legacy.reset(RuntimeEnvironment.getApplication());
        // Stop 9999 is expected to make the polls fail, yet the first failure must still close the
        // wait dialog.
        PredictionDetailScreen screen = open(stop12("9999"));
        Dialog wait = ShadowDialog.getLatestDialog();
        TestState.waitUntil(() -> !wait.isShowing());
        Field last = PredictionDetailScreen.class.getDeclaredField("mLastUpdate");
        last.setAccessible(true);
        // This runs twice. Zeroing mLastUpdate makes the throttle treat the last fetch as long
        // past, 20 s of looper time lets the retry fire, and 500 ms of real time lets its request
        // fail.
        for (int retry = 0; retry < 2; retry++) {
            last.setLong(screen, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            Thread.sleep(500);
        }
        String unable = screen.getString(R.string.unable_msg);
        // After these failures the screen must report unable_msg in an AlertDialog.
        TestState.waitUntil(() -> unable.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }

    /**
     * BusRouteDetailsFragment needs Google's map renderer (its onCreate initialises the maps API),
     * so displayRoute refuses here; the route and vehicle fetches it starts once the map is ready
     * are run with the arguments it gives them.
     */
    @Test
    public void routeMapDataPathLoadsRouteAndVehicles() throws Exception {
        Legacy.reset(RuntimeEnvironment.getApplication());
        PredictionDetailScreen screen = open(stop12("4104"));
        screen.findViewById(R.id.route_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.googleplay_not_avail), ShadowToast.getTextOfLatestToast());

        // The callbacks can arrive on the worker threads, so the results pass through atomic
        // references that the waiting test thread reads.
        AtomicReference<BusRouteData> route = new AtomicReference<>();
        AtomicReference<VehicleOnRouteData[]> vehicles = new AtomicReference<>();
        // One local class serves both thread interfaces. Errors are ignored and show up only as a
        // timed-out wait.
        class Listener implements GetRouteMapThread.GetRouteMapThreadInterface, GetVehicleOnRouteThread.GetVehicleOnRouteThreadInterface {
            public void onGetRouteMapThreadReturn(BusRouteData data) { route.set(data); }
            public void onGetRouteMapThreadException(String error) { }
            public void onGetVehicleOnRouteThreadReturn(VehicleOnRouteData[] data) { vehicles.set(data); }
            public void onGetVehicleOnRouteThreadErrorReturn(ErrorRespondData error) { }
        }
        // Fetches the route map for agency harbor, route 12. The vehicle fetch takes a path built
        // with the route segment name from Constant.
        new GetRouteMapThread(screen, new Listener(), "harbor", "12").start();
        new GetVehicleOnRouteThread(screen.getApplication(), new Listener(), "harbor/" + Constant.getRouteName() + "/12/vehicles").start();
        TestState.waitUntil(() -> route.get() != null && vehicles.get() != null);
        // The stub's route 12 has 5 stops and 2 paths. Every vehicle returned must be on route 12
        // and inside the route's bounding box, with the edges counting as inside.
        assertEquals(5, route.get().stops.length);
        assertEquals(2, route.get().paths.length);
        assertTrue(vehicles.get().length > 0);
        BoundingBox box = route.get().boundingBox;
        for (VehicleOnRouteData bus : vehicles.get()) {
            assertEquals("12", bus.route.id);
            assertTrue(bus.lat >= box.latMin && bus.lat <= box.latMax && bus.lon >= box.lonMin && bus.lon <= box.lonMax);
        }
    }

    @Test
    public void aScreenKeepsItsOwnStopsAlertIconWhenAnotherStopsScreenOpened() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MySharedPref pref = Legacy.reset(app);
        // An everyday alarm for key 12,4104 should turn on the alarm icon of the 4104 screen only.
        pref.addScheduleAlarm(new Gson().fromJson("{busUniqueKey:'12,4104',day:'EveryDay'}", ScheduleAlarmData.class),
                Constant.getUrl3());
        // The first screen is set up and then paused, as happens when another activity opens over
        // it.
        ActivityController<PredictionDetailScreen> first = Robolectric.buildActivity(PredictionDetailScreen.class,
                new Intent(app, PredictionDetailScreen.class).putExtra("raw", stop12("4104"))).setup().pause();
        // Opening the 4103 screen, which has no alarm, must not change the first screen's icons
        // when that screen resumes.
        open(stop12("4103"));
        first.resume();
        // set_alert_show visible with set_alert gone is the has-alarm state.
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.set_alert_show).getVisibility());
        assertEquals(View.GONE, first.get().findViewById(R.id.set_alert).getVisibility());
    }

    @Test
    public void aStopWithoutPredictionsOpensShowingNone() throws Exception {
        Legacy.reset(RuntimeEnvironment.getApplication());
        // Reuses the server's prediction but empties its values, so the screen opens on a stop
        // with no times.
        JsonObject raw = JsonParser.parseString(stop12("4104")).getAsJsonObject();
        raw.add("values", new JsonArray());
        PredictionDetailScreen screen = open(raw.toString());
        assertEquals(screen.getString(R.string.no_predictions), ((TextView) screen.findViewById(R.id.time_one)).getText().toString());
    }

    @Test
    public void vehiclesOfAnUnknownRouteReachTheErrorCallback() {
        // Route 99 is expected to be unknown to the stub, so the vehicle thread must call the
        // error callback. The AtomicBoolean carries the flag back from the worker thread.
        AtomicBoolean failed = new AtomicBoolean();
        new GetVehicleOnRouteThread(RuntimeEnvironment.getApplication(), new GetVehicleOnRouteThread.GetVehicleOnRouteThreadInterface() {
            public void onGetVehicleOnRouteThreadReturn(VehicleOnRouteData[] data) { }
            public void onGetVehicleOnRouteThreadErrorReturn(ErrorRespondData error) { failed.set(true); }
        }, "harbor/" + Constant.getRouteName() + "/99/vehicles").start();
        TestState.waitUntil(failed::get);
    }
}
