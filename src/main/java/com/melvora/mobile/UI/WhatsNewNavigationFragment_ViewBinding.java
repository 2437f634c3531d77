/*
 * Binds the fragment's bottom navigation image from its inflated view by id and type, and nulls
 * the field on unbind; unbinding twice throws because the first unbind clears the target
 * reference.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class WhatsNewNavigationFragment_ViewBinding implements Unbinder
{
	private WhatsNewNavigationFragment target;

	public WhatsNewNavigationFragment_ViewBinding(WhatsNewNavigationFragment target, View source)
	{
		this.target = target;

		target.bottomNav = Utils.findRequiredViewAsType(source, R.id.bottom_nav, "field 'bottomNav'", ImageView.class);
	}

	@Override
	public void unbind()
	{
		WhatsNewNavigationFragment target = this.target;
		if(target == null)
			throw new IllegalStateException("Bindings already cleared.");

		this.target = null;

		target.bottomNav = null;
	}
}
