/*
 * Confirmation dialog for wiping the app's data. Its OK button deletes all database data, cancels
 * each alarm in the preferences' alarm list, dismisses itself and clears the shared preferences.
 * Under the dark theme it also finishes the host activity and starts HomeActivity on the 'more'
 * tab with no transition. Cancel only logs and dismisses. The database controller is fetched in
 * onCreateView after the listeners are set; this works because a click cannot arrive before the
 * view has been returned and shown.
 */
package com.melvora.mobile.UI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melvora.mobile.Model.NBScheduleAlarmData;
import com.melvora.mobile.R;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBAlarmManager;
import com.melvora.mobile.Util.NBDatabaseController;
import com.melvora.mobile.Util.NBSharedPreferences;

public class ResetConfirmationPopup extends DialogFragment
{
	private NBSharedPreferences share;
	private NBDatabaseController db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState)
	{
		final View v = inflater.inflate(R.layout.reset_popup, root, false);
		final Button bOK = v.findViewById(R.id.reset_ok);

		bOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				//Get a shared preferences instance
				share = NBSharedPreferences.getInstance( getActivity().getApplicationContext() );

				db.deleteAllData();
				// The alerts' alarms are cancelled before Clear() forgets the alerts, or they would
				// still fire for a new alert on the same stop.
				for( NBScheduleAlarmData alert : share.getAlarmDataList( Constants.getUrl2() ) )
					NBAlarmManager.cancelAlarm( getActivity(), alert );

				dismiss();

				// The theme is read before Clear() wipes it, so this choice reflects the theme in
				// use when OK was pressed.
				if( "dark".equals( share.getTheme() ) )
				{

					// Reset the preferences
					share.Clear();
					//Finish current activity
					getActivity().finish();
					// Written after Clear(), so the reset does not erase it.
					share.setNavigationBarOpenTab( "more" );
					Intent restartHomeActivity = new Intent( getContext(), HomeActivity.class );
					startActivity( restartHomeActivity );
					if( getActivity() != null )
						getActivity().overridePendingTransition( 0, 0 );
				}
				else
					share.Clear();
			}
		});

		Button bCancel = v.findViewById(R.id.reset_cancel);
		bCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d("RESET:", "\tCancel");
				dismiss();
			}
		});

		this.db = NBDatabaseController.getInstance(getActivity());

		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		//Remove the dialog's title bar
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	/**
	 * Forwards the dismissal to the host activity only when that activity implements
	 * OnDismissListener; other hosts are not told.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		final FragmentActivity activity = getActivity();

		if (activity instanceof DialogInterface.OnDismissListener)
		{
			((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
		}
	}
}
