/*
 * Binds NBNearByFragment's progress bar, list and empty view from the inflated layout into its
 * fields, and fails if a required view is missing. unbind() nulls those fields again and refuses
 * to run twice.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class NBNearByFragment_ViewBinding implements Unbinder {
  private NBNearByFragment target;

  public NBNearByFragment_ViewBinding(NBNearByFragment target, View source) {
    this.target = target;

    target.loadingIndicator = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'loadingIndicator'", ProgressBar.class);
    target.nearbyList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'nearbyList'", RecyclerView.class);
    target.noData = Utils.findRequiredView(source, R.id.no_data, "field 'noData'");
  }

  @Override
  public void unbind() {
    NBNearByFragment target = this.target;
    // The first unbind clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingIndicator = null;
    target.nearbyList = null;
    target.noData = null;
  }
}
