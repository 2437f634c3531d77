/*
 * Inflates the navigation page of the walkthrough and binds its image view. It also measures the
 * default display and builds Glide request options sized to the screen width, with a height of
 * 0.136 times that width.
 */
package com.melvora.mobile.UI;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.RequestOptions;
import com.melvora.mobile.R;

/**
 * Image on the 'navigation' slide. Displays a bottom navigation bar.
 *
 */
public class WhatsNewNavigationFragment extends Fragment
{
	@BindView(R.id.bottom_nav)
	ImageView bottomNav;

	private float aspectRatio = 0.136f;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_whats_new_navigation, container, false);

		ButterKnife.bind(this, view);

		// Example: a display 1080 pixels wide gives an override of 1080 by 146, since 1080 × 0.136
		// = 146.88 truncates to 146.
		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		RequestOptions options = new RequestOptions()
			.override(size.x, (int)(size.x * aspectRatio));

		return view;
	}
}
