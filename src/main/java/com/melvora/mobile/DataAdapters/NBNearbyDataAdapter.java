/*
 * Backs a swipeable RecyclerView list of nearby route-and-stop predictions. Each row shows up to
 * three arrival times, the direction, a favorite marker, a service-alert icon and an alert
 * checkbox. setPredictions and setServiceAlerts hand data in and redraw all rows; onBindViewHolder
 * passes one Prediction to its holder's update, then reflects the alarm state stored in
 * NBSharedPreferences. The holder's clicks act on the last Prediction it was given: a row tap
 * opens NBDetailActivity, and the swipe-revealed buttons toggle a favorite in NBDatabaseController
 * or toggle an alarm. The holder reads the adapter's data, prefs, serviceMessages and the
 * library's mItemManger directly.
 */
package com.melvora.mobile.DataAdapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.melvora.mobile.Model.Direction;
import com.melvora.mobile.Model.NBScheduleAlarmData;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.Model.Value;
import com.melvora.mobile.R;
import com.melvora.mobile.UI.NBDetailActivity;
import com.melvora.mobile.UI.NBEditAlert;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBAlarmManager;
import com.melvora.mobile.Util.NBDatabaseController;
import com.melvora.mobile.Util.NBSharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NBNearbyDataAdapter extends RecyclerSwipeAdapter<NBNearbyDataAdapter.ViewHolder> {

    /**
     * Non-static so it can reach the adapter's fields; its own onClick handles the whole-row tap
     * registered on nearbyRoute.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.route_name) TextView routeNameTv;
        @BindView(R.id.route_name_favorite) TextView routeNameFavoriteTv;
        @BindView(R.id.direction_name) TextView directionNameTv;
        @BindView(R.id.stop_name) TextView stopNameTv;
        @BindView(R.id.agency_name) TextView agencyName;
        @BindView(R.id.swipeToReveal) SwipeLayout swipeLayout;
        @BindView(R.id.bottom_wrapper) View bottomWrapper;
        @BindView(R.id.set_favorite) View setFavorite;
        @BindView(R.id.set_favorite_check) CheckBox setFavoriteCheck;
        @BindView(R.id.nb_set_alert) View setAlert;
        @BindView(R.id.nb_set_alert_check) CheckBox setAlertCheck;

        @BindView(R.id.is_predicted_time) ImageView isPredictedTime;

        @BindView(R.id.nearby_favorite_stop) View favorite;

        @BindView(R.id.prediction_time_first) TextView predictionTimeFirst;
        @BindView(R.id.prediction_layout_first_min) TextView predictionTimeFirstMin;
        @BindView(R.id.prediction_time_second) TextView predictionTimeSecond;
        @BindView(R.id.prediction_time_third) TextView predictionTimeThird;

        @BindView(R.id.prediction_layout_first) View predictionLayoutFirst;
        @BindView(R.id.prediction_layout_second) View predictionLayoutSecond;
        @BindView(R.id.prediction_layout_third) View predictionLayoutThird;
        @BindView(R.id.nearby_route) View nearbyRoute;
        /**
         * Context used to start activities and load the blink animation; it is the adapter's
         * context, not the RecyclerView parent's.
         */
        private Context ctx;
        /**
         * Set by update on every bind and null before the first bind; all click handlers read it,
         * so they act on whatever row the holder currently shows.
         */
        private Prediction prediction;
        @BindView(R.id.service_alert) ImageView serviceAlert;


        public ViewHolder(View itemView, Context context) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            nearbyRoute.setOnClickListener(this);
            // If an alarm stored under the prediction's direction key is scheduled, it is removed
            // from preferences, cancelled with the alarm manager, and the box is unchecked.
            // Otherwise ids and names from the prediction and its first value open the alert
            // editor, and the box is checked at launch, before the editor's outcome is known.
            // onBindViewHolder re-reads the stored state on the next bind.
            setAlert.setOnClickListener(view -> {
                try {
                    String uid = prediction.getUniqueKeyDirection();
                    NBScheduleAlarmData data = prefs.getAlarmData(uid, Constants.getUrl2());
                    if (data != null && prefs.isScheduled(data, Constants.getUrl2())) {
                        prefs.removeAlarm(data, Constants.getUrl2());
                        NBAlarmManager.cancelAlarm(ctx, data);
                        setAlertCheck.setChecked(false);
                    } else {
                        String routeId = prediction.getRoute().getId();
                        String routeTitle = prediction.getRoute().getTitle();
                        String stopId = prediction.getStop().getId();
                        String stopTitle = prediction.getStop().getName();
                        String agencyId = prediction.getAgency().getId();
                        String agencyName = prediction.getAgency().getName();
                        String directionId = prediction.getValues().get(0).getDirection().getId();
                        String directionName = prediction.getValues().get(0).getDirection()
                                .getName();

                        // Only the ids are required; a null name still goes into the bundle. When
                        // any id is missing nothing launches and the checkbox keeps its state.
                        if (routeId == null || stopId == null || agencyId == null
                                || directionId == null) {
                            return;
                        }

                        Intent intent = new Intent(ctx, NBEditAlert.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("agencyId", agencyId);
                        bundle.putString("agencyName", agencyName);
                        bundle.putString("directionId", directionId);
                        bundle.putString("directionName", directionName);
                        bundle.putString("routeId", routeId);
                        bundle.putString("routeName", routeTitle);
                        bundle.putString("stopId", stopId);
                        bundle.putString("stopName", stopTitle);
                        intent.putExtras(bundle);
                        ctx.startActivity(intent);
                        setAlertCheck.setChecked(true);
                        // Closes the revealed action panel of every row, not just this one.
                        mItemManger.closeAllItems();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Assigned after the click listener is set; that order works because the listener
            // reads ctx only when tapped, after the constructor has returned.
            ctx = context;
            swipeLayout.setClickToClose(true);
            // PullOut slides the bottom wrapper in from the right edge next to the row surface,
            // and click-to-close lets a tap on an open row shut it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomWrapper);
        }

        /**
         * Redraws each part of the row from pred, setting views in both branches because holders
         * are recycled and would otherwise keep the previous row's state.
         */
        public void update(Prediction pred) {
            prediction = pred;

            // Stop blinking the icon.
            isPredictedTime.clearAnimation();
            isPredictedTime.setVisibility(View.GONE);

            routeNameTv.setText(prediction.getRoute().getTitle());
            routeNameFavoriteTv.setText(prediction.getRoute().getTitle());
            stopNameTv.setText(prediction.getStop().getName());
            if (prediction.getAgency() != null)
                agencyName.setText(prediction.getAgency().getName());

            if (prediction.getValues() != null && prediction.getValues().size() > 0) {

                // First predicted time.
                if (prediction.getValues().get(0).getMinutes() != null) {
                    Integer predictionTime = prediction.getValues().get(0).getMinutes();
                    // Times below one minute show the arriving text and hide the "min" label. For
                    // example, 0 becomes the arriving string with no label, while 7 becomes "7"
                    // with the label visible.
                    if (predictionTime < 1) {
                        setPredictionMinutesText(predictionTime, predictionLayoutFirst, predictionTimeFirst);
                        setPredictionMinutesText(predictionTime, predictionLayoutFirst, predictionTimeFirst);
                        predictionTimeFirstMin.setVisibility(View.GONE);
                    } else {
                        setPredictionMinutesText(predictionTime, predictionLayoutFirst, predictionTimeFirst);
                        predictionTimeFirstMin.setVisibility(View.VISIBLE);
                    }
                    // Blink the icon while the time is affected by a layover.
                    if (prediction.getValues().get(0).isAffectedByLayover()) {
                        isPredictedTime.setVisibility(View.VISIBLE);
                        Animation startAnimation = AnimationUtils.loadAnimation(ctx, R.anim.blink_fade);
                        isPredictedTime.startAnimation(startAnimation);
                    } else {
                        isPredictedTime.clearAnimation();
                        isPredictedTime.setVisibility(View.GONE);
                    }
                } else {
                    // With no minutes on the first value, the first slot shows a dash placeholder
                    // and no unit label.
                    predictionTimeFirst.setText("--");
                    predictionTimeFirstMin.setVisibility(View.GONE);
                }
                // Prefers the direction's destination name and falls back to its plain name, the
                // same rule setFavorite and onClick use.
                String directionName = prediction.getValues().get(0).getDirection()
                        .getDestinationName() != null ? prediction.getValues().get(0)
                        .getDirection().getDestinationName() : prediction.getValues().get(0)
                        .getDirection().getName();
                directionNameTv.setText(directionName);
                // Second and third slots; when only one value exists, or the first has no minutes,
                // both collapse.
                if (prediction.getValues().size() > 1) {
                    // Slots two and three show only when the first value has minutes. For example,
                    // with values of 2, 9 and null minutes, the slots read 2 and 9, and slot three
                    // is hidden because its time is null.
                    if (prediction.getValues().get(0).getMinutes() != null) {
                        setPredictionMinutesText(prediction.getValues().get(1).getMinutes(),
                                predictionLayoutSecond, predictionTimeSecond);
                        if (prediction.getValues().size() > 2) {
                            setPredictionMinutesText(prediction.getValues().get(2).getMinutes(),
                                    predictionLayoutThird, predictionTimeThird);
                        } else {
                            setPredictionMinutesText(null, predictionLayoutThird, predictionTimeThird);
                        }
                    } else {
                        setPredictionMinutesText(null, predictionLayoutSecond, predictionTimeSecond);
                        setPredictionMinutesText(null, predictionLayoutThird, predictionTimeThird);
                    }
                } else {
                    setPredictionMinutesText(null, predictionLayoutSecond, predictionTimeSecond);
                    setPredictionMinutesText(null, predictionLayoutThird, predictionTimeThird);
                }
            } else {// If no one time predicted.
                predictionTimeFirst.setText("--");
                predictionTimeFirstMin.setVisibility(View.GONE);
                directionNameTv.setText(null);
                predictionLayoutSecond.setVisibility(View.GONE);
                predictionLayoutThird.setVisibility(View.GONE);
            }

            // For a favorite the star is shown and the route name is made INVISIBLE rather than
            // GONE, so it still holds its space in the layout.
            if (isFavorite(prediction)) {
                setFavoriteCheck.setChecked(true);
                favorite.setVisibility(View.VISIBLE);
                routeNameTv.setVisibility(View.INVISIBLE);
            } else {
                setFavoriteCheck.setChecked(false);
                favorite.setVisibility(View.GONE);
                routeNameTv.setVisibility(View.VISIBLE);
            }

            // Re-set on each bind; setFavorite reads the prediction field, so it always acts on
            // the row currently shown.
            setFavorite.setOnClickListener(v -> setFavorite());

            if (prediction.getAgency() != null && prediction.getStop() != null &&
                    prediction.getRoute() != null) {
                // The key is the agency id, stop id and route id concatenated with no separator,
                // and it must be built the same way as the strings given to setServiceAlerts. When
                // any of the three parts is null, the icon is left untouched.
                String key = prediction.getAgency().getId() + prediction.getStop().getId() +
                        prediction.getRoute().getId();
                if (serviceMessages.contains(key))
                    serviceAlert.setVisibility(View.VISIBLE);
                else {
                    serviceAlert.setVisibility(View.GONE);
                    swipeLayout.invalidate();
                }
            }
        }



        /**
         * A null time hides the whole slot, and zero or negative shows the arriving string. A
         * positive value shows the bare number, for example 4 becomes "4". Only the positive
         * branch also forces timeTv visible.
         */
        private void setPredictionMinutesText(Integer time, View layout, TextView timeTv) {
            if (time == null) {
                layout.setVisibility(View.GONE);
                return;
            }
            if (time <= 0) {
                layout.setVisibility(View.VISIBLE);
                timeTv.setText(R.string.arriving_txt);
            } else {
                layout.setVisibility(View.VISIBLE);
                timeTv.setVisibility(View.VISIBLE);
                timeTv.setText(String.valueOf(time));
            }
        }

        /**
         * Toggles the favorite in the database, keyed by agency, route, stop and the first value's
         * direction id. It mirrors the result in the checkbox, star and route name the same way
         * update does.
         */
        private void setFavorite() {
            if (prediction == null) {
                return;
            }

            try {
                Direction direction = prediction.getValues().get(0).getDirection();
                String directionId = direction.getId();
                if (isFavorite(prediction)) {
                    data.removeFavoriteStop(prediction.getAgency().getId(),
                            prediction.getRoute().getId(), prediction.getStop().getId(), directionId);
                    setFavoriteCheck.setChecked(false);
                    favorite.setVisibility(View.GONE);
                    routeNameTv.setVisibility(View.VISIBLE);
                } else {
                    String directionName = direction.getDestinationName() != null ?
                            direction.getDestinationName() : direction.getName();
                    // The favorite id concatenates agency, route, stop and direction ids in that
                    // order, so ids "A", "R", "S", "D" give "ARSD".
                    String uniqueFavoriteId = prediction.getAgency().getId() + prediction.getRoute()
                            .getId() + prediction.getStop().getId() + directionId;

                    // Stored with the literal group "favorites" and a null third argument,
                    // together with the agency logo and all display names.
                    data.addFavoriteStop(uniqueFavoriteId, "favorites", null,
                            prediction.getAgency().getLogo(), prediction.getAgency().getId(),
                            prediction.getAgency().getName(), prediction.getRoute().getId(),
                            prediction.getRoute().getTitle(), prediction.getStop().getId(),
                            prediction.getStop().getName(), direction.getId(), directionName);
                    setFavoriteCheck.setChecked(true);
                    favorite.setVisibility(View.VISIBLE);
                    routeNameTv.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a caught exception, so the swipe panel closes on every tap.
            mItemManger.closeAllItems();
        }

        @Override
        public void onClick(View view) {
            // Opens the detail screen with ids, names and up to three minute values; any missing
            // minute value travels as -1.
            Intent intent = new Intent(ctx, NBDetailActivity.class);
            Bundle bundle = new Bundle();

            try {
                bundle.putString("agencyId", prediction.getAgency().getId());
                bundle.putString("agencyName", prediction.getAgency().getName());
                bundle.putString("routeId", prediction.getRoute().getId());
                bundle.putString("routeName", prediction.getRoute().getTitle());
                bundle.putString("stopId", prediction.getStop().getId());
                bundle.putString("stopName", prediction.getStop().getName());
                bundle.putString("directionId", prediction.getValues().get(0).getDirection().getId());
                if (prediction.getValues().size() > 0 && prediction.getValues()
                        .get(0).isAffectedByLayover() != null) {
                    // Added only when non-null, because putBoolean unboxes the Boolean and a null
                    // would throw.
                    bundle.putBoolean("isAffectedByOverlay",
                            prediction.getValues().get(0).isAffectedByLayover());
                }
                // The -1 default goes in first and is overwritten when a value exists: null
                // minutes keep -1, while 3 minutes replace it with 3.
                bundle.putInt("predictionTimeOne", -1);
                if (prediction.getValues().size() > 0 && prediction.getValues().get(0).getMinutes() != null) {
                    bundle.putInt("predictionTimeOne",
                            prediction.getValues().get(0).getMinutes());

                }
                bundle.putInt("predictionTimeTwo", -1);
                bundle.putInt("predictionTimeThree", -1);

                if (prediction.getValues().size() > 1) {
                    // A value without minutes keeps its -1, as putInt cannot take null.
                    bundle.putInt("predictionTimeTwo", prediction.getValues().get(1).getMinutes() != null
                            ? prediction.getValues().get(1).getMinutes() : -1);
                    if (prediction.getValues().size() > 2) {
                        bundle.putInt("predictionTimeThree", prediction.getValues().get(2).getMinutes() != null
                                ? prediction.getValues().get(2).getMinutes() : -1);
                    }
                }
                String directionName = prediction.getValues().get(0).getDirection()
                        .getDestinationName() != null ?
                        prediction.getValues().get(0).getDirection().getDestinationName() : prediction
                        .getValues().get(0).getDirection().getName();
                bundle.putString("directionName", directionName);
                intent.putExtras(bundle);
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handed to every holder for starting activities and loading animations.
     */
    private Context mContext;
    /**
     * Adapter-owned copy of the latest predictions, one per row, in display order.
     */
    private List<Prediction> preds;
    /**
     * Shared database controller instance through which favorites are read and written.
     */
    private NBDatabaseController data;
    /**
     * Holds scheduled alert data, looked up by direction key together with the value of
     * Constants.getUrl2().
     */
    private NBSharedPreferences prefs;
    /**
     * Starts empty so the contains check in update works before any alerts arrive; entries are
     * agency+stop+route keys.
     */
    private Set<String> serviceMessages = new HashSet<>();

    /**
     * Both helpers come from getInstance, and the list starts empty, so the first layout shows no
     * rows.
     */
    public NBNearbyDataAdapter(Context context) {
        mContext = context;
        preds = new ArrayList<>();
        data = NBDatabaseController.getInstance(context);
        prefs = NBSharedPreferences.getInstance(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView does the attaching itself; the holder gets the
        // adapter's context, not the parent's.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nearby_fragment_cell, parent, false);
        return new ViewHolder(v, mContext);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Prediction pred = preds.get(position);
        holder.update(pred);
        // Lets the swipe library restore or close this row's open state for its position once
        // update has redrawn the content.
        mItemManger.bindView(holder.itemView, position);
        // Without values the row has no direction, so it has no alert to look up.
        String uId = pred.getValues() != null && !pred.getValues().isEmpty() ? pred.getUniqueKeyDirection() : null;
        NBScheduleAlarmData alarmData = prefs.getAlarmData(uId, Constants.getUrl2());
        // Set in both branches because update never touches this checkbox, and a recycled holder
        // would otherwise show the previous row's alarm state.
        if (alarmData != null && prefs.isScheduled(alarmData, Constants.getUrl2()))
            holder.setAlertCheck.setChecked(true);
        else
            holder.setAlertCheck.setChecked(false);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when preds is null.
        return (preds != null ? preds.size() : 0);
    }

    public void clear() {
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must match the SwipeLayout id bound in ViewHolder; the library uses it to find each
        // row's swipe container.
        return R.id.swipeToReveal;
    }

    /**
     * Closes every open row panel, and does nothing while the item manager is null.
     */
    public void closeSwipePanel() {
        if (mItemManger != null)
            mItemManger.closeAllItems();
    }

    /**
     * Copies the given elements into a fresh list, so later changes to the caller's list don't
     * reach the adapter until the next call, then redraws all rows. pred must not be null, or
     * addAll throws.
     */
    public void setPredictions(List<Prediction> pred) {
        if (preds != null) {
            preds.clear();
            preds = null;
        }
        preds = new ArrayList<>();
        preds.addAll(pred);
        notifyDataSetChanged();
    }

    /**
     * Stores the given set itself rather than a copy, and redraws every row so the service icons
     * follow it.
     */
    public void setServiceAlerts(Set<String> messages) {
        serviceMessages = messages;
        notifyDataSetChanged();
    }

    /**
     * Returns false without querying the database unless agency, route, stop, a non-empty value
     * list and the first value's direction id are all present. Otherwise it asks the controller
     * about that four-part match.
     */
    private boolean isFavorite(Prediction prediction) {
        if (prediction != null && prediction.getAgency() != null &&
                prediction.getRoute() != null && prediction.getStop() != null &&
                prediction.getValues() != null && prediction.getValues().size() != 0 &&
                prediction.getValues().get(0).getDirection() != null &&
                prediction.getValues().get(0).getDirection().getId() != null) {

            return data.isFavoriteStop(prediction.getAgency().getId(),
                    prediction.getRoute().getId(), prediction.getStop().getId(),
                    prediction.getValues().get(0).getDirection().getId());

        }
        return false;
    }
}
