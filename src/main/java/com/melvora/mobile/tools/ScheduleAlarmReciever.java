/*
 * Hands each broadcast, with its context and intent, to a new ScheduleAlarmRecieverThread so that
 * onReceive returns at once.
 */
package com.melvora.mobile.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvora.mobile.ScheduleAlarmRecieverThread;

public class ScheduleAlarmReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new ScheduleAlarmRecieverThread(context, intent).start();
	}
}
