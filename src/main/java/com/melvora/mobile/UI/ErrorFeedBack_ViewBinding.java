/*
 * Looks up ErrorFeedBack's cancel and retry buttons by id, assigns them, and sets both to null on
 * unbind.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class ErrorFeedBack_ViewBinding implements Unbinder {
    private ErrorFeedBack target;

    @UiThread
    public ErrorFeedBack_ViewBinding(ErrorFeedBack target, View source) {
        this.target = target;

    // Each lookup throws if its id is missing from the view or the view is not a Button, so both
    // ids must exist in the inflated layout.
    target.cancel = Utils.findRequiredViewAsType(source, R.id.retry_cancel, "field 'cancel'", Button.class);
        target.retry = Utils.findRequiredViewAsType(source, R.id.retry, "field 'retry'", Button.class);
    }

    @Override
    public void unbind() {
        ErrorFeedBack target = this.target;
        // Clearing target first makes any second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

        target.cancel = null;
        target.retry = null;
    }
}
