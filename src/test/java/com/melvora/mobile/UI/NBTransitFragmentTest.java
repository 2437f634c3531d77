/*
 * Robolectric tests that drive the Transit tab of HomeActivity against a local test server, which
 * is started once for the whole class. Before each test the store is emptied, HomeActivity is
 * built, the Transit tab is selected, and the test waits until the list shows Ferry Terminal
 * predictions. The pick helper opens a selector's picker through the intent that home starts for a
 * result, taps a row in it and hands the picker's result back to home. The rows, showsStop,
 * waitForStop and holds helpers read the RecyclerView rows and wait until, or check for as long
 * as, they all belong to one stop.
 */
package com.melvora.mobile.UI;

import static com.melvora.mobile.TestState.shownMinutes;
import static com.melvora.mobile.TestState.text;
import static com.melvora.mobile.TestState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.R;
import com.melvora.mobile.Rest.NBHttpOperation;
import com.melvora.mobile.TestServer;
import com.melvora.mobile.TestState;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBSharedPreferences;
import com.melvora.mobile.Util.URLRedirector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NBTransitFragmentTest {

    private HomeActivity home;
    private BottomNavigationView navigation;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Without favourites Home opens on Nearby; the Transit tab is then chosen. */
    @Before
    public void openTransitTab() {
        TestState.emptyStore(RuntimeEnvironment.getApplication());
        // Both store changes come before buildActivity, so the new activity starts from an empty
        // store with this time setting.
        NBSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setTime(1);
        // setup() takes the activity through create, start and resume so its views and fragments
        // exist before they are searched.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        navigation = home.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_transit);
        // Each test starts only once the default stop's predictions are on screen, so picks never
        // race the first load.
        waitForStop("Ferry Terminal");
    }

    @Test
    public void pickedAgencyRouteDirectionAndStopShowTheStopsPredictionsAndComeBackWithTheTab() {
        pick(R.id.select_agency, "Harbor Area Transit");
        waitForStop("Ferry Terminal");
        // The hidden route S1 is not offered.
        assertEquals(Arrays.asList("12 - Ferry / Mission", "30 - Hillcrest"), pick(R.id.select_route, "30 - Hillcrest"));
        // Each pick changes the shown stop, and the test waits for the new one before opening the
        // next picker so a late load can't overwrite the next choice.
        waitForStop("Central Plaza");
        pick(R.id.select_direction, "Inbound");
        waitForStop("Hillcrest Terminal");
        pick(R.id.select_stop, "Oak & Fell");
        waitForStop("Oak & Fell");

        View row = rows().get(0);
        assertEquals("30 - Hillcrest", text(row, R.id.route_name));
        // The expected prediction is fetched straight from the same server with the route, stop
        // and direction ids behind the picks, so no arrival time is hardcoded;
        // toBlocking().first() waits for the first emitted list.
        Prediction expected = NBHttpOperation.getClient(URLRedirector.getURL("harbor"))
                .getPredictionForSelectedStop("harbor", "30", "4201", "30_IB", "YOUR_API_KEY", Constants.UNIX_TIME)
                .toBlocking().first().get(0);
        assertEquals(expected.getValues().get(0).getDirection().getDestinationName(), text(row, R.id.direction_name));
        // The screen and the direct fetch are read at different moments, so a minute boundary can
        // fall between them; with 5 fetched, 4 or 6 shown passes and 3 fails.
        int shown = shownMinutes(row);
        assertTrue(Math.abs(expected.getValues().get(0).getMinutes() - shown) <= 1);

        // Leaving for More and returning to Transit must bring back the same stop and the agency,
        // route and direction labels.
        navigation.setSelectedItemId(R.id.nav_more);
        // Running the queued tab switch first makes sure the Transit content is really left before
        // it is selected again.
        shadowOf(Looper.getMainLooper()).idle();
        navigation.setSelectedItemId(R.id.nav_transit);
        waitForStop("Oak & Fell");
        assertEquals("Harbor Area Transit", text(home.getWindow().getDecorView(), R.id.agency_value));
        assertEquals("30 - Hillcrest", text(home.getWindow().getDecorView(), R.id.route_value));
        assertEquals("Inbound", text(home.getWindow().getDecorView(), R.id.direction_value));
    }

    /**
     * The picked stop (Ferry Terminal) and the code's stop are polled every second: each shown
     * list stays that of the current mode over later polls.
     */
    @Test
    public void knownStopCodeShowsItsStopsPredictionsAndAnUnknownOneTheErrorDialog() {
        EditText code = home.findViewById(R.id.stop_id);
        // The stop code field must be visible on the Transit tab before a code is typed into it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.stop_id_layout).getVisibility());
        code.setText("14103");
        // The Done editor action submits the typed code.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForStop("Central Plaza");
        holds(() -> showsStop("Central Plaza"));
        // While a code's stop is shown, the picked stop's label is hidden but keeps its space.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.stop_value).getVisibility());

        // Clearing the code returns the list to the stop picked through the selectors.
        home.findViewById(R.id.stop_id_clear).performClick();
        waitForStop("Ferry Terminal");
        holds(() -> showsStop("Ferry Terminal"));

        // The latest dialog is kept so the wait can tell a new dialog apart by reference rather
        // than accept one shown earlier.
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        code.setText("99999");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> ShadowDialog.getLatestDialog() != shownBefore);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.transit_stop_code_error_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After an unknown code the list stays hidden and the no-predictions view stays shown
        // across later polls, not only at the first check.
        holds(() -> home.findViewById(R.id.transit_list_layout).getVisibility() == View.GONE
                && home.findViewById(R.id.no_predictions).getVisibility() == View.VISIBLE);
    }

    /** Opens the picker from the given selector and taps the row with that name; returns the names offered. */
    private List<String> pick(int selector, String name) {
        home.findViewById(selector).performClick();
        // Home starts the picker for a result; the captured intent is used to build the picker
        // just as the platform would launch it.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        NBTransitSelectionActivity selection = Robolectric.buildActivity(NBTransitSelectionActivity.class, request.intent).setup().get();
        ListView list = selection.findViewById(R.id.selection_list);
        List<String> names = new ArrayList<>();
        // getView with no recycled view inflates a fresh row for each position, so every offered
        // name is read even though nothing is laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.new_agency_list_txt));
        }
        // The name must be among those offered, since indexOf returns -1 otherwise.
        int position = names.indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The picker's result code and intent are delivered to home as its activity result,
        // completing the round trip that a real launch performs.
        shadowOf(home).receiveResult(request.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        return names;
    }

    /**
     * Rows count only while the list layout is visible; otherwise the result is empty, so
     * showsStop reports false.
     */
    private List<View> rows() {
        RecyclerView list = home.findViewById(R.id.transit_list);
        List<View> rows = new ArrayList<>();
        if (home.findViewById(R.id.transit_list_layout).getVisibility() == View.VISIBLE) {
            // Only child views that the RecyclerView has laid out are collected, not every adapter
            // item.
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private void waitForStop(String stopName) {
        // Queued main-thread work runs first, so tab switches and picks have taken effect before
        // polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> showsStop(stopName));
    }

    /** The shown rows are all of that stop, with times. */
    private boolean showsStop(String stopName) {
        // An empty list gives false, so a screen that hasn't loaded yet never counts as showing
        // the stop.
        List<View> rows = rows();
        for (View row : rows) {
            if (!stopName.equals(text(row, R.id.stop_name)) || text(row, R.id.prediction_time_first).isEmpty()) {
                return false;
            }
        }
        return !rows.isEmpty();
    }

    /** The condition stays true over the next few one-second polls. */
    private static void holds(BooleanSupplier condition) {
        // The supplier asserts every time waitUntil evaluates it, so one false reading fails the
        // test; it reports done only once 2500 ms have passed.
        long end = System.currentTimeMillis() + 2500;
        waitUntil(() -> {
            assertTrue(condition.getAsBoolean());
            return System.currentTimeMillis() >= end;
        });
    }
}
