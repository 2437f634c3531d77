/*
 * Binds the views of one alarm row to the fields of NBAlarmDataAdapter.ViewHolder and later clears
 * them. The constructor looks up each view by id inside the row's source view with ButterKnife's
 * required-lookup helpers, which fail at bind time if a view is missing or has the wrong type.
 * unbind() nulls the same fields and may run only once per binding.
 */
package com.melvora.mobile.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.melvora.mobile.R;

public class NBAlarmDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it is set to null in unbind(), and that null marks the binding as already
   * cleared.
   */
  private NBAlarmDataAdapter.ViewHolder target;

  public NBAlarmDataAdapter$ViewHolder_ViewBinding(NBAlarmDataAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Typed lookups cast to the field's class, while editAlertName, deleteAlert and bottomWrapper
    // are plain View fields and use the untyped lookup.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeToReveal, "field 'swipeLayout'", SwipeLayout.class);
    target.editAlertName = Utils.findRequiredView(source, R.id.edit_alert_name_layout, "field 'editAlertName'");
    target.deleteAlert = Utils.findRequiredView(source, R.id.delete_alert_layout, "field 'deleteAlert'");
    target.edit_alert = Utils.findRequiredViewAsType(source, R.id.alarm, "field 'edit_alert'", LinearLayout.class);
    target.alarmName = Utils.findRequiredViewAsType(source, R.id.alarm_name, "field 'alarmName'", TextView.class);
    target.routeName = Utils.findRequiredViewAsType(source, R.id.alarm_route, "field 'routeName'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.alarm_time, "field 'time'", TextView.class);
    target.timeAmPm = Utils.findRequiredViewAsType(source, R.id.alarm_time_am_pm, "field 'timeAmPm'", TextView.class);
    target.agency = Utils.findRequiredViewAsType(source, R.id.alarm_agency, "field 'agency'", TextView.class);
    target.frequency = Utils.findRequiredViewAsType(source, R.id.alarm_frequency, "field 'frequency'", TextView.class);
    target.bottomWrapper = Utils.findRequiredView(source, R.id.bottom_wrapper, "field 'bottomWrapper'");
  }

  @Override
  public void unbind() {
    NBAlarmDataAdapter.ViewHolder target = this.target;
    // A second unbind() call finds the null target left by the first and throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.editAlertName = null;
    target.deleteAlert = null;
    target.edit_alert = null;
    target.alarmName = null;
    target.routeName = null;
    target.time = null;
    target.timeAmPm = null;
    target.agency = null;
    target.frequency = null;
    target.bottomWrapper = null;
  }
}
