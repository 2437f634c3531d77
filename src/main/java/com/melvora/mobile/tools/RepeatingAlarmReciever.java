/*
 * Hands each broadcast, with its context and intent, to a new RepeatingServiceRecieverThread so
 * that onReceive returns at once.
 */
package com.melvora.mobile.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvora.mobile.RepeatingServiceRecieverThread;

public class RepeatingAlarmReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new RepeatingServiceRecieverThread(context, intent).start();
	}
}
