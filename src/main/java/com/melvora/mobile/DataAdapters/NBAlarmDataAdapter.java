/*
 * Shows saved schedule alarms as swipeable RecyclerView rows. The adapter holds a list loaded from
 * NBSharedPreferences, and each ViewHolder fills its row from one NBScheduleAlarmData. Each row
 * also wires three actions: rename through an AlertEditNamePopup, delete from storage and from
 * NBAlarmManager, and open NBEditAlert. After a rename or delete, refreshAlertsData reloads the
 * list and calls alertsListener, so that listener must be assigned before either action. The
 * inherited swipe item manager records each bound row so open rows can be closed together.
 */
package com.melvora.mobile.DataAdapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.gson.Gson;
import com.melvora.mobile.Model.NBScheduleAlarmData;
import com.melvora.mobile.R;
import com.melvora.mobile.UI.AlertEditNamePopup;
import com.melvora.mobile.UI.NBEditAlert;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBAlarmManager;
import com.melvora.mobile.Util.NBSharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NBAlarmDataAdapter extends RecyclerSwipeAdapter<NBAlarmDataAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until refreshAlertsData loads stored alarms.
     */
    private List<NBScheduleAlarmData> mAlerts;
    private Context mContext;

    /**
     * Must be set by the owner before refreshAlertsData runs, or that call throws a
     * NullPointerException.
     */
    public AlertsListChanges alertsListener;

    public NBAlarmDataAdapter(Context context) {
        super();
        this.mContext = context;
        mAlerts = new ArrayList<NBScheduleAlarmData>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.nb_alarm, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final NBScheduleAlarmData alertData = mAlerts.get(position);
        viewHolder.update(mContext, this, alertData, position);
        // The swipe item manager tracks the open or closed state by position, so a recycled row
        // shows the state of its new position.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return mAlerts.size();
    }

    public void refreshAlertsData() {
        // Replaces the list reference without notifying the RecyclerView; callers follow with
        // notifyItemRemoved or notifyDataSetChanged.
        mAlerts = NBSharedPreferences.getInstance(mContext).getAlarmDataList(Constants.getUrl2());
        alertsListener.alertsListChanges();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, the one bound to swipeLayout in the holder.
        return R.id.swipeToReveal;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.swipeToReveal)
        SwipeLayout swipeLayout;

        @BindView(R.id.bottom_wrapper)
        View bottomWrapper;

        @BindView(R.id.edit_alert_name_layout)
        View editAlertName;

        @BindView(R.id.delete_alert_layout)
        View deleteAlert;

        @BindView(R.id.alarm)
        LinearLayout edit_alert;

        @BindView(R.id.alarm_name)
        TextView alarmName;

        @BindView(R.id.alarm_route)
        TextView routeName;

        @BindView(R.id.alarm_time)
        TextView time;

        @BindView(R.id.alarm_time_am_pm)
        TextView timeAmPm;

        @BindView(R.id.alarm_agency)
        TextView agency;

        @BindView(R.id.alarm_frequency)
        TextView frequency;

        private String[] daysOfWeek;

        Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Tapping an open row closes it, and dragging from the right edge pulls out
            // bottomWrapper.
            swipeLayout.setClickToClose(true);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomWrapper);
        }

        public void update(final Context context, final NBAlarmDataAdapter adapter,
                           final NBScheduleAlarmData alertData, final int position) {
            this.context = context;
            //parse day string generate days of week
            if ("Everyday".equals(alertData.day)) {
                alertData.day = "0,1,2,3,4,5,6";
            }
            if (daysOfWeek == null) {
                // Calendar.DAY_OF_WEEK is the constant 7 and serves only as the day count. Index 0
                // is Monday and index 6 is Sunday, unlike Calendar's own day values. The labels
                // are built once per holder and reused when the holder is rebound.
                daysOfWeek = new String[Calendar.DAY_OF_WEEK];
                daysOfWeek[0] = context.getResources().getString(R.string.alert_monday_med);
                daysOfWeek[1] = context.getResources().getString(R.string.alert_tuesday_med);
                daysOfWeek[2] = context.getResources().getString(R.string.alert_wednesday_med);
                daysOfWeek[3] = context.getResources().getString(R.string.alert_thursday_med);
                daysOfWeek[4] = context.getResources().getString(R.string.alert_friday_med);
                daysOfWeek[5] = context.getResources().getString(R.string.alert_saturday_med);
                daysOfWeek[6] = context.getResources().getString(R.string.alert_sunday_med);
            }

            //alert name
            String alarmNameString = alertData.alarmText;
            // Both null and an empty name fall back to the default label.
            if (alarmNameString == null) {
                alarmNameString = context.getResources().getString(R.string.alert_default_name);
            } else if (alarmNameString.equals("")) {
                alarmNameString = context.getResources().getString(R.string.alert_default_name);
            }
            alarmName.setText(alarmNameString);

            //route Name
            routeName.setText(alertData.getRouteName());

            //set time
            setAlertTimeString(alertData.hours, alertData.mins);
            agency.setText(alertData.getAgencyName());
            //frequency
            frequency.setText(getAlertFrequencyString(alertData.day));

            editAlertName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("ALERT", "\t edit name");
                    Bundle bundle = new Bundle();
                    // The dialog receives a JSON copy of the alarm under the same "editAlarm" key
                    // the edit screen uses.
                    bundle.putString("editAlarm", new Gson().toJson(alertData));
                    AlertEditNamePopup fragmentDialog = new AlertEditNamePopup();
                    fragmentDialog.setArguments(bundle);
                    fragmentDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
                    // The position captured at bind time is passed on; handleNameChange only logs
                    // it.
                    fragmentDialog.setCloseListener(adapter.popupCloseListener, position);
                }
            });

            deleteAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open rows are closed first so their swipe state does not carry over to the
                    // row that moves into this position.
                    mItemManger.closeAllItems();
                    // The alarm is removed from storage and its scheduled alarm cancelled. The
                    // list is then reloaded, and the removal is animated at the holder's current
                    // adapter position rather than the bind-time one.
                    NBSharedPreferences.getInstance(context).removeAlarm(alertData, Constants.getUrl2());
                    NBAlarmManager.cancelAlarm(context, alertData);
                    adapter.refreshAlertsData();
                    notifyItemRemoved(getAdapterPosition());

                    try {
                        Log.d("NBAlarmManager", "Alert to be canceled for: " + alertData.hours + ":" + alertData.mins);
                    } catch (Exception e) {

                    }
                }
            });

            edit_alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("ALERT DATA ADAPTER:", "\t onClick");
                    Intent alarmIntent = new Intent();
                    alarmIntent.putExtra("editAlarm", new Gson().toJson(alertData));
                    alarmIntent.setClass(context, NBEditAlert.class);
                    context.startActivity(alarmIntent);
                }
            });
        }

        /**
         * Converts 24-hour values to a 12-hour display. For example, 0:05 gives "12:05" "am",
         * 12:30 gives "12:30" "pm", and 13:07 gives "1:07" "pm": 13 is at least 12, so the suffix
         * is pm, and 13 minus 12 leaves hour 1.
         */
        private void setAlertTimeString(int hours, int minutes) {
            String minuteString = "";
            if (minutes < 10) {
                minuteString = "0";
            }
            minuteString += minutes;
            String suffix = "am";

            if (hours >= 12) {
                suffix = "pm";
            }

            if (hours > 12) {
                hours = hours - 12;
            }
            String hourString = "12";
            if (hours > 0) {
                hourString = String.valueOf(hours);
            }
            time.setText(hourString + ":" + minuteString);
            timeAmPm.setText(suffix);
        }

        /**
         * Turns a comma-separated list of day indexes into labels in week order, whatever the
         * input order. For example, "4,0,2" becomes Monday, Wednesday, Friday.
         */
        private String getAlertFrequencyString(String days) {
            String[] daysList = days.split(",");
            String post = "";
            String[] totalDays = new String[Calendar.DAY_OF_WEEK];
            int count = 0;
            for (String day : daysList) {

                // Only a single digit from 0 to 6 counts, so entries such as "7" or " 1" are
                // skipped.
                if (day.matches("[0-6]")) {
                    totalDays[Integer.parseInt(day)] = daysOfWeek[Integer.parseInt(day)];
                    count++;
                }
            }
            // Seven matching entries show the single "every day" string instead of a list of
            // names.
            if (count == Calendar.DAY_OF_WEEK) {
                post = context.getResources().getString(R.string.alert_everyday_med);
            } else {
                for (int i = 0; i < Calendar.DAY_OF_WEEK; i++) {
                    if (totalDays[i] != null) {
                        post += ", " + totalDays[i];
                    }
                }
            }

            // Drops the ", " that the loop puts before the first day name.
            post = post.replaceAll("^, ", "");
            post = post.replaceAll("$, ", "");

            return post;
        }
    }

    /**
     * A saved rename reloads the list and redraws every row before closing open rows; a cancelled
     * rename only closes them.
     */
    public AlertEditNamePopup.DialogFragmentCloseListener popupCloseListener = new AlertEditNamePopup.DialogFragmentCloseListener() {
        @Override
        public void handleNameChange(int position) {
            Log.d("handleNameChange", "\t position = " + position);
            refreshAlertsData();
            notifyDataSetChanged();

            mItemManger.closeAllItems();
        }

        @Override
        public void cancelNameChange() {
            mItemManger.closeAllItems();
        }
    };

    /**
     * Implemented by the adapter's owner, which is called each time refreshAlertsData reloads the
     * list.
     */
    public interface AlertsListChanges  {
        public void alertsListChanges();
    }
}
