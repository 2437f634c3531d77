/*
 * Binds the dialog's cancel and retry buttons from an inflated view into its fields, looking each
 * one up by id and type, and clears them again on unbind; a binding can be unbound only once, and
 * a second unbind throws.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class NoDataDialog_ViewBinding implements Unbinder
{
	private NoDataDialog target;

	public NoDataDialog_ViewBinding(NoDataDialog target, View source)
	{
		this.target = target;

		target.cancel = Utils.findRequiredViewAsType(source, R.id.retry_cancel, "field 'cancel'", Button.class);
		target.retry = Utils.findRequiredViewAsType(source, R.id.retry, "field 'retry'", Button.class);
	}

	@Override
	public void unbind()
	{
		NoDataDialog target = this.target;
		if(target == null)
			throw new IllegalStateException("Bindings already cleared.");

		this.target = null;

		target.cancel = null;
		target.retry = null;
	}
}
