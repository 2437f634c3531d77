/*
 * Fills each widget field of a favorite-stop row holder by looking up its resource id in the row
 * view, and clears all those fields again on unbind. The constructor does every lookup at once,
 * and unbind may run only once per binding.
 */
package com.melvora.mobile.DataAdapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.melvora.mobile.R;

/**
 * Holds the row holder it filled so that unbind can find the fields again; a null target marks the
 * binding as already cleared.
 */
public class NBFavoriteStopsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NBFavoriteStopsAdapter.ViewHolder target;

  public NBFavoriteStopsAdapter$ViewHolder_ViewBinding(NBFavoriteStopsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field when the id is missing from
    // the layout or the view there is not of the given class, so a layout change shows up at row
    // creation rather than later as a null.
    target.favoriteStop = Utils.findRequiredViewAsType(source, R.id.favorite_stop, "field 'favoriteStop'", FrameLayout.class);
    target.favoriteName = Utils.findRequiredViewAsType(source, R.id.favorite_name, "field 'favoriteName'", TextView.class);
    target.routeNameTv = Utils.findRequiredViewAsType(source, R.id.route_name, "field 'routeNameTv'", TextView.class);
    target.directionNameTv = Utils.findRequiredViewAsType(source, R.id.direction_name, "field 'directionNameTv'", TextView.class);
    target.favoriteIndicator = Utils.findRequiredViewAsType(source, R.id.favorite, "field 'favoriteIndicator'", ImageView.class);
    target.stopNameTv = Utils.findRequiredViewAsType(source, R.id.stop_name, "field 'stopNameTv'", TextView.class);
    target.isPredictedTime = Utils.findRequiredViewAsType(source, R.id.is_predicted_time, "field 'isPredictedTime'", ImageView.class);
    target.predictionTimeFirstMin = Utils.findRequiredViewAsType(source, R.id.prediction_layout_first_min, "field 'predictionTimeFirstMin'", TextView.class);
    target.predictionTimeFirst = Utils.findRequiredViewAsType(source, R.id.prediction_time_first, "field 'predictionTimeFirst'", TextView.class);
    target.predictionTimeSecond = Utils.findRequiredViewAsType(source, R.id.prediction_time_second, "field 'predictionTimeSecond'", TextView.class);
    target.predictionTimeThird = Utils.findRequiredViewAsType(source, R.id.prediction_time_third, "field 'predictionTimeThird'", TextView.class);
    // The three prediction containers, the two swipe actions, the bottom wrapper and the alert
    // marker are typed as plain View, so these lookups check only that the id exists and cast
    // nothing.
    target.predictionLayoutFirst = Utils.findRequiredView(source, R.id.prediction_layout_first, "field 'predictionLayoutFirst'");
    target.predictionLayoutSecond = Utils.findRequiredView(source, R.id.prediction_layout_second, "field 'predictionLayoutSecond'");
    target.predictionLayoutThird = Utils.findRequiredView(source, R.id.prediction_layout_third, "field 'predictionLayoutThird'");
    target.agencyName = Utils.findRequiredViewAsType(source, R.id.agency_name, "field 'agencyName'", TextView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeToRevealFavorite, "field 'swipeLayout'", SwipeLayout.class);
    target.editFavoriteNameLayout = Utils.findRequiredView(source, R.id.set_favorite_name_layout, "field 'editFavoriteNameLayout'");
    target.deleteFavoriteLayout = Utils.findRequiredView(source, R.id.delete_favorite_layout, "field 'deleteFavoriteLayout'");
    target.bottomWrapper = Utils.findRequiredView(source, R.id.favorite_bottom_wrapper, "field 'bottomWrapper'");
    target.serviceAlert = Utils.findRequiredView(source, R.id.service_alert, "field 'serviceAlert'");
  }

  @Override
  public void unbind() {
    NBFavoriteStopsAdapter.ViewHolder target = this.target;
    // A second unbind call lands here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binder no longer keeps the
    // holder reachable.
    this.target = null;

    // Every field set in the constructor is nulled here, which releases the row's views from the
    // holder.
    target.favoriteStop = null;
    target.favoriteName = null;
    target.routeNameTv = null;
    target.directionNameTv = null;
    target.favoriteIndicator = null;
    target.stopNameTv = null;
    target.isPredictedTime = null;
    target.predictionTimeFirstMin = null;
    target.predictionTimeFirst = null;
    target.predictionTimeSecond = null;
    target.predictionTimeThird = null;
    target.predictionLayoutFirst = null;
    target.predictionLayoutSecond = null;
    target.predictionLayoutThird = null;
    target.agencyName = null;
    target.swipeLayout = null;
    target.editFavoriteNameLayout = null;
    target.deleteFavoriteLayout = null;
    target.bottomWrapper = null;
    target.serviceAlert = null;
  }
}
