/*
 * Looks up each view of the stop detail screen by resource id and stores it in the matching field
 * of an NBDetailActivity, then clears those same fields on unbind. The constructor does every
 * lookup at once, so the activity's layout must already be inflated. unbind can run at most once
 * per binding, because it drops its own reference to the activity before touching the fields.
 */
package com.melvora.mobile.UI;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvora.mobile.R;

/**
 * Holds the activity only between construction and unbind; a null target marks the binding as
 * already cleared.
 */
public class NBDetailActivity_ViewBinding implements Unbinder {
  private NBDetailActivity target;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's content can be
   * found; binding before setContentView would fail on the first required lookup.
   */
  public NBDetailActivity_ViewBinding(NBDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required. If an id is absent from source, or the view found is not of the
   * requested class, the call throws and names the field from the description string, so a layout
   * change that drops or retypes one of these views fails here rather than at first use.
   */
  public NBDetailActivity_ViewBinding(NBDetailActivity target, View source) {
    this.target = target;

    target.web = Utils.findRequiredViewAsType(source, R.id.route_map, "field 'web'", WebView.class);
    target.stopName = Utils.findRequiredViewAsType(source, R.id.stop_name, "field 'stopName'", TextView.class);
    target.directionName = Utils.findRequiredViewAsType(source, R.id.direction_name, "field 'directionName'", TextView.class);
    target.routeName = Utils.findRequiredViewAsType(source, R.id.route_name, "field 'routeName'", TextView.class);
    target.isPredictedTime = Utils.findRequiredViewAsType(source, R.id.detail_is_predicted_time, "field 'isPredictedTime'", ImageView.class);
    target.alert = Utils.findRequiredViewAsType(source, R.id.detail_service_alert, "field 'alert'", ImageView.class);
    target.isFavorite = Utils.findRequiredViewAsType(source, R.id.detail_favorite_stop, "field 'isFavorite'", ImageView.class);
    target.predictionTimeFirst = Utils.findRequiredViewAsType(source, R.id.detail_prediction_time_first, "field 'predictionTimeFirst'", TextView.class);
    target.predictionTimeFirstMin = Utils.findRequiredViewAsType(source, R.id.detail_prediction_time_first_min, "field 'predictionTimeFirstMin'", TextView.class);
    target.predictionTimeSecond = Utils.findRequiredViewAsType(source, R.id.detail_prediction_time_second, "field 'predictionTimeSecond'", TextView.class);
    target.predictionTimeThird = Utils.findRequiredViewAsType(source, R.id.detail_prediction_time_third, "field 'predictionTimeThird'", TextView.class);
    // The layouts, refresh indicator, menu rows and overlays are bound as plain View with no type
    // check, so any view class under these ids is accepted.
    target.predictionLayoutFirst = Utils.findRequiredView(source, R.id.detail_prediction_layout_first, "field 'predictionLayoutFirst'");
    target.predictionLayoutSecond = Utils.findRequiredView(source, R.id.detail_prediction_layout_second, "field 'predictionLayoutSecond'");
    target.predictionLayoutThird = Utils.findRequiredView(source, R.id.detail_prediction_layout_third, "field 'predictionLayoutThird'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.refreshIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'refreshIndicator'");
    target.slidingMenu = Utils.findRequiredView(source, R.id.sliding_menu, "field 'slidingMenu'");
    target.removeFavorite = Utils.findRequiredView(source, R.id.remove_favorite, "field 'removeFavorite'");
    target.favorite = Utils.findRequiredViewAsType(source, R.id.favorite_more, "field 'favorite'", ImageView.class);
    target.favoriteText = Utils.findRequiredViewAsType(source, R.id.favorite_more_text, "field 'favoriteText'", TextView.class);
    target.showWalkingDistance = Utils.findRequiredView(source, R.id.show_walking_distance, "field 'showWalkingDistance'");
    target.setAlerts = Utils.findRequiredView(source, R.id.set_alert, "field 'setAlerts'");
    target.agencyDetails = Utils.findRequiredView(source, R.id.agency_detail, "field 'agencyDetails'");
    target.setAlert = Utils.findRequiredViewAsType(source, R.id.set_alert_text, "field 'setAlert'", TextView.class);
    target.shadow = Utils.findRequiredView(source, R.id.shadow, "field 'shadow'");
    target.mapNotAvailable = Utils.findRequiredView(source, R.id.no_map, "field 'mapNotAvailable'");
    target.serviceAlertLayout = Utils.findRequiredView(source, R.id.service_alert, "field 'serviceAlertLayout'");
  }

  @Override
  public void unbind() {
    // Reads and then nulls this.target before clearing the fields, so a repeated call throws
    // IllegalStateException instead of running the clearing again.
    NBDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the activity's view references; the activity must not use these
    // fields after unbind.
    target.web = null;
    target.stopName = null;
    target.directionName = null;
    target.routeName = null;
    target.isPredictedTime = null;
    target.alert = null;
    target.isFavorite = null;
    target.predictionTimeFirst = null;
    target.predictionTimeFirstMin = null;
    target.predictionTimeSecond = null;
    target.predictionTimeThird = null;
    target.predictionLayoutFirst = null;
    target.predictionLayoutSecond = null;
    target.predictionLayoutThird = null;
    target.toolbar = null;
    target.refreshIndicator = null;
    target.slidingMenu = null;
    target.removeFavorite = null;
    target.favorite = null;
    target.favoriteText = null;
    target.showWalkingDistance = null;
    target.setAlerts = null;
    target.agencyDetails = null;
    target.setAlert = null;
    target.shadow = null;
    target.mapNotAvailable = null;
    target.serviceAlertLayout = null;
  }
}
