/*
 * Row of dot views that tracks the current page of a pager. setCount rebuilds one dot per page and
 * highlights the first. onPageChanged moves the highlight, and setSelected restores the previous
 * dot's plain background before marking the new one.
 */
package com.melvora.mobile.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.melvora.mobile.R;

public class ViewPagerIndicator extends LinearLayout
{
	private View selected;

	public ViewPagerIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setCount(int count)
	{
		this.removeAllViews();
		// Cleared so that the first dot added below becomes the selected one; with a count of zero
		// no dot exists and nothing is selected.
		selected = null;
		this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		for(int i = 0; i < count; i++)
		{
			View vIndicator = new View(this.getContext());

			// Each dot is a square of the indicator-size dimension, with the same margin on all
			// four sides.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.view_page_indicator_size), (int)this.getResources().getDimension(R.dimen.view_page_indicator_size));
			params.leftMargin = (int)this.getResources().getDimension(R.dimen.view_page_indicator_margin);
			params.topMargin = (int)this.getResources().getDimension(R.dimen.view_page_indicator_margin);
			params.rightMargin = (int)this.getResources().getDimension(R.dimen.view_page_indicator_margin);
			params.bottomMargin = (int)this.getResources().getDimension(R.dimen.view_page_indicator_margin);

			vIndicator.setLayoutParams(params);
			vIndicator.setBackgroundResource(R.drawable.background_pager_indicator);

			this.addView(vIndicator);

			if(selected == null)
				setSelected(vIndicator);
		}
	}

	/**
	 * The position must be from 0 to count - 1, matching the dots that setCount created.
	 */
	public void onPageChanged(int position)
	{
		setSelected(getChildAt(position));
	}

	private void setSelected(View view)
	{
		if(selected != null)
			selected.setBackgroundResource(R.drawable.background_pager_indicator);

		this.selected = view;
		selected.setBackgroundResource(R.drawable.background_pager_indicator_selected);
	}
}
