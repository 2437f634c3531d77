/*
 * Receives the alarm broadcast scheduled by MyAlarmManager.setNextAlarm1 and passes its context
 * and intent to a new AlarmServiceRecieverThread.
 */
package com.melvora.mobile.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvora.mobile.AlarmServiceRecieverThread;

public class AlarmReciever extends BroadcastReceiver {
	 @Override
	 public void onReceive(Context context, Intent intent) {
         new AlarmServiceRecieverThread(context, intent).start();
	 }
    
}
