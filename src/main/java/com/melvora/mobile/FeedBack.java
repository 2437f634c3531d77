/*
 * Collects a feedback message and the sender's name and hands them to an email app with device
 * details appended. sendFeedback stops with a toast when the message is empty; otherwise it builds
 * a mailto intent and shows a chooser. getDeviceInfo supplies the model, maker, SDK level and app
 * version.
 */
package com.melvora.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Drawer screen where the user types feedback and mails it with the device details, as
 * UI.NBFeedBackSelectedStop does for one stop.
 */
public class FeedBack extends Fragment {
	private EditText name;
	private EditText msg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feedback, container, false);
		name = (EditText) view.findViewById(R.id.feedback_name);
		msg = (EditText) view.findViewById(R.id.feedback_msg);
		view.findViewById(R.id.feedback_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
		return view;
	}

	private void sendFeedback() {
		String strMsg = msg.getText().toString();
		// The name field is not checked, so only an empty message blocks sending.
		if (strMsg.isEmpty()) {
			Toast.makeText(getActivity(), getString(R.string.feedback_error), Toast.LENGTH_LONG).show();
			return;
		}
		// ACTION_SENDTO with a mailto URI is offered only to apps that handle mail.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.fromParts("mailto", "support@mailhost.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback");
		intent.putExtra(Intent.EXTRA_TEXT, strMsg + getDeviceInfo());
		try {
			startActivity(Intent.createChooser(intent, "Sending feedback..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private String getDeviceInfo() {
		String versionName = null;
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "\n\nName of Sender: " + name.getText() + "\n"
				+ "MODEL: " + Build.MODEL + "\n"
				+ "MANUFACTURER: " + Build.MANUFACTURER + "\n"
				+ "OS Version: " + Build.VERSION.SDK_INT + "\n"
				+ "App version: " + versionName;
	}
}
