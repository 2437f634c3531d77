/*
 * Fills NBHelpActivity's progress bar, web view and toolbar fields by looking up their ids, and
 * fails at bind time if a view is missing or has the wrong type. The one-argument constructor
 * searches the window's decor view. unbind clears the fields and the target; a second call throws
 * IllegalStateException.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class NBHelpActivity_ViewBinding implements Unbinder {
    private NBHelpActivity target;

    public NBHelpActivity_ViewBinding(NBHelpActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public NBHelpActivity_ViewBinding(NBHelpActivity target, View source) {
        this.target = target;

        target.bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'bar'", ProgressBar.class);
        target.web = Utils.findRequiredViewAsType(source, R.id.webView1, "field 'web'", WebView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        NBHelpActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bar = null;
        target.web = null;
        target.toolbar = null;
    }
}
