/*
 * Draws a themed divider drawable under each RecyclerView row except the last, and reserves the
 * divider's height below every row. The drawable is resolved once in the constructor from a theme
 * attribute. Its intrinsic height sets both the drawn bounds in drawVertical and the spacing in
 * getItemOffsets.
 */
package com.melvora.mobile.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvora.mobile.R;

public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration
{
	private Drawable divider;
	private Context context;

	public VerticalDividerItemDecoration(Context context)
	{
		this.context = context;

		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {R.attr.nbAlertDividerDrawable});
		int resourceID = a.getResourceId(0, 0);
		divider = context.getResources().getDrawable(resourceID);
		a.recycle();
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent)
	{
		drawVertical(c, parent);
	}

	public void drawVertical(Canvas c, RecyclerView parent)
	{
		final int right = parent.getWidth() - parent.getPaddingRight();
		// The left edge is a fixed dimension rather than the parent's left padding, so the divider
		// starts at that inset.
		final int left = (int)context.getResources().getDimension(R.dimen.vertical_list_divider_margin_left);

		final int childCount = parent.getChildCount();
		if(childCount <= 0)
			return;

		// Don't draw divider for last item
		for(int i = 0; i < childCount - 1; i++)
		{
			final View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

			// Example: a child with bottom 200, bottomMargin 8 and a 2-pixel divider gets bounds
			// from 208 to 210.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + divider.getIntrinsicHeight();

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
	{
		outRect.set(0, 0, 0, divider.getIntrinsicHeight());
	}
}
