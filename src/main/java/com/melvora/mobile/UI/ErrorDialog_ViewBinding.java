/*
 * Assigns ErrorDialog's ok button by id from a view and clears it again on unbind.
 * ButterKnife.bind creates it for the dialog.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class ErrorDialog_ViewBinding implements Unbinder {
    private ErrorDialog target;

    @UiThread
    public ErrorDialog_ViewBinding(ErrorDialog target, View source) {
        this.target = target;

        // Throws if the view lacks unable_msg_dismiss or that view is not a Button.
        target.ok = Utils.findRequiredViewAsType(source, R.id.unable_msg_dismiss, "field 'ok'", Button.class);
    }

    @Override
    public void unbind() {
        ErrorDialog target = this.target;
        // Because target is cleared on the first unbind, a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ok = null;
    }
}
