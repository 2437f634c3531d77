/*
 * Animates a LinearLayout's layout height over 300 ms through a shared Resize listener: expand
 * grows it from 0 to its measured height, and collapse shrinks it from its current height to 0 and
 * then hides it.
 */
package com.melvora.mobile.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Slides a panel open to its natural height or shut.
 */
public class AnimationUtil {
	private static final int DURATION = 300;

	public void expand(final LinearLayout view) {
		// Measures at the parent's exact width with an unconstrained height to learn the natural
		// height; the parent must already be laid out, or its width is 0.
		view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		ValueAnimator animator = ValueAnimator.ofInt(0, view.getMeasuredHeight());
		animator.addUpdateListener(new Resize(view));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Goes back to WRAP_CONTENT so that later content changes resize the panel,
				// instead of it keeping the last animated pixel height.
				view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.requestLayout();
			}
		});
		animator.setDuration(DURATION).start();
	}

	public void collapse(final LinearLayout view) {
		ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
		animator.addUpdateListener(new Resize(view));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
			}
		});
		animator.setDuration(DURATION).start();
	}

	private static class Resize implements ValueAnimator.AnimatorUpdateListener {
		private final View view;

		Resize(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
			view.requestLayout();
		}
	}
}
