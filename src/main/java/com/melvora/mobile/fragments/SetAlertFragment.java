/*
 * Sets or clears two separate alerts for one stop. Each alert is stored in MySharedPref under its
 * own URL slot (Constant.getUrl1 or Constant.getUrl2) and has an alarm in MyAlarmManager behind
 * it. Two spinners give the lead times and two checkboxes decide which alerts stay on; the submit
 * button applies both choices and closes the dialog. The stop is kept as JSON in the arguments, so
 * onCreateView rebuilds mNextBusData before any listener reads it. A second button passes the stop
 * to SetScheduleAlert instead.
 */
package com.melvora.mobile.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvora.mobile.R;
import com.melvora.mobile.SetScheduleAlert;
import com.melvora.mobile.common.Constant;
import com.melvora.mobile.common.StopRepeateAlarm;
import com.melvora.mobile.data.BusTimingData;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.data.NextBusData;
import com.melvora.mobile.tools.MyAlarmManager;

/**
 * Dialog for setting or clearing the two alerts of one stop. The stop is passed through the
 * constructor, which keeps it in the fragment arguments for a state restore.
 */
@SuppressLint("ValidFragment")
public class SetAlertFragment extends DialogFragment implements StopRepeateAlarm{
	

	private Spinner spinner1,spinner2;
	private CheckBox mCheckbox1,mCheckbox2;

	private MySharedPref myPref;
	
	private Context 		ctx;
	private NextBusData		mNextBusData;
	private Button 			btnSubmit;
	/**
	 * Lead time for the first alert, parsed from the text of the selected spinner1 item and shown
	 * in the toast before the Min string. It stays 0 until onItemSelected runs.
	 */
	private int 			triggerTime;
	/**
	 * Lead time for the second alert, read the same way from spinner2.
	 */
	private int 			triggerTime1;
	
	private boolean 		stopRepeat;
	
	public SetAlertFragment()
	{
	}

	public SetAlertFragment(NextBusData nextBusData)
	{
		mNextBusData = nextBusData;
		Bundle args = new Bundle();
		args.putString("raw", new Gson().toJson(nextBusData));
		setArguments(args);
	}

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getDialog().setTitle(getString(R.string.set_alert_title));
		// The stop is read back from the arguments even when the constructor already set the
		// field, so an instance made through the empty constructor also has its stop. getArguments
		// must not return null here.
		mNextBusData = new Gson().fromJson(getArguments().getString("raw"), NextBusData.class);

		// Inflate the layout to use as dialog or embedded fragment
		View view = inflater.inflate(R.layout.set_alert_fragment, container);
		

		spinner1 	= (Spinner) view.findViewById(R.id.spinner1);
		spinner2 	= (Spinner) view.findViewById(R.id.spinner2);
		btnSubmit 	= (Button) view.findViewById(R.id.btnSubmit);
		mCheckbox1 	= (CheckBox) view.findViewById(R.id.checkBoxAlert1);
		mCheckbox2 	= (CheckBox) view.findViewById(R.id.checkBoxAlert2);
		
		Button advanceAlerts = (Button)view.findViewById(R.id.setAdvance);
		
		// The application context is used for the preferences, the toasts and the intent, so none
		// of them depend on the dialog's activity.
		ctx = getActivity().getApplicationContext();

		myPref = MySharedPref.getInstance(ctx);
		
		advanceAlerts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The schedule screen gets the stop's URL parameters, unique key and route title
				// as extras, and the dialog closes once that screen starts.
				Intent mIntent = new Intent();
				mIntent.putExtra("urlParams", mNextBusData.getUrlParamDir());
				mIntent.putExtra("key", mNextBusData.getUniqueKey());
				mIntent.putExtra("route", mNextBusData.route.title);
				
				mIntent.setClass(ctx, SetScheduleAlert.class);
				
