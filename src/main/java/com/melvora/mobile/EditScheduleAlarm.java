/*
 * Lists the scheduled alerts stored in MySharedPref and reloads them on every resume and after
 * each removal. The fragment's alarms list is also the adapter's data, so refresh clears and
 * refills it in place and then asks the adapter to redraw. Tapping a row sends that alert as JSON
 * to SetScheduleAlert. A row's remove button asks for confirmation, then deletes the alert and
 * cancels its next alarm.
 */
package com.melvora.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.ScheduleAlarmData;
import com.melvora.mobile.tools.MyAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Drawer screen listing the scheduled alerts. A row opens SetScheduleAlert to edit that alert; its
 * remove button deletes the alert and cancels its alarm.
 */
public class EditScheduleAlarm extends Fragment {
	private MySharedPref pref;
	/**
	 * Handed to AlarmAdapter as its data, so it must be changed in place. Assigning a new list
	 * here would leave the adapter showing the old one.
	 */
	private ArrayList<ScheduleAlarmData> alarms = new ArrayList<ScheduleAlarmData>();
	private AlarmAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.schedule_alarm_list, container, false);
		pref = MySharedPref.getInstance(getActivity().getApplicationContext());
		adapter = new AlarmAdapter(getActivity());
		ListView list = (ListView) view.findViewById(R.id.schedule_alarm_list);
		// The empty view takes the list's place whenever alarms holds no items.
		list.setEmptyView(view.findViewById(R.id.schedule_alarm_empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), SetScheduleAlert.class);
				// The position indexes alarms directly, which matches the row because the adapter
				// shows this same list.
				intent.putExtra("editAlarm", new Gson().toJson(alarms.get(position)));
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is read again on each return, so edits made in SetScheduleAlert show.
		refresh();
	}

	private void refresh() {
		alarms.clear();
		// A null result means nothing is stored, and the list stays empty.
		ScheduleAlarmData[] stored = pref.getScheduleAlarmTimingData(Constant.getUrl3());
		if (stored != null) {
			alarms.addAll(Arrays.asList(stored));
		}
		adapter.notifyDataSetChanged();
	}

	private void removeAlarm(final ScheduleAlarmData data) {
		// The No button has no listener, so it only closes the dialog. Nothing is removed unless
		// Yes is pressed.
		new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.alarm_removed_alert_msg))
				.setNegativeButton(getString(R.string.no), null)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pref.removeScheduleAlarm(data, Constant.getUrl3());
						MyAlarmManager.cancelNextScheduleAlarm(getActivity().getApplicationContext(), data);
						Toast.makeText(getActivity(), getString(R.string.alarm_removed_msg), Toast.LENGTH_SHORT).show();
						refresh();
					}
				}).show();
	}

	private class AlarmAdapter extends ArrayAdapter<ScheduleAlarmData> {
		AlarmAdapter(Context context) {
			super(context, R.layout.schedule_alarm_row, alarms);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused, and only new rows are inflated.
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.schedule_alarm_row, parent, false);
			}
			final ScheduleAlarmData data = getItem(position);
			// The row title is the alert text, falling back to the route when the text is null or
			// empty.
			String title = (data.alarmText != null && !data.alarmText.isEmpty()) ? data.alarmText : data.route;
			((TextView) v.findViewById(R.id.schedule_alarm_text)).setText(title);
			((TextView) v.findViewById(R.id.schedule_alarm_time)).setText(String.format(Locale.getDefault(),
					"%s  %02d:%02d  %s  (%d %s)", data.route, data.hours, data.mins, data.day, data.timing,
					getString(R.string.Min)));
			// The listener is set on every bind because a recycled row would otherwise still
			// remove the item it showed before.
			v.findViewById(R.id.schedule_alarm_remove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeAlarm(data);
				}
			});
			return v;
		}
	}
}
