/*
 * Builds a "more" menu screen from one layout with six rows: alerts, settings, help, feedback,
 * what's new and reset. Each row reuses the same action_image and action_title child ids.
 * setupActions fills in each row's icon and title and attaches a click handler. Four of the
 * handlers start an activity, feedback opens an email chooser with device details, and reset shows
 * a confirmation dialog. The fragment also logs dialog dismissals through its OnDismissListener.
 */
package com.melvora.mobile.UI;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melvora.mobile.R;

public class NBMoreFragment extends Fragment implements DialogInterface.OnDismissListener {

	private static final String NEXTBUS_TAG = "_nextbus";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.more_fragment, container, false);
		setupActions(view);
		return view;
	}

	private void setupActions(View view) {
		// alerts
		LinearLayout alertLayout = (LinearLayout) view.findViewById(R.id.more_alerts);
		((ImageView)alertLayout.findViewById(R.id.action_image)).setImageResource(R.drawable.ic_bell);
		((TextView)alertLayout.findViewById(R.id.action_title)).setText(R.string.more_alerts);
		// Each row's icon and title are looked up inside that row's own layout; a search from the
		// root view would always find the first row's children, since all rows share these ids.
		alertLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NBAlertsList.class);
				startActivity(intent);
			}
		});
		
		// settings
		LinearLayout settingsLayout = (LinearLayout) view.findViewById(R.id.more_settings);
		((ImageView)settingsLayout.findViewById(R.id.action_image)).setImageResource(R.drawable.ic_settings);
		((TextView)settingsLayout.findViewById(R.id.action_title)).setText(R.string.more_settings);
		settingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NBSettingsActivity.class);
				startActivity(intent);
			}
		});
		
		// help
		LinearLayout helpLayout = (LinearLayout) view.findViewById(R.id.more_help);
		((ImageView)helpLayout.findViewById(R.id.action_image)).setImageResource(R.drawable.ic_help);
		((TextView)helpLayout.findViewById(R.id.action_title)).setText(R.string.more_help);
		helpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NBHelpActivity.class);
				startActivity(intent);
			}
		});
		
		// feedback
		LinearLayout feedbackLayout = (LinearLayout) view.findViewById(R.id.more_feedback);
		((ImageView)feedbackLayout.findViewById(R.id.action_image)).setImageResource(R.drawable.ic_feedback);
		((TextView)feedbackLayout.findViewById(R.id.action_title)).setText(R.string.more_feedback);
		feedbackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
		
		//whats New
		LinearLayout whatsNewLayout = (LinearLayout) view.findViewById(R.id.more_whats_new);
		((ImageView)whatsNewLayout.findViewById(R.id.action_image)).setImageResource(R.drawable.ic_whats_new);
		((TextView)whatsNewLayout.findViewById(R.id.action_title)).setText(R.string.more_whats_new);
		whatsNewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WhatsNewActivity.class);
				startActivity(intent);
			}
		});
		
		// reset
		LinearLayout resetLayout = (LinearLayout) view.findViewById(R.id.more_reset);
		((ImageView)resetLayout.findViewById(R.id.action_image)).setImageResource(R.drawable.ic_refresh);
		((TextView)resetLayout.findViewById(R.id.action_title)).setText(R.string.more_reset);
		resetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog uses the hosting activity's fragment manager under the tag "dialog".
				ResetConfirmationPopup resetPopup = new ResetConfirmationPopup();
				resetPopup.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		});
	}
	
	/**
	 * Uses localized labels from string resources. The result starts with two newlines, so the
	 * body opens with a blank gap above the device lines, each written as "Label: value".
	 */
	String getDeviceInfo() {
		return "\n\n" + getResources().getString(R.string.feedback_device_model) + 
							": " + Build.MODEL + "\n" + getResources().getString(R.string.feedback_device_manufacturer) + 
							": " + Build.MANUFACTURER + "\n" + getResources().getString(R.string.feedback_device_osversion) +
							": " + String.valueOf(Build.VERSION.SDK_INT) + "\n" + getResources().getString(R.string.feedback_device_appversion)
							+ ": " + getVersionName();
	}
	
	/**
	 * Unlike the per-stop form, this asks for no message text: the email body holds only the
	 * device details, and the user types the rest in the mail app.
	 */
	void sendFeedback() {
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
		intent.setData(Uri.fromParts("mailto", "support@mailhost.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.feedback_subject));
		intent.putExtra(Intent.EXTRA_TEXT,"" + getDeviceInfo());
		// NEW_TASK makes the chooser's target start in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// With no app able to handle the mailto intent, the short toast below is shown and
			// nothing is sent.
			startActivity(Intent.createChooser(intent, getString(R.string.feedback_sending_feedback)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Depends on getActivity(), so it is only valid while the fragment is attached, as during a
	 * click handler.
	 */
	private String getVersionName() {
		PackageInfo appInfo = null;
		try {
			appInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo.versionName;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only logs the dismissal; nothing in the list is refreshed here.
		Log.d("MORE:", "\tRESET dismissed");
	}
}
