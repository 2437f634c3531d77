/*
 * Inflates the welcome page and restyles its description so that the first occurrence of the app
 * name shows in bold and in a blue color resource.
 */
package com.melvora.mobile.UI;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvora.mobile.R;

/**
 * The 'welcome' slide. Highlights the app name in the description text.
 *
 */
public class WhatsNewWelcomeFragment extends Fragment
{
	@BindView(R.id.description)
	TextView description;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_whats_new_welcome, container, false);

		ButterKnife.bind(this, view);

		String appName = getResources().getString(R.string.app_name);
		String text = description.getText().toString();
		// The description text must contain the app name. indexOf gives its first occurrence, and
		// end is exclusive. Example: a 7-character name found at index 11 gives a span from 11 to
		// 18.
		int start = text.indexOf(appName);
		int end = start + appName.length();
		int color = getResources().getColor(R.color.nextbus_blue);

		SpannableString spannableString = new SpannableString(text);
		// Both spans cover the same range, and the text is set back as a SpannableString so the
		// styling shows.
		spannableString.setSpan(new ForegroundColorSpan(color), start, end, 0);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);

		description.setText(spannableString);

		return view;
	}
}
