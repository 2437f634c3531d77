/*
 * Binds the activity's skip button, pager and indicator into its fields by id and type, and nulls
 * them on unbind. A second unbind throws, because the first one clears the target.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class WhatsNewActivity_ViewBinding implements Unbinder
{
	private WhatsNewActivity target;

	public WhatsNewActivity_ViewBinding(WhatsNewActivity target)
	{
		// For an activity, the views are looked up from its window's decor view, the root of its
		// whole view hierarchy.
		this(target, target.getWindow().getDecorView());
	}

	public WhatsNewActivity_ViewBinding(WhatsNewActivity target, View source)
	{
		this.target = target;

		target.skip = Utils.findRequiredViewAsType(source, R.id.skip, "field 'skip'", Button.class);
		target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
		target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", ViewPagerIndicator.class);
	}

	@Override
	public void unbind()
	{
		WhatsNewActivity target = this.target;
		if(target == null)
			throw new IllegalStateException("Bindings already cleared.");

		this.target = null;

		target.skip = null;
		target.pager = null;
		target.indicator = null;
	}
}
