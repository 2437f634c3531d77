/*
 * Shows a text dialog with a close button whose title and body depend on the "Message" argument.
 * "Google" gives the Google terms title and, if Play Services reports success, the notice text;
 * "Nextbus" loads its terms through TermData.
 */
package com.melvora.mobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.melvora.mobile.R;
import com.melvora.mobile.common.TermData;

public class TermDialog extends DialogFragment {

	TermData td=null;
	/**
	 * Set from the argument in onCreateDialog. getTitle and getMsg both call equals on it, so the
	 * argument must be present before the dialog is built.
	 */
	String msg=null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		
		msg = getArguments().getString("Message");

		return new AlertDialog.Builder(getActivity())
				.setTitle(getTitle())
				.setMessage(getMsg())
				.setPositiveButton(R.string.close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create();
	}

	private String getTitle() {
		
		// Any value other than the two names keeps this placeholder, and getMsg likewise falls
		// back to "Error".
		String title="Title";
		if(msg.equals("Google"))
		{
			title = getString(R.string.google_term);
		}
		else if(msg.equals("Nextbus"))
		{
			title = getString(R.string.nextbus_term_title);
		}
		return title;
	}

	private String getMsg() {

		String s="Error";
		if(msg.equals("Google"))
		{
			int statusCode = GooglePlayServicesUtil.
		            isGooglePlayServicesAvailable(getActivity());

			// License text is only available when Play Services is present
			if (statusCode == ConnectionResult.SUCCESS) {
				s = getString(R.string.legacy_oss_notice);
			} else {
				s = getString(R.string.googleplay_not_avail);
			}
		}
		else if(msg.equals("Nextbus"))
		{
			s = getNextBusTerm();
		}
		return s;
	}

	private String getNextBusTerm() {
		
		td = new TermData(getActivity());
		
		return td.getNextBusTerm();
	}

}
