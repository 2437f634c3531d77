/*
 * Tests the alert editor and the alarms it arms, and provides helpers reused by NBAlertsListTest.
 * newAlertIntent builds the editor's extras, submit sets the time and days and saves, alarms
 * returns the shadow AlarmManager, and alarmDay maps an exact alarm back to its Calendar day. The
 * first test saves an alert for today and the next day and checks one stored record and two alarms
 * at 7:30 within about a week. It fires today's alarm, expects a notification with three minute
 * counts, and expects that alarm rearmed exactly one week later. The second test checks that
 * on-screen edits survive pause and resume.
 */
package com.melvora.mobile.UI;

import static com.melvora.mobile.TestState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TimePicker;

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

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NBEditAlertTest {

    /**
     * Day toggles in the app's Monday-first order, so index d is app day d.
     */
    static final int[] DAY_BUTTONS = {R.id.alert_day_mo, R.id.alert_day_tu, R.id.alert_day_we, R.id.alert_day_th,
            R.id.alert_day_fr, R.id.alert_day_sa, R.id.alert_day_su};
    /**
     * 7 × 24 × 3600 × 1000 = 604,800,000 ms.
     */
    private static final long WEEK = 7 * 24 * 3600 * 1000L;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** The extras a Nearby row or the detail screen passes for route 12 outbound at Ferry Terminal. */
    static Intent newAlertIntent(Context context) {
        return new Intent(context, NBEditAlert.class).putExtra("agencyId", "harbor")
                .putExtra("agencyName", "Harbor Area Transit").putExtra("routeId", "12")
                .putExtra("routeName", "12 - Ferry / Mission").putExtra("stopId", "4101")
                .putExtra("stopName", "Ferry Terminal").putExtra("directionId", "12_OB")
                .putExtra("directionName", "Outbound");
    }

    /** Sets the picker and selects exactly the given days (0 = Monday), then submits. */
    static void submit(NBEditAlert edit, int hour, int minute, int... days) {
        TimePicker picker = edit.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        for (int d = 0; d < 7; d++) {
            // wanted becomes true when any listed day equals d; e.g. days {0, 2} select Monday and
            // Wednesday.
            boolean wanted = false;
            for (int day : days) {
                wanted |= day == d;
            }
            // The buttons toggle, so a click only where the state differs leaves exactly the
            // requested set, whatever was selected on opening.
            if (edit.findViewById(DAY_BUTTONS[d]).isSelected() != wanted) {
                edit.findViewById(DAY_BUTTONS[d]).performClick();
            }
        }
        edit.findViewById(R.id.submitButton).performClick();
    }

    static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The Calendar day (1 = Sunday) of an exact alarm of this alert, from its request code. */
    static int alarmDay(ShadowAlarmManager.ScheduledAlarm alarm, NBScheduleAlarmData alert) {
        // The saved intent's action is the alert's busUniqueKey, which ties the alarm to this
        // alert.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(alert.busUniqueKey, intent.getAction());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // Request codes are mPendingIntentId plus the Calendar day; e.g. id 1000 on a Friday (6)
        // gives 1006.
        return shadowOf(alarm.operation).getRequestCode() - alert.mPendingIntentId;
    }

    @Test
    public void createStoresAndArmsEachDayAndTheAlarmNotifiesAndRearmsAWeekLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Calendar days run from 1 = Sunday to 7 = Saturday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The next Calendar day, wrapping Saturday to Sunday: 7 % 7 + 1 = 1, while Monday (2)
        // gives 3.
        int otherDay = today % 7 + 1;
        NBEditAlert edit = Robolectric.buildActivity(NBEditAlert.class, newAlertIntent(app)).setup().get();
        // dayToNBDay converts each day to the Monday-first index that submit expects.
        submit(edit, 7, 30, NBAlarmManager.dayToNBDay(today), NBAlarmManager.dayToNBDay(otherDay));
        assertTrue(edit.isFinishing());

        List<NBScheduleAlarmData> stored = NBSharedPreferences.getInstance(app).getAlarmDataList(Constants.getUrl2());
        assertEquals(1, stored.size());
        NBScheduleAlarmData alert = stored.get(0);
        assertEquals("12,4101,12_OB", alert.busUniqueKey);
        assertEquals(7, alert.hours);
        assertEquals(30, alert.mins);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms(app).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm todays = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            int day = alarmDay(alarm, alert);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(day, at.get(Calendar.DAY_OF_WEEK));
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
            // Each trigger may lie from one minute in the past up to a week and an hour ahead.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() - 60000
                    && alarm.getTriggerAtMs() <= System.currentTimeMillis() + WEEK + 3600000);
            if (day == today) {
                todays = alarm;
            }
        }

        // Robolectric keeps the one Intent NBAlarmManager fills for every day, where the system keeps
        // a copy per PendingIntent: its "day" is set back to this alarm's own before it is sent.
        shadowOf(todays.operation).getSavedIntent().putExtra("day", today);
        todays.operation.send();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears asynchronously, so it is polled for.
        waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("12 - Ferry / Mission", shadowOf(notification).getContentTitle());
        assertTrue(String.valueOf(shadowOf(notification).getContentText()),
                shadowOf(notification).getContentText().toString().matches("Ferry Terminal \\(Outbound\\): \\d+, \\d+, \\d+ min"));

        // The expected rearm time is today's date at 7:30:00.000 plus one week.
        Calendar todayAt730 = Calendar.getInstance();
        todayAt730.set(Calendar.HOUR_OF_DAY, 7);
        todayAt730.set(Calendar.MINUTE, 30);
        todayAt730.set(Calendar.SECOND, 0);
        todayAt730.set(Calendar.MILLISECOND, 0);
        todayAt730.add(Calendar.WEEK_OF_YEAR, 1);
        scheduled = alarms(app).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Only today's alarm fired, so only its new trigger is checked.
            if (alarmDay(alarm, alert) == today) {
                assertEquals(todayAt730.getTimeInMillis(), alarm.getTriggerAtMs());
            }
        }
    }

    @Test
    public void editsOnScreenSurvivePauseAndResume() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<NBEditAlert> controller = Robolectric.buildActivity(NBEditAlert.class, newAlertIntent(app)).setup();
        NBEditAlert edit = controller.get();
        TimePicker picker = edit.findViewById(R.id.timePicker);
        // Today in the app's numbering, where 0 is Monday.
        int today = NBAlarmManager.dayToNBDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        picker.setHour(15);
        picker.setMinute(10);
        // Selects the day three after today, wrapping; e.g. Friday (4) gives (4 + 3) % 7 = 0,
        // Monday.
        edit.findViewById(DAY_BUTTONS[(today + 3) % 7]).performClick();

        controller.pause().resume();
        assertEquals(15, (int) picker.getHour());
        assertEquals(10, (int) picker.getMinute());
        assertTrue(edit.findViewById(DAY_BUTTONS[(today + 3) % 7]).isSelected());
        edit.findViewById(R.id.submitButton).performClick();
        NBScheduleAlarmData stored = NBSharedPreferences.getInstance(app).getAlarmDataList(Constants.getUrl2()).get(0);
        assertEquals(15, stored.hours);
        // Two days are stored: the day clicked plus one that was already selected when the editor
        // opened, because the click turned its day on.
        assertEquals(2, stored.day.split(",").length);
    }
}
