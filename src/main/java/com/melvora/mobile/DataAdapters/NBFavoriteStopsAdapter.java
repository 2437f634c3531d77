/*
 * Shows a reorderable, swipeable list of saved favorite stops, each with up to three upcoming
 * arrival times, a layover marker and a service-alert marker. Two lists are kept at equal size and
 * index-aligned: saved stops, and predictions that start as nulls and are filled one position at a
 * time. Every removal and move changes both lists at the same index and also updates the database.
 * Renaming goes through a popup that reports back through popupCloseListener.
 */
package com.melvora.mobile.DataAdapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.gson.Gson;
import com.melvora.mobile.Model.Prediction;
import com.melvora.mobile.Model.SavedDataForStop;
import com.melvora.mobile.R;
import com.melvora.mobile.UI.FavoriteEditNamePopup;
import com.melvora.mobile.Util.ItemTouchHelperAdapter;
import com.melvora.mobile.Util.NBDatabaseController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.subscriptions.CompositeSubscription;

public class NBFavoriteStopsAdapter extends RecyclerSwipeAdapter<NBFavoriteStopsAdapter.ViewHolder>

        implements ItemTouchHelperAdapter {
    /**
     * Receives row taps and removals. It is called without a null check on removal, so it must be
     * set before any row is deleted.
     */
    public FavoriteListUpdates favListListener;
    private List<SavedDataForStop> favoritesSavedData;
    /**
     * Same size and order as favoritesSavedData. Entries are null until updatePredictionTime fills
     * them.
     */
    private List<Prediction> predictionList;
    private Context mContext;
    /**
     * Alert keys, each an agency id, stop id and route id joined with no separator, matched in
     * ViewHolder.update.
     */
    private Set<String> serviceMessages = new HashSet<>();
    private NBDatabaseController db;
    private CompositeSubscription compose;

    public NBFavoriteStopsAdapter(Context mContext, NBDatabaseController db) {
        this.db = db;
        this.mContext = mContext;
        this.favoritesSavedData = new ArrayList<>();
        this.compose = new CompositeSubscription();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorite_fragment_cell, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reads both lists at the same index. This relies on setFavoriteList having sized
        // predictionList to match.
        holder.update(favoritesSavedData.get(position), predictionList.get(position));
        // Listeners are set again on every bind. They read getLayoutPosition at click time because
        // the row may have moved or shifted since it was bound.
        holder.editFavoriteNameLayout.setOnClickListener(view -> holder.renameStop(mContext,
                NBFavoriteStopsAdapter.this, holder.getLayoutPosition()));
        holder.deleteFavoriteLayout.setOnClickListener(v -> {
            // Open swipe rows are closed before the list shrinks, so no revealed state is left on
            // a position that now holds another stop.
            mItemManger.closeAllItems();
            remove(holder.getLayoutPosition());
        });
        // Lets the swipe library track which position is open, so recycled rows don't come back
        // already swiped open.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which the swipe library looks up inside each
        // row.
        return R.id.swipeToRevealFavorite;
    }

    @Override
    public int getItemCount() {
        return favoritesSavedData.size();
    }

    /**
     * Unsubscribes everything held so far and installs a fresh empty composite, so new
     * subscriptions can still be added later. It returns early when compose is null.
     */
    public void pauseUpdating() {
        if (compose == null) {
            return;
        }
        compose.clear();
        compose = null;
        compose = new CompositeSubscription();
    }

    public void setServiceAlerts(Set<String> serviceMessages) {
        // The caller's set is stored as given, and every row is redrawn so alert icons match the
        // new keys.
        this.serviceMessages = serviceMessages;
        notifyDataSetChanged();
    }

    public void setFavoriteList(List<SavedDataForStop> favoriteList) {
        // The caller's list itself is held, so later removals and swaps change it too.
        this.favoritesSavedData = favoriteList;
        this.predictionList = new ArrayList<>();
        // Sizes predictions to match, all null. For example, 3 favorites give [null, null, null],
        // and every row shows no times until updatePredictionTime fills its slot.
        for (int i = 0; i < favoriteList.size(); i++) {
            predictionList.add(null);
        }
        notifyDataSetChanged();
    }

    public void updatePredictionTime(int position, Prediction prediction) {
        // The position must lie inside the current list, or set throws.
        predictionList.set(position, prediction);
        notifyDataSetChanged();
    }

    private void remove(int position) {
        final SavedDataForStop stopToRemove = favoritesSavedData.get(position);

        // The database row is deleted by its four ids before the in-memory lists change.
        db.removeFavoriteStop(stopToRemove.getAgencyId(), stopToRemove.getRouteId(),
                stopToRemove.getStopId(), stopToRemove.getDirectionId());

        // Both lists drop the same index so they stay aligned.
        predictionList.remove(position);
        favoritesSavedData.remove(position);
        notifyItemRemoved(position);

        favListListener.favoriteRouteRemoved(position);
    }

    /**
     * Drops the row from both lists without touching the database, for a removal that has already
     * been made elsewhere. The listener is told before the view update.
     */
    public void itemWasRemoved(int position) {
        predictionList.remove(position);
        favoritesSavedData.remove(position);

        favListListener.favoriteRouteRemoved(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Both lists are swapped to stay index-aligned. The whole reordered list is then saved on
        // every single step of a drag.
        Collections.swap(favoritesSavedData, fromPosition, toPosition);
        Collections.swap(predictionList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        db.saveSwapedList(favoritesSavedData);
        return true;
    }

    /**
     * Callbacks to the host screen. The tap callback passes the row's stop and its last
     * prediction, which may be null. The removal callback passes the index after both lists have
     * shrunk.
     */
    public interface FavoriteListUpdates {
        void onFavoriteCellClick(SavedDataForStop savedStop, Prediction prediction);

        void favoriteRouteRemoved(int position);
    }

    /**
     * Shows one favorite and keeps the stop and prediction from its last update, so a tap can
     * report them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        @BindView(R.id.favorite_stop)
        FrameLayout favoriteStop;

        @BindView(R.id.favorite_name)
        TextView favoriteName;

        @BindView(R.id.route_name)
        TextView routeNameTv;

        @BindView(R.id.direction_name)
        TextView directionNameTv;

        @BindView(R.id.favorite)
        ImageView favoriteIndicator;

        @BindView(R.id.stop_name)
        TextView stopNameTv;

        @BindView(R.id.is_predicted_time)
        ImageView isPredictedTime;

        @BindView(R.id.prediction_layout_first_min)
        TextView predictionTimeFirstMin;

        @BindView(R.id.prediction_time_first)
        TextView predictionTimeFirst;

        @BindView(R.id.prediction_time_second)
        TextView predictionTimeSecond;

        @BindView(R.id.prediction_time_third)
        TextView predictionTimeThird;

        @BindView(R.id.prediction_layout_first)
        View predictionLayoutFirst;

        @BindView(R.id.prediction_layout_second)
        View predictionLayoutSecond;

        @BindView(R.id.prediction_layout_third)
        View predictionLayoutThird;

        @BindView(R.id.agency_name)
        TextView agencyName;

        @BindView(R.id.swipeToRevealFavorite)
        SwipeLayout swipeLayout;

        @BindView(R.id.set_favorite_name_layout)
        View editFavoriteNameLayout;

        @BindView(R.id.delete_favorite_layout)
        View deleteFavoriteLayout;

        @BindView(R.id.favorite_bottom_wrapper)
        View bottomWrapper;

        @BindView(R.id.service_alert)
        View serviceAlert;

        private Prediction prediction;
        private SavedDataForStop savedStop;

        public ViewHolder(View view) {
            super(view);
            // Fills the @BindView fields. This must run before favoriteStop or swipeLayout is
            // used, or they would still be null.
            ButterKnife.bind(this, view);
            favoriteStop.setOnClickListener(this);

            //Swipe based animation
            swipeLayout.setClickToClose(true);
            // PullOut with a right drag edge slides bottomWrapper, which holds the rename and
            // delete actions, in from the right. Click-to-close lets a tap on the row shut it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, bottomWrapper);
        }

        public void update(SavedDataForStop savedStop, Prediction prediction) {
            this.savedStop = savedStop;
            this.prediction = prediction;

            //Sets favorite names
            String name = savedStop.getName();
            String favoriteNameLabel;
            // A null or empty saved name falls back to the default label.
            if (name == null || "".equals(name)) {
                favoriteNameLabel = mContext.getResources().getString(R.string.favorite_default_name);
            } else {
                favoriteNameLabel = name;
            }
            favoriteName.setText(favoriteNameLabel);

            //Sets route name
            routeNameTv.setText(savedStop.getRouteName());

            //Sets direction name
            directionNameTv.setText(savedStop.getDirectionName());

            //Sets favorite icon
            favoriteIndicator.setVisibility(View.VISIBLE);

            //Sets stop name
            stopNameTv.setText(savedStop.getStopName());

            //Set agency name
            agencyName.setText(savedStop.getAgencyName());

            // Without values, all three slots and the layover icon are hidden.
            if (prediction != null && prediction.getValues() != null
                    && !prediction.getValues().isEmpty()) {

                //Set first prediction time
                Integer minutes = prediction.getValues().get(0).getMinutes();

                // Both branches set the same text. The "min" label is hidden for values below 1,
                // since setPredictionMinutesText shows arrival text instead. Example: 0 shows
                // arrival text alone; 5 shows "5" and "min". Without minutes the slot is hidden.
                if (minutes == null || minutes < 1) {
                    setPredictionMinutesText(minutes, predictionLayoutFirst, predictionTimeFirst);
                    predictionTimeFirstMin.setVisibility(View.GONE);
                } else {
                    setPredictionMinutesText(minutes, predictionLayoutFirst, predictionTimeFirst);
                    predictionTimeFirstMin.setVisibility(View.VISIBLE);
                }

                //Layover icon flicker
                setRadarAnimation(prediction);

                //Sets destination name if its known, otherwise the direction name
                String directionName = prediction.getValues().get(0).getDirection().getDestinationName() != null
                        ? prediction.getValues().get(0).getDirection().getDestinationName() :
                        prediction.getValues().get(0).getDirection().getName();
                directionNameTv.setText(directionName);

                //Set second and third predictions if they exist
                if (prediction.getValues().size() > 1) {
                    setPredictionMinutesText(prediction.getValues().get(1).getMinutes(),
                            predictionLayoutSecond, predictionTimeSecond);
                    if (prediction.getValues().size() > 2) {
                        setPredictionMinutesText(prediction.getValues().get(2).getMinutes(),
                                predictionLayoutThird, predictionTimeThird);
                    } else {
                        setPredictionMinutesText(null,
                                predictionLayoutThird, predictionTimeThird);
                    }
                } else {
                    setPredictionMinutesText(null,
                            predictionLayoutSecond, predictionTimeSecond);

                    setPredictionMinutesText(null,
                            predictionLayoutThird, predictionTimeThird);
                }
            } else {
                //No predictions available
                setPredictionMinutesText(null, predictionLayoutFirst, predictionTimeFirst);
                // Hides the layover icon. The second and third containers are then hidden
                // directly.
                setRadarAnimation(null);
                predictionLayoutSecond.setVisibility(View.GONE);
                predictionLayoutThird.setVisibility(View.GONE);
            }

            if (savedStop.getAgencyId() != null && savedStop.getStopId() != null && savedStop.getRouteId() != null) {
                // No separator is used. For example, agency "A", stop "12" and route "3" give
                // "A123", which setServiceAlerts must supply in the same form.
                String key = savedStop.getAgencyId() + savedStop.getStopId() + savedStop.getRouteId();
                // The alert icon shows only when all three ids are present.
                if (serviceMessages.contains(key)) {
                    serviceAlert.setVisibility(View.VISIBLE);
                } else {
                    serviceAlert.setVisibility(View.GONE);
                }
            } else {
                serviceAlert.setVisibility(View.GONE);
            }
        }

        /**
         * Only the first value's layover flag is read, so a non-null prediction must carry at
         * least one value. The update method passes one only from its non-empty branch.
         */
        private void setRadarAnimation(Prediction prediction) {
            if (prediction == null) {
                isPredictedTime.setVisibility(View.GONE);
                return;
            }
            if (prediction.getValues().get(0).isAffectedByLayover()) {
                isPredictedTime.setVisibility(View.VISIBLE);
                Animation startAnimation = AnimationUtils.loadAnimation(
                        NBFavoriteStopsAdapter.this.mContext, R.anim.blink_fade);
                isPredictedTime.startAnimation(startAnimation);
            } else {
                // Clearing the animation stops a blink that a recycled row may still carry from an
                // earlier stop.
                isPredictedTime.clearAnimation();
                isPredictedTime.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            //Make sure listener has been set first
            if (favListListener != null) {
                // Reports the pair from the most recent update, so the prediction is null until
                // times arrive for this row.
                favListListener.onFavoriteCellClick(savedStop, prediction);
            }
        }

        /**
         * Serializes the stop at the given position to JSON under "editFavorite" for the popup.
         * The context must be an AppCompatActivity, or the cast fails. The position is handed to
         * the close listener, which writes the new name back to that index.
         */
        void renameStop(Context context, NBFavoriteStopsAdapter adapter, int position) {
            Bundle bundle = new Bundle();
            bundle.putString("editFavorite",
                    new Gson().toJson(NBFavoriteStopsAdapter.this.favoritesSavedData.get(position)));

            FavoriteEditNamePopup popup = new FavoriteEditNamePopup();
            popup.setArguments(bundle);
            popup.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
            popup.setCloseListener(adapter.popupCloseListener, position);
        }

        /**
         * Null hides the whole slot. Zero or less shows the arriving text. A positive value shows
         * its digits, so 7 shows "7".
         */
        private void setPredictionMinutesText(Integer minutes, View predictionLayout, TextView inTextView) {
            if (minutes == null) {
                predictionLayout.setVisibility(View.GONE);
            } else if (minutes <= 0) {
                predictionLayout.setVisibility(View.VISIBLE);
                inTextView.setText(R.string.arriving_txt);
            } else {
                predictionLayout.setVisibility(View.VISIBLE);
                inTextView.setVisibility(View.VISIBLE);
                inTextView.setText(String.valueOf(minutes));
            }
        }
    }

    /**
     * Receives the popup's outcome for the position captured when rename began.
     */
    public FavoriteEditNamePopup.DialogFragmentCloseListener popupCloseListener = new FavoriteEditNamePopup.DialogFragmentCloseListener() {
        @Override
        public void handleNameChange(String favoriteName, int positionInList) {
            // Saves the new name in the database under the stop's key, then mirrors it in memory
            // so the redraw shows it without a reload.
            NBFavoriteStopsAdapter.this.db.updateData(
                    NBFavoriteStopsAdapter.this.favoritesSavedData.get(positionInList).getKey(),
                    favoriteName);
            NBFavoriteStopsAdapter.this.favoritesSavedData.get(positionInList).setName(favoriteName);

            NBFavoriteStopsAdapter.this.notifyDataSetChanged();
            // Open swipe rows are closed whether the rename is saved or cancelled.
            NBFavoriteStopsAdapter.this.mItemManger.closeAllItems();
        }

        @Override
        public void cancelNameChange() {
            NBFavoriteStopsAdapter.this.mItemManger.closeAllItems();
        }
    };
}
