package com.melvora.mobile.UI;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvora.mobile.R;

//
// Image on the 'themes' slide. Animates between the light- and dark-theme
// background images.
// 
public class WhatsNewThemesFragment extends Fragment
{
	@BindView(R.id.theme_dark)
	ImageView themeDark;
	@BindView(R.id.theme_light)
	ImageView themeLight;

	private static final int FADE_ANIMATION_TIME = 1500;
	/**
	 * The wait of 1500 + 300 = 1800 ms after each fade leaves the images still for 300 ms after
	 * each fade.
	 */
	private static final int FADE_ANIMATION_TIME_DELAY = FADE_ANIMATION_TIME + 300;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_whats_new_themes, container, false);

		ButterKnife.bind(this, view);

		// The background images will be animated
		fadeInFadeOutAnimation(themeLight, themeDark);

		return view;
	}

	/**
	 * Starts two crossfade loops, one per view, that run in step with each other until the views
	 * leave the window.
	 */
	public static void fadeInFadeOutAnimation(final View fadeInView, final View fadeOutView)
	{
		// Fade from dark to light
		fadeInView.setAlpha(0);
		final ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(fadeInView, View.ALPHA, 0f, 1f);
		fadeInAnimator.setDuration(FADE_ANIMATION_TIME);
		fadeInAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Delay before fading in the next item
				new Handler().postDelayed(() ->
				{
					// Once the page's view is destroyed it is out of the window, and the loop ends.
					if(!fadeInView.isAttachedToWindow())
						return;
					// After a forward run the alpha is 1, so the fade plays in reverse. After a
					// reverse run it is 0, so the fade plays forward again. This keeps the loop
					// going.
					if(fadeInView.getAlpha() == 1)
						fadeInAnimator.reverse();
					else
						fadeInAnimator.start();
				}, FADE_ANIMATION_TIME_DELAY);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});
		fadeInAnimator.start();

		// Fade from light to dark
		fadeOutView.setAlpha(1);
		final ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(fadeOutView, View.ALPHA, 1f, 0f);
		fadeOutAnimator.setDuration(FADE_ANIMATION_TIME);
		fadeOutAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Delay before fading out the next item
				new Handler().postDelayed(() ->
				{
					if(!fadeOutView.isAttachedToWindow())
						return;
					// Mirrors the fade-in loop: an alpha of 0 means the fade-out has just
					// finished, so it plays in reverse.
					if(fadeOutView.getAlpha() == 0)
						fadeOutAnimator.reverse();
					else
						fadeOutAnimator.start();
				}, FADE_ANIMATION_TIME_DELAY);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});
		fadeOutAnimator.start();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
