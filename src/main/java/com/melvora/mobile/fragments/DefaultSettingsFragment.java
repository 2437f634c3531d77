/*
 * Shows a notice with an OK button on the help layout; pressing OK clears the shared preference
 * store, shows a success toast, resets HomeFragment.showWait and removes all stored files on a
 * separate thread, so the click handler returns at once.
 */
package com.melvora.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvora.mobile.R;
import com.melvora.mobile.base.BaseFragment;
import com.melvora.mobile.data.MySharedPref;
import com.melvora.mobile.tools.FileManager;

public class DefaultSettingsFragment extends BaseFragment {
	private Button btn;
	private TextView tv;
	private MySharedPref share;

	public DefaultSettingsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_app, container, false);
		this.tv = (TextView) view.findViewById(R.id.help1);
		this.btn = (Button) view.findViewById(R.id.common_btn);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The text, button label and listener are set again on each resume, on the views found in
		// onCreateView.
		this.tv.setText(getString(R.string.default_setting_alerts));
		this.btn.setText(getString(R.string.ok));
		this.btn.setOnClickListener(new ButtonAction());
	}

	private class ButtonAction implements View.OnClickListener {
		public void onClick(View v) {
			share = MySharedPref.getInstance(getActivity()
					.getApplicationContext());

			share.Clear();
			showToast(getActivity(), getString(R.string.success));
			HomeFragment.showWait = false;
			// File deletion runs on a new thread and is not awaited, so the success toast can
			// appear before the files are gone.
			new Thread(new DeleteAllFiles()).start();
		}

	}

	private class DeleteAllFiles implements Runnable {
		// Taken on the main thread: the fragment may be detached before the thread runs.
		private final Context context = getActivity().getApplicationContext();

		public void run() {
			FileManager.deleteAllFiles(context);
		}
	}
}
