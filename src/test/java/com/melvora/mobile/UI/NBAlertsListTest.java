/*
 * Drives the schedule-alert list from end to end. An alert is stored in NBSharedPreferences under
 * Constants.getUrl2() and armed with NBAlarmManager. The list row is then checked, renamed through
 * AlertEditNamePopup, edited through NBEditAlert and deleted, and each step is checked against the
 * stored alerts and the shadow AlarmManager. NBEditAlertTest's helpers submit the edit screen and
 * read the scheduled alarms. The second test checks that a rename dialog still saves after the
 * list is recreated while the dialog is open.
 */
package com.melvora.mobile.UI;

import static com.melvora.mobile.TestState.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melvora.mobile.Model.NBScheduleAlarmData;
import com.melvora.mobile.R;
import com.melvora.mobile.TestServer;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBAlarmManager;
import com.melvora.mobile.Util.NBSharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NBAlertsListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    private static View row(NBAlertsList list) {
        // Gives the RecyclerView 100 ms of looper time to lay out before its first child is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((RecyclerView) list.findViewById(R.id.recycler_view_alerts)).getChildAt(0);
    }

    @Test
    public void listShowsRenamesEditsAndDeletesTheAlert() {
        Application app = RuntimeEnvironment.getApplication();
        NBSharedPreferences prefs = NBSharedPreferences.getInstance(app);
        NBScheduleAlarmData alert = new NBScheduleAlarmData();
        alert.busUniqueKey = "12,4101,12_OB";
        alert.hours = 7;
        alert.mins = 5;
        // Days use the app's Monday-first numbering (see NBEditAlertTest.submit), so "0,2" shows
        // as "Mon, Wed" below.
        alert.day = "0,2";
        // Base of this alert's alarm request codes; NBEditAlertTest.alarmDay subtracts it to
        // recover each alarm's Calendar day.
        alert.mPendingIntentId = 1000;
        alert.setAgencyId("harbor");
        alert.setAgencyName("Harbor Area Transit");
        alert.setRouteId("12");
        alert.setRouteName("12 - Ferry / Mission");
        alert.setStopId("4101");
        alert.setStopName("Ferry Terminal");
        alert.setDirectionId("12_OB");
        alert.setDirectionName("Outbound");
        prefs.addScheduleAlarm(alert, Constants.getUrl2());
        // One alarm is armed per listed day, which is why two alarms are counted after the rename.
        NBAlarmManager.setAlert(app, alert);

        ActivityController<NBAlertsList> controller = Robolectric.buildActivity(NBAlertsList.class).setup();
        NBAlertsList list = controller.get();
        View row = row(list);
        assertEquals(app.getString(R.string.alert_default_name), text(row, R.id.alarm_name));
        // Hours 7 and minutes 5 show in 12-hour form with a two-digit minute, and the am/pm marker
        // sits in its own view.
        assertEquals("7:05", text(row, R.id.alarm_time));
        assertEquals("am", text(row, R.id.alarm_time_am_pm));
        assertEquals("Mon, Wed", text(row, R.id.alarm_frequency));
        assertEquals("12 - Ferry / Mission", text(row, R.id.alarm_route));
        assertEquals("Harbor Area Transit", text(row, R.id.alarm_agency));
        assertEquals(View.GONE, list.findViewById(R.id.no_data).getVisibility());

        row.findViewById(R.id.edit_alert_name_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertEditNamePopup popup = (AlertEditNamePopup) list.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) popup.getView().findViewById(R.id.alert_name)).setText(" Work ");
        popup.getView().findViewById(R.id.alert_save).performClick();
        row = row(list);
        assertEquals("Work", text(row, R.id.alarm_name));
        assertEquals("Work", prefs.getAlarmData(alert.busUniqueKey, Constants.getUrl2()).alarmText);
        // Renaming changes only the text; both day alarms stay armed.
        assertEquals(2, NBEditAlertTest.alarms(app).getScheduledAlarms().size());

        row.findViewById(R.id.alarm).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(NBEditAlert.class.getName(), editIntent.getComponent().getClassName());
        NBEditAlert edit = Robolectric.buildActivity(NBEditAlert.class, editIntent).setup().get();
        // Sets 18:45 on app day 4 (Friday) only, replacing the Monday and Wednesday alarms.
        NBEditAlertTest.submit(edit, 18, 45, 4);
        // The list picks up the edit only through this pause/resume cycle, after which its row is
        // read afresh.
        controller.pause().resume();
        row = row(list);
        assertEquals("6:45", text(row, R.id.alarm_time));
        assertEquals("pm", text(row, R.id.alarm_time_am_pm));
        assertEquals("Fri", text(row, R.id.alarm_frequency));
        assertEquals("Work", text(row, R.id.alarm_name));
        List<NBScheduleAlarmData> stored = prefs.getAlarmDataList(Constants.getUrl2());
        assertEquals(1, stored.size());
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = NBEditAlertTest.alarms(app).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // One exact Friday alarm remains; alarmDay returns Calendar's numbering, in which Friday
        // is 6.
        assertEquals(6, NBEditAlertTest.alarmDay(scheduled.get(0), stored.get(0)));

        // Delete must drop the stored alert, cancel its alarms and show the empty view.
        row.findViewById(R.id.delete_alert_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getAlarmDataList(Constants.getUrl2()).isEmpty());
        assertTrue(NBEditAlertTest.alarms(app).getScheduledAlarms().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void renameStillSavesAfterTheListIsRecreated() {
        NBSharedPreferences prefs = NBSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        NBScheduleAlarmData alert = new NBScheduleAlarmData();
        alert.busUniqueKey = "30,4201,30_OB";
        alert.hours = 8;
        alert.day = "1";
        prefs.addScheduleAlarm(alert, Constants.getUrl2());
        ActivityController<NBAlertsList> controller = Robolectric.buildActivity(NBAlertsList.class).setup();
        row(controller.get()).findViewById(R.id.edit_alert_name_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreated while the dialog is open; the popup found by tag afterwards is the restored
        // one, and saving through it must still reach the new list.
        NBAlertsList list = controller.recreate().get();
        AlertEditNamePopup popup = (AlertEditNamePopup) list.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) popup.getView().findViewById(R.id.alert_name)).setText("Home");
        popup.getView().findViewById(R.id.alert_save).performClick();
        assertEquals("Home", text(row(list), R.id.alarm_name));
        // Removes the alert this test stored.
        prefs.removeAlarm(alert, Constants.getUrl2());
    }
}
