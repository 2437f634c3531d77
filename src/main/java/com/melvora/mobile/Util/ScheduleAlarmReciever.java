package com.melvora.mobile.Util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.melvora.mobile.Model.NBScheduleAlarmData;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.Model.Value;
import com.melvora.mobile.Rest.NBHttpOperation;

import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Fires at an alert's time (NBAlarmManager; the action is the alert's busUniqueKey, the extra
 * "day" the Calendar day). Re-arms that day a week ahead, loads the stop's predictions for the
 * alert's direction and posts a notification with the next arrival times.
 */
public class ScheduleAlarmReciever extends BroadcastReceiver {

    private static final int MAX_TIMES = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        final NBScheduleAlarmData alert = NBSharedPreferences.getInstance(context).getAlarmData(intent.getAction(), Constants.getUrl2());
        if (alert == null) {
            return;
        }
        NBAlarmManager.rescheduleAlert(context, alert, intent.getIntExtra("day", -1));

        final PendingResult result = goAsync();
        final Context appContext = context.getApplicationContext();
        NBHttpOperation.getClient(URLRedirector.getURL(alert.getAgencyId()))
                .getPredictionForSelectedStop(Utils.getSplitString(alert.getAgencyId()), alert.getRouteId(), alert.getStopId(),
                        alert.getDirectionId(), "YOUR_API_KEY", Constants.UNIX_TIME)
                .subscribeOn(Schedulers.io())
                .doAfterTerminate(result::finish)
                .subscribe(predictions -> notify(appContext, alert, predictions), error -> notify(appContext, alert, null));
    }

    /**
     * Title: the alert's name, else its route. Text: the stop and direction with the next times,
     * e.g. "Ferry Terminal (Outbound): 3, 13, 23 min".
     */
    private static void notify(Context context, NBScheduleAlarmData alert, List<Prediction> predictions) {
        StringBuilder times = new StringBuilder();
        int count = 0;
        if (predictions != null) {
            for (Prediction prediction : predictions) {
                if (prediction.getValues() == null) {
                    continue;
                }
                for (Value value : prediction.getValues()) {
                    if (value.getMinutes() != null && count++ < MAX_TIMES) {
                        times.append(times.length() > 0 ? ", " : "").append(value.getMinutes());
                    }
                }
            }
        }
        String title = alert.alarmText != null && !alert.alarmText.isEmpty() ? alert.alarmText : alert.getRouteName();
        String text = alert.getStopName() + " (" + alert.getDirectionName() + "): "
                + (times.length() > 0 ? times + " min" : "no predictions");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(alert.mPendingIntentId, new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build());
    }
}
