/*
 * Drives bus arrival alerts end to end against TestServer under Robolectric. Screens and
 * MyAlarmManager store alerts in MySharedPref and arm alarms; the tests fire those alarms through
 * the shadow AlarmManager and then check the notification posted, the stored alerts left and the
 * alarms armed again. Expected text comes from the server's minutes read just before and just
 * after an alarm, since predictions may move between the two reads. One-shot, repeating and daily
 * alerts are stored under Constant's url1, url2 and url3 and notify with ids 101, 100 and 102.
 * Later tests count fires until an alert gives up after failed checks.
 */
package com.melvora.mobile;

import static com.melvora.mobile.TestState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.BusTimingData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.data.ScheduleAlarmData;
import com.melvora.mobile.fragments.SetAlertFragment;
import com.melvora.mobile.tools.AlarmReciever;
import com.melvora.mobile.tools.HttpCalls;
import com.melvora.mobile.tools.MyAlarmManager;
import com.melvora.mobile.tools.RepeatingAlarmReciever;
import com.melvora.mobile.tools.ScheduleAlarmReciever;

import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * RealTabHost and its Spec are installed as shadows for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class AlertsTest {

    // The route title the server gives route 12; expected notification text and stored daily
    // alerts carry it.
    private static final String ROUTE = "12 - Ferry / Mission";

    private Context app;
    private MySharedPref pref;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    // One TestServer is started for the whole class; stop() and the alerts' own checks read its
    // predictions.
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = MySharedPref.getInstance(app);
        // Cleared so that alerts stored by an earlier test can't change the counts and lookups
        // below.
        pref.Clear();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Route 12 outbound at Central Plaza, as the server answers it now. */
    private static NextBusData stop() {
        // A live request, so each call can return different minutes as the server's buses move on;
        // callers read it again after an alarm rather than keeping one answer.
        return new Gson().fromJson(HttpCalls.getGETResponseString(Constant.getRouteDetailsUrl()
                + "harbor/routes/12/stops/4103/predictions?direction=12_OB"), NextBusData[].class)[0];
    }

    /** "m1, m2": the first two predictions' minutes. */
    private static String minutes() {
        NextBusData now = stop();
        // Needs at least two predictions; with first buses at 3 and 13 minutes this gives "3, 13",
        // the form the one-shot and daily notifications show.
        return now.values[0].minutes + ", " + now.values[1].minutes;
    }

    private static int firstMinutes() {
        return stop().values[0].minutes;
    }

    private Notification waitForNotification(int id) throws InterruptedException {
        // Polls because the receivers do their work on their own threads, so the notification
        // appears some time after the alarm fires.
        waitUntil(() -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String arrival(String minutes) {
        // Builds the expected notification text: with minutes "3, 13" it is notify_txt, the route
        // title, a space, notify_txt1, a space, "3, 13", a space and Min.
        return app.getString(R.string.notify_txt) + ROUTE + " " + app.getString(R.string.notify_txt1) + " "
                + minutes + " " + app.getString(R.string.Min);
    }

    private static String receiver(ScheduledAlarm alarm) {
        // The receiver class is read from the intent saved in the alarm's PendingIntent.
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    private int count(Class<?> to) {
        int n = 0;
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            n += receiver(a).equals(to.getName()) ? 1 : 0;
        }
        return n;
    }

    /** Fires the one alarm for the given receiver, as AlarmManager would. */
    private ScheduledAlarm fire(Class<?> to) {
        // Exactly one alarm for the receiver must be armed, so an alarm left over from an earlier
        // setting fails the test here.
        assertEquals(1, count(to));
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (receiver(a).equals(to.getName())) {
                alarms.fireAlarm(a);
                return a;
            }
        }
        return null;
    }

    private static long tomorrowAt(int hours, int mins) {
        // Tomorrow at hours:mins to the second; a daily alert set for the current minute has
        // already passed today, so its alarm goes to this time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.MINUTE, mins);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static PredictionDetailScreen detailScreen(ActivityController<PredictionDetailScreen> c)
            throws InterruptedException {
        PredictionDetailScreen screen = c.setup().get();
        ListView list = screen.findViewById(R.id.dest_and_timing);
        // The adapter is set later than setup returns, so the test waits for it before touching
        // the screen.
        waitUntil(() -> list.getAdapter() != null);
        return screen;
    }

    private static ActivityController<PredictionDetailScreen> detailController() {
        // The detail screen reads the stop's predictions as JSON from the "raw" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PredictionDetailScreen.class)
                .putExtra("raw", new Gson().toJson(stop()));
        return Robolectric.buildActivity(PredictionDetailScreen.class, intent);
    }

    private static View alertDialog(PredictionDetailScreen screen) {
        screen.findViewById(R.id.set_alert).performClick();
        // Idling the main looper lets the dialog fragment's transaction commit, so that
        // findFragmentByTag finds it under the title_section5 tag.
        shadowOf(Looper.getMainLooper()).idle();
        SetAlertFragment dialog = (SetAlertFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(screen.getString(R.string.title_section5));
        return dialog.getView();
    }

    /** Checks both alerts with the minutes at the given spinner position and submits. */
    private static void choose(View dialog, int position) {
        ((CheckBox) dialog.findViewById(R.id.checkBoxAlert1)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.checkBoxAlert2)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.spinner1)).setSelection(position);
        ((Spinner) dialog.findViewById(R.id.spinner2)).setSelection(position);
        // Idles before the click so the spinner selections take effect, and after it so any work
        // the submit posts to the main looper has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneShotAlertFiresOnceWithTheServersMinutes() throws Exception {
        PredictionDetailScreen screen = detailScreen(detailController());
        choose(alertDialog(screen), 0);
        // Set again with other minutes: the earlier alarms must go.
        choose(alertDialog(screen), 1);
        // Two submits leave one one-shot alert under url1, with the 5 minutes of spinner position
        // 1, and one repeating alarm.
        BusTimingData[] stored = pref.getAlarmBusTimingData(Constant.getUrl1());
        assertEquals(1, stored.length);
        assertEquals(5, stored[0].timing);
        assertEquals(1, count(RepeatingAlarmReciever.class));
        // The detail screen's icons show scheduled alerts only; this one is cleared in the dialog.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.set_alert).getVisibility());

        String before = minutes();
        long wait = fire(AlarmReciever.class).triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 240000 && wait <= 300000);
        String text = text(waitForNotification(101));
        String after = minutes();
        // The server's minutes may change while the receiver works, so the text may match the
        // minutes read either before or after firing.
        assertTrue(text, text.equals(arrival(before)) || text.equals(arrival(after)));
        // A one-shot alert is removed from storage and leaves no alarm once it notifies.
        assertEquals(0, pref.getAlarmBusTimingData(Constant.getUrl1()).length);
        assertEquals(0, count(AlarmReciever.class));
    }

    @Test
    public void repeatingAlertRearmsUntilTheBusIsWithinItsMinutes() throws Exception {
        NextBusData stop = stop();
        BusTimingData alert = new BusTimingData();
        alert.busUniqueKey = stop.getUniqueKey();
        alert.url = stop.getUrlParamDir();
        alert.mPendingIntentId = 7;
        // Buses run every 10 minutes: the one after the first is 4 minutes farther than this.
        alert.timing = firstMinutes() + 6;
        pref.addAlarm(alert, Constant.getUrl2());
        MyAlarmManager.setNextAlarm2(app, alert, true, 1);

        fire(RepeatingAlarmReciever.class);
        // The receiver found the bus not yet within the alert's minutes, so it armed the alert
        // again within a minute and posted nothing.
        waitUntil(() -> !alarms.getScheduledAlarms().isEmpty());
        long wait = alarms.getScheduledAlarms().get(0).triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 40000 && wait <= 60000);
        assertNull(shadowOf(notifications).getNotification(100));

        // Now the bus after the first is as many minutes away as the alert asks.
        alert.timing = firstMinutes() + 10;
        pref.addAlarm(alert, Constant.getUrl2());
        String before = minutes();
        fire(RepeatingAlarmReciever.class);
        Notification n = waitForNotification(100);
        String after = minutes();
        // The repeating notification separates minutes as " ,", so "3, 13" is compared as "3 ,13".
        assertTrue(text(n), text(n).equals(arrival(before.replace(", ", " ,")))
                || text(n).equals(arrival(after.replace(", ", " ,"))));
        // Once it notifies, the repeating alert is removed and no alarm stays armed; tapping the
        // notification opens MainActivity.
        assertEquals(0, pref.getAlarmBusTimingData(Constant.getUrl2()).length);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Intent open = shadowOf(n.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void scheduledAlertFromTheDetailScreenNotifiesDailyAndItsIconRemovesIt() throws Exception {
        ActivityController<PredictionDetailScreen> c = detailController();
        PredictionDetailScreen screen = detailScreen(c);
        alertDialog(screen).findViewById(R.id.setAdvance).performClick();
        Intent advance = shadowOf(screen).getNextStartedActivity();
        SetScheduleAlert set = Robolectric.buildActivity(SetScheduleAlert.class, advance).setup().get();
        // The picker is set to the current hour and minute, a time not later than now, so the
        // alarm must be armed for tomorrow.
        Calendar now = Calendar.getInstance();
        int hours = now.get(Calendar.HOUR_OF_DAY), mins = now.get(Calendar.MINUTE);
        TimePicker time = set.findViewById(R.id.timePicker1);
        time.setCurrentHour(hours);
        time.setCurrentMinute(mins);
        set.findViewById(R.id.setAdvanceOne).performClick();
        // The daily alert is stored under the route and stop key "12,4103".
        ScheduleAlarmData stored = pref.getScheduleTimingData("12,4103", Constant.getUrl3());
        assertEquals("EveryDay", stored.day);
        assertEquals(ROUTE, stored.route);
        assertEquals(tomorrowAt(hours, mins), alarms.getScheduledAlarms().get(0).triggerAtTime);

        // Its time has come, and the bus after the first is as many minutes away as it asks.
        stored.timing = firstMinutes() + 10;
        pref.addScheduleAlarm(stored, Constant.getUrl3());
        String before = minutes();
        fire(ScheduleAlarmReciever.class);
        String text = text(waitForNotification(102));
        String after = minutes();
        assertTrue(text, text.equals(arrival(before)) || text.equals(arrival(after)));
        // After notifying, a daily alert is armed again for the same time tomorrow rather than
        // removed.
        waitUntil(() -> !alarms.getScheduledAlarms().isEmpty());
        assertEquals(tomorrowAt(hours, mins), alarms.getScheduledAlarms().get(0).triggerAtTime);

        // After a pause and resume, a screen with a daily alert hides set_alert and shows
        // set_alert_show; confirming its dialog removes the alert and its alarm and closes the
        // screen.
        c.pause().resume();
        assertEquals(View.GONE, screen.findViewById(R.id.set_alert).getVisibility());
        screen.findViewById(R.id.set_alert_show).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pref.getScheduleTimingData("12,4103", Constant.getUrl3()));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editScheduleAlarmListsEditsAndRemovesAnAlert() throws Exception {
        NextBusData stop = stop();
        Intent intent = new Intent(app, SetScheduleAlert.class).putExtra("key", stop.getUniqueKey())
                .putExtra("urlParams", stop.getUrlParamDir()).putExtra("route", ROUTE);
        SetScheduleAlert set = Robolectric.buildActivity(SetScheduleAlert.class, intent).setup().get();
        ((EditText) set.findViewById(R.id.scheduleAlarmEditText)).setText("To the ferry");
        ((TimePicker) set.findViewById(R.id.timePicker1)).setCurrentHour(7);
        ((TimePicker) set.findViewById(R.id.timePicker1)).setCurrentMinute(30);
        set.findViewById(R.id.setAdvanceOne).performClick();

        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.schedule_alarm_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("To the ferry", ((TextView) row.findViewById(R.id.schedule_alarm_text)).getText().toString());

        list.performItemClick(row, 0, 0);
        // Tapping a row opens SetScheduleAlert with the stored alert in the editAlarm extra, so
        // the picker starts at 7:30.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertNotNull(edit.getStringExtra("editAlarm"));
        SetScheduleAlert editor = Robolectric.buildActivity(SetScheduleAlert.class, edit).setup().get();
        TimePicker time = editor.findViewById(R.id.timePicker1);
        assertEquals(7, (int) time.getCurrentHour());
        assertEquals(30, (int) time.getCurrentMinute());
        time.setCurrentHour(8);
        editor.findViewById(R.id.setAdvanceOne).performClick();
        assertEquals(8, pref.getScheduleTimingData(stop.getUniqueKey(), Constant.getUrl3()).hours);
        // The alert's 7:30 alarm must go with the edit.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getScheduledAlarms().get(0).triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));

        // Resumed before the remove button is clicked, as a user returning from the editor would
        // be.
        mc.pause().resume();
        list.getAdapter().getView(0, null, list).findViewById(R.id.schedule_alarm_remove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming removes the stored alert, its row and its alarm.
        assertEquals(0, pref.getScheduleAlarmTimingData(Constant.getUrl3()).length);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Fires the alert's alarm once; true when it gave up with a notification. */
    private boolean givesUp(Class<?> to, int id) throws InterruptedException {
        // Waits until the alert is armed again or a notification appears, then clears all
        // notifications so that the next call sees only its own.
        fire(to);
        waitUntil(() -> count(to) == 1 || shadowOf(notifications).getNotification(id) != null);
        boolean gaveUp = shadowOf(notifications).getNotification(id) != null;
        notifications.cancelAll();
        return gaveUp;
    }

    /** Stores the daily alert with its slot now, so a failed check retries the same day, and arms it. */
    private void armDailyNow(ScheduleAlarmData daily) {
        daily.hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        daily.mins = Calendar.getInstance().get(Calendar.MINUTE);
        pref.addScheduleAlarm(daily, Constant.getUrl3());
        MyAlarmManager.setNextScheduleAlarm(app, daily, false, true, 1);
    }

    private int firesUntilGivingUp(Class<?> to, int id) throws InterruptedException {
        // Counts fires including the one that gave up, so giving up on the fourth fire returns 4;
        // it stops at 10 so that an alert that never gives up ends the loop.
        int fired = 1;
        while (!givesUp(to, id) && fired < 10) {
            fired++;
        }
        return fired;
    }

    @Test
    public void retryCountsStartAgainForTheNextFailingAlert() throws Exception {
        // The server doesn't know stop 9999, so every check fails.
        String unknown = "harbor/routes/12/stops/9999/predictions?direction=12_OB";
        BusTimingData alert = new Gson().fromJson("{mPendingIntentId:8,busUniqueKey:'12,4103',timing:5}",
                BusTimingData.class);
        ScheduleAlarmData daily = new Gson().fromJson(
                "{mPendingIntentId:9,busUniqueKey:'12,4103',timing:5,day:'EveryDay'}", ScheduleAlarmData.class);
        alert.url = daily.url = unknown;
        armDailyNow(daily);
        pref.addAlarm(alert, Constant.getUrl2());
        MyAlarmManager.setNextAlarm2(app, alert, true, 1);
        // Earlier failures in this process may have counted already.
        firesUntilGivingUp(RepeatingAlarmReciever.class, 100);
        firesUntilGivingUp(ScheduleAlarmReciever.class, 102);

        // The repeating alert removes itself on giving up, so it is stored and armed again; the
        // daily one stays armed, as fire's count check shows.
        pref.addAlarm(alert, Constant.getUrl2());
        MyAlarmManager.setNextAlarm2(app, alert, true, 1);
        // Two failures of each kind, with neither giving up, show that the counts started again
        // after the last give-up.
        for (int i = 0; i < 2; i++) {
            assertFalse(givesUp(RepeatingAlarmReciever.class, 100));
            assertFalse(givesUp(ScheduleAlarmReciever.class, 102));
        }
        // One good answer (the bus not due yet), then the stop fails again.
        alert.url = daily.url = stop().getUrlParamDir();
        alert.timing = daily.timing = firstMinutes() + 6;
        pref.addAlarm(alert, Constant.getUrl2());
        pref.addScheduleAlarm(daily, Constant.getUrl3());
        // A good answer with the bus not due yet must clear the two failures before it; otherwise
        // the repeating alert would give up after two more failures instead of four.
        assertFalse(givesUp(RepeatingAlarmReciever.class, 100));
        assertFalse(givesUp(ScheduleAlarmReciever.class, 102));
        alert.url = daily.url = unknown;
        pref.addAlarm(alert, Constant.getUrl2());
        pref.addScheduleAlarm(daily, Constant.getUrl3());
        // From a cleared count, the repeating alert gives up on its fourth failing fire and the
        // daily one on its seventh.
        assertEquals(4, firesUntilGivingUp(RepeatingAlarmReciever.class, 100));
        assertEquals(7, firesUntilGivingUp(ScheduleAlarmReciever.class, 102));
    }

    @Test
    public void alertDialogSurvivesARecreatedScreen() throws Exception {
        ActivityController<PredictionDetailScreen> c = detailController();
        alertDialog(detailScreen(c));
        // The recreated screen restores the alert dialog by its tag, and submitting it still
        // stores the alert for stop 12,4103.
        c.recreate();
        PredictionDetailScreen screen = c.get();
        SetAlertFragment dialog = (SetAlertFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(screen.getString(R.string.title_section5));
        choose(dialog.getView(), 1);
        assertEquals("12,4103", pref.getAlarmBusTimingData(Constant.getUrl1())[0].busUniqueKey);
    }

    @Test
    public void repeatingAlertForAStopWithoutPredictionsEndsWithANotice() throws Exception {
        BusTimingData alert = new Gson().fromJson("{mPendingIntentId:10,busUniqueKey:'12,4105',timing:5}", BusTimingData.class);
        // No direction of route 12 has this id, so the stop's reply holds no predictions.
        alert.url = "harbor/routes/12/stops/4103/predictions?direction=none";
        pref.addAlarm(alert, Constant.getUrl2());
        MyAlarmManager.setNextAlarm2(app, alert, true, 1);
        fire(RepeatingAlarmReciever.class);
        // An empty prediction list ends the alert on its first fire with the infoNotAvailable
        // notice and removes it from storage.
        assertEquals(app.getString(R.string.infoNotAvailable), text(waitForNotification(100)));
        assertEquals(0, pref.getAlarmBusTimingData(Constant.getUrl2()).length);
    }

    @Test
    public void unreadableRepliesCountTowardsGivingUp() throws Exception {
        Gson gson = new Gson();
        BusTimingData alert = gson.fromJson("{mPendingIntentId:14,busUniqueKey:'30,4203',timing:5}", BusTimingData.class);
        ScheduleAlarmData daily = gson.fromJson(
                "{mPendingIntentId:15,busUniqueKey:'30,4204',timing:5,day:'EveryDay'}", ScheduleAlarmData.class);
        // The routes list parses as entries without values, so reading their minutes fails.
        alert.url = daily.url = "harbor/routes?direction=12_OB";
        armDailyNow(daily);
        pref.addAlarm(alert, Constant.getUrl2());
        MyAlarmManager.setNextAlarm2(app, alert, true, 1);
        // Replies that parse but can't be read count like failed requests: four fires for the
        // repeating alert and seven for the daily one, the same limits as for an unknown stop.
        assertEquals(4, firesUntilGivingUp(RepeatingAlarmReciever.class, 100));
        assertEquals(0, pref.getAlarmBusTimingData(Constant.getUrl2()).length);
        assertEquals(7, firesUntilGivingUp(ScheduleAlarmReciever.class, 102));
    }

    @Test
    public void anotherAlertsFailuresLeaveAnAlertItsRetries() throws Exception {
        Gson gson = new Gson();
        BusTimingData first = gson.fromJson("{mPendingIntentId:11,busUniqueKey:'30,4201',timing:5}", BusTimingData.class);
        BusTimingData second = gson.fromJson("{mPendingIntentId:12,busUniqueKey:'12,4104',timing:5}", BusTimingData.class);
        first.url = second.url = "harbor/routes/12/stops/9999/predictions?direction=12_OB";
        pref.addAlarm(first, Constant.getUrl2());
        MyAlarmManager.setNextAlarm2(app, first, true, 1);
        // Three failures leave the first alert one short of giving up; if its count carried over,
        // the second alert's first failure would be its fourth.
        for (int i = 0; i < 3; i++) {
            assertFalse(givesUp(RepeatingAlarmReciever.class, 100));
        }
        // The user removes the failing alert and sets one for another stop.
        pref.removeAlarm(first, Constant.getUrl2());
        MyAlarmManager.cancelAlarm2(app, first);
        pref.addAlarm(second, Constant.getUrl2());
        MyAlarmManager.setNextAlarm2(app, second, true, 1);
        assertFalse(givesUp(RepeatingAlarmReciever.class, 100));
    }

    @Test
    public void dailyAlertGivesUpWhenItsTwoKindsOfFailureAlternate() throws Exception {
        ScheduleAlarmData daily = new Gson().fromJson(
                "{mPendingIntentId:13,busUniqueKey:'30,4202',timing:5,day:'EveryDay'}", ScheduleAlarmData.class);
        daily.url = "harbor/routes/12/stops/9999/predictions?direction=12_OB";
        armDailyNow(daily);
        // Six failures from the unknown stop leave the daily alert one short of its limit of
        // seven.
        for (int i = 0; i < 6; i++) {
            assertFalse(givesUp(ScheduleAlarmReciever.class, 102));
        }
        // Now an object comes in place of the list of predictions, as an error reply would.
        daily.url = "harbor?direction=12_OB";
        pref.addScheduleAlarm(daily, Constant.getUrl3());
        // A failure of the other kind is the seventh, so both kinds count toward a single limit.
        assertTrue(givesUp(ScheduleAlarmReciever.class, 102));
    }
}
