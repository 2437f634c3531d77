/*
 * Drives MainActivity against the stub transit server and checks several parts of it: the
 * navigation drawer, the back stack and its titles, the profile and default-settings screens, the
 * feedback mail and the two stop list adapters. Before each test, clearPrefs empties the shared
 * MySharedPref object, and most tests read their results back through it or through Robolectric's
 * toast and started-activity records. Fragment switches and toasts are posted to the main looper,
 * so every step that changes screen idles the looper before asserting.
 */
package com.melvora.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.melvora.mobile.adapter.NewStopIdListAdapter;
import com.melvora.mobile.adapter.StopIdListAdapter;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.fragments.DefaultSettingsFragment;
import com.melvora.mobile.fragments.FragmentTab;
import com.melvora.mobile.fragments.HelpFragment;
import com.melvora.mobile.fragments.MyProfileFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The two RealTabHost shadows let FragmentTab's tab host run for real, which matters because
 * MainActivity opens on that fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class MainActivityTest {

    private Context app;
    private MySharedPref pref;

    // TestServer.start only starts a server when none exists yet, so every test class can call it
    // here.
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    // getInstance hands back the same store across tests, so it is cleared before each test. The
    // defaults asserted later, such as an update time of 30000 ms, are what a cleared store gives.
    @Before
    public void clearPrefs() {
        app = RuntimeEnvironment.getApplication();
        pref = MySharedPref.getInstance(app);
        pref.Clear();
    }

    // Clicks the drawer row at position row, passing row as its id as well. It then idles the main
    // looper so the posted fragment transaction commits before the container is read.
    private static Fragment open(MainActivity main, int row) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerRowsOpenTheirScreensAndBackKeepsTheTitleInStep() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The titles are indexed like the drawer rows, so titles[i] is the action bar title
        // expected for screens[i].
        String[] titles = main.getResources().getStringArray(R.array.navigation_drawer_parent_title);
        Class<?>[] screens = {FragmentTab.class, MyProfileFragment.class, EditScheduleAlarm.class,
                DefaultSettingsFragment.class, HelpFragment.class, FeedBack.class};
        // Setup alone puts row 0's FragmentTab in the container, so the loop starts at row 1.
        assertEquals(FragmentTab.class, shown(main).getClass());
        for (int i = 1; i < screens.length; i++) {
            assertEquals(screens[i], open(main, i).getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
        }
        // Help is reopened here and its help1 text is checked, and then Feedback is reopened. The
        // back loop below still expects rows 4 down to 0, one per press, so reopening a row must
        // not leave extra entries.
        assertEquals(HelpFragment.class, open(main, 4).getClass());
        assertEquals(main.getString(R.string.legacy_help_text),
                ((TextView) shown(main).getView().findViewById(R.id.help1)).getText().toString());
        open(main, 5);

        // Each back press must bring back both the screen and its title. Starting at length - 2
        // means the first press leaves Feedback, which is on top.
        for (int i = screens.length - 2; i >= 0; i--) {
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
        }
        // On the home screen the first back press only shows the exit toast; a second press then
        // finishes the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // The options item with id 7 must launch TermAndConditions, which the test confirms from
        // the next started activity's component.
        shadowOf(main).clickMenuItem(7);
        assertEquals(TermAndConditions.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myProfileStoresItsChoicesAndShowsThemAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 1 is MyProfileFragment. With cleared prefs it shows the 30 s default, stored as
        // 30000 ms.
        View v = open(main, 1).getView();
        assertEquals("30sec", ((TextView) v.findViewById(R.id.showfrequency)).getText().toString());
        assertEquals(30000, pref.getUpdateTime());

        ((SeekBar) v.findViewById(R.id.selected_frequency)).setProgress(45);
        ((SeekBar) v.findViewById(R.id.selected_distance)).setProgress(20);
        // Views 1 and 2 are the profile's two compound buttons. Turning on 2 while no favourite is
        // saved is refused with the add_fav_stop toast, which leaves 1 on and 2 off.
        v.findViewById(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.add_fav_stop), ShadowToast.getTextOfLatestToast());
        assertTrue(pref.getPreference(1));
        assertFalse(pref.getPreference(2));

        // After one favourite (route 12, stop 4103) is saved, the same click is accepted.
        pref.addFavorite(new Gson().fromJson("{route:{id:'12'},stop:{id:'4103'}}", NextBusData.class));
        v.findViewById(2).performClick();
        // Progress is stored scaled. On the frequency bar, 45 becomes 45000 ms. On the distance
        // bar, 20 becomes 600, at 30 per step, just as 10 gives 300 in the reset test.
        assertEquals(45000, pref.getUpdateTime());
        assertEquals(600, pref.getUpdatedDistance());

        // A fresh activity has to rebuild the screen from the store alone. The stored 600 reads as
        // 0.37 miles (600 divided by about 1609 per mile, to two places), and the bars come back
        // at 45 and 20.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        v = open(main, 1).getView();
        assertEquals("45sec", ((TextView) v.findViewById(R.id.showfrequency)).getText().toString());
        assertEquals("0.37 " + main.getString(R.string.miles),
                ((TextView) v.findViewById(R.id.showdistance)).getText().toString());
        assertEquals(45, ((SeekBar) v.findViewById(R.id.selected_frequency)).getProgress());
        assertEquals(20, ((SeekBar) v.findViewById(R.id.selected_distance)).getProgress());
        // Only the button turned on last stays checked, so 1 is off once 2 has been accepted.
        assertFalse(((CompoundButton) v.findViewById(1)).isChecked());
        assertTrue(((CompoundButton) v.findViewById(2)).isChecked());
    }

    @Test
    public void resetDefaultsClearsTheChoicesAndTheFiles() throws Exception {
        // Non-default values and a favourite are stored before the activity starts, so the reset
        // has every kind of state to undo.
        pref.setTime(45);
        pref.setPreference(2, true);
        pref.addFavorite(new Gson().fromJson("{route:{id:'12'},stop:{id:'4103'}}", NextBusData.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty cached.json in the app's files directory, which the reset is expected to
        // delete.
        File cached = new File(main.getFilesDir(), "cached.json");
        assertTrue(cached.createNewFile());
        View v = open(main, 1).getView();
        ((SeekBar) v.findViewById(R.id.selected_frequency)).setProgress(15);
        ((SeekBar) v.findViewById(R.id.selected_distance)).setProgress(10);
        // Seek bar moves are saved at once: progress 10 is already stored as 300 before any button
        // is pressed.
        assertEquals(300, pref.getUpdatedDistance());

        // Row 3 is DefaultSettingsFragment, and its common_btn resets the defaults.
        v = open(main, 3).getView();
        v.findViewById(R.id.common_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // The file may disappear only after the toast, so the test waits for it with waitUntil
        // instead of checking once.
        TestState.waitUntil(() -> !cached.exists());
        assertEquals(0, pref.getFavorites().length);
        assertFalse(pref.getPreference(2));

        // After the reset the profile shows the defaults again: 30 s, and a distance of 1050,
        // shown as 0.65 miles. Button 1 is back on.
        v = open(main, 1).getView();
        assertEquals("30sec", ((TextView) v.findViewById(R.id.showfrequency)).getText().toString());
        assertEquals("0.65 " + main.getString(R.string.miles),
                ((TextView) v.findViewById(R.id.showdistance)).getText().toString());
        assertEquals(30000, pref.getUpdateTime());
        assertEquals(1050, pref.getUpdatedDistance());
        assertTrue(((CompoundButton) v.findViewById(1)).isChecked());
    }

    @Test
    public void feedbackAsksForAMessageThenStartsTheMail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View v = open(main, 5).getView();
        // Clears activities started while the screen was opening, so the assertNull below sees
        // only what the empty submit starts.
        shadowOf(main).clearNextStartedActivities();
        v.findViewById(R.id.feedback_button).performClick();
        // With the fields empty, the submit shows feedback_error and starts nothing.
        assertEquals(main.getString(R.string.feedback_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) v.findViewById(R.id.feedback_name)).setText("Ann");
        ((EditText) v.findViewById(R.id.feedback_msg)).setText("The 12 was early");
        v.findViewById(R.id.feedback_button).performClick();
        // A filled form starts a chooser that wraps a mailto SENDTO intent. Its body begins with
        // the message and names the sender.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("The 12 was early") && text.contains("Name of Sender: Ann"));
    }

    // Builds a NextBusData for route 12 at stop 4103, Central Plaza, using the given JSON array as
    // its prediction values. Gson's lenient reader accepts the unquoted names and single quotes.
    private static NextBusData stop(String values) {
        return new Gson().fromJson("{route:{id:'12',title:'12'},stop:{id:'4103',name:'Central Plaza'},values:" + values + "}",
                NextBusData.class);
    }

    @Test
    public void stopIdRowWithoutPredictionsBinds() {
        ArrayList<NextBusData> rows = new ArrayList<>(Arrays.asList(stop("[]")));
        // StopIdListAdapter must bind a row that has no predictions. The stop label is the stop
        // string followed directly by the name.
        View row = new StopIdListAdapter(app, rows).getView(0, null, null);
        assertEquals(app.getString(R.string.stop) + "Central Plaza", TestState.text(row, R.id.txtStop));
    }

    @Test
    public void recycledStopRowWithoutPredictionsDropsTheEarlierTimes() {
        // One 4-minute prediction shows as "4 " in stop_timing.
        ArrayList<NextBusData> rows = new ArrayList<>(Arrays.asList(stop("[{minutes:4,direction:{name:'Outbound'}}]")));
        NewStopIdListAdapter adapter = new NewStopIdListAdapter(app, rows);
        View row = adapter.getView(0, null, null);
        assertEquals("4 ", TestState.text(row, R.id.stop_timing));
        // The same view is passed back as convertView, now with empty data, so any text left from
        // the first binding would still show.
        rows.set(0, stop("[]"));
        adapter.getView(0, row, null);
        assertEquals(app.getString(R.string.no_predictions), TestState.text(row, R.id.stop_destination_name));
        // Joining both fields checks that each of them is empty.
        assertEquals("", TestState.text(row, R.id.stop_timing) + TestState.text(row, R.id.stop_min));
    }
}
