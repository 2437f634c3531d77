/*
 * Tests the stop detail screen for route 12 outbound at stop 4104 of agency "harbor", against the
 * test server. open() builds each activity and records its controller so that tearDown can take it
 * through pause, stop and destroy. setUp resets the store and preferences and sets a 1 s poll
 * interval. The first test compares the three shown times with a direct call to the prediction API
 * and waits for a later poll to refill cleared rows. It then checks the alerts dialog, the map URL
 * and the intent of each menu action. The second test toggles the favourite twice and checks the
 * result handed back.
 */
package com.melvora.mobile.UI;

import static com.melvora.mobile.TestState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.R;
import com.melvora.mobile.Rest.NBHttpOperation;
import com.melvora.mobile.TestServer;
import com.melvora.mobile.TestState;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBDatabaseController;
import com.melvora.mobile.Util.NBSharedPreferences;
import com.melvora.mobile.Util.URLRedirector;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NBDetailActivityTest {

    /**
     * Used in the favourite test to check what the activity stored.
     */
    private final NBDatabaseController db = NBDatabaseController.getInstance(RuntimeEnvironment.getApplication());
    /**
     * Every controller opened by a test, in opening order, for tearDown.
     */
    private final List<ActivityController<NBDetailActivity>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        TestState.emptyStore(RuntimeEnvironment.getApplication());
        NBSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).Clear();
        // Polls run on RxJava's real-time interval; 1 s keeps the test short.
        NBSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setTime(1);
    }

    @After
    public void tearDown() {
        for (ActivityController<NBDetailActivity> controller : opened) {
            // Takes each opened activity through the rest of its lifecycle so that none stays
            // resumed into the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void showsTheStopsTimesAlertsAndMapAndItsMenuStartsEachScreen() throws Exception {
        NBDetailActivity detail = open();
        TextView[] times = {detail.findViewById(R.id.detail_prediction_time_first),
                detail.findViewById(R.id.detail_prediction_time_second), detail.findViewById(R.id.detail_prediction_time_third)};
        // The rows must match the server's own answer within one minute, since a minute may turn
        // between the two calls.
        waitUntil(() -> showsServerTimes(times));
        // URLRedirector must map agency "cityline" to the base URL with "/api/pub/" replaced by
        // "/nb2/api/pub/".
        assertEquals(Constants.getBASE_URL(null).replace("/api/pub/", "/nb2/api/pub/"), URLRedirector.cnbAgencies.get("cityline"));
        // Blanking the rows and waiting again shows that a later poll, not just the first load,
        // refills them; a blank row counts as -9 in showsServerTimes.
        for (TextView time : times) {
            time.setText("");
        }
        waitUntil(() -> showsServerTimes(times));

        // The alert button is shown only after the alerts load, so it is waited for before the
        // click.
        waitUntil(() -> detail.findViewById(R.id.service_alert).isShown());
        detail.findViewById(R.id.service_alert).performClick();
        String alerts = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(alerts, alerts.contains("Mission & 9th: stop moved 50 m south during street works."));

        // detail.web is the screen's WebView; the query names agency, route and stop, and only the
        // prefix is checked because the coordinates after locLat vary.
        assertTrue(shadowOf(detail.web).getLastLoadedUrl().startsWith(
                Constants.getBASE_URL(null) + "map/?a=harbor&r=12&s=4104&locLat="));

        detail.findViewById(R.id.set_alert).performClick();
        Intent alert = shadowOf(detail).getNextStartedActivity();
        assertEquals(NBEditAlert.class.getName(), alert.getComponent().getClassName());
        // The four extras are joined with "|" so that one assertion covers them all.
        assertEquals("harbor|12|4104|12_OB", alert.getStringExtra("agencyId") + "|" + alert.getStringExtra("routeId")
                + "|" + alert.getStringExtra("stopId") + "|" + alert.getStringExtra("directionId"));

        Prediction stop = serverPrediction();
        detail.findViewById(R.id.show_walking_distance).performClick();
        Intent walking = shadowOf(detail).getNextStartedActivity();
        // Walking directions use the stop's coordinates from the same API, with an empty start
        // address and dirflg=w.
        assertEquals(Uri.parse("http://maps.google.com/maps?saddr=&daddr=" + stop.getStop().getLat() + ","
                + stop.getStop().getLon() + "&dirflg=w"), walking.getData());
        assertEquals("com.google.android.apps.maps", walking.getComponent().getPackageName());

        detail.findViewById(R.id.agency_detail).performClick();
        Intent agency = shadowOf(detail).getNextStartedActivity();
        assertEquals(NBAgencyDetail.class.getName(), agency.getComponent().getClassName());
        assertEquals("harbor", agency.getStringExtra("agencyId"));
        // The agency screen receives the stop code 14104, not the stop id 4104.
        assertEquals("14104", agency.getStringExtra("stopCode"));
    }

    @Test
    public void favoriteItemAddsThenRemovesTheStopAndTellsTheCaller() throws Exception {
        NBDetailActivity first = open();
        // On a stop that is not yet a favourite, this button adds it.
        first.findViewById(R.id.remove_favorite).performClick();
        waitUntil(() -> db.isFavoriteStop("harbor", "12", "4104", "12_OB"));
        assertEquals("Remove from favorites", ((TextView) first.findViewById(R.id.favorite_more_text)).getText().toString());
        first.finish();
        // Adding a favourite reports no result; only a removal sets RESULT_OK below.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());

        NBDetailActivity second = open();
        second.findViewById(R.id.remove_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(db.isFavoriteStop("harbor", "12", "4104", "12_OB"));
        second.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // The removed favourite's key joins agency, route, stop and direction: "harbor" + "12" +
        // "4104" + "12_OB".
        assertEquals("harbor12410412_OB", shadowOf(second).getResultIntent().getStringExtra("favoriteRemoved"));
    }

    private NBDetailActivity open() {
        // All three prediction times are passed as -1; the rows are then filled from the server,
        // as the first test waits for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NBDetailActivity.class)
                .putExtra("agencyId", "harbor").putExtra("agencyName", "Harbor Area Transit")
                .putExtra("routeId", "12").putExtra("routeName", "12 - Ferry / Mission")
                .putExtra("stopId", "4104").putExtra("stopName", "Mission & 9th")
                .putExtra("directionId", "12_OB").putExtra("directionName", "Mission & 16th")
                .putExtra("predictionTimeOne", -1).putExtra("predictionTimeTwo", -1).putExtra("predictionTimeThree", -1);
        ActivityController<NBDetailActivity> controller = Robolectric.buildActivity(NBDetailActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static Prediction serverPrediction() {
        // Calls the server directly with the app's base URL, blocks on the first emission and
        // takes element 0 of the returned list.
        return NBHttpOperation.getClient(Constants.getBASE_URL(null))
                .getPredictionForSelectedStop("harbor", "12", "4104", "12_OB", "key", 0).toBlocking().first().get(0);
    }

    /**
     * The three rows show the server's next three times for the direction, give or take the minute
     * that may turn between the two answers.
     */
    private static boolean showsServerTimes(TextView[] times) {
        Prediction answer = serverPrediction();
        for (int i = 0; i < 3; i++) {
            String text = times[i].getText().toString();
            // "Arriving" counts as 0 minutes and a blank row as -9, so a blank row cannot pass for
            // a time near zero.
            int shown = text.equals("Arriving") ? 0 : text.isEmpty() ? -9 : Integer.parseInt(text);
            // Example: shown 5 against server 6 passes; shown 5 against server 7 fails.
            if (Math.abs(shown - answer.getValues().get(i).getMinutes()) > 1) {
                return false;
            }
        }
        return true;
    }
}