				startActivity(mIntent);
				getDialog().dismiss();
			}
		});
		
		addListenerOnButton();
		addListenerOnSpinnerItemSelection();
		return view;
	}
	
	void addListenerOnSpinnerItemSelection() {
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The spinner items must be plain integers written as text. For example, the item
				// "10" gives triggerTime 10, and any other text throws NumberFormatException
				// inside the listener.
				triggerTime = Integer.parseInt(spinner1.getItemAtPosition(position).toString());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				triggerTime1 = Integer.parseInt(spinner2.getItemAtPosition(position).toString());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});;
	}

	@Override
	public void stopRequest(boolean requestStatus) {
	}
	
	
	void addListenerOnButton() {

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//first notification checked: set it up, otherwise cancel it.
				if (mCheckbox1.isChecked())
				{

					

					// The low 32 bits of the clock in milliseconds become the alert's
					// pending-intent id and are saved with it, so the alarm can be cancelled later
					// from the stored data.
					int pendingIntentId	= (int) System.currentTimeMillis();
					
					BusTimingData bData = new BusTimingData();

					bData.timing = triggerTime;
					bData.url = mNextBusData.getUrlParamDir();
					bData.busUniqueKey = mNextBusData.getUniqueKey();
					bData.mPendingIntentId = pendingIntentId;
					
					
					// An alert set again for this stop replaces the earlier one, alarm included.
					BusTimingData old = myPref.getBusTimingData(bData.busUniqueKey, Constant.getUrl1());
					// The lookup by stop key and slot 1 runs before addAlarm stores the new entry,
					// so the earlier alarm can still be found by its saved id.
					if (old != null)
						MyAlarmManager.cancelAlarm1(getActivity(), old);
					//save it into preference
					myPref.addAlarm(bData, Constant.getUrl1());

					//added alarm.
					MyAlarmManager.setNextAlarm1(getActivity(), bData);
						
					
					Toast toast = Toast.makeText(ctx, getString(R.string.set_alert_notification)+" "+triggerTime +" "+ getString(R.string.Min), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();					
					
				}
				else {
					
					// When the box is unchecked, any stored alarm is cancelled and the preference
					// entry is then removed either way, so an alert that is switched off leaves
					// nothing behind.
					BusTimingData bData = myPref.getBusTimingData(mNextBusData.getUniqueKey(),Constant.getUrl1());	
					
					if (bData!=null)
					{
						MyAlarmManager.cancelAlarm1(getActivity(), bData);
					}
					
					myPref.removeAlarm(mNextBusData, Constant.getUrl1());
				}
				
				//second notification checked: set it up, otherwise cancel it.
				if(mCheckbox2.isChecked())
				{
					
					// Slot 2 repeats the slot 1 steps with triggerTime1 and Constant.getUrl2. Both
					// blocks run on every submit, so each press rewrites both slots.
					int pendingIntentId	= (int) System.currentTimeMillis();
					
					BusTimingData bData = new BusTimingData();
					
					bData.timing = triggerTime1;
					bData.url = mNextBusData.getUrlParamDir();
					bData.busUniqueKey = mNextBusData.getUniqueKey();
					bData.mPendingIntentId = pendingIntentId;
					
									
					// An alert set again for this stop replaces the earlier one, alarm included.
					BusTimingData old = myPref.getBusTimingData(bData.busUniqueKey, Constant.getUrl2());
					if (old != null)
						MyAlarmManager.cancelAlarm2(getActivity(), old);
					//save it into preference
					myPref.addAlarm(bData, Constant.getUrl2());

					//added alarm.
					MyAlarmManager.setNextAlarm2(getActivity(), bData,true,1);
					

					Toast toast = Toast.makeText(ctx, getString(R.string.set_alert_notification1)+" "+triggerTime1+" "+getString(R.string.min_away), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();					
				}
				else
				{
					BusTimingData bData = myPref.getBusTimingData(mNextBusData.getUniqueKey(),Constant.getUrl2());
					
					if (bData!=null)
					{
						MyAlarmManager.cancelAlarm2(getActivity(), bData);
					}
					
					myPref.removeAlarm(mNextBusData, Constant.getUrl2());
					
				}
				
				// This runs after slot 2 has been handled, so it cancels whatever alarm is now
				// stored for slot 2, even one set just above. The preference entry itself is kept.
				if (stopRepeat) {
					
					// Cancel the repeating second notification for this stop.
	    			BusTimingData bData = myPref.getBusTimingData(mNextBusData.getUniqueKey(),Constant.getUrl2());
	    			if (bData!=null)
	    			{
	    				MyAlarmManager.cancelAlarm2(getActivity(), bData);
	    			}
	    			
				}
				
				// The dialog closes only after both slots have been applied.
				getDialog().dismiss();
			}

		});
		
	}
}
