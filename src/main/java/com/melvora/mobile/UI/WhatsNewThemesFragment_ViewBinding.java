/*
 * Binds the fragment's dark-theme and light-theme images from its inflated view by id and type,
 * and nulls both on unbind. The target reference is cleared first, so a second unbind finds it
 * null and throws.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class WhatsNewThemesFragment_ViewBinding implements Unbinder
{
	private WhatsNewThemesFragment target;

	public WhatsNewThemesFragment_ViewBinding(WhatsNewThemesFragment target, View source)
	{
		this.target = target;

		target.themeDark = Utils.findRequiredViewAsType(source, R.id.theme_dark, "field 'themeDark'", ImageView.class);
		target.themeLight = Utils.findRequiredViewAsType(source, R.id.theme_light, "field 'themeLight'", ImageView.class);
	}

	@Override
	public void unbind()
	{
		WhatsNewThemesFragment target = this.target;
		if(target == null)
			throw new IllegalStateException("Bindings already cleared.");

		this.target = null;

		target.themeDark = null;
		target.themeLight = null;
	}
}
