/*
 * Wires each view field of the nearby-list row holder to its widget in an inflated row layout, and
 * clears those fields again on request. The constructor looks up every widget by resource id under
 * the given root view. It assigns each one straight into the holder's package-visible fields,
 * casting where a field has a narrower type than View. unbind releases every reference and may run
 * only once per binding object; the holder's fields stay null afterwards until a new binding is
 * made.
 */
package com.melvora.mobile.DataAdapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.melvora.mobile.R;

public class NBNearbyDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being populated; unbind sets this to null, and that null is what marks the binding
   * as spent.
   */
  private NBNearbyDataAdapter.ViewHolder target;

  /**
   * source is the row root to search, and every id listed must exist under it, because the
   * required lookups fail with an exception naming the quoted field rather than leaving a field
   * null.
   */
  public NBNearbyDataAdapter$ViewHolder_ViewBinding(NBNearbyDataAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The AsType lookups also check the widget's class, so a layout with, say, an ImageView under
    // route_name fails here rather than at a later cast.
    target.routeNameTv = Utils.findRequiredViewAsType(source, R.id.route_name, "field 'routeNameTv'", TextView.class);
    target.routeNameFavoriteTv = Utils.findRequiredViewAsType(source, R.id.route_name_favorite, "field 'routeNameFavoriteTv'", TextView.class);
    target.directionNameTv = Utils.findRequiredViewAsType(source, R.id.direction_name, "field 'directionNameTv'", TextView.class);
    target.stopNameTv = Utils.findRequiredViewAsType(source, R.id.stop_name, "field 'stopNameTv'", TextView.class);
    target.agencyName = Utils.findRequiredViewAsType(source, R.id.agency_name, "field 'agencyName'", TextView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeToReveal, "field 'swipeLayout'", SwipeLayout.class);
    // Fields declared as plain View need no type check, so only the presence of the id is
    // enforced.
    target.bottomWrapper = Utils.findRequiredView(source, R.id.bottom_wrapper, "field 'bottomWrapper'");
    target.setFavorite = Utils.findRequiredView(source, R.id.set_favorite, "field 'setFavorite'");
    target.setFavoriteCheck = Utils.findRequiredViewAsType(source, R.id.set_favorite_check, "field 'setFavoriteCheck'", CheckBox.class);
    target.setAlert = Utils.findRequiredView(source, R.id.nb_set_alert, "field 'setAlert'");
    target.setAlertCheck = Utils.findRequiredViewAsType(source, R.id.nb_set_alert_check, "field 'setAlertCheck'", CheckBox.class);
    target.isPredictedTime = Utils.findRequiredViewAsType(source, R.id.is_predicted_time, "field 'isPredictedTime'", ImageView.class);
    target.favorite = Utils.findRequiredView(source, R.id.nearby_favorite_stop, "field 'favorite'");
    target.predictionTimeFirst = Utils.findRequiredViewAsType(source, R.id.prediction_time_first, "field 'predictionTimeFirst'", TextView.class);
    target.predictionTimeFirstMin = Utils.findRequiredViewAsType(source, R.id.prediction_layout_first_min, "field 'predictionTimeFirstMin'", TextView.class);
    target.predictionTimeSecond = Utils.findRequiredViewAsType(source, R.id.prediction_time_second, "field 'predictionTimeSecond'", TextView.class);
    target.predictionTimeThird = Utils.findRequiredViewAsType(source, R.id.prediction_time_third, "field 'predictionTimeThird'", TextView.class);
    target.predictionLayoutFirst = Utils.findRequiredView(source, R.id.prediction_layout_first, "field 'predictionLayoutFirst'");
    target.predictionLayoutSecond = Utils.findRequiredView(source, R.id.prediction_layout_second, "field 'predictionLayoutSecond'");
    target.predictionLayoutThird = Utils.findRequiredView(source, R.id.prediction_layout_third, "field 'predictionLayoutThird'");
    target.nearbyRoute = Utils.findRequiredView(source, R.id.nearby_route, "field 'nearbyRoute'");
    target.serviceAlert = Utils.findRequiredViewAsType(source, R.id.service_alert, "field 'serviceAlert'", ImageView.class);
  }

  @Override
  public void unbind() {
    NBNearbyDataAdapter.ViewHolder target = this.target;
    // Reading and then nulling the stored target makes a second unbind call throw instead of
    // silently repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the row's view tree be collected even while the holder
    // object itself is still reachable.
    target.routeNameTv = null;
    target.routeNameFavoriteTv = null;
    target.directionNameTv = null;
    target.stopNameTv = null;
    target.agencyName = null;
    target.swipeLayout = null;
    target.bottomWrapper = null;
    target.setFavorite = null;
    target.setFavoriteCheck = null;
    target.setAlert = null;
    target.setAlertCheck = null;
    target.isPredictedTime = null;
    target.favorite = null;
    target.predictionTimeFirst = null;
    target.predictionTimeFirstMin = null;
    target.predictionTimeSecond = null;
    target.predictionTimeThird = null;
    target.predictionLayoutFirst = null;
    target.predictionLayoutSecond = null;
    target.predictionLayoutThird = null;
    target.nearbyRoute = null;
    target.serviceAlert = null;
  }
}
