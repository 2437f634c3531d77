/*
 * Schedules and cancels exact, one-shot wake-up alarms for a saved bus-stop alert on selected
 * weekdays. Days are stored as comma-separated numbers from the app's own Monday-first scheme (0
 * to 6). They are converted to java.util.Calendar day numbers (Sunday 1 to Saturday 7) through a
 * lookup table. Each weekday gets its own PendingIntent, whose request code is the alert's base id
 * plus that Calendar day. cancelAlarm can therefore clear all of them, and rescheduleAlert can
 * re-arm one day after it fires. getMilliSecs turns an hour, minute and weekday into the next
 * epoch time to fire.
 */
package com.melvora.mobile.Util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.melvora.mobile.Model.NBScheduleAlarmData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NBAlarmManager {

    private static final String TAG = "NBAlarmManager"; 

    public static class NBDayOfWeek {
        static int Mon = 0;
        static int Tue = 1;
        static int Wed = 2;
        static int Thu = 3;
        static int Fri = 4;
        static int Sat = 5;
        static int Sun = 6;
    }

    /**
     * Index i holds the app's day for Calendar day i + 1, so Sunday (1) sits at index 0 and maps
     * to 6.
     */
    private static int[] mapDayToNBDay = new int[] {     NBDayOfWeek.Sun,        // Sunday = 1
                                                     NBDayOfWeek.Mon,        // Monday = 2
                                                     NBDayOfWeek.Tue,        // Tuesday = 3
                                                     NBDayOfWeek.Wed,        // Wednesday = 4
                                                     NBDayOfWeek.Thu,        // Thursday = 5
                                                     NBDayOfWeek.Fri,        // Friday = 6
                                                     NBDayOfWeek.Sat        // Saturday = 7
                                                    };

    /**
     * Example: dayToNBDay(1) returns 6 and dayToNBDay(2) returns 0. Any day outside 1..7 throws
     * ArrayIndexOutOfBoundsException.
     */
    static public int dayToNBDay(int day) {
        return mapDayToNBDay[day-1];
    }
    /**
     * This is the reverse lookup by linear search. nbDayToDay(0) finds Mon at index 1 and returns
     * 2, and nbDayToDay(6) returns 1. Values with no match return -1.
     */
    static public int nbDayToDay(int nbDay) {
        for( int i=0; i< mapDayToNBDay.length; i++) {
            if ((mapDayToNBDay[i] == nbDay))
                return i+1;
        }
        return -1;
    }

    static public void setAlert (Context context, NBScheduleAlarmData mScheduleAlarmData) {
        // The default -1 matches no Calendar day, so no weekday is forced to the following week.
        setAlert(context ,mScheduleAlarmData , -1);
    }
    static public void setAlert (Context context, NBScheduleAlarmData mScheduleAlarmData, int todaysDay) {


        // Existing alarms for this alert are cleared first, so removed days stop firing and an
        // empty day list leaves no alarm.
        cancelAlarm(context, mScheduleAlarmData);

        if (mScheduleAlarmData.day == null || "".equals(mScheduleAlarmData.day)) {
            Log.d(TAG, "Not rescheduling alert, no day selected");
            return;
        }


        // This writes the expanded list back into the caller's object.
        if ("Everyday".equals(mScheduleAlarmData.day)) {
            mScheduleAlarmData.day = "0,1,2,3,4,5,6";
        }

        AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduleAlarmReciever.class);
        // The action carries the alert's key, which together with the request code is what
        // cancelAlarm matches.
        intent.setAction(mScheduleAlarmData.busUniqueKey);
        String day = mScheduleAlarmData.day;
        String daysSplit[] = day.split(",");
        for (String days : daysSplit) {
            // A token that is not a number throws NumberFormatException. A number with no Calendar
            // day gives -1 and is skipped.
            int dayNumber = nbDayToDay(Integer.parseInt(days));
            if (dayNumber < 1 || dayNumber > 7)
                continue;


            intent.putExtra("day", dayNumber);
            // Example: base id 100 and Monday (Calendar day 2) give request code 102.
            // FLAG_UPDATE_CURRENT puts this loop's "day" extra into the existing PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, mScheduleAlarmData.mPendingIntentId + dayNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            boolean setTodayTomorrowOrRestOfWeek = false;
            // When the day being set is today, the alarm is placed in the following week, even if
            // the time is still later today.
            if (dayNumber == todaysDay) {
                setTodayTomorrowOrRestOfWeek = true;
            }


            // These alarms fire once, so rescheduleAlert must re-arm them.
            // Below API 17 nothing is scheduled.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, getMilliSecs(mScheduleAlarmData.hours, mScheduleAlarmData.mins, dayNumber, setTodayTomorrowOrRestOfWeek), pendingIntent);
            else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, getMilliSecs(mScheduleAlarmData.hours, mScheduleAlarmData.mins, dayNumber, setTodayTomorrowOrRestOfWeek), pendingIntent);
            else
                Log.d(TAG, "Build.VERSION.SDK_INT < 19 -- Not set");
        }
    }

    /**
     * With -1 this redoes the whole schedule, using today's Calendar day as the day to push a week
     * ahead. Otherwise it re-arms only the given day, one week on.
     */
    static public void rescheduleAlert (Context context, NBScheduleAlarmData mScheduleAlarmData, int todaysDay) {
        if ( todaysDay == -1) {
            Log.d(TAG,"Migrating old alerts to new ones");
            setAlert (context ,mScheduleAlarmData , Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
            return;
        }

        AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Activity.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduleAlarmReciever.class);
        intent.setAction(mScheduleAlarmData.busUniqueKey);
        intent.putExtra("day",todaysDay);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, mScheduleAlarmData.mPendingIntentId + todaysDay, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Because this flag is true, getMilliSecs always adds a week. For example, a Tuesday 08:00
        // alarm re-armed on Tuesday lands on the next Tuesday at 08:00.
        boolean setTodayTomorrowOrRestOfWeek = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, getMilliSecs(mScheduleAlarmData.hours, mScheduleAlarmData.mins, todaysDay,setTodayTomorrowOrRestOfWeek), pendingIntent);
        else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            alarmManager.set(AlarmManager.RTC_WAKEUP, getMilliSecs(mScheduleAlarmData.hours, mScheduleAlarmData.mins, todaysDay, setTodayTomorrowOrRestOfWeek), pendingIntent);


    }

    static public void cancelAlarm(Context context, NBScheduleAlarmData mScheduleAlarmData) {
        try {
            Intent intent = new Intent(context, ScheduleAlarmReciever.class);
            intent.setAction(mScheduleAlarmData.busUniqueKey);
            AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Activity.ALARM_SERVICE);
            // PendingIntent matching ignores extras and flag 0 is used, so this finds the one
            // stored under the same action, receiver and request code. The base id itself is
            // cancelled as well as the seven per-day codes.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, mScheduleAlarmData.mPendingIntentId, intent, 0);
            alarmManager.cancel(pendingIntent);
            // Sunday -> 1 - Saturday -> 7
            for (int i = 1; i<=7; i++) {
                pendingIntent = PendingIntent.getBroadcast(context, mScheduleAlarmData.mPendingIntentId + i, intent, 0);
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns epoch milliseconds for the given weekday, hour and minute, with seconds and
     * milliseconds zeroed. The result moves one week later when setSecondAlert is true or the time
     * is already past.
     */
    static private long getMilliSecs(int hours, int mins, int dayNumber, boolean setSecondAlert) {

        // get a Calendar object with current time
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long now = cal.getTimeInMillis();

        // Set the appropriate day, hour, and minute

        cal.set(Calendar.DAY_OF_WEEK, dayNumber);
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, mins);
        long alarmTimeInMillis = cal.getTimeInMillis();

        // If this is today or a past day/time, set it to next week
        if (setSecondAlert || (alarmTimeInMillis < now)) {
            cal.add(Calendar.WEEK_OF_YEAR, 1);
            Log.d(TAG, "Setting it for next week");
        }

        Log.d(TAG,"Alert to be scheduled at: "+
                new SimpleDateFormat("MM/dd/yyyy 'at' h:mm a").format(cal.getTime())+
                " --millis["+cal.getTimeInMillis()+"]");


        return cal.getTimeInMillis();
    }

}
