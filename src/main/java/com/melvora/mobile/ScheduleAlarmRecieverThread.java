/*
 * Handles one firing of a daily scheduled bus alert. The constructor loads the saved
 * ScheduleAlarmData named by the intent's action; run builds the prediction URL and starts
 * GetAlarmThread with this as its callback. If a prediction falls in the window, it notifies and
 * calls setNextScheduleAlarm with the retry flag false. Otherwise it retries with the first
 * prediction's minutes. Error replies retry up to five times and error messages up to six, both
 * through the shared count, and then error_message is shown and the alarm is set for its next day.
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
import com.melvora.mobile.data.ErrorRespondData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.ScheduleAlarmData;
import com.melvora.mobile.data.StopDetailData;
import com.melvora.mobile.thread.GetAlarmThread;
import com.melvora.mobile.tools.MyAlarmManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleAlarmRecieverThread extends Thread implements GetAlarmThread.GetAlarmThreadInterface {
	private String url;
	private Context ctx;
	private ScheduleAlarmData mScheduleAlarmData;
	private int triggetTime;
	/**
	 * Retry count of each alert by its key, shared by all instances and by both error callbacks.
	 * Those callbacks stop at different values (5 and 6). A good answer or giving up starts it
	 * again.
	 */
	private static final Map<String, Integer> count = new ConcurrentHashMap<String, Integer>();
	//Notification vars
	private int numMessages =0; 
	private MySharedPref myPref;

	public ScheduleAlarmRecieverThread(Context ctx, Intent intent) {
		this.ctx = ctx;
		myPref = MySharedPref.getInstance(this.ctx);

		String key = intent.getAction();
		// run does nothing when this lookup yields null.
		mScheduleAlarmData = myPref.getScheduleTimingData(key, Constant.getUrl3());
	}

	@Override
	public void run() {
		super.run();
		if (mScheduleAlarmData != null) {
			// The key and timestamp parameters are joined onto the saved query with '&'.
			url =Constant.getRouteDetailsUrl() + mScheduleAlarmData.url +"&" +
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
			// the else branch.
			if (StopDetailArray.length > 0 && StopDetailArray[0].values.length > 0)
			{
				int min1 =Integer.parseInt(StopDetailArray[0].values[0].minutes);
				int min2 =min1;
				if(StopDetailArray[0].values.length>=2)
				{
					min2 =Integer.parseInt(StopDetailArray[0].values[1].minutes);
				}
				// Any usable answer resets the shared retry count.
				count.remove(mScheduleAlarmData.busUniqueKey);
				triggetTime = mScheduleAlarmData.timing;

				// Same window as the repeating alert: timing in min1-1..min1+3 or min2-1..min2+2.
				// Example: timing 10 fires for a first prediction of 7..11. With a single
				// prediction min2 is min1.
				if(triggetTime==min1||triggetTime==(min1-1) ||triggetTime==(min1+1)||triggetTime==(min1+2)||triggetTime==(min1+3)
						||triggetTime==min2||triggetTime==(min2-1)||triggetTime==(min2+1)||triggetTime==(min2+2))
				{
					String m2 ="";
					String routeName = StopDetailArray[0].route.title;
					if(StopDetailArray[0].values.length>=2)
					{
						m2 = ", "+StopDetailArray[0].values[1].minutes;
						displayNotification(StopDetailArray[0].values[0].minutes+m2,routeName);
					}
					else
					{
						displayNotification(StopDetailArray[0].values[0].minutes,routeName);
					}
					//Gentle alert done. Send daily notification
					MyAlarmManager.setNextScheduleAlarm(ctx,mScheduleAlarmData, false,false,1);
				}
				else
				{
					// The same first prediction was already parsed above, so this conversion
					// cannot fail here.
					MyAlarmManager.setNextScheduleAlarm(ctx,mScheduleAlarmData, true,false,Integer.valueOf(StopDetailArray[0].values[0].minutes));
				}
			}
			else {//no values return
				count.remove(mScheduleAlarmData.busUniqueKey);
				//Gentle alert done. Send daily notification
				MyAlarmManager.setNextScheduleAlarm(ctx,mScheduleAlarmData, false,false,1);
				displayNotification(ctx.getString(R.string.infoNotAvailable), null);
			}
		} catch (Exception e) {
			// The text passed here is not checked by the error-message callback, so this path also
			// ends in error_message.
			onGetStopDataThreadErrorMsg("error");
		}
	}


	/**
	 * Id 102 differs from the repeating alert's 100, so the two kinds of notification do not
	 * replace each other.
	 */
	void displayNotification(String minutes, String title) {

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(ctx);
		mBuilder.setContentTitle(ctx.getString(R.string.notify_title));

		if(title == null)
			mBuilder.setContentText(minutes);
		else
			mBuilder.setContentText(ctx.getString(R.string.notify_txt)+title+" "+ctx.getString(R.string.notify_txt1)+" "+minutes+" "+ctx.getString(R.string.Min));
		mBuilder.setTicker("New Message Alert!");
		mBuilder.setSmallIcon(R.drawable.logo);
		mBuilder.setSound(soundUri);
		mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
		mBuilder.setNumber(++numMessages);

		NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
		inbox.setBigContentTitle(" NextBus alert msg");
		if(title == null)
			inbox.addLine(minutes);
		else {
			inbox.addLine(ctx.getString(R.string.notify_txt)+" "+title);
			inbox.addLine(ctx.getString(R.string.notify_txt1)+"\n "+minutes+" "+ctx.getString(R.string.Min));
		}

		mBuilder.setStyle(inbox);
		Intent resultIntent = new Intent(ctx, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =	stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder.setAutoCancel(true);
		int notificationID = 102;
		mNotificationManager.notify(notificationID, mBuilder.build());
	}

	@Override
	public void onGetStopDataThreadErrorReturn(ErrorRespondData error) {
		// Trace: the first error sees 0, retries and stores 1; the sixth sees 5 and gives up, so
		// there are five retries. The count is shared with the method below, so mixed failures add
		// to the same number.
		int tries = count.containsKey(mScheduleAlarmData.busUniqueKey) ? count.get(mScheduleAlarmData.busUniqueKey) : 0;
		if(tries >= 5) {
			count.remove(mScheduleAlarmData.busUniqueKey);
			displayNotification(ctx.getString(R.string.error_message), null);
			//Time out reset the alarm to next day
			MyAlarmManager.setNextScheduleAlarm(ctx,mScheduleAlarmData, false,false,1);			
		}
		else {
			//retry
			MyAlarmManager.setNextScheduleAlarm(ctx,mScheduleAlarmData, true,false,1);
			count.put(mScheduleAlarmData.busUniqueKey, tries + 1);
		}
	}

	@Override
	public void onGetStopDataThreadErrorMsg(String error) {
		int tries = count.containsKey(mScheduleAlarmData.busUniqueKey) ? count.get(mScheduleAlarmData.busUniqueKey) : 0;
		// Gives up at 6, one later than the method above: after five error replies have stored 5,
		// an error message still retries once more.
		if(tries >= 6) {
			count.remove(mScheduleAlarmData.busUniqueKey);
			displayNotification(ctx.getString(R.string.error_message), null);
			//Time out reset the alarm to next day
			MyAlarmManager.setNextScheduleAlarm(ctx,mScheduleAlarmData, false,false,1);
		}
		else {
			//retry
			MyAlarmManager.setNextScheduleAlarm(ctx,mScheduleAlarmData, true,false,1);
			count.put(mScheduleAlarmData.busUniqueKey, tries + 1);
		}
	}
}
