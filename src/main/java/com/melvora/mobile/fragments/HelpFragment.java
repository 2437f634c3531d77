/*
 * A fragment that inflates help_app without attaching it to the container, since the fragment
 * manager attaches the returned view, and fills help1 from the legacy_help_text string.
 */
package com.melvora.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvora.mobile.R;

/**
 * Shows the help text in the help_app layout; its button is not used here.
 */
public class HelpFragment extends Fragment {

	/**
	 * The framework recreates fragments through this empty public constructor.
	 */
	public HelpFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_app, container, false);
		((TextView) view.findViewById(R.id.help1)).setText(getString(R.string.legacy_help_text));
		view.findViewById(R.id.common_btn).setVisibility(View.GONE);
		return view;
	}
}
