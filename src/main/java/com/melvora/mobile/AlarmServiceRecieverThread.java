/*
 * Runs one bus alert to its end on a thread of its own. The constructor loads the saved alert
 * named by the intent's action, and run builds the predictions URL and starts GetAlarmThread. That
 * thread reports back through one of three callbacks, and each callback shows one notification,
 * with either the arrival minutes or an error text, then removes the alert. If nothing is stored
 * under the action, run starts nothing, so no notification appears and nothing is removed.
 */
package com.melvora.mobile;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.BusTimingData;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.StopDetailData;
import com.melvora.mobile.thread.GetAlarmThread;

/**
 * Handles a one-shot bus alert when its time has come: it fetches the stop's predictions, notifies
 * how many minutes away the bus is, and drops the alert.
 */
public class AlarmServiceRecieverThread extends Thread implements GetAlarmThread.GetAlarmThreadInterface {
	private Context ctx;
	private MySharedPref myPref;
	/**
	 * Null when nothing is stored under the intent's action, and run checks for that before
	 * fetching anything.
	 */
	private BusTimingData mBusTimingData;

	public AlarmServiceRecieverThread(Context ctx, Intent intent) {
		this.ctx = ctx;
		myPref = MySharedPref.getInstance(this.ctx);

		// The intent action is the key the alert was saved under.
		mBusTimingData = myPref.getBusTimingData(intent.getAction(), Constant.getUrl1());
	}

	@Override
	public void run() {
		// The thread was built without a Runnable target, so Thread.run does nothing here.
		super.run();
		if (mBusTimingData != null) {
			// The stored alert's url part comes first, then the key and timestamp parameters, each
			// joined with '&' and '='.
			String url = Constant.getRouteDetailsUrl() + mBusTimingData.url + "&" +
					Constant.getKeyName() + "=" + Constant.getKey() + "&" + Constant.getTimeStampName() + "=" +
					Constant.getTimeStampValue();

			new GetAlarmThread(ctx, this, url).start();
		}
	}

	@Override
	public void onGetAlarmThreadReturn(StopDetailData[] StopDetailArray) {
		// Both checks guard the index reads below. An empty array, or a first entry with no
		// values, takes the not-available branch.
		if (StopDetailArray.length > 0 && StopDetailArray[0].values.length > 0) {
			String minutes = StopDetailArray[0].values[0].minutes;
			// With two or more arrivals the first two are shown, so minutes "3" and "8" become "3,
			// 8". Any arrivals after the second are dropped.
			if (StopDetailArray[0].values.length >= 2) {
				minutes += ", " + StopDetailArray[0].values[1].minutes;
			}
			displayNotification(minutes, StopDetailArray[0].route.title);
		} else {
			displayNotification(ctx.getString(R.string.infoNotAvailable), null);
		}
		myPref.removeAlarm(mBusTimingData, Constant.getUrl1());
	}

	@Override
	public void onGetStopDataThreadErrorReturn(ErrorRespondData returnData) {
		displayNotification(returnData.error.errorMessage, null);
		myPref.removeAlarm(mBusTimingData, Constant.getUrl1());
	}

	@Override
	public void onGetStopDataThreadErrorMsg(String errorMsg) {
		displayNotification(ctx.getString(R.string.connectivity_message), null);
		myPref.removeAlarm(mBusTimingData, Constant.getUrl1());
	}

	/**
	 * Id 101 keeps these apart from the repeating (100) and scheduled (102) alerts.
	 */
	void displayNotification(String minutes, String title) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
		mBuilder.setContentTitle(ctx.getString(R.string.notify_title));
		if (title == null)
			mBuilder.setContentText(minutes);
		else
			mBuilder.setContentText(ctx.getString(R.string.notify_txt) + title + " " + ctx.getString(R.string.notify_txt1) + " " + minutes + " " + ctx.getString(R.string.Min));
		mBuilder.setSmallIcon(R.drawable.logo);
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// The pattern alternates off and on times in milliseconds, starting with an off time: a 1
		// s wait, then two 1 s buzzes separated by a 1 s pause.
		mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(new Intent(ctx, MainActivity.class));
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every such
		// notification and updates it in place.
		mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
		mBuilder.setAutoCancel(true);
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(101, mBuilder.build());
	}
}
