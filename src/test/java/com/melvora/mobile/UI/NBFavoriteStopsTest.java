/*
 * Tests the favourites list on HomeActivity. Before each test, saveTwoFavoritesFromNearby asks the
 * test server for Nearby rows at one point, toggles the favourite on the first two rows and
 * records their direction and first time in saved. Home then opens on the Favorites tab, and
 * openFavorites waits until every row shows a time. The tests cover listing, removal through the
 * detail screen, drag reordering, renaming, deleting, binding without a prediction, stored indices
 * after a move, and renaming after recreation, checking both the rows and the database controller.
 */
package com.melvora.mobile.UI;

import static com.melvora.mobile.TestState.location;
import static com.melvora.mobile.TestState.text;
import static com.melvora.mobile.TestState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvora.mobile.DataAdapters.NBFavoriteStopsAdapter;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.R;
import com.melvora.mobile.TestServer;
import com.melvora.mobile.TestState;
import com.melvora.mobile.Util.LNBtoCNBHelper;
import com.melvora.mobile.Util.NBDatabaseController;
import com.melvora.mobile.Util.NBSharedPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NBFavoriteStopsTest {

    /**
     * Controller returned by TestState; the tests read stored favourites through it.
     */
    private NBDatabaseController db;
    /** Direction and first time of the two Nearby rows saved as favourites, in their order. */
    private String[][] saved;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Saves the first two Nearby rows of point 37.78,-122.41 with their favourite toggle. */
    @Before
    public void saveTwoFavoritesFromNearby() {
        db = TestState.emptyStore(RuntimeEnvironment.getApplication());
        // The same preference that NBDetailActivityTest sets to 1 s as its poll interval, here set
        // to 600 s, far longer than a test runs.
        NBSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setTime(600);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With nothing saved, Home opens on Nearby; idling lets that fragment attach before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Starts the Nearby request for 37.78, -122.41 directly, with 500 passed as the last
        // argument.
        new LNBtoCNBHelper((NBNearByFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .makeLNBCall(home.getApplicationContext(), location(37.78, -122.41), 500);
        RecyclerView nearby = home.findViewById(R.id.recycler_view);
        // Rows arrive from the server asynchronously, and at least two are needed.
        waitUntil(() -> nearby.getAdapter().getItemCount() >= 2);
        saved = new String[2][];
        for (int i = 0; i < 2; i++) {
            View row = nearby.findViewHolderForAdapterPosition(i).itemView;
            // Direction and first time are recorded before the click, for comparison with the
            // Favorites rows later.
            saved[i] = new String[]{text(row, R.id.direction_name), text(row, R.id.prediction_time_first)};
            row.findViewById(R.id.set_favorite).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets any queued saves finish before both favourites are counted in the store.
        assertEquals(2, db.getAllTestFavoriteStops().size());
    }

    @Test
    public void listsTheFavoritesWithTheirPredictionsAndATapOpensTheDetailWhoseRemovalDropsTheRow() {
        HomeActivity home = openFavorites();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            assertEquals("Central Plaza", text(row, R.id.stop_name));
            assertEquals(saved[i][0], text(row, R.id.direction_name));
            // The first time may have moved by a minute between the two loads; minutes treats
            // non-numeric text as 0.
            assertTrue(Math.abs(minutes(saved[i][1]) - minutes(text(row, R.id.prediction_time_first))) <= 1);
        }

        row(list, 1).findViewById(R.id.favorite_stop).performClick();
        ShadowActivity.IntentForResult detailIntent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NBDetailActivity.class.getName(), detailIntent.intent.getComponent().getClassName());
        // Row 1 is the favourite for stop 4103.
        assertEquals("4103", detailIntent.intent.getStringExtra(NBDetailActivity.BUNDLE_STOP_ID));
        NBDetailActivity detail = Robolectric.buildActivity(NBDetailActivity.class, detailIntent.intent).setup().get();
        // This stop is already a favourite, so the click removes it.
        detail.findViewById(R.id.remove_favorite).performClick();
        detail.finish();
        // Robolectric does not route the finished activity's result back, so the detail's result
        // intent is handed to Home by hand.
        shadowOf(home).receiveResult(detailIntent.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The removal result drops row 1 and leaves the first saved favourite.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(saved[0][0], text(row(list, 0), R.id.direction_name));
    }

    @Test
    public void dragSwapsTheFavoritesWithTheirPredictionsAndAFreshLoadKeepsTheOrder() {
        RecyclerView list = openFavorites().findViewById(R.id.recycler_view);
        String firstTime = text(row(list, 0), R.id.prediction_time_first);

        View first = row(list, 0);
        // A long press starts the drag: DOWN 20 px into row 0, a wait past the long-press timeout,
        // ten MOVE steps of an eighth of a row each (1.25 rows in all), then UP.
        long downTime = SystemClock.uptimeMillis();
        float x = first.getWidth() / 2f;
        float y = 20;
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 10; step++) {
            y += first.getHeight() / 8f;
            list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Lets the drop and any store update finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Redrawn as a rename or an answer does, each row still shows its own favourite's times.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saved[1][0], text(row(list, 0), R.id.direction_name));
        assertEquals(saved[0][0], text(row(list, 1), R.id.direction_name));
        // Row 0's time moved with its favourite and now shows in row 1.
        assertEquals(firstTime, text(row(list, 1), R.id.prediction_time_first));

        // A fresh Home reads the order back from storage.
        RecyclerView reloaded = openFavorites().findViewById(R.id.recycler_view);
        assertEquals(saved[1][0], text(row(reloaded, 0), R.id.direction_name));
        assertEquals(saved[0][0], text(row(reloaded, 1), R.id.direction_name));
    }

    @Test
    public void renameShowsAndKeepsTheNewName() {
        HomeActivity home = openFavorites();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        row(list, 1).findViewById(R.id.set_favorite_name_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment popup = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) popup.getDialog().findViewById(R.id.favorite_name)).setText("  Work  ");
        popup.getDialog().findViewById(R.id.favorite_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Work", text(row(list, 1), R.id.favorite_name));

        RecyclerView reloaded = openFavorites().findViewById(R.id.recycler_view);
        assertEquals("Work", text(row(reloaded, 1), R.id.favorite_name));
        // The renamed row kept its direction, so the name was saved to the right favourite.
        assertEquals(saved[1][0], text(row(reloaded, 1), R.id.direction_name));
    }

    @Test
    public void deleteRemovesTheRowAndTheEntryAndWithNoneLeftTheNoDataViewShows() {
        HomeActivity home = openFavorites();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        View noData = home.findViewById(R.id.no_data);
        // Hidden while any favourite remains.
        assertEquals(View.GONE, noData.getVisibility());

        row(list, 0).findViewById(R.id.delete_favorite_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(saved[1][0], text(row(list, 0), R.id.direction_name));
        assertEquals(1, db.getAllTestFavoriteStops().size());
        assertEquals(View.GONE, noData.getVisibility());

        row(list, 0).findViewById(R.id.delete_favorite_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getAllTestFavoriteStops().size());
        assertEquals(View.VISIBLE, noData.getVisibility());
    }

    @Test
    public void aRowReboundToAFavoriteWithoutPredictionShowsNoTimes() {
        RecyclerView list = openFavorites().findViewById(R.id.recycler_view);
        NBFavoriteStopsAdapter adapter = (NBFavoriteStopsAdapter) list.getAdapter();
        // One holder is bound to row 0 and then rebound to row 1, whose prediction is cleared, so
        // any time left over from row 0 would show.
        NBFavoriteStopsAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        // An answer without this favourite's direction leaves it no prediction.
        adapter.updatePredictionTime(1, null);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.prediction_layout_first).getVisibility());
    }

    @Test
    public void aFavoriteWhoseFirstValueHasNoMinutesBindsWithoutATime() {
        // Uses the favourites saved in setup; only the adapter's prediction for position 0 is
        // replaced.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        NBFavoriteStopsAdapter adapter = (NBFavoriteStopsAdapter) list.getAdapter();
        // A prediction whose single value has a direction but no minutes.
        adapter.updatePredictionTime(0, new Gson().fromJson(
                "{values:[{affectedByLayover:false,direction:{id:'12_OB',name:'Outbound'}}]}", Prediction.class));
        NBFavoriteStopsAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.prediction_layout_first).getVisibility());
    }

    @Test
    public void aMoveStoresTheFavoritesWithIndices0And1() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((NBFavoriteStopsAdapter) ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter()).onItemMove(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getAllTestFavoriteStops().get(0).getIndex());
        assertEquals(1, db.getAllTestFavoriteStops().get(1).getIndex());
    }

    @Test
    public void renameStillSavesAfterTheScreenIsRecreated() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the rename dialog for row 1 before recreation.
        row(controller.get().findViewById(R.id.recycler_view), 1).findViewById(R.id.set_favorite_name_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation restores the dialog by tag; saving through the restored dialog must reach
        // both the new list and the store.
        HomeActivity home = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment popup = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) popup.getDialog().findViewById(R.id.favorite_name)).setText("Work");
        popup.getDialog().findViewById(R.id.favorite_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Work", text(row(home.findViewById(R.id.recycler_view), 1), R.id.favorite_name));
        assertEquals("Work", db.getAllTestFavoriteStops().get(1).getName());
    }

    /** With favourites saved Home opens on the Favorites tab; waits until every row has its times. */
    private static HomeActivity openFavorites() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Favourites exist at this point, so the container must hold NBFavoriteStops.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NBFavoriteStops);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitUntil(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // An empty first time means the row has not yet received its prediction.
                if (text(row(list, i), R.id.prediction_time_first).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        return home;
    }

    private static View row(RecyclerView list, int position) {
        // Only laid-out rows have a holder; for any other position this returns null and the call
        // on it throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int minutes(String time) {
        // Whole numbers parse; any other text, such as "Arriving", counts as 0 minutes.
        return time.matches("\\d+") ? Integer.parseInt(time) : 0;
    }
}
