/*
 * Robolectric tests of StopIdFragment on tab 2 of MainActivity's tab host, against a local test
 * server. Its agency, route, direction and stop spinners each load the next choices through fetch
 * threads, so every step waits for settled, meaning no thread from the app's thread package is
 * alive and the main looper is idle. The tests check the default choices, the predictions list,
 * adding a favourite, lookups by stop code, changing each spinner, and callbacks delivered after
 * the tab is left or the activity is destroyed. openStopIdTab resets the store, builds the
 * activity, selects tab 2 and fills the shared fields that the helpers and tests read.
 */
package com.melvora.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.google.gson.Gson;
import com.melvora.mobile.Legacy;
import com.melvora.mobile.MainActivity;
import com.melvora.mobile.R;
import com.melvora.mobile.RealTabHost;
import com.melvora.mobile.TestServer;
import com.melvora.mobile.TestState;
import com.melvora.mobile.data.AgencyData;
import com.melvora.mobile.data.AgencyListData;
import com.melvora.mobile.data.AgencyRouteListData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.NewDataStopandDirections;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.data.StopIdData;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class StopIdFragmentTest {

    // The preferences come from the reset, so the test can read back the favourite that the
    // fragment stores.
    private MySharedPref pref;
    private ActivityController<MainActivity> main;
    private FragmentTab tab;
    private View root;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private void openStopIdTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        pref = Legacy.reset(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        tab = (FragmentTab) main.get().getSupportFragmentManager().findFragmentByTag(FragmentTab.class.getName());
        ((FragmentTabHost) tab.getView()).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        root = tab.getChildFragmentManager().findFragmentByTag("stopId").getView();
    }

    private Spinner spinner(int id) {
        return root.findViewById(id);
    }

    @Test
    public void spinnersReachAStopAndStopCodesListPredictions() throws Exception {
        openStopIdTab();
        ListView predictions = root.findViewById(R.id.stop_predictions_list);
        // Predictions are checked only after the whole spinner chain has settled, so the defaults
        // below are final.
        TestState.waitUntil(() -> settled() && predictions.getAdapter() != null && predictions.getAdapter().getCount() > 0);
        assertEquals("harbor", ((AgencyListData) spinner(R.id.stop_id_agencies).getSelectedItem()).id);
        assertEquals("12", ((AgencyRouteListData) spinner(R.id.stop_id_route).getSelectedItem()).id);
        assertEquals("4101", stopId());
        assertEquals(1, predictions.getAdapter().getCount());
        View row = predictions.getAdapter().getView(0, null, predictions);
        // The timing text must be a number or any text, then a comma, a space, a number and a
        // trailing space; "5, 12 " matches.
        assertTrue(((TextView) row.findViewById(R.id.stop_timing)).getText().toString().matches("(\\d+|.+), \\d+ "));

        // Tapping the unselected icon stores one favourite keyed by route and stop id, "12,4101",
        // and shows the selected icon.
        root.findViewById(R.id.fav_unselected).performClick();
        NextBusData[] favourites = pref.getFavorites();
        assertEquals(1, favourites.length);
        assertEquals("12,4101", favourites[0].getUniqueKey());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fav_selected).getVisibility());

        ListView byCode = root.findViewById(R.id.stop_id_list);
        ((EditText) root.findViewById(R.id.stop_id)).setText("14103");
        root.findViewById(R.id.stop_id_button).performClick();
        // The known code 14103 makes the code list visible with two rows.
        TestState.waitUntil(() -> byCode.getVisibility() == View.VISIBLE && byCode.getAdapter().getCount() == 2);

        TextView error = root.findViewById(R.id.stop_code_error);
        ((EditText) root.findViewById(R.id.stop_id)).setText("99999");
        root.findViewById(R.id.stop_id_button).performClick();
        String unknown = root.getContext().getString(R.string.stop_code_error);
        // An unknown code shows the error view with the stop-code error text.
        TestState.waitUntil(() -> error.getVisibility() == View.VISIBLE && unknown.equals(error.getText().toString()));
    }

    /**
     * Each spinner change may start its fetch chain twice: a late answer of an earlier choice would
     * undo the next one, so a step waits until no fetch thread runs and nothing waits to run.
     */
    private static boolean settled() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Any live thread whose class is in the app's thread package counts as a fetch still
            // running.
            if (t.getClass().getName().startsWith("com.melvora.mobile.thread.")) {
                return false;
            }
        }
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    private String stopId() {
        Object stop = spinner(R.id.stop_id_stop).getSelectedItem();
        // Null when the stop spinner has no selection yet, so waits can compare it without
        // failing.
        return stop == null ? null : ((StopIdData) stop).id;
    }

    @Test
    public void anotherAgencyStartsFromItsFirstRouteDirectionAndStop() throws Exception {
        openStopIdTab();
        TestState.waitUntil(() -> settled() && "4101".equals(stopId()));
        // Each selection waits for the chain to settle on its expected stop before the next
        // change: route 1 gives 4103, direction 1 gives 4204, and stop position 3 gives 4201.
        spinner(R.id.stop_id_route).setSelection(1);
        TestState.waitUntil(() -> settled() && "4103".equals(stopId()));
        spinner(R.id.stop_id_directions).setSelection(1);
        TestState.waitUntil(() -> settled() && "4204".equals(stopId()));
        spinner(R.id.stop_id_stop).setSelection(3);
        TestState.waitUntil(() -> settled() && "4201".equals(stopId()));

        // After the agency change the test waits for a stop id starting with "v", then checks the
        // chain restarted at route V1, direction 0 and stop v1.
        spinner(R.id.stop_id_agencies).setSelection(2);
        TestState.waitUntil(() -> stopId() != null && stopId().startsWith("v"));
        assertEquals("V1", ((AgencyRouteListData) spinner(R.id.stop_id_route).getSelectedItem()).id);
        assertEquals(0, spinner(R.id.stop_id_directions).getSelectedItemPosition());
        assertEquals("v1", stopId());
    }

    @Test
    public void anotherAgencyHidesTheSelectedFavouriteIcon() throws Exception {
        openStopIdTab();
        TestState.waitUntil(() -> settled() && "4101".equals(stopId()));
        root.findViewById(R.id.fav_unselected).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.fav_selected).getVisibility());
        // The icon check runs straight after the agency change, without waiting, so the favourite
        // icon must switch back on the selection itself.
        spinner(R.id.stop_id_agencies).setSelection(2);
        assertEquals(View.GONE, root.findViewById(R.id.fav_selected).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fav_unselected).getVisibility());
    }

    @Test
    public void predictionsArrivingAfterLeavingPostNoRefresh() throws Exception {
        openStopIdTab();
        TestState.waitUntil(() -> settled() && "4101".equals(stopId()));
        StopIdFragment stopId = (StopIdFragment) tab.getChildFragmentManager().findFragmentByTag("stopId");
        ((FragmentTabHost) tab.getView()).setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh runs after tab 0 is shown; once everything settles, the handler must hold no
        // queued refresh.
        Runnable refresh = TestState.field(stopId, "detailsRunnable");
        refresh.run();
        TestState.waitUntil(StopIdFragmentTest::settled);
        assertFalse(((Handler) TestState.field(stopId, "handle")).hasCallbacks(refresh));
    }


    @Test
    public void resultsArrivingAfterTheScreenIsGoneAreDropped() throws Exception {
        openStopIdTab();
        StopIdFragment stopId = (StopIdFragment) tab.getChildFragmentManager().findFragmentByTag("stopId");
        // Every callback below runs after the activity is destroyed, with minimal objects; Gson
        // builds one empty direction, stop and prediction value. The test passes only if none of
        // them throws.
        main.pause().stop().destroy();
        Gson gson = new Gson();
        stopId.onGetAgencyListThreadReturn(new AgencyListData[] {new AgencyListData()});
        stopId.onGetAgencyObjectReturn(new AgencyData());
        stopId.onGetAgencyRouteListThreadReturn(new AgencyRouteListData[] {new AgencyRouteListData()});
        stopId.onGetNewStopAndDirectionThreadReturn(gson.fromJson("{directions:[{}],stops:[{}]}", NewDataStopandDirections.class));
        NextBusData[] found = gson.fromJson("[{values:[{}]}]", NextBusData[].class);
        stopId.onGetByStopCodeReturn(found);
        stopId.onGetAgencyStopDetailsThreadReturn(found);
    }
}
