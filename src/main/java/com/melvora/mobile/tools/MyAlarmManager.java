/*
 * Each method builds a broadcast PendingIntent for a receiver class, with the item's busUniqueKey
 * as action and mPendingIntentId as request code. The cancel methods rebuild the same intent so
 * am.cancel matches it, and a new set with the same PendingIntent replaces the pending alarm.
 * Schedules go to ScheduleAlarmReciever, one-shot timings to AlarmReciever and repeating timings
 * to RepeatingAlarmReciever.
 */
package com.melvora.mobile.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melvora.mobile.data.BusTimingData;
import com.melvora.mobile.data.ScheduleAlarmData;

import java.util.Calendar;

/***
 * Sets and cancels the alarms for scheduled and repeating bus notifications.
 *
 */
public class MyAlarmManager {

	/**
	 * With isFireNow, the alarm is first set for now plus RequestFrequency.requestTime(timing,
	 * arrivalTime). If today's hours:mins slot is then more than 90 minutes in the past, that
	 * alarm is replaced by the next slot. Example: slot 08:00, now 10:00, 120 > 90, so an EveryDay
	 * schedule moves to 08:00 tomorrow. Without isFireNow, today's slot is used unless it has
	 * already passed; then it moves on a day or by setUpDay.
	 */
	public static void setNextScheduleAlarm(Context context, ScheduleAlarmData schedule, boolean isFireNow, boolean isFirstTime, int arrivalTime) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ScheduleAlarmReciever.class);
		intent.setAction(schedule.busUniqueKey);
		PendingIntent pi = PendingIntent.getBroadcast(context, schedule.mPendingIntentId, intent, 0);
		
		if(isFireNow){
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RequestFrequency.requestTime(schedule.timing, arrivalTime), pi);
			Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	        calendar.set(Calendar.HOUR_OF_DAY, schedule.hours);
	        calendar.set(Calendar.MINUTE, schedule.mins);
	        calendar.set(Calendar.SECOND, 0);
	        calendar.set(Calendar.MILLISECOND, 0);
			// 90 × 60 × 1000 = 5,400,000 ms.
			if (System.currentTimeMillis() - calendar.getTimeInMillis()> 90 * 60 * 1000){
				if (schedule.day.equalsIgnoreCase("EveryDay")){
		        	calendar.add(Calendar.DATE, 1);
		        }else{
		        	setUpDay(calendar);
		        }
				// This uses the same PendingIntent as the earlier set, so it replaces the
				// requestTime alarm rather than adding a second one.
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi); 
			}
		}else{
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, schedule.hours);
	        calendar.set(Calendar.MINUTE, schedule.mins);
	        calendar.set(Calendar.SECOND, 0);
	        calendar.set(Calendar.MILLISECOND, 0);
	        
	        
			if (calendar.getTimeInMillis() < System.currentTimeMillis() ){
				if (schedule.day.equalsIgnoreCase("EveryDay")){
					calendar.add(Calendar.DATE, 1);
				}else{
					setUpDay(calendar);
				}
			}
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		}
	}
	
	/**
	 * Sunday to Thursday move one day, Friday three and Saturday two, so the result always falls
	 * Monday to Friday: Friday +3 and Saturday +2 both land on Monday.
	 */
	private static void setUpDay(Calendar calendar){
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		switch(day){
			case Calendar.SUNDAY:
				calendar.add(Calendar.DATE, 1);
				break;
			case Calendar.MONDAY:
				calendar.add(Calendar.DATE, 1);
				break;
			case Calendar.TUESDAY:
				calendar.add(Calendar.DATE, 1);
				break;
			case Calendar.WEDNESDAY:
				calendar.add(Calendar.DATE, 1);
				break;
			case Calendar.THURSDAY:
				calendar.add(Calendar.DATE, 1);
				break;
			case Calendar.FRIDAY:
				calendar.add(Calendar.DATE, 3);
				break;
			case Calendar.SATURDAY:
				calendar.add(Calendar.DATE, 2);
				break;
		}
	}
	
	
	/**
	 * Overload used without arrival data: isFireNow fires after a fixed 10,000 ms. Otherwise the
	 * next hours:mins slot is found as above, with advanceToNextWeekday giving the same shifts as
	 * setUpDay.
	 */
	public static void setNextScheduleAlarm(Context context, ScheduleAlarmData schedule, boolean isFireNow) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ScheduleAlarmReciever.class);
		intent.setAction(schedule.busUniqueKey);
		PendingIntent pi = PendingIntent.getBroadcast(context, schedule.mPendingIntentId, intent, 0);
		
		if(isFireNow){
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 1000, pi); // Schedule alarm executes.
		}else{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, schedule.hours);
	        calendar.set(Calendar.MINUTE, schedule.mins);
	        calendar.set(Calendar.SECOND, 0);
	        calendar.set(Calendar.MILLISECOND, 0);
			if (calendar.getTimeInMillis() < System.currentTimeMillis() ){
				if (schedule.day.equalsIgnoreCase("EveryDay")){
					calendar.add(Calendar.DATE, 1);
				}else{
					advanceToNextWeekday(calendar);
				}
			}
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		}
	}
	
	/**
	 * Moves Friday, Saturday and Sunday to Monday. Monday to Thursday move to the next day.
	 */
	private static void advanceToNextWeekday(Calendar calendar){
		if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ) {
		     // Calendar.add carries over month and year ends; for example, a Friday the 30th of a
		     // 30-day month plus 3 becomes Monday the 3rd.
		     calendar.add(Calendar.DAY_OF_MONTH, 3);
		}else if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ) {
		     calendar.add(Calendar.DAY_OF_MONTH, 2);
		}else if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ) {
		     calendar.add(Calendar.DAY_OF_MONTH, 1);
		 }else {
		     calendar.add(Calendar.DAY_OF_MONTH, 1);
		 } 
	} 
	
	/**
	 * PendingIntent matching compares action, component and request code but not extras, so these
	 * three must equal those used when the alarm was set.
	 */
	public static void cancelNextScheduleAlarm(Context context, ScheduleAlarmData schedule) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ScheduleAlarmReciever.class);
		intent.setAction(schedule.busUniqueKey);
		PendingIntent pi = PendingIntent.getBroadcast(context, schedule.mPendingIntentId, intent, 0);
		am.cancel(pi);
	}
	
	public static void setNextAlarm1(Context context, BusTimingData data) {
		AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReciever.class);
		intent.setAction(data.busUniqueKey);
		PendingIntent pi = PendingIntent.getBroadcast(context, data.mPendingIntentId, intent, 0);

		// timing is in minutes; for example, 5 gives 300,000 ms. The product is an int, so timing
		// must stay at or below 35,791 to avoid overflow.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000*60*data.timing), pi); // Millisec * Second * Minute
	}
	
	public static void cancelAlarm1(Context context, BusTimingData data) {
	    Intent intent = new Intent(context, AlarmReciever.class);
	    intent.setAction(data.busUniqueKey);
	    AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	    PendingIntent p = PendingIntent.getBroadcast(context, data.mPendingIntentId, intent, 0);
	    am.cancel(p);
	}
	
	/**
	 * When isFireNow is true, the alarm waits requestTime(timing, arrivalTime) ms; when false, it
	 * fires at the current time, so the receiver runs at once.
	 */
	public static void setNextAlarm2(Context context, BusTimingData data, boolean isFireNow, int arrivalTime) {
		AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context,RepeatingAlarmReciever.class);
		intent.setAction(data.busUniqueKey);
		PendingIntent pi = PendingIntent.getBroadcast(context, data.mPendingIntentId, intent, 0);
		
		if(isFireNow){
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RequestFrequency.requestTime(data.timing, arrivalTime), pi);
		} else 
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
	}
	
	public static void cancelAlarm2(Context context, BusTimingData data) {
	    AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(context, RepeatingAlarmReciever.class);
		intent.setAction(data.busUniqueKey);
	    PendingIntent p = PendingIntent.getBroadcast(context, data.mPendingIntentId, intent, 0);
	    am.cancel(p);
	}
}
