/*
 * Binds the fragment's slide image from its inflated view by id and type, and nulls the field on
 * unbind; a second unbind throws because the target was already cleared.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class WhatsNewSlideFragment_ViewBinding implements Unbinder
{
	private WhatsNewSlideFragment target;

	public WhatsNewSlideFragment_ViewBinding(WhatsNewSlideFragment target, View source)
	{
		this.target = target;

		target.slide = Utils.findRequiredViewAsType(source, R.id.slide, "field 'slide'", ImageView.class);
	}

	@Override
	public void unbind()
	{
		WhatsNewSlideFragment target = this.target;
		if(target == null)
			throw new IllegalStateException("Bindings already cleared.");

		this.target = null;

		target.slide = null;
	}
}
