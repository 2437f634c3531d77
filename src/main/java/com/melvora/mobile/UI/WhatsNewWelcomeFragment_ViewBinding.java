/*
 * Binds the fragment's description text view from its inflated view by id and type, and nulls the
 * field on unbind; once it is unbound, calling unbind again throws.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class WhatsNewWelcomeFragment_ViewBinding implements Unbinder
{
	private WhatsNewWelcomeFragment target;

	public WhatsNewWelcomeFragment_ViewBinding(WhatsNewWelcomeFragment target, View source)
	{
		this.target = target;

		target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
	}

	@Override
	public void unbind()
	{
		WhatsNewWelcomeFragment target = this.target;
		if(target == null)
			throw new IllegalStateException("Bindings already cleared.");

		this.target = null;

		target.description = null;
	}
}
