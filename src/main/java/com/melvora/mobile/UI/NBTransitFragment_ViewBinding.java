/*
 * Binds the Transit fragment's view fields from its layout in the constructor and nulls them again
 * in unbind. Each lookup uses ButterKnife's required-view helpers, which throw with the quoted
 * field description when the id is missing. The typed lookups also throw when the view is of
 * another class. A binding can be unbound only once: unbind drops its target first and throws on a
 * second call.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

public class NBTransitFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what makes a second unbind fail.
   */
  private NBTransitFragment target;

  public NBTransitFragment_ViewBinding(NBTransitFragment target, View source) {
    this.target = target;

    // Typed lookups cast the view to the given class; the untyped ones leave the field a plain
    // View.
    target.loadingIndicator = Utils.findRequiredViewAsType(source, R.id.loading_indicator, "field 'loadingIndicator'", ProgressBar.class);
    target.agencyValue = Utils.findRequiredViewAsType(source, R.id.agency_value, "field 'agencyValue'", TextView.class);
    target.routeValue = Utils.findRequiredViewAsType(source, R.id.route_value, "field 'routeValue'", TextView.class);
    target.directionValue = Utils.findRequiredViewAsType(source, R.id.direction_value, "field 'directionValue'", TextView.class);
    target.stopValue = Utils.findRequiredViewAsType(source, R.id.stop_value, "field 'stopValue'", TextView.class);
    target.selectAgency = Utils.findRequiredView(source, R.id.select_agency, "field 'selectAgency'");
    target.selectRoute = Utils.findRequiredView(source, R.id.select_route, "field 'selectRoute'");
    target.selectDirection = Utils.findRequiredView(source, R.id.select_direction, "field 'selectDirection'");
    target.selectStop = Utils.findRequiredView(source, R.id.select_stop, "field 'selectStop'");
    target.stopIdValue = Utils.findRequiredViewAsType(source, R.id.stop_id, "field 'stopIdValue'", AppCompatEditText.class);
    // Both the light and the dark stop-id fields are required, so the layout must contain both
    // ids.
    target.stopIdValueDark = Utils.findRequiredViewAsType(source, R.id.stop_id_dark, "field 'stopIdValueDark'", AppCompatEditText.class);
    target.stopIdClear = Utils.findRequiredView(source, R.id.stop_id_clear, "field 'stopIdClear'");
    target.stopIdDivider = Utils.findRequiredView(source, R.id.stop_id_divider, "field 'stopIdDivider'");
    target.stopIdLayout = Utils.findRequiredView(source, R.id.stop_id_layout, "field 'stopIdLayout'");
    target.routeLabel = Utils.findRequiredViewAsType(source, R.id.route_label, "field 'routeLabel'", TextView.class);
    target.directionLabel = Utils.findRequiredViewAsType(source, R.id.direction_label, "field 'directionLabel'", TextView.class);
    target.stopLabel = Utils.findRequiredViewAsType(source, R.id.stop_label, "field 'stopLabel'", TextView.class);
    target.parent = Utils.findRequiredView(source, R.id.parent, "field 'parent'");
    target.predictionListLayout = Utils.findRequiredView(source, R.id.transit_list_layout, "field 'predictionListLayout'");
    target.predictionList = Utils.findRequiredViewAsType(source, R.id.transit_list, "field 'predictionList'", RecyclerView.class);
    target.noPredictions = Utils.findRequiredView(source, R.id.no_predictions, "field 'noPredictions'");
  }

  @Override
  public void unbind() {
    NBTransitFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a repeated call hits the check above.
    this.target = null;

    // Nulling every field lets the fragment's old views be collected once its view is destroyed.
    target.loadingIndicator = null;
    target.agencyValue = null;
    target.routeValue = null;
    target.directionValue = null;
    target.stopValue = null;
    target.selectAgency = null;
    target.selectRoute = null;
    target.selectDirection = null;
    target.selectStop = null;
    target.stopIdValue = null;
    target.stopIdValueDark = null;
    target.stopIdClear = null;
    target.stopIdDivider = null;
    target.stopIdLayout = null;
    target.routeLabel = null;
    target.directionLabel = null;
    target.stopLabel = null;
    target.parent = null;
    target.predictionListLayout = null;
    target.predictionList = null;
    target.noPredictions = null;
  }
}
