/*
 * Implements the ButterKnife Unbinder for NBAlertsList, binding the no-data layout, the alerts
 * RecyclerView and the toolbar from a view tree and clearing them again in unbind.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class NBAlertsList_ViewBinding implements Unbinder {
  private NBAlertsList target;

  public NBAlertsList_ViewBinding(NBAlertsList target) {
    // Looks views up under the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public NBAlertsList_ViewBinding(NBAlertsList target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws, naming the quoted
    // field in the message.
    target.noDataScreen = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'noDataScreen'", LinearLayout.class);
    target.alertsListV = Utils.findRequiredViewAsType(source, R.id.recycler_view_alerts, "field 'alertsListV'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    NBAlertsList target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noDataScreen = null;
    target.alertsListV = null;
    target.toolbar = null;
  }
}
