/*
 * Builds or edits one scheduled alert for a stop and saves it. The launching intent must carry
 * extras, either an "editAlarm" JSON of a ScheduleAlarmData or the "key", "urlParams" and "route"
 * strings of a new stop. In edit mode the JSON is read into mSchedule and the widgets are filled
 * from it. The save button runs getSelections, which cancels the stop's stored alarm, copies the
 * widget values into mSchedule, stores it, schedules it, shows a toast and then finishes. The
 * close button finishes without saving.
 */
package com.melvora.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvora.mobile.base.BaseFragmentActivity;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.ScheduleAlarmData;
import com.melvora.mobile.tools.MyAlarmManager;

public class SetScheduleAlert extends BaseFragmentActivity {
	/**
	 * Stores and looks up alerts by stop key; getSelections both reads the old entry and writes
	 * the new one through it.
	 */
	MySharedPref mMyPref;
	ScheduleAlertViewHolder mScheduleAlertViewHolder;
	/**
	 * Null for a new alert until getSelections creates it; in edit mode it holds the deserialized
	 * alert, and getSelections overwrites its fields in place.
	 */
	ScheduleAlarmData mSchedule;
	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_schedule_alerts);
		bundle = getIntent().getExtras();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mScheduleAlertViewHolder = new ScheduleAlertViewHolder();
		mMyPref = MySharedPref.getInstance(this);

		mScheduleAlertViewHolder.mAlarmText = (EditText) findViewById(R.id.scheduleAlarmEditText);

		mScheduleAlertViewHolder.mMinutesSpinner = (Spinner) findViewById(R.id.spinner_one);
		mScheduleAlertViewHolder.mDaySpinner = (Spinner) findViewById(R.id.spinner_two);

		mScheduleAlertViewHolder.mTimePicker = (TimePicker) findViewById(R.id.timePicker1);
		mScheduleAlertViewHolder.mSaveButton = (Button) findViewById(R.id.setAdvanceOne);

		if (bundle.containsKey("editAlarm")) {
			Gson gson = new Gson();
			// Gson maps JSON fields onto ScheduleAlarmData fields by name, so busUniqueKey, url
			// and route come back as they were saved.
			mSchedule = gson.fromJson(getIntent().getStringExtra("editAlarm"), ScheduleAlarmData.class);
			setAlarmData();
		}

		mScheduleAlertViewHolder.mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getSelections();
				finish();
			}
		});

		mScheduleAlertViewHolder.mCloseButton = (Button) findViewById(R.id.btnCloseOne);
		mScheduleAlertViewHolder.mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	}

	/**
	 * The spinners are restored by saved position, not by value, so the adapters must list their
	 * items in the same order as when the alert was saved.
	 */
	private void setAlarmData() {

		if (mSchedule.alarmText != null) {
			mScheduleAlertViewHolder.mAlarmText.setText(mSchedule.alarmText);
		}
		mScheduleAlertViewHolder.mMinutesSpinner.setSelection(mSchedule.spinnerPosition1);
		mScheduleAlertViewHolder.mDaySpinner.setSelection(mSchedule.spinnerPosition2);
		mScheduleAlertViewHolder.mTimePicker.setCurrentHour(mSchedule.hours);
		mScheduleAlertViewHolder.mTimePicker.setCurrentMinute(mSchedule.mins);
	}

	/**
	 * The stored entry is looked up by the edited alert's busUniqueKey, or by the "key" extra for
	 * a new alert. It is cancelled before anything is rewritten.
	 */
	private void getSelections() {
		// The stop's earlier alert, the one being edited included, is replaced, alarm included.
		ScheduleAlarmData old = mMyPref.getScheduleTimingData(bundle.containsKey("editAlarm") ? mSchedule.busUniqueKey : bundle.getString("key"), Constant.getUrl3());
		if (old != null)
			MyAlarmManager.cancelNextScheduleAlarm(this, old);
		if (bundle.containsKey("editAlarm")) {
			String editString = mScheduleAlertViewHolder.mAlarmText.getText().toString();
			String adv1 = mScheduleAlertViewHolder.mMinutesSpinner.getSelectedItem().toString();
			// The minutes spinner's item text must be a plain integer, for example "10" gives
			// timing 10; other text makes parseInt throw before anything is stored.
			int min = Integer.parseInt(adv1);
			String day = mScheduleAlertViewHolder.mDaySpinner.getSelectedItem().toString();
			int position1 = mScheduleAlertViewHolder.mMinutesSpinner.getSelectedItemPosition();
			int position2 = mScheduleAlertViewHolder.mDaySpinner.getSelectedItemPosition();
			// getCurrentHour is 0 to 23 whatever the picker's display mode, so 7 PM is stored as
			// 19.
			int hours = mScheduleAlertViewHolder.mTimePicker.getCurrentHour();
			int mins = mScheduleAlertViewHolder.mTimePicker.getCurrentMinute();

			mSchedule.timing = min;
			mSchedule.spinnerPosition1 = position1;
			mSchedule.spinnerPosition2 = position2;
			mSchedule.hours = hours;
			mSchedule.mins = mins;
			mSchedule.day = day;
			mSchedule.alarmText = editString;
			// The cast keeps only the low 32 bits of the millisecond clock, so each save gets a
			// fresh id that differs from the one on the cancelled alarm.
			mSchedule.mPendingIntentId = (int) System.currentTimeMillis();

			// Only the user-editable fields change; busUniqueKey, url and route stay as they came
			// from the JSON.
			mMyPref.addScheduleAlarm(mSchedule, Constant.getUrl3());

			// set alarm
			Toast.makeText(getApplicationContext(),
					getString(R.string.alarm_set_msg) + " " + hours + ":" + mins, Toast.LENGTH_LONG).show();
			// Minutes are printed unpadded, so 7:05 shows as 7:5.
			MyAlarmManager.setNextScheduleAlarm(this, mSchedule, false, true, 1);
		} else {
			// A new alert takes its key, url and route from the extras; without these they stay
			// null.
			mSchedule = new ScheduleAlarmData();
			String editString = mScheduleAlertViewHolder.mAlarmText.getText().toString();
			String adv1 = mScheduleAlertViewHolder.mMinutesSpinner.getSelectedItem().toString();
			int min = Integer.parseInt(adv1);
			String day = mScheduleAlertViewHolder.mDaySpinner.getSelectedItem().toString();
			int position1 = mScheduleAlertViewHolder.mMinutesSpinner.getSelectedItemPosition();
			int position2 = mScheduleAlertViewHolder.mDaySpinner.getSelectedItemPosition();
			int hours = mScheduleAlertViewHolder.mTimePicker.getCurrentHour();
			int mins = mScheduleAlertViewHolder.mTimePicker.getCurrentMinute();

			mSchedule.timing = min;
			mSchedule.spinnerPosition1 = position1;
			mSchedule.spinnerPosition2 = position2;
			mSchedule.hours = hours;
			mSchedule.mins = mins;
			mSchedule.day = day;
			mSchedule.alarmText = editString;
			mSchedule.busUniqueKey = bundle.getString("key");
			mSchedule.url = bundle.getString("urlParams");
			mSchedule.route = bundle.getString("route");
			mSchedule.mPendingIntentId = (int) System.currentTimeMillis();

			mMyPref.addScheduleAlarm(mSchedule, Constant.getUrl3());

			// set alarm
			MyAlarmManager.setNextScheduleAlarm(this, mSchedule, false, true, 1);
			Toast.makeText(getApplicationContext(),
					getString(R.string.alarm_set_msg) + " " + hours + ":" + mins, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Holds the widget references found in onCreate, so setAlarmData and getSelections need not
	 * look them up again.
	 */
	private class ScheduleAlertViewHolder {
		EditText mAlarmText;
		Spinner mMinutesSpinner, mDaySpinner;

		TimePicker mTimePicker;
		Button mSaveButton, mCloseButton;
	}

}
