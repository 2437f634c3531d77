/*
 * Handles one firing of a repeating bus-arrival alert. The constructor loads the saved
 * BusTimingData named by the intent's action; run builds the prediction URL and starts
 * GetAlarmThread, which reports back through the three callbacks here. If a prediction is close to
 * the alert's timing, it posts a notification and then removes and cancels the alarm. Otherwise it
 * schedules the next check from the first prediction. Errors reschedule via setNextAlarm2 with 1
 * until repeateCount reaches 3; after that the code notifies and cancels.
 */
package com.melvora.mobile;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.BusTimingData;
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.StopDetailData;
import com.melvora.mobile.thread.GetAlarmThread;
import com.melvora.mobile.tools.MyAlarmManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RepeatingServiceRecieverThread extends Thread implements GetAlarmThread.GetAlarmThreadInterface {
	//Notification vars

	private String url;
	private Context ctx;
	private int numMessages =0;
	private MySharedPref myPref;
	private BusTimingData mBusTimingData;

	/**
	 * The alert's lead time, copied from mBusTimingData.timing before the window test.
	 */
	private int triggetTime;
	/**
	 * Retry count of each alert by its key, kept by the process across instances. A good answer
	 * or giving up starts it again.
	 */
	private static final Map<String, Integer> repeateCount = new ConcurrentHashMap<String, Integer>();

	public RepeatingServiceRecieverThread(Context ctx, Intent intent) {

		this.ctx = ctx;
		myPref = MySharedPref.getInstance(this.ctx);

		String key = intent.getAction();

		// run does nothing when this lookup yields null.
		mBusTimingData = myPref.getBusTimingData(key, Constant.getUrl2());

	}

	@Override
	public void run() {
		super.run();
		if (mBusTimingData != null) {
			// The key and timestamp parameters are joined onto the saved query with '&'.
			url =Constant.getRouteDetailsUrl() + mBusTimingData.url +"&" +
					Constant.getKeyName() +"="+  Constant.getKey() + "&"+ Constant.getTimeStampName()+"=" +
					Constant.getTimeStampValue();

			GetAlarmThread dt = new GetAlarmThread(ctx,this, url);
			dt.start();
		}
	}

	@Override
	public void onGetAlarmThreadReturn(StopDetailData[] StopDetailArray) {
		try {
			// Only the first stop detail is read; an empty array or one without predictions takes
			// the else branch below.
			if (StopDetailArray.length > 0 && StopDetailArray[0].values.length > 0)
			{
				// A non-numeric value throws here; the catch turns it into the infoNotAvailable
				// error path, which counts as a retry.
				int min1 =Integer.parseInt(StopDetailArray[0].values[0].minutes);
				int min2 =min1;
				if(StopDetailArray[0].values.length>=2)
				{
					min2 =Integer.parseInt(StopDetailArray[0].values[1].minutes);
				}
				// Any usable answer resets the retry count, whether or not the alert fires.
				repeateCount.remove(mBusTimingData.busUniqueKey);
				triggetTime = mBusTimingData.timing;

				// Fires when timing is in min1-1..min1+3 or min2-1..min2+2. Example: timing 5
				// fires for a first prediction of 2..6 or a second of 3..6. With a single
				// prediction min2 is min1.
				if(triggetTime==min1||triggetTime==(min1-1) ||triggetTime==(min1+1)||triggetTime==(min1+2)||triggetTime==(min1+3)
						||triggetTime==min2||triggetTime==(min2-1)||triggetTime==(min2+1)||triggetTime==(min2+2))
				{
					String routeName = StopDetailArray[0].route.title;
					String m2 = "";
					if(StopDetailArray[0].values.length>=2)
					{
						m2 =","+StopDetailArray[0].values[1].minutes;
						displayNotification(StopDetailArray[0].values[0].minutes+" "+m2,routeName);
					}
					else
					{
						displayNotification(StopDetailArray[0].values[0].minutes,routeName);
					}

					//Gentle alert done. Cancel repeating use.
					myPref.removeAlarm(mBusTimingData, Constant.getUrl2());
					MyAlarmManager.cancelAlarm2(ctx.getApplicationContext(),mBusTimingData);
				}

				else
				{
					// Outside the window, the next check is scheduled with the first prediction's
					// minutes as the last argument.
					MyAlarmManager.setNextAlarm2(ctx.getApplicationContext(),mBusTimingData, true,min1);
				}

			}
			else {//no values returned
				// No predictions is final: the user is told and the alarm is removed without any
				// retry.
				repeateCount.remove(mBusTimingData.busUniqueKey);
				//Gentle alert done. Cancel repeating use.
				displayNotification(ctx.getString(R.string.infoNotAvailable), null);
				myPref.removeAlarm(mBusTimingData, Constant.getUrl2());
				MyAlarmManager.cancelAlarm2(ctx.getApplicationContext(),mBusTimingData);
			}
		} catch (Exception e) {
			// Any exception in the handling above, parse errors included, goes to the
			// error-message path with the infoNotAvailable text.
			onGetStopDataThreadErrorMsg(ctx.getString(R.string.infoNotAvailable));
		}
	}

	/**
	 * A null title means minutes holds a complete message and is shown as is. Id 100 is fixed, so
	 * a new alert from this class replaces the previous one.
	 */
	void displayNotification(String minutes, String title) {
		int notificationID = 100;

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(ctx);
		mBuilder.setContentTitle(ctx.getString(R.string.notify_title));

		if(title ==null)
			mBuilder.setContentText(minutes);
		else
			mBuilder.setContentText(ctx.getString(R.string.notify_txt)+title+" "+ctx.getString(R.string.notify_txt1)+" "+minutes+" "+ctx.getString(R.string.Min) );
		mBuilder.setTicker("New NextBus Alert!");
		mBuilder.setSmallIcon(R.drawable.logo);
		mBuilder.setSound(soundUri);
		mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
		mBuilder.setNumber(++numMessages);

		NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
		inbox.setBigContentTitle(" NextBus alert msg");
		if(title ==null)
			inbox.addLine(minutes);
		else {
			inbox.addLine(ctx.getString(R.string.notify_txt)+title);
			inbox.addLine(" "+ctx.getString(R.string.notify_txt1)+"\n "+minutes+" "+ctx.getString(R.string.Min));
		}

		mBuilder.setStyle(inbox);
		Intent resultIntent = new Intent(ctx, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates its
		// extras.
		PendingIntent resultPendingIntent =	stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder.setAutoCancel(true);
		mNotificationManager.notify(notificationID, mBuilder.build());
	}

	@Override
	public void onGetStopDataThreadErrorReturn(ErrorRespondData error) {
		// Trace: the first error sees 0, reschedules and stores 1; the second and third store 2
		// and 3; the fourth sees 3 and gives up, so there are three retries.
		int tries = repeateCount.containsKey(mBusTimingData.busUniqueKey) ? repeateCount.get(mBusTimingData.busUniqueKey) : 0;
		if(tries>=3){
			repeateCount.remove(mBusTimingData.busUniqueKey);
			displayNotification(error.error.errorMessage, null);
			//Gentle alert done. Cancel repeating use.
			myPref.removeAlarm(mBusTimingData, Constant.getUrl2());
			MyAlarmManager.cancelAlarm2(ctx.getApplicationContext(),mBusTimingData);
		}
		else
		{
			MyAlarmManager.setNextAlarm2(ctx.getApplicationContext(),mBusTimingData, true,1);
			repeateCount.put(mBusTimingData.busUniqueKey, tries + 1);
		}
	}

	@Override
	public void onGetStopDataThreadErrorMsg(String error) {
		// Shares the counter with the method above. On giving up, the infoNotAvailable text is
		// shown as is and any other text is replaced by the connectivity message.
		int tries = repeateCount.containsKey(mBusTimingData.busUniqueKey) ? repeateCount.get(mBusTimingData.busUniqueKey) : 0;
		if(tries>=3){
			repeateCount.remove(mBusTimingData.busUniqueKey);
			if(error.equals(ctx.getString(R.string.infoNotAvailable)))
			{
				displayNotification(error, null);
				//Gentle alert done. Cancel repeating use.
				myPref.removeAlarm(mBusTimingData, Constant.getUrl2());
				MyAlarmManager.cancelAlarm2(ctx.getApplicationContext(),mBusTimingData);
			}
			else
			{
				displayNotification(ctx.getString(R.string.connectivity_message), null);
				//Gentle alert done. Cancel repeating use.
				myPref.removeAlarm(mBusTimingData, Constant.getUrl2());
				MyAlarmManager.cancelAlarm2(ctx.getApplicationContext(),mBusTimingData);
			}

		}
		else
		{
			MyAlarmManager.setNextAlarm2(ctx.getApplicationContext(),mBusTimingData, true,1);
			repeateCount.put(mBusTimingData.busUniqueKey, tries + 1);
		}
	}

}
