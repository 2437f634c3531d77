/*
 * Inflates the slide page of the walkthrough, binds its image view and builds Glide request
 * options sized to the display width, with a height of width × 0.527.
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
 * Image on the 'slide' slide.
 *
 */
public class WhatsNewSlideFragment extends Fragment
{
	@BindView(R.id.slide)
	ImageView slide;

	/**
	 * Example: a display 1080 pixels wide gives 1080 × 0.527 = 569.16, which the int cast
	 * truncates to 569.
	 */
	private float aspectRatio = 0.527f; // h / w

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_whats_new_slide, container, false);

		ButterKnife.bind(this, view);

		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		// Fills size.x with the display width in pixels, which sets both override dimensions.
		display.getSize(size);
		RequestOptions options = new RequestOptions()
			.override(size.x, (int)(size.x * aspectRatio));

		return view;
	}
}
